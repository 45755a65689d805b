/*
 * Backs a list of group search results, binding each GroupTalkEntity to a row that shows its name,
 * avatar, member count and join marker. The list passed in is held by reference, so addData
 * appends into the caller's own list while setData swaps in a different list; both call
 * notifyDataSetChanged so the list view redraws. getView inflates a row only when no recycled view
 * is offered, and otherwise reuses the child views cached in the row's tag.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class SearchGroupResultAdapter extends BaseAdapter{
	LayoutInflater inflater;
	
	private ArrayList<GroupTalkEntity> groups;
	
	public SearchGroupResultAdapter(Context mContext, ArrayList<GroupTalkEntity> _groups){
		inflater = LayoutInflater.from(mContext); 
		groups = _groups;
	}
	
	public void addData(ArrayList<GroupTalkEntity> _groups){
		groups.addAll(_groups);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<GroupTalkEntity> _groups){
		groups = _groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows until a list is set.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups == null ? 0 : groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return groups == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupTalkEntity gt=groups.get(position);
		MyGroupsViewHolder holder=null;
		// Child views are looked up only once per new row; recycled rows get them back from the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new MyGroupsViewHolder();
			convertView = inflater.inflate(R.layout.search_groups_list_item, null);
			holder.iv=(RoundImageView)convertView.findViewById(R.id.my_groups_avatar);
			holder.name=(TextView)convertView.findViewById(R.id.my_groups_name);
			holder.size = (TextView)convertView.findViewById(R.id.group_size);
			holder.joinStatus = (TextView)convertView.findViewById(R.id.join_status);
			convertView.setTag(holder);
		} else {
			holder = (MyGroupsViewHolder) convertView.getTag();
		}
		
		holder.name.setText(gt.group_name);
		// 2 selects the group avatar
		String url = APIConfiguration.getAvatarUrlNormal(gt.group_id+"",2);
		holder.iv.SetUrl(url);
		// Shown as current over maximum members, e.g. has_count 12 and max_count 200 give
		// "12/200".
		holder.size.setText(gt.has_count+"/"+gt.max_count);
		if(gt.join_status == 1){
			holder.joinStatus.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space so the row layout does not
			// shift, and recycled rows need this reset or they would keep an earlier group's
			// marker.
			holder.joinStatus.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	class MyGroupsViewHolder{
		private RoundImageView iv;
		private TextView name;
		private TextView size;
		private TextView joinStatus;
	}
}
