/*
 * Lets the user pick contacts from the friend list, then opens a one-to-one chat, creates a group,
 * or sends the picks to the add-person request for an existing group; in card mode it instead
 * returns one tapped contact as the result. onCreate reads the intent extras into mode flags and
 * builds the views and listeners. refresh then loads friends on a background executor and hands
 * them to myHandler, which builds the adapter on the main thread. Each tap toggles an entry's
 * status, and selectedMembers plus the avatar strip follow the adapter's reading of that status.
 * The confirm button reads selectedMembers and calls createGroup or groupAddPerson, whose HTTP
 * callbacks hide the loading view through message 0 and either finish the screen or enable the
 * button again.
 */
package com.quavatro.yihengim.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.group.ChooseGroupMemberAdapter;
import com.quavatro.yihengim.activity.group.MyGroupsActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.configuration.QYXIMConfiguration;
import com.quavatro.yihengim.entities.SelectedFriendEntity;
import com.quavatro.yihengim.invokeitems.CreateGroupInvokeItem;
import com.quavatro.yihengim.invokeitems.GroupAddPersonInvokeItem;

import java.util.ArrayList;

/**
 * 好友列表用户界面
 */
public class ChooseContactsActivity extends BaseActivity {
    /**
     * Answers whether a friend already belongs to group_id while refresh marks the entries.
     */
    private GroupMemberManager mGroupMemberManager = new GroupMemberManager();

    /**
     * Rebuilt on each load and on each search change; its isSelected result decides whether a tap
     * adds or removes a pick.
     */
    private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;

    private MyListView pinnedListView;
    private EditText search_et;
    /**
     * Set only when the intent carries "group_id"; its presence switches the screen to adding
     * members and hides the choose-group entry.
     */
    private String group_id;

    /**
     * Picks in tap order; the avatar strip holds one view per entry in the same order, which
     * removeSelectedFriend relies on to find the view index.
     */
    private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();

    private LinearLayout selectedUserLayout;
    private HorizontalScrollView mHorizontalScrollView;

    /**
     * Full friend list shown while the search box is empty; filtered lists hold the same objects,
     * so a status change made through either list shows in both.
     */
    private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();// 选择信息列表信息保存

    private View loading;

    /**
     * Raw database result, written on the executor thread by refresh.
     */
    private ArrayList<FriendEntity> friends;

    private TextView rightTextView;

    /**
     * Contacts passed in for label mode; friends whose id matches one of them get status 3 and
     * cannot be tapped.
     */
    private ArrayList<FriendEntity> arraylist = null;

    /**
     * True when no group_id arrives, but label mode sets it back to false, so confirm then goes to
     * groupAddPerson.
     */
    private boolean isCreateGroup = false;// 创建群组标识

