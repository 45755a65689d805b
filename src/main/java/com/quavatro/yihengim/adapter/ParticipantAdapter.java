/*
 * Feeds a group-detail grid with the members first, then up to two action cells chosen by
 * join_status and isCreator. getCount adds the extra cells, getItem returns null after the last
 * member, and getView uses that null to draw the add or delete icon. setData replaces the member
 * list and redraws; the two flags are fixed at construction.
 */
package com.quavatro.yihengim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

/**
 * 群详情成员表格Adapter. A joined user gets an "add" cell after the members, the creator also a
 * "delete" cell after that; those cells hold no member (getItem gives null).
 */
public class ParticipantAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<GroupMemberEntity> mArrayList = null;
	private boolean isCreator;
	/**
	 * Only the value 1 adds action cells; any other value shows the members alone.
	 */
	private int join_status;

	public ParticipantAdapter(Context context, ArrayList<GroupMemberEntity> participants, boolean isCreator, int join_status) {
		mLayoutInflater = LayoutInflater.from(context);
		mArrayList = participants;
		this.isCreator = isCreator;
		this.join_status = join_status;
	}

	public void setData(ArrayList<GroupMemberEntity> participants) {
		mArrayList = participants;
		notifyDataSetChanged();
	}

	private int memberCount() {
		return mArrayList == null ? 0 : mArrayList.size();
	}

	@Override
	public int getCount() {
		// Example: with 5 members, join_status 1 and a creator, the grid has 7 cells, with
		// position 5 for add and 6 for delete; a non-creator gets 6 cells, and join_status 0 gives
		// 5.
		return memberCount() + (join_status == 1 ? (isCreator ? 2 : 1) : 0);
	}

	@Override
	public GroupMemberEntity getItem(int position) {
		// Positions from memberCount() on are the action cells and return null.
		return position < memberCount() ? mArrayList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParticipantViewHolder holder;
		// The holder is stored in the view's tag, so recycled cells skip the findViewById lookups.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_participant_layout, parent, false);
			holder = new ParticipantViewHolder();
			holder.avatarIv = (RoundImageView) convertView.findViewById(R.id.participant_avatar);
			holder.nameTv = (TextView) convertView.findViewById(R.id.participant_name);
			convertView.setTag(holder);
		} else {
			holder = (ParticipantViewHolder) convertView.getTag();
		}
		GroupMemberEntity member = getItem(position);
		if (member != null) {
			holder.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(member.cust_id + "", 1));
			holder.nameTv.setText(member.nick_name);
		} else {
			// The action cells: "add" first, then the creator's "delete".
			holder.avatarIv.SetUrl(null);
			// The position equal to memberCount() is the add cell; the only other null position,
			// memberCount() + 1, exists only for the creator and is the delete cell.
			holder.avatarIv.setImageResource(position == memberCount() ? R.drawable.icon_add_member : R.drawable.icon_delete_member);
			// The name is cleared so a recycled member cell does not keep its old text.
			holder.nameTv.setText("");
		}
		return convertView;
	}

	private class ParticipantViewHolder {
		private RoundImageView avatarIv;
		private TextView nameTv;
	}
}
