/*
 * Lists the groups the user belongs to and opens a tapped group's chat in MessageListActivity. A
 * parcelable "forwardMsg" extra is passed along to that chat. getData asks
 * GroupMangerHandler.getMyGroups for the groups. The result hides the loading view through
 * myHandler and then fills MyGroupsAdapter, or shows the empty-group text instead. The title's
 * right button opens AddGroupMemberActivity to create a group.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.util.ArrayList;

public class MyGroupsActivity extends BaseActivity {
    private ListView my_groups_list;
    private TextView no_group_tv;
    private MyGroupsAdapter adapter;
    private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
    /**
     * Set only when the "forwardMsg" extra is present. startTalk then passes it on to the chat
     * screen under the same key.
     */
    private QyxMsg forwardMsg;
    public ArrayList<GroupTalkEntity> groups;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance_2().addActivity(this);
        setContentView(R.layout.activity_list_layout);

        Bundle bu = getIntent().getExtras();
        if (bu != null && bu.getParcelable("forwardMsg") != null) {
            this.forwardMsg = bu.getParcelable("forwardMsg");
        }

        initView();
        initListener();
        backListener();
        // The loading view stays up until getData's callback posts message 0.
        loading.setVisibility(View.VISIBLE);
        getData();
    }

    protected void initView() {
        TextView title = (TextView) findViewById(R.id.title_textview);
        title.setText(getResources().getString(R.string.my_groups));

        TextView rightTxt = (TextView) findViewById(R.id.title_right_tv);
        rightTxt.setText(getResources().getString(R.string.create_group));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

        my_groups_list = (ListView) findViewById(R.id.listview);
        no_group_tv = (TextView) findViewById(R.id.no_data_tv);
        no_group_tv.setText(R.string.not_join_any_group);

        loading = findViewById(R.id.loading);
    }

    protected void initListener() {
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MyGroupsActivity.this, AddGroupMemberActivity.class);
                startActivity(intent);
            }
        });
        my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupTalkEntity gt = (GroupTalkEntity) parent.getAdapter().getItem(position);
                if (gt != null) {
                    // startTalk calls finish, but that does not stop this method.
                    // getGroupDetailInfo still runs and requests the tapped group's details.
                    startTalk(gt.group_id + "");
                    getGroupDetailInfo(gt.group_id + "");
                }
            }
        });
    }

    private void startTalk(String chatId) {
        Intent intent = new Intent(this, MessageListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses a MessageListActivity already in the task and drops the
        // activities above it. chatType "2" marks the chat as a group chat, the same value that
        // NotJoinGroupActivity uses.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bu = new Bundle();
        bu.putString("chat_id", chatId);
        bu.putString("chatType", "2");
        if (this.forwardMsg != null) {
            bu.putParcelable("forwardMsg", this.forwardMsg);
        }
        intent.putExtras(bu);
        startActivity(intent);
        finish();
    }

    /**
     * Message 0 hides the loading view, and message 1 swaps the list for the empty-group text. The
     * null checks guard views that initView has not set.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
            } else if (msg.what == 1) {
                if (no_group_tv != null)
                    no_group_tv.setVisibility(View.VISIBLE);
                if (my_groups_list != null)
                    my_groups_list.setVisibility(View.GONE);
            }
            return false;
        }
    });

    private void getData() {
        groupMangerHandler.getMyGroups(new GroupMangerHandler.IGetMyGroupsListener() {
            @Override
            public void onGetMyGroupsResult(int status, String msg, ArrayList<GroupTalkEntity> groups) {
                // The loading view is hidden for every result, success or failure.
                myHandler.sendEmptyMessage(0);
                if (status == 0 && groups != null) {
                    // An empty list is still bound to the adapter below; message 1 hides it and
                    // shows the empty-group text in its place.
                    if (groups.size() < 1) {
                        myHandler.sendEmptyMessage(1);
                    }
                    // The first result creates the adapter, and later results only replace its
                    // data, so the list keeps the same adapter.
                    if (adapter == null) {
                        adapter = new MyGroupsAdapter(MyGroupsActivity.this, groups);
                        my_groups_list.setAdapter(adapter);
                    } else {
                        adapter.setData(groups);
                    }
                } else {
                    // A non-zero status or a null list hides the list directly, without going
                    // through myHandler.
                    my_groups_list.setVisibility(View.GONE);
                    no_group_tv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    class MyGroupsAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private ArrayList<GroupTalkEntity> groups;

        public MyGroupsAdapter(Context mContext, ArrayList<GroupTalkEntity> _groups) {
            inflater = LayoutInflater.from(mContext);
            groups = _groups;
        }

        /**
         * Appends into the list the adapter already holds, which is the caller's list passed to
         * the constructor or to setData.
         */
        public void addData(ArrayList<GroupTalkEntity> _groups) {
            groups.addAll(_groups);
            notifyDataSetChanged();
        }

        public void setData(ArrayList<GroupTalkEntity> _groups) {
            groups = _groups;
            notifyDataSetChanged();
        }

        class MyGroupsViewHolder {
            private RoundImageView iv;
            private TextView name;
        }

        public int getCount() {
            return groups == null ? 0 : groups.size();
        }

        public Object getItem(int position) {
            // Without a list this returns 0 rather than an entity; the item click handler only
            // goes on when the item is not null.
            return groups == null ? 0 : groups.get(position);
        }

        public long getItemId(int position) {
            return groups == null ? 0 : position;
        }

        /**
         * Rows are recycled through a holder stored in the view's tag, so findViewById runs only
         * once for each inflated row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            MyGroupsViewHolder holder;
            GroupTalkEntity gt = groups.get(position);
            if (convertView == null) {
                holder = new MyGroupsViewHolder();
                convertView = inflater.inflate(R.layout.my_groups_list_item, parent, false);
                holder.iv = (RoundImageView) convertView.findViewById(R.id.my_groups_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.my_groups_name);
                convertView.setTag(holder);
            } else {
                holder = (MyGroupsViewHolder) convertView.getTag();
            }
            holder.name.setText(gt.group_name);
            // The avatar URL is built from the group id, with 2 as the second argument, the same
            // call NotJoinGroupActivity makes for its group avatar.
            holder.iv.SetUrl(APIConfiguration.getAvatarUrlNormal(gt.group_id + "", 2));
            return convertView;
        }
    }

    protected void onDestroy() {
        QYXApplication.getInstance_2().removeActivity(this);
        super.onDestroy();
    }

    private void getGroupDetailInfo(String chatId) {
        groupMangerHandler.getNewGroup(chatId, null);
    }
}