    /**
     * Contact looked up from the talkId extra; it is shown locked with status 3, and createGroup
     * adds it as the first member.
     */
    private FriendEntity friend;
    /**
     * Empty unless talkId is given; a non-empty value makes a single pick still create a group
     * instead of opening a direct chat.
     */
    private String cust_id = "";
    /**
     * Message carried to whichever chat this screen opens, so it can be forwarded there.
     */
    private QyxMsg forwardMsg;
    private TextView choose_group_tv;
    private boolean isAddLabel = false;
    /**
     * In card mode a tap returns at once, and the user's own profile is placed first in the list.
     */
    private boolean isChooseCrad = false;// 是否是选择名片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeActivity in onDestroy, so the application's activity list holds this
        // screen only while it lives.
        QYXApplication.getInstance_2().addActivity(this);
        setContentView(R.layout.activity_delete_group_member_layout);
        if (getIntent() != null) {
            if (getIntent().hasExtra("group_id")) {
                group_id = getIntent().getStringExtra("group_id");
                isCreateGroup = false;
            } else {
                isCreateGroup = true;
            }

            if (getIntent().hasExtra("talkId")) {
                cust_id = getIntent().getStringExtra("talkId");
                friend = FriendDB.getFriend(cust_id);
            }
            Bundle bu = getIntent().getExtras();
            if (bu != null) {
                if (bu.getParcelable("forwardMsg") != null) {
                    forwardMsg = bu.getParcelable("forwardMsg");
                }
            }
            // Checked after the group_id test because label mode must override the isCreateGroup
            // value set there.
            if (getIntent().hasExtra("isAddLabel")) {
                isCreateGroup = false;
                isAddLabel = getIntent().getBooleanExtra("isAddLabel", false);
            }
            if (getIntent().hasExtra("isChooseCrad")) {
                isChooseCrad = getIntent().getBooleanExtra("isChooseCrad", false);
            }
            if (getIntent().hasExtra("arraylist")) {
                // Only the ArrayList type is checked at this cast; the element type is not.
                arraylist = (ArrayList<FriendEntity>) getIntent().getSerializableExtra("arraylist");
            }
        }
        // refresh must come after initView because its handler message uses pinnedListView and
        // search_et.
        initView();
        initListener();
        backListener();
        refresh();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.add_group_member));
        rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setText(getResources().getString(R.string.sure));
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
        selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);
        pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
        choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
        search_et = (EditText) findViewById(R.id.search_et);
        loading = findViewById(R.id.loading);
        // The choose-group entry stays visible only in the plain create-group flow.
        if (!TextUtils.isEmpty(group_id) || isAddLabel || isChooseCrad) {
            choose_group_tv.setVisibility(View.GONE);
            findViewById(R.id.choose_group_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The button is disabled while a request runs so repeated taps cannot send it
                // twice; a failed or refused request enables it again.
                if (selectedMembers != null && selectedMembers.size() > 0) {
                    findViewById(R.id.title_right_layout).setEnabled(false);
                    if (isCreateGroup) {
                        // One pick with no talkId opens a direct chat (chatType "1") with that
                        // friend instead of creating a group; the button stays disabled because
                        // the screen finishes.
                        if (selectedMembers.size() == 1 && TextUtils.isEmpty(cust_id)) {
                            Intent intent = new Intent(ChooseContactsActivity.this, MessageListActivity.class);
                            // CLEAR_TOP reuses a chat screen already in the task and drops the
                            // screens above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bu = new Bundle();
                            bu.putString("chat_id", selectedMembers.get(0).friend.cust_id);
                            bu.putString("chatType", "1");
                            if (forwardMsg != null) {
                                bu.putParcelable("forwardMsg", forwardMsg);
                            }
                            intent.putExtras(bu);
                            finish();
                            startActivity(intent);
                        } else {
                            createGroup();
                        }
                    } else {
                        groupAddPerson();
                    }
                } else {
                    // An empty selection only shows a toast, and the button stays enabled.
                    QYXApplication.showToast(getResources().getString(R.string.list_is_empty));
                }
            }
        });

        pinnedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedFriendEntity selected = (SelectedFriendEntity) parent.getAdapter().getItem(position);
                // Card mode skips selection entirely and returns the tapped contact as the result.
                if (null != selected && isChooseCrad) {//名片时点击之后直接选择该名片发送，不关联之前的操作
                    Intent intent = new Intent();
                    intent.putExtra("selectedUser", selected.friend);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Status 3 marks contacts already in the group, the current chat partner, or
                    // label members, so they cannot be toggled.
                    if (selected.selectedStatus == 3)
                        return;
                    // The status toggles by cust_id in the full list: 1 becomes 2, and any other
                    // value becomes 1.
                    for (int i = 0; i < selectedFriendEntities.size(); i++) {
                        if (selectedFriendEntities.get(i).friend.cust_id.equals(selected.friend.cust_id)) {
                            if (selectedFriendEntities.get(i).selectedStatus == 1) {
                                selectedFriendEntities.get(i).selectedStatus = 2;
                            } else {
                                selectedFriendEntities.get(i).selectedStatus = 1;
                            }
                            break;
                        }
                    }
                    chooseGroupMemberAdapter.notifyDataSetChanged();
                    // The adapter's reading of the new status decides the direction, so
                    // selectedMembers and the avatar strip stay in step with the checkmarks.
                    if (chooseGroupMemberAdapter.isSelected(selected.friend.cust_id) == 2) {
                        selectedMembers.add(selected);
                        addSelectedFriend(selected.friend);
                    } else {
                        // The strip view is removed before the pick leaves selectedMembers, since
                        // the view index comes from that list.
                        removeSelectedFriend(selected.friend.cust_id);
                        selectedMembers.remove(selected);
                    }
                    // With three picks, the label reads the confirm text followed by (3).
                    if (selectedMembers.size() < 1) {
                        rightTextView.setText(getResources().getString(R.string.sure));
                    } else {
                        rightTextView.setText(getResources().getString(R.string.sure) + "(" + selectedMembers.size() + ")");
                    }
                }
            }
        });

        search_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchTextInUsers(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        choose_group_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ChooseContactsActivity.this, MyGroupsActivity.class);
                // Opens the groups list without finishing, so the user can come back to this
                // screen.
                startActivity(intent);
            }
        });
    }

    /**
     * Filters selectedFriendEntities by nickname on every text change; an empty query restores the
     * full list, and no match hides the list instead of showing an empty one.
     */
    private void searchTextInUsers(CharSequence text) {
        if (text == null || text.length() <= 0) {
            pinnedListView.setVisibility(View.VISIBLE);
            chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, selectedFriendEntities);
            pinnedListView.setAdapter(chooseGroupMemberAdapter);
        } else if (!TextUtils.isEmpty(text)) {
            ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
            String name;
            for (SelectedFriendEntity mFriendEntity : selectedFriendEntities) {
                name = mFriendEntity.friend.nick_name;
                // Matches when the lowercased nickname contains the lowercased query, so "Li"
                // finds "Alice"; the second test compares the raw nickname with the lowercased
                // query.
                if (mFriendEntity.friend.nick_name.toLowerCase().contains(text.toString().toLowerCase()) || name.contains(text.toString().toLowerCase())) {
                    tempMembers.add(mFriendEntity);
                }
            }

            if (tempMembers.size() > 0) {
                pinnedListView.setVisibility(View.VISIBLE);
                // The filtered list holds the same objects as the full list, so taps here still
                // change the shared statuses.
                chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, tempMembers);
                pinnedListView.setAdapter(chooseGroupMemberAdapter);
            } else {
                pinnedListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds the position of cust_id in selectedMembers and removes the strip view at that
     * position; the strip and the list keep the same order because the item click is the only
     * caller of both add and remove.
     */
    private void removeSelectedFriend(String cust_id) {
        int i = -1;
        for (SelectedFriendEntity friend : selectedMembers) {
            i++;
            if (friend.friend.cust_id.equals(cust_id)) {
                break;
            }
        }
        if (i > -1) {
            if (selectedUserLayout != null) {
                selectedUserLayout.removeViewAt(i);
            }
            scrollToEnd();
        }
    }

    /**
     * Appends a 35 dp square avatar for the friend to the selected strip, with 5 px side margins
     * since setMargins takes pixels, then scrolls to show it.
     */
    private void addSelectedFriend(FriendEntity friend) {
        MaskImageView image = new MaskImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this, 35),
                QyxWeightDensityUtils.dp2px(this, 35));
        lp.setMargins(5, 0, 5, 0);
        image.setLayoutParams(lp);
        image.SetUrl(APIConfiguration.getAvatarUrlNormal(friend.cust_id, 1));
        selectedUserLayout.addView(image);
        scrollToEnd();
    }

    /**
     * Waits 100 ms before scrolling right, which gives the strip time to be laid out with its
     * changed children before fullScroll moves to the right edge.
     */
    public void scrollToEnd() {
        mHorizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it handles
     * messages on the main thread's looper.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1, sent when refresh finishes, takes the loaded friends and rebuilds the list;
            // it runs on the main thread, so the list and adapter are set there and not on the
            // executor. Message 0 hides the loading view.
            if (msg.what == 1) {
                // The loaded entries are appended to the existing list, not put in place of it.
                selectedFriendEntities.addAll((ArrayList<SelectedFriendEntity>) msg.obj);
                // Card mode puts the user's own profile, built from the app config, at position 0
                // so it can be sent as a card too.
                if (isChooseCrad) {
                    FriendEntity entity = new FriendEntity();
                    entity.cust_id = QYXApplication.getCustId();
                    entity.nick_name = QYXApplication.config
                            .getUserName();
                    selectedFriendEntities.add(0, new SelectedFriendEntity(entity));
                }
                chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(ChooseContactsActivity.this, selectedFriendEntities);
                pinnedListView.setAdapter(chooseGroupMemberAdapter);
                // Text typed while the friends were loading filters them now.
                if (search_et.length() > 0) searchTextInUsers(search_et.getText());
            } else if (msg.what == 0) {
                loading.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Loads friends on the single-thread executor, which keeps the database work off the main
     * thread; they reach selectedFriendEntities and the adapter only when the handler gets message
     * 1, so the search never reads the list while it is filled.
     */
    private void refresh() {
        QYXIMConfiguration.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                friends = FriendDB.getFriends();
                int size = friends.size();
                ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();
                SelectedFriendEntity selectedFriendEntity;
                for (int i = 0; i < size; i++) {
                    selectedFriendEntity = new SelectedFriendEntity(friends.get(i));
                    // With a group_id, existing group members get status 3; Long.valueOf needs
                    // both ids to be numeric strings and otherwise throws NumberFormatException.
                    if (!TextUtils.isEmpty(group_id)) {
                        if (mGroupMemberManager.queryExists(Long.valueOf(group_id), Long.valueOf(friends.get(i).cust_id))) {
                            selectedFriendEntity.selectedStatus = 3;
                        }
                    } else {
                        // Without a group, the chat partner from talkId is locked because
                        // createGroup adds them itself; otherwise, in label mode, any friend found
                        // in arraylist is locked.
                        if (friend != null && friend.cust_id.equals(friends.get(i).cust_id)) {
                            selectedFriendEntity.selectedStatus = 3;
                        } else if (isAddLabel) {
                            if (null != arraylist && arraylist.size() > 0) {
                                int lenght = arraylist.size();
                                for (int j = 0; j < lenght; j++) {
                                    if (arraylist.get(j) != null && arraylist.get(j).cust_id != null && arraylist.get(j).cust_id.equals(friends.get(i).cust_id)) {
                                        selectedFriendEntity.selectedStatus = 3;
                                    }
                                }
                            }
                        }
                    }
                    loaded.add(selectedFriendEntity);
                }
                // Queues the finished list for handleMessage on the main thread as message 1.
                myHandler.obtainMessage(1, loaded).sendToTarget();
            }
        });

    }

    /**
     * Joins the picked ids with commas, so ids 11, 22 and 33 become "11,22,33", and sends them
     * together with group_id in one request.
     */
    private void groupAddPerson() {
        String receive_cust_id = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (i == selectedMembers.size() - 1) {
                receive_cust_id = receive_cust_id + selectedMembers.get(i).friend.cust_id;
            } else {
                receive_cust_id = receive_cust_id + selectedMembers.get(i).friend.cust_id + ",";
            }
        }
        loading.setVisibility(View.VISIBLE);
        GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(group_id, receive_cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item)
                        .SetRequestType(0),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache,
                                          String cacheFilePath) {
                        // The isFinishing guard skips the UI work when the screen is already
                        // closing.
                        if (!isFinishing()) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 0;
                            myHandler.sendMessage(msg);
                            GroupAddPersonInvokeItem.GroupAddPersonInvokeItemResult result =
                                    ((GroupAddPersonInvokeItem) item).getOutPut();
                            if (result != null) {
                                // Status 0 counts as success: the caller gets RESULT_OK and the
                                // screen closes; any other status, or a missing result, enables
                                // the button again.
                                if (result.status == 0) {
                                    QYXApplication.showToast(result.msg);
                                    setResult(RESULT_OK);
                                    finish();
                                }

                            }
                            if (result == null || result.status != 0) {
                                findViewById(R.id.title_right_layout).setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        if (!isFinishing()) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 0;
                            myHandler.sendMessage(msg);
                            findViewById(R.id.title_right_layout).setEnabled(true);
                            QYXApplication.showToast(reason);
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }
                });
    }

    /**
     * 创建群操作
     */
    private void createGroup() {
        String receive_cust_id = "";
        // A copy of the selection: the contact added below must not stay in the selection and its
        // avatar strip when the request fails and the user changes the picks or tries again.
        ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>(this.selectedMembers);
        // The talkId contact goes first, so they lead both the group name and the id list.
        if (!TextUtils.isEmpty(cust_id)) {
            SelectedFriendEntity entity = new SelectedFriendEntity(friend);
            entity.selectedStatus = 2;
            selectedMembers.add(0, entity);
        }
        String groupName = "";
        for (int i = 0; i < selectedMembers.size(); i++) {
            // Only indexes 0 to 3 name the group, so picks A, B, C, D, E give the name "A,B,C,D"
            // while all five ids are sent.
            if (i <= 3) {
                if (TextUtils.isEmpty(groupName)) {
                    groupName = selectedMembers.get(i).friend.nick_name;
                } else {
                    groupName = groupName + "," + selectedMembers.get(i).friend.nick_name;
                }
            }
            if (i == selectedMembers.size() - 1) {
                receive_cust_id = receive_cust_id + selectedMembers.get(i).friend.cust_id;
            } else {
                receive_cust_id = receive_cust_id + selectedMembers.get(i).friend.cust_id + ",";
            }
        }
        loading.setVisibility(View.VISIBLE);
        CreateGroupInvokeItem item = new CreateGroupInvokeItem(groupName, receive_cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item)
                        .SetRequestType(0),
                new OnHttpRequestTextListener() {
                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache,
                                          String cacheFilePath) {
                        Message msg = myHandler.obtainMessage();
                        msg.what = 0;
                        myHandler.sendMessage(msg);
                        CreateGroupInvokeItem.CreateGroupResult result =
                                ((CreateGroupInvokeItem) item).getOutput();
                        if (result != null) {
                            // On status 0 the group is stored locally before startTalk opens it;
                            // the server message is shown as a toast on success and failure alike.
                            if (result.status == 0) {
                                // 插入群组数据数据
                                insertDB(result);
                                startTalk(result.chatId);
                            }
                            QYXApplication.showToast(result.msg);

                        }
                        if (result == null || result.status != 0) {
                            findViewById(R.id.title_right_layout).setEnabled(true);
                        }

                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        if (!isFinishing()) {
                            Message msg = myHandler.obtainMessage();
                            msg.what = 0;
                            myHandler.sendMessage(msg);
                            findViewById(R.id.title_right_layout).setEnabled(true);
                            QYXApplication.showToast(reason);
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }
                });
    }

    /**
     * 开始聊天
     */
    private void startTalk(String chat_id) {
        // chatType "2" opens the chat by the new group id, against "1" for the direct chat opened
        // from the confirm handler; finish follows startActivity here.
        Intent intent = new Intent(this, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bu = new Bundle();
        bu.putString("chat_id", chat_id);
        bu.putString("chatType", "2");
        if (forwardMsg != null) {
            bu.putParcelable("forwardMsg", forwardMsg);
        }
        intent.putExtras(bu);
        startActivity(intent);
        finish();
    }

    /**
     * 插入数据库操作
     */
    private void insertDB(CreateGroupInvokeItem.CreateGroupResult result) {
        // Stores the new group with the server's chatId as a numeric group_id (Long.valueOf throws
        // on non-numeric text), the current time as its created date, is_top 0, is_admin 1,
        // join_status 2, and the server's member limit and count.
        GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
        GroupTalkEntity groupTalk = new GroupTalkEntity();
        groupTalk.group_id = Long.valueOf(result.chatId);
        groupTalk.group_name = result.name;
        groupTalk.created_date = Utils.getCurrentTimeMills();
        groupTalk.is_top = 0;
        groupTalk.is_admin = 1;
        groupTalk.max_count = result.cust_max_count;
        groupTalk.join_status = 2;
        groupTalk.has_count = result.cust_count;
        groupTalkDbManager.insertFor(groupTalk);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance_2().removeActivity(this);
    }
}
