package com.quavatro.yihengim.serializations;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.entities.QYXUserEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QYXUserSerializer {
	public static  QYXUserEntity deserializeUser(JSONObject json) {
		QYXUserEntity user = new QYXUserEntity();

		user.custid = json.optString("custid");
		user.nickname = json.optString("nickname");
		user.email = json.optString("email");
		user.realname = json.optString("realname");
		user.pinyinname = json.optString("pinyinname");
		user.birthday = json.optString("birthday");

		user.sex = json.optInt("sex");
		user.mobile = json.optString("mobile");
		user.area = json.optString("area");
		user.idenum = json.optString("idenum");
		user.signature = json.optString("signature");
		user.status = json.optInt("status");
		user.sex = json.optInt("sex");
		user.age = json.optInt("age");
		if (json.has("_isfriend")) {
			user.is_friend = json.optInt("_isfriend");
		}
		if (user.custid.equals(QYXApplication.getCustId())) {
			QYXApplication.config.setUserSignature(user.signature);
		}
		return user;
	}
	
	public static ArrayList<QYXUserEntity> deserializeUsers(JSONArray json) {
		ArrayList<QYXUserEntity> users = new ArrayList<QYXUserEntity>();
		
		for (int i = 0; i < json.length(); i++) {
			JSONObject user = json.optJSONObject(i);
			users.add(deserializeUser(user));
		}
		
		return users;
	}

}
