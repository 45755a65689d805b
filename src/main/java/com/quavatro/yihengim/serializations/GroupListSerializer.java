package com.quavatro.yihengim.serializations;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.QYXApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListSerializer {
	public static GroupTalkEntity deserializeGroup(JSONObject json){
		GroupTalkEntity group =new GroupTalkEntity();
		group.has_count = json.optInt("custnum");
		group.group_name =json.optString("chatname");
		group.group_id = json.optLong("chatid") ;
        if (QYXApplication.getCustId().equals(json.optInt("custid")+"")) {
			group.is_admin = 1;
		} else {
			group.is_admin = 0;
		}
		group.max_count = json.optInt("maxcustnum");
		return group;
	}
	
	public static ArrayList<GroupTalkEntity> deserializeGroups(JSONArray jsons) {
		ArrayList<GroupTalkEntity> arrayList =new ArrayList<GroupTalkEntity>();
		for (int i =0;i<jsons.length();i++) {
			arrayList.add(deserializeGroup(jsons.optJSONObject(i)));
		}
		return arrayList;
	}
}
