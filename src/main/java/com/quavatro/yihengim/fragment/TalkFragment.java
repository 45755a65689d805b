/*
 * Shows the chat list kept by TopListMsgManager and keeps a shared current-page flag in step with
 * the fragment's visibility. shown() sets PAGE_TALK and refreshes whenever the fragment becomes
 * visible, either on resume while not hidden or on being unhidden; pause and hide set PAGE_NULL.
 * Each refresh rereads the rows, sums their unread counts, and pushes the total to the app config
 * and to the host activity through FragmentCallBack. A tap opens MessageListActivity for that
 * chat.
 */
package com.quavatro.yihengim.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.callback.FragmentCallBack;
import com.quavatro.yihengim.configuration.ShareData;
import com.quavatro.yihengim.utilities.QyxDateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * "Messages" tab: the conversation list (TOP_MSG rows) with each chat's last message and unread
 * count. While it shows, the current page is PAGE_TALK, so new messages refresh it instead of
 * notifying.
 */
public class TalkFragment extends Fragment {
	/**
	 * Inflated once and kept across onCreateView calls, so the list, adapter and listeners are set
	 * up a single time.
	 */
	private View view;
	private TextView title;
	private TextView noDataText;
	/**
	 * The host activity, cast in onAttach; that cast throws ClassCastException if the activity
	 * does not implement FragmentCallBack.
	 */
	private FragmentCallBack mFragmentCallBack;
	private final TopListMsgManager topListMsgManager = new TopListMsgManager();
	private final TalkAdapter adapter = new TalkAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_talk_layout, container, false);
			title = (TextView) view.findViewById(R.id.title_textview);
			title.setText(R.string.tab_talk);
			view.findViewById(R.id.back_layout).setVisibility(View.GONE);
			noDataText = (TextView) view.findViewById(R.id.no_data_text);
			ListView listView = (ListView) view.findViewById(R.id.talk_listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					openChat(adapter.list.get(position));
				}
			});
		}
		// A kept view may still sit in its previous container, and Android refuses to add a view
		// that already has a parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		mFragmentCallBack = (FragmentCallBack) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment hidden with hide() still gets resumed, so the page flag and the list are
		// updated only when it is actually visible.
		if (!isHidden()) {
			shown();
		}
	}

	@Override
	public void onPause() {
		// Cleared on pause, so this page is not reported as current while another screen is on
		// top.
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		} else {
			shown();
		}
	}

	private void shown() {
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK);
		refresh();
	}

	/** Rereads the rows; the total of their unread counts becomes the stored unread count. */
	public void refresh() {
		// The refresh flag is reset first; the rows from queryChat then replace the adapter's list
		// outright.
		QYXApplication.IS_REFRESH_TOP_MSG = false;
		adapter.list = topListMsgManager.queryChat();
		adapter.notifyDataSetChanged();
		// Needs onCreateView to have run, because noDataText is only set there.
		noDataText.setVisibility(adapter.list.isEmpty() ? View.VISIBLE : View.GONE);
		// Example: rows with counts 3, 0 and 120 give a total of 123, which is stored in the
		// config and sent to the host as updateMsgCount(null, 123).
		int total = 0;
		for (QyxTopMsg msg : adapter.list) {
			total += msg.msg_count;
		}
		QYXApplication.config.setUnreadChatMsgCount(total);
		mFragmentCallBack.updateMsgCount(null, total);
	}

	/** Status 100: offline messages are being fetched; 200: done. */
	public void setConnStatus(int status_code) {
		// Can be called before the view exists; the status is then ignored. Any code other than
		// 100 shows the plain tab title.
		if (title == null) {
			return;
		}
		title.setText(status_code == 100 ? R.string.talk_receiving : R.string.tab_talk);
	}

	private void openChat(QyxTopMsg msg) {
		Intent intent = new Intent(getActivity(), MessageListActivity.class);
		Bundle bu = new Bundle();
		// chat_id and chat_type are sent as strings by appending them to "", while cust_type and
		// the unread count go as ints.
		bu.putString("chat_id", msg.chat_id + "");
		bu.putString("chatType", msg.chat_type + "");
		bu.putString("stranger_name", msg.chat_name);
		bu.putInt("cust_type", msg.cust_type);
		bu.putInt("unread_msg_count", msg.msg_count);
		intent.putExtras(bu);
		startActivity(intent);
	}

	private class TalkAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by refresh() and not edited in place in this class.
		 */
		ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every field is set below, so no text from an earlier chat
			// remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_talk_layout, parent, false);
			}
			// A chat with an empty name shows its chat_id instead. msg_time is treated as seconds
			// and multiplied by 1000 to give Date its milliseconds.
			QyxTopMsg msg = list.get(position);
			((TextView) convertView.findViewById(R.id.talk_name)).setText(
					TextUtils.isEmpty(msg.chat_name) ? String.valueOf(msg.chat_id) : msg.chat_name);
			((TextView) convertView.findViewById(R.id.talk_content)).setText(msg.content);
			((TextView) convertView.findViewById(R.id.talk_time)).setText(
					QyxDateUtils.generateDateTimeString(new Date(msg.msg_time * 1000)));
			TextView count = (TextView) convertView.findViewById(R.id.talk_count);
			// The badge is capped: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
			count.setText(msg.msg_count > 99 ? "99+" : String.valueOf(msg.msg_count));
			count.setVisibility(msg.msg_count > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
