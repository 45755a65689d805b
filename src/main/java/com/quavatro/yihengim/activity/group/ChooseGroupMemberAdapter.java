/*
 * A list adapter over SelectedFriendEntity items that keeps the caller's list by reference, so
 * status changes made by the activity show after notifyDataSetChanged. Each row shows the remark
 * name when set, otherwise the nickname, along with an avatar and a status icon.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.SelectedFriendEntity;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class ChooseGroupMemberAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SelectedFriendEntity> list;

	public ChooseGroupMemberAdapter(Context context, ArrayList<SelectedFriendEntity> items) {
		mInflater = LayoutInflater.from(context);
		this.list = items;
	}

	public void setData(ArrayList<SelectedFriendEntity> items) {
		this.list = items;
		notifyDataSetChanged();
	}

	/**
	 * Returns the status of the first entity with this id in the adapter's current list. An id
	 * that is not present reads as 1 (unchecked), so under a filtered list, friends outside it
	 * count as unchecked.
	 */
	public int isSelected(String custId) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).friend.cust_id.equals(custId)) {
				return list.get(i).selectedStatus;
			}
		}

		return 1;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, which also means getView is not called for it.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SelectedFriendEntity entity = list.get(position);
		ViewHolder holder;
		// Inflates only when no row is recycled, caching child views in a ViewHolder tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pick_friends_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.friend_avatar_iv);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String name = entity.friend.nick_name;
		if (!TextUtils.isEmpty(entity.friend.remarks_name)) {
			name = entity.friend.remarks_name;
		}
		holder.name.setText(name);
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(entity.friend.cust_id, 1));
		// Status 2 shows checked and 1 unchecked; any other value, such as 3 for a locked friend,
		// shows the gray icon.
		if (entity.selectedStatus == 2) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_checked);
		} else if (entity.selectedStatus == 1) {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_uncheck);
		} else {
			holder.seleced_friend_iv.setImageResource(R.drawable.icon_gray);
		}
		return convertView;
	}

	private class ViewHolder {
		private RoundImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;
	}

}
