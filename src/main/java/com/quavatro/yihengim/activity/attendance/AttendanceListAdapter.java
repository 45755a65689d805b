/*
 * Binds attendance rows to list items showing an avatar, a name and the sign-in and sign-out
 * times. The adapter keeps the list it is given and reads it on each getView call. setData swaps
 * in a new list and addData appends to the one it holds, and each then calls notifyDataSetChanged
 * so the list redraws. Each item view keeps its child views in a holder stored in its tag, so a
 * recycled view skips the findViewById lookups.
 */
package com.quavatro.yihengim.activity.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.utilities.QyxDateUtils;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Date;

public class AttendanceListAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	/**
	 * Held by reference, not copied: addData grows the very list given to the constructor or to
	 * the last setData call.
	 */
	private ArrayList<AttendanceEntity> arrayList;
	private Context mContext;
	
	public AttendanceListAdapter(Context _Context, ArrayList<AttendanceEntity> _ArrayList){
		mLayoutInflater = LayoutInflater.from(_Context);
		this.arrayList = _ArrayList;
		this.mContext = _Context;
	}
	
	public void setData(ArrayList<AttendanceEntity> _ArrayList){
		this.arrayList = _ArrayList;
		this.notifyDataSetChanged();
	}
	
	public void addData(ArrayList<AttendanceEntity> _ArrayList) {
		arrayList.addAll(_ArrayList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AttendanceEntity mAttendanceEntity = arrayList.get(position);
		AttendanceViewHodler mAttendanceViewHodler = null;
		// New items are inflated with attachToRoot false so the list view attaches them itself;
		// recycled ones get their holder back from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_attendance_layout, parent, false);
			mAttendanceViewHodler = new AttendanceViewHodler();
			mAttendanceViewHodler.avatarIv = (RoundImageView)convertView.findViewById(R.id.avatarIv);
			mAttendanceViewHodler.name = (TextView)convertView.findViewById(R.id.nameTv);
			mAttendanceViewHodler.startDate = (TextView)convertView.findViewById(R.id.startDate);
			mAttendanceViewHodler.endDate = (TextView)convertView.findViewById(R.id.endDate);
			convertView.setTag(mAttendanceViewHodler);
		}else{
			mAttendanceViewHodler = (AttendanceViewHodler)convertView.getTag();
		}
		// Every view is set on each call, both its text and its colour, so nothing from a row
		// shown earlier in a recycled view remains.
		mAttendanceViewHodler.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(mAttendanceEntity.custid, 1));
		// The name comes from QYXApplication.config rather than from this row's entity.
		mAttendanceViewHodler.name.setText(QYXApplication.config.getUserName());
		if (mAttendanceEntity.checkintime != 0) {
			// Times are seconds, and multiplying by 1000 gives the milliseconds Date expects, so
			// 1500 becomes 1500000.
			long msg_time = mAttendanceEntity.checkintime * 1000;
			mAttendanceViewHodler.startDate.setText(QyxDateUtils.generateDateTimeString(new Date(msg_time)));
			mAttendanceViewHodler.startDate.setTextColor(mContext.getResources().getColor(R.color.CLR8C8C8C));
		}else {
			// Zero, which optLong also yields for a missing key, means no sign-in and shows the
			// un_sign_in text in red.
			mAttendanceViewHodler.startDate.setText(R.string.un_sign_in);
			mAttendanceViewHodler.startDate.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
		}
		if (mAttendanceEntity.checkouttime != 0) {
			long msg_time = mAttendanceEntity.checkouttime * 1000;
			mAttendanceViewHodler.endDate.setText(QyxDateUtils.generateDateTimeString(new Date(msg_time)));
			mAttendanceViewHodler.endDate.setTextColor(mContext.getResources().getColor(R.color.CLR8C8C8C));
		}else {
			// The same zero rule applies to sign-out, with the un_sign_out text.
			mAttendanceViewHodler.endDate.setText(R.string.un_sign_out);
			mAttendanceViewHodler.endDate.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
		}
		return convertView;
	}
	
	private class AttendanceViewHodler {
		private RoundImageView avatarIv;
        private TextView name, startDate, endDate;
	}
}
