/*
 * Builds and reuses the avatar-and-name row of the people lists: of() either takes the holder
 * already stored in a recycled row's tag or inflates a fresh row and tags it with a new holder,
 * and bind() then fills that row's avatar and name.
 */
package com.quavatro.yihengim.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

/** A row of avatar and name (my_groups_list_item), shared by the people lists. */
class UserViewHolder {
	View row;
	private RoundImageView avatarIv;
	private TextView nameTv;

	/**
	 * The instanceof check also covers a recycled view whose tag is something else; such a view is
	 * not cast but dropped, and a fresh row is inflated instead.
	 */
	static UserViewHolder of(LayoutInflater inflater, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() instanceof UserViewHolder) {
			return (UserViewHolder) convertView.getTag();
		}
		UserViewHolder holder = new UserViewHolder();
		holder.row = inflater.inflate(R.layout.my_groups_list_item, parent, false);
		holder.avatarIv = (RoundImageView) holder.row.findViewById(R.id.my_groups_avatar);
		holder.nameTv = (TextView) holder.row.findViewById(R.id.my_groups_name);
		// Storing the holder in the row's tag is what lets the next of() call with this row skip
		// both inflating and the findViewById lookups.
		holder.row.setTag(holder);
		return holder;
	}

	void bind(String cust_id, String name) {
		// The avatar URL is built from cust_id with the second argument fixed at 1.
		avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
		nameTv.setText(name);
	}
}
