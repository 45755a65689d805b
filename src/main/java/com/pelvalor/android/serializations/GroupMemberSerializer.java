/*
 * Parses group member data from server JSON. Single objects become GroupMemberEntity instances,
 * and arrays become lists in input order. A removal payload becomes the list of customer ids it
 * names. Keys are copied only when present.
 */
package com.pelvalor.android.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMemberSerializer {
	/**
	 * Expects a non-null object. The chatid key fills group_id, and custid is read as a long.
	 */
	public static GroupMemberEntity deserializeGroupMember(JSONObject jsonObject){
		GroupMemberEntity group_member = new GroupMemberEntity();
		if(jsonObject.has("nickname")){
			group_member.nick_name = jsonObject.optString("nickname");
		}
		if(jsonObject.has("custid")){
			group_member.cust_id = jsonObject.optLong("custid");
		}
		if(jsonObject.has("cust_class")){
			group_member.cust_class = jsonObject.optInt("cust_class");
		}
		if(jsonObject.has("rank_name")){
			group_member.rank_name = jsonObject.optString("rank_name");
		}
		if(jsonObject.has("chatid")){
			group_member.group_id = jsonObject.optLong("chatid");
		}
		return group_member;
	}
	
	public static ArrayList<GroupMemberEntity> deserializeGroupMembersArr(JSONArray jsons){
		ArrayList<GroupMemberEntity> group_member_in_group_arr = new ArrayList<GroupMemberEntity>();
		for(int i=0;i<jsons.length();i++){
			// optJSONObject gives null for an element that is not an object, so every element here
			// must be an object.
			GroupMemberEntity group_member_in_group = deserializeGroupMember(jsons.optJSONObject(i));
			group_member_in_group_arr.add(group_member_in_group);
		}
		return group_member_in_group_arr;
	}
	
	public static ArrayList<Long> deserializeDeleteGroupMemberCustId(JSONArray jsons){
		ArrayList<Long> delete_cust_id = new ArrayList<Long>();
		for(int i=0;i<jsons.length();i++){
			
			JSONObject memberJson = jsons.optJSONObject(i);
			// Elements that are not objects or lack custid are skipped, so the list can be shorter
			// than the array.
			if(memberJson!=null&&memberJson.has("custid")){
				Long custid = memberJson.optLong("custid");
				delete_cust_id.add(custid);
			}
		}
		return delete_cust_id;
	}
}
