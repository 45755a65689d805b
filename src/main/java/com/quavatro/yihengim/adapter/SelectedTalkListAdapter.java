/*
 * Lists conversations for forwarding with at most one ticked, tracked by a position index rather
 * than inside the entries. setData clears the tick, setSelectedItem moves it, and getSelectedItem
 * turns the index back into a conversation.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

/** The conversations to forward a message into; one of them can be ticked. */
public class SelectedTalkListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
	/**
	 * -1 means no conversation is ticked.
	 */
	private int selected = -1;

	public SelectedTalkListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<QyxTopMsg> list) {
		// A null list becomes an empty one, so getCount and getView need no null checks.
		this.list = list == null ? new ArrayList<QyxTopMsg>() : list;
		// The old index would point into the new list, so the tick is cleared.
		selected = -1;
		notifyDataSetChanged();
	}

	public void setSelectedItem(int position) {
		// The position is not range-checked; an index outside the list ticks no row, and
		// getSelectedItem returns null for it.
		selected = position;
		notifyDataSetChanged();
	}

	/** The ticked conversation, null when none is. */
	public QyxTopMsg getSelectedItem() {
		// Example: with 3 conversations, selected 2 returns the third; selected 3 or -1 returns
		// null.
		return selected >= 0 && selected < list.size() ? list.get(selected) : null;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public QyxTopMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pick_friends_list_item_layout, parent, false);
		}
		// The avatar uses chat_id together with chat_type; the title falls back to from_cust_name
		// when chat_name is null or empty, since TextUtils.isEmpty treats both alike.
		QyxTopMsg msg = list.get(position);
		((RoundImageView) convertView.findViewById(R.id.friend_avatar_iv)).SetUrl(APIConfiguration.getAvatarUrlNormal(msg.chat_id + "", msg.chat_type));
		((TextView) convertView.findViewById(R.id.friend_name_tv)).setText(TextUtils.isEmpty(msg.chat_name) ? msg.from_cust_name : msg.chat_name);
		((ImageView) convertView.findViewById(R.id.selected_friend_iv)).setImageResource(position == selected ? R.drawable.icon_checked : R.drawable.icon_uncheck);
		return convertView;
	}
}
