/*
 * Lets the user choose an existing conversation to forward a message to. onCreate builds the
 * views, reads the message from the "forwardMsg" extra, attaches an empty SelectedTalkListAdapter
 * and starts QueryDataFromDBTask. That task loads the chat list off the UI thread and fills the
 * adapter when it finishes. Tapping a row marks it as selected; the confirm button opens
 * MessageListActivity for that chat with the message attached, then finishes. The list header
 * instead opens AddGroupMemberActivity with the same message.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.Utils;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.group.AddGroupMemberActivity;
import com.quavatro.yihengim.adapter.SelectedTalkListAdapter;

import java.util.ArrayList;

public class PickTalkActivity extends BaseActivity
{
	private TextView title;
	private ListView listView;
	private SelectedTalkListAdapter adapter;
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private QyxMsg forwardMsg;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_talk_view);
		QYXApplication.getInstance_2().addActivity(this);

		initView();

		forwardMsg = getIntent().getExtras().getParcelable("forwardMsg");

		backListener();

		adapter = new SelectedTalkListAdapter(this);
		listView.setAdapter(adapter);

		initListener();
		new QueryDataFromDBTask().execute();
	}

	@Override
	protected void onDestroy()
	{
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void initView()
	{
		title = (TextView) findViewById(R.id.title_textview);
		((TextView)findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.pick_talk_list);

		// The header is added here, before onCreate calls setAdapter, since older Android versions
		// reject addHeaderView once an adapter is set.
		View headerView = LayoutInflater.from(this).inflate(R.layout.pick_talk_header, null);
		listView.addHeaderView(headerView);

		title.setText(R.string.select);
		
		headerView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// forwardMsg is read only when the header is clicked, so it is already set even
				// though initView runs before onCreate assigns it.
				Bundle bu = new Bundle();
				bu.putParcelable("forwardMsg", forwardMsg);
				Utils.startActivity(PickTalkActivity.this, AddGroupMemberActivity.class, bu);
			}
		});
	}

	@Override
	protected void initListener()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// position 0 is the header view
				if (position != 0)
				{
					// The header shifts rows by one, so the first chat row, position 1, selects
					// adapter index 0.
					adapter.setSelectedItem(position - 1);
				}
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (adapter.getSelectedItem() != null)
				{
					QyxTopMsg msg = adapter.getSelectedItem();

					Intent intent = new Intent(PickTalkActivity.this, MessageListActivity.class);
					// With CLEAR_TOP, any activities above an existing MessageListActivity in the
					// task are cleared instead of stacking another chat screen on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Bundle bu = new Bundle();
					// Chat id and chat type are sent as strings built by concatenation, while
					// customer type and unread count go as ints.
					bu.putString("chat_id", msg.chat_id + "");
					bu.putString("chatType", msg.chat_type + "");
					bu.putInt("cust_type", msg.cust_type);
					bu.putInt("unread_msg_count", msg.msg_count);
					bu.putParcelable("forwardMsg", forwardMsg);
					intent.putExtras(bu);
					startActivity(intent);

					finish();
				}
			}
		});
	}

	class QueryDataFromDBTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Starts empty so that a failed query still hands the adapter an empty list rather than
		 * null.
		 */
		ArrayList<QyxTopMsg> _list = new ArrayList<QyxTopMsg>();

		@Override
		protected Void doInBackground(Void... arg0)
		{
			try
			{
				// Runs on a background thread; the adapter is touched only in onPostExecute, which
				// runs on the UI thread.
				_list = topListMsgManager.queryChat();
			}
			catch (Exception e)
			{
				Log.e("e", e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			adapter.setData(_list);
			super.onPostExecute(result);
		}
	}
}
