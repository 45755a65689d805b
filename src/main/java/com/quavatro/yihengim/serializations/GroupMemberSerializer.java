package com.quavatro.yihengim.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberSerializer {
	public static GroupMemberEntity deserializeUser(JSONObject json) {
		GroupMemberEntity member = new GroupMemberEntity();
		member.nick_name = json.optString("nickname");
		member.cust_id = Long.valueOf(json.optString("custid")) ;
		return member;
	}

	public  static ArrayList<GroupMemberEntity> deserializeUsers(JSONArray json) {
		ArrayList<GroupMemberEntity > members = new ArrayList<GroupMemberEntity>();

		for (int i = 0; i < json.length(); i++) {
			JSONObject user = json.optJSONObject(i);
			members.add(deserializeUser(user));
		}

		return members;
	}
	
	public static ArrayList<Long> deserializeAllChatCustDelete(JSONArray jsons){
		ArrayList<Long> delete_cust_id = new ArrayList<Long>();
		for (int i = 0; i < jsons.length(); i++) {
			try {
				delete_cust_id.add(jsons.getLong(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return delete_cust_id;
	}
}
