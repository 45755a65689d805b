/*
 * Loads every stored system message of the join-request type, keeps those whose JSON session_id
 * equals the group_id extra, and lists them with an accept button each. Two parallel lists hold
 * each parsed request and its JSON object at the same index: the adapter shows the first and reads
 * the status from the second. Accepting sends the request's notice_id through the shared HTTP task
 * queue. On a status 0 reply, the JSON at that index gets status Accepted, is written back to the
 * message store under the same msg_no, and the list redraws.
 */
package com.quavatro.yihengim.activity.talk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.SystemMsgManager;
import com.pelvalor.android.entity.SystemMsgEntity;
import com.pelvalor.android.message.type.MsgContentType;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.RequestAcceptGroupEntity;
import com.quavatro.yihengim.invokeitems.talk.AcceptJoinGroupInvokeItem;
import com.quavatro.yihengim.widget.RoundImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入群申请: the join requests of group_id (group system messages type 25, kept in SYSTEM_INFO),
 * which the group's manager accepts. An accepted request is marked "Accepted" in its stored JSON.
 */
public class TalkApplyFriendsListActivity extends BaseActivity {
	private static final int JOIN_REQUEST = MsgContentType.APPLY_JOIN_GROUP_TALK;
	private SystemMsgManager systemMsgManager = new SystemMsgManager();
	/**
	 * requests and contents are filled together in onCreate and never reordered, so index i in
	 * both refers to the same message; accept and getView rely on this.
	 */
	private ArrayList<RequestAcceptGroupEntity> requests = new ArrayList<RequestAcceptGroupEntity>();
	private ArrayList<JSONObject> contents = new ArrayList<JSONObject>();
	private RequestAdapter adapter = new RequestAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		// A null group_id matches no message, because optString returns a non-null string and
		// equals against null is false.
		String group_id = getIntent().getStringExtra("group_id");
		for (SystemMsgEntity msg : systemMsgManager.querySystemMsgByMsgType(JOIN_REQUEST)) {
			try {
				// A message whose content_json fails to parse is logged and skipped, so it appears
				// in neither list.
				JSONObject json = new JSONObject(msg.content_json);
				if (json.optString("session_id").equals(group_id)) {
					RequestAcceptGroupEntity request = new RequestAcceptGroupEntity();
					// optInt and optString give 0 or an empty string for a missing key instead of
					// throwing.
					request.notice_id = json.optInt("notice_id");
					request.msg_no = msg.msg_no;
					request.content = json.optString("content");
					request.msg_time = msg.msg_time;
					request.msg_type = msg.msg_type;
					request.from_cust_id = json.optString("from_cust_id");
					request.from_cust_name = json.optString("from_cust_name");
					requests.add(request);
					contents.add(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initView();
		backListener();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.audit_new_members);
		loading = findViewById(R.id.loading);
		// The empty-state text is decided once, after the lists are filled; accepting a request
		// does not change it.
		findViewById(R.id.no_data_tv).setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
		((ListView) findViewById(R.id.listview)).setAdapter(adapter);
	}

	@Override
	protected void initListener() {
	}

	/**
	 * Sends the accept request for the row at position; both callbacks hide the loading view, and
	 * the toast shows either the server's message or the failure reason.
	 */
	private void accept(final int position) {
		loading.setVisibility(View.VISIBLE);
		// The int notice_id is turned into its decimal string for the invoke item, so 42 is sent
		// as "42".
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new AcceptJoinGroupInvokeItem("" + requests.get(position).notice_id)).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						loading.setVisibility(View.GONE);
						HttpInvokeResult result = ((AcceptJoinGroupInvokeItem) item).getOutput();
						QYXApplication.showToast(result.msg);
						// Only status 0 changes the stored message; any other status just shows
						// the server's message.
						if (result.status == 0) {
							// The fresh entity carries only msg_no, msg_type and the new
							// content_json into updateSystemMsg.
							SystemMsgEntity msg = new SystemMsgEntity();
							msg.msg_no = requests.get(position).msg_no;
							msg.msg_type = JOIN_REQUEST;
							try {
								// put changes the JSON object held in contents in place, so
								// getView sees "Accepted" after the redraw without reading the
								// store again.
								msg.content_json = contents.get(position).put("status", "Accepted").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							systemMsgManager.updateSystemMsg(msg);
							// The redraw swaps the row's button for the "added" marker.
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						loading.setVisibility(View.GONE);
						QYXApplication.showToast(reason);
					}
				});
	}

	private class RequestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return requests.size();
		}

		@Override
		public Object getItem(int position) {
			return requests.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_friends_list_item, parent, false);
			}
			RequestAcceptGroupEntity request = requests.get(position);
			((RoundImageView) convertView.findViewById(R.id.request_avatar)).SetUrl(APIConfiguration.getAvatarUrlNormal(request.from_cust_id, 1));
			((TextView) convertView.findViewById(R.id.request_name)).setText(request.from_cust_name);
			((TextView) convertView.findViewById(R.id.request_content)).setText(request.content);
			// A row counts as accepted only when its JSON status is exactly "Accepted"; a missing
			// status reads as an empty string and keeps the button.
			boolean accepted = "Accepted".equals(contents.get(position).optString("status"));
			Button button = (Button) convertView.findViewById(R.id.add_friend);
			button.setText(R.string.accept_friend_apply);
			// Both visibilities are set on every bind because convertView may be a recycled row
			// that showed a different request.
			button.setVisibility(accepted ? View.GONE : View.VISIBLE);
			convertView.findViewById(R.id.added).setVisibility(accepted ? View.VISIBLE : View.GONE);
			// The listener is replaced on each bind, so a recycled row accepts the request at its
			// current position.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accept(position);
				}
			});
			return convertView;
		}
	}
}
