/*
 * Turns one friend JSON object from the server into a FriendEntity. Each of ten known keys is
 * copied only when it is present, so absent keys keep the entity's defaults. A null object yields
 * an empty entity.
 */
package com.pelvalor.android.serializations;

import com.pelvalor.android.entity.FriendEntity;

import org.json.JSONObject;

public class FriendSerializer {

	public static FriendEntity DeserializeFriend(JSONObject jsonObject){
		
		FriendEntity friend = new FriendEntity();
		if(jsonObject!=null){
			// The raw JSON text is kept with the parsed fields, so any key not copied below can
			// still be read from the entity.
			friend.friend_json=jsonObject.toString();
			if(jsonObject.has("custid")){
				friend.cust_id = jsonObject.optString("custid");
			}
			if(jsonObject.has("nickname")){
				friend.nick_name = jsonObject.optString("nickname");
			}
			if(jsonObject.has("realname")){
				friend.real_name = jsonObject.optString("realname");
			}
			if(jsonObject.has("pinyinname")){
				friend.pinyin_name = jsonObject.optString("pinyinname");
			}
			if(jsonObject.has("sex")){
				friend.sex = jsonObject.optInt("sex");
			}
			if(jsonObject.has("age")){
				friend.age = jsonObject.optInt("age");
			}
			if(jsonObject.has("birthday")){
				friend.birthday = jsonObject.optString("birthday");
			}
			if(jsonObject.has("mobile")){
				friend.mobile = jsonObject.optString("mobile");
			}
			if(jsonObject.has("email")){
				friend.email = jsonObject.optString("email");
			}
			if(jsonObject.has("idenum")){
				friend.idenum = jsonObject.optString("idenum");
			}
			
		}
		return friend;
		
	}
}
