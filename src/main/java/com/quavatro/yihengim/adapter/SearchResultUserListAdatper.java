/*
 * Adds nothing to SearchResultAdapter; the constructor passes the context and user list straight
 * through, so rows look exactly as the parent binds them.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;

import com.quavatro.yihengim.activity.search.SearchResultAdapter;
import com.quavatro.yihengim.entities.QYXUserEntity;

import java.util.ArrayList;

/**
 * 按手机号查找到的用户列表: rows as in the people search (name, area, sex, avatar).
 */
public class SearchResultUserListAdatper extends SearchResultAdapter {
	public SearchResultUserListAdatper(Context context, ArrayList<QYXUserEntity> users) {
		super(context, users);
	}
}
