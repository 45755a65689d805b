/*
 * Shows the details of one group chat, identified by the numeric "to_id" extra, and lets the user
 * act on it. The user can toggle notifications and member-name display, edit the group's name,
 * introduction or their own nickname, manage members, change the avatar, clear history, and quit,
 * delete or join the group. onCreate first applies the locally stored toggle settings through
 * initData, then getNewGroup fetches fresh data through GroupMangerHandler. On success the
 * callback writes the shared fields (participants, groupTalk, isCreator, join_status,
 * creator_cust_id) and posts to myHandler, which calls showCust on the main thread. On failure,
 * status "1400" shows a group-deleted dialog, and any other failure falls back to GetDataTask
 * reading the local database. Child screens report back through onActivityResult, keyed by the
 * request-code constants, and setBackResult tells the caller whether member-name display or the
 * nickname changed.
 */
package com.quavatro.yihengim.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.MyGridView;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.contacts.ReportContactsOrGroupActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.personl.ClipImageActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.activity.personl.QRCodeActivity;
import com.quavatro.yihengim.activity.photo.TakePhotoActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.activity.talk.TalkApplyFriendsListActivity;
import com.quavatro.yihengim.adapter.ParticipantAdapter;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.callback.IRemoveGroupMemberListener;
import com.quavatro.yihengim.callback.OnGetGroupTalk;
import com.quavatro.yihengim.callback.OnUploadFile2Listener;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.ImageSize;
import com.quavatro.yihengim.invokeitems.GetGroupMessageDetail;
import com.quavatro.yihengim.invokeitems.UploadFile;
import com.quavatro.yihengim.views.PictureShowActivity;
import com.quavatro.yihengim.widget.BottomDialog;
import com.quavatro.yihengim.widget.DialogUtility;
import com.quavatro.yihengim.widget.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by network callbacks or onActivityResult and read later by click
 * handlers, so what a click does depends on the last data load.
 */
public class GroupDetailActivity extends BaseActivity {

    private Button send_msg_btn;
    /**
     * Created and registered only once, in onResume; a non-null value means it is registered,
     * which is what onDestroy checks before unregistering.
     */
    private UpdateAvatarBroadcast mUpdateAvatarBroadcast = null;
    /**
     * Runs the network group operations; deleteGroup, exitGroup and applyJoinGroup recreate it if
     * it is ever null.
     */
    private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();

    private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
    private GroupMemberManager groupMemberManager = new GroupMemberManager();
    private TalkMsgManager talkMsgManager = new TalkMsgManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();

    private MyGridView _participants;
    private ParticipantAdapter adapter;
    private LinearLayout bottom_layout;
    private LinearLayout new_msg_layout;
    private RoundImageView talk_detail_avatar;
    private RoundImageView talk_detail_creater_avatar;
    private TextView talk_detail_name;
    private TextView talk_detail_introduce_tv;
    private Button talk_detail_apply_join_btn;
    private TextView talk_detail_max_count;
    private RelativeLayout transfer_group_layout;
    private View delete_group;
    private TextView delete_group_tv;
    private RelativeLayout audit_new_members_layout;
    private ImageButton new_msg_notify_btn;
    private ImageButton show_member_name_btn;
    private TextView my_name;
    /**
     * Stays empty until group data loads; the creator tile compares it as a string with
     * QYXApplication.getCustId().
     */
    private String creator_cust_id = "";

    /**
     * A value of 1 is the only case that makes isCreator true, in both getGroupData and the
     * network callback.
     */
    private int is_admin;
    private boolean isCreator = false;
    /**
     * Replaced wholesale by each network result or database query, and cleared in place before a
     * forced reload.
     */
    private ArrayList<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
    private GroupTalkEntity groupTalk = new GroupTalkEntity();
    /**
     * Starts at -1, so until data arrives the grid's add and remove positions are never matched
     * and showCust takes the not-joined branch.
     */
    private int join_status = -1; // 加群状态，1为已加入
    private View tran_loading;
    private int is_remind = 0;// 新消息提醒，1开启
    private int is_show_group_member_name = 0;// 是否显示成员昵称，1显示
    private ScrollView scroll_view;
    private String chatId;
    private String groupName;
    /**
     * Snapshot of the stored display setting taken in initData; setBackResult compares it with the
     * current toggle to detect a change.
     */
    private int isShowMemberName = -1;
    /**
     * Set to 1 once a nickname edit returns RESULT_OK; it is never reset while this screen lives.
     */
    private int isUpdateNameInGroup = -1;

    private final int REQUSET_ALTER_GROUP_NAME = 2;//修改群聊名称
    private final int ADD_GROUP_CLASSMATES = 3;
    private final int UPDATE_MY_NAME_IN_GROUP = 4;
    private final int UPDATE_GROUP_INTRODUCE = 5;
    private final int SET_GROUP_NEW_MANAGER = 6;
    private final int DELETE_GROUP_MEMBERS = 7;
    /**
     * Used as a result code passed to setResult after quitting or deleting, not as a request code.
     */
    private final int QUIT_GROUP_TALK = 101;
    /**
     * Also a result code, set in setBackResult.
     */
    private final int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;//群成员名称显示或群昵称有变化
    /**
     * The avatar flow chains these three: take photo (110) or pick image (111), then crop (112),
     * then upload.
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
    private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialization order matters: initView must bind the views before initData toggles their
        // backgrounds, and initData parses chatId with Long.valueOf, so the extra must be a
        // numeric id.
        super.onCreate(savedInstanceState);
        // Registered with the application here and removed again in onDestroy.
        QYXApplication.getInstance_2().addActivity(this);
        setContentView(R.layout.activity_talk_detail_layout);
        chatId = getIntent().getStringExtra("to_id");
        initView();
        initData();
        // Starts the fetch before listeners are attached; results arrive asynchronously through
        // myHandler.
        getNewGroup(chatId);
        initListener();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.group_detail));
        delete_group = findViewById(R.id.talk_detail_exit_layout);
        talk_detail_max_count = (TextView) findViewById(R.id.talk_detail_max_count);
        new_msg_notify_btn = (ImageButton) findViewById(R.id.new_msg_notify_btn);
        show_member_name_btn = (ImageButton) findViewById(R.id.show_member_name_btn);
        talk_detail_avatar = (RoundImageView) findViewById(R.id.talk_detail_avatar);
        talk_detail_creater_avatar = (RoundImageView) findViewById(R.id.talk_detail_creater_avatar);
        talk_detail_name = (TextView) findViewById(R.id.talk_detail_name);
        _participants = (MyGridView) findViewById(R.id.participants);
        talk_detail_introduce_tv = (TextView) findViewById(R.id.talk_detail_introduce_tv);
        my_name = (TextView) findViewById(R.id.my_name);
        delete_group_tv = (TextView) findViewById(R.id.delete_group_tv);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        new_msg_layout = (LinearLayout) findViewById(R.id.new_msg_layout);
        talk_detail_apply_join_btn = (Button) findViewById(R.id.talk_detail_apply_join_btn);
        send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
        tran_loading = findViewById(R.id.loading);
        transfer_group_layout = (RelativeLayout) findViewById(R.id.transfer_group_layout);
        audit_new_members_layout = (RelativeLayout) findViewById(R.id.audit_new_members_layout);
        scroll_view = (ScrollView) findViewById(R.id.scrollview);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes through setBackResult so the caller learns about display or nickname
                // changes.
                setBackResult();
            }
        });

        talk_detail_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the full-size group avatar in the picture viewer, passed both as "content"
                // and as a one-item "imgList".
                String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
                ArrayList<String> imgs = new ArrayList<String>();

                Intent intent = new Intent(GroupDetailActivity.this, PictureShowActivity.class);
                intent.putExtra("content", path);
                imgs.add(path);
                intent.putStringArrayListExtra("imgList", imgs);
                startActivity(intent);
            }
        });

        new_msg_notify_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips between 0 and 1; setGroupNewMsgPush then redraws the toggle and stores the
                // value locally.
                if (is_remind == 1) {
                    is_remind = 0;
                } else {
                    is_remind = 1;
                }
                setGroupNewMsgPush();
            }
        });

        show_member_name_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (is_show_group_member_name == 1) {
                    is_show_group_member_name = 0;
                } else {
                    is_show_group_member_name = 1;
                }
                // The change is redrawn and saved to the local database at once; the caller is
                // informed only on back, through setBackResult.
                updateShowMemberNameBtnBg();
                groupTalkDbManager.updateIsShowGroupMemenberName(Long.valueOf(chatId),is_show_group_member_name);
            }
        });

        findViewById(R.id.talk_detail_report_group_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reporting needs a group id; type 2 is the value this screen always sends for a
                // group report.
                if (!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent(GroupDetailActivity.this, ReportContactsOrGroupActivity.class);
                    intent.putExtra("to_cust_id", chatId);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.talk_detail_update_avatar_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Non-creators get no response when they tap the avatar row.
                if (isCreator) {
                    updateGroupAvatarDialog();
                }
            }
        });

        findViewById(R.id.group_name_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The creator opens the editor with type 1 for the name; others only see an
                // explanatory dialog. The editor types used here are 1 for the name, 2 for the
                // nickname and 3 for the introduction, while the dialog types are 1 for the name
                // and 2 for the introduction.
                if (isCreator) {
                    Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
                    intent.putExtra("chat_id", chatId);
                    intent.putExtra("type", 1);
                    intent.putExtra("oldStr", talk_detail_name.getText().toString());
                    startActivityForResult(intent, REQUSET_ALTER_GROUP_NAME);
                } else {
                    updateGroupInfoDialog(1);
                }
            }
        });

        findViewById(R.id.talk_detail_introduce_layout).setOnClickListener(new View.OnClickListener() {//群介绍信息

            @Override
            public void onClick(View v) {
                // Same split as the name row: the creator edits with editor type 3, and anyone
                // else gets info dialog 2.
                if (isCreator) {
                    Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
                    intent.putExtra("chat_id", chatId);
                    intent.putExtra("type", 3);
                    intent.putExtra("oldStr", talk_detail_introduce_tv.getText().toString());
                    startActivityForResult(intent, UPDATE_GROUP_INTRODUCE);
                } else {
                    updateGroupInfoDialog(2);
                }
            }
        });

        findViewById(R.id.my_name_in_the_group_layout).setOnClickListener(new View.OnClickListener() {//我在本群的昵称	可改

            @Override
            public void onClick(View v) {
                // Every member may change their own nickname, so no creator check applies here.
                Intent intent = new Intent(GroupDetailActivity.this, EditGroupInfoActivity.class);
                intent.putExtra("chat_id", chatId);
                intent.putExtra("type", 2);
                intent.putExtra("oldStr", my_name.getText().toString());
                startActivityForResult(intent, UPDATE_MY_NAME_IN_GROUP);
            }
        });

        findViewById(R.id.talk_detail_max_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this, GroupMemberActivity.class);
                    intent.putExtra("group_id", chatId);
                    // The member list receives the creator id so it can tell the creator apart; it
                    // is empty if data has not loaded yet.
                    intent.putExtra("creator_cust_id", creator_cust_id);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.talk_detail_creater_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The creator row opens the user's own profile when the current user is the
                // creator, and the public profile otherwise.
                if (!TextUtils.isEmpty(creator_cust_id) && creator_cust_id.equals(QYXApplication.getCustId())) {
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this, MeDetailActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this, UserDetailActivity.class);
                    intent.putExtra("cust_id", creator_cust_id);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.talk_detail_clear_msg_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清空消息记录
                clearMsg();
            }
        });

        delete_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog decides between deleting and quitting from isCreator at confirm time.
                deleteGroupDialog(chatId);
            }
        });

        send_msg_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent(GroupDetailActivity.this, MessageListActivity.class);
                    // CLEAR_TOP together with finish returns to the chat screen without leaving
                    // this detail page on the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bu = new Bundle();
                    bu.putString("chat_id", chatId);
                    // The chat screen receives the chat type as the string "2".
                    bu.putString("chatType", "2");
                    intent.putExtras(bu);
                    startActivity(intent);
                    finish();
                }
            }
        });

        talk_detail_apply_join_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the loading view only; the result status is not used to refresh the page.
                applyJoinGroup();
            }
        });


        findViewById(R.id.group_code_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GroupDetailActivity.this, QRCodeActivity.class);
                intent.putExtra("cust_id", chatId);
                // groupName is null until the first successful load or showCust call.
                intent.putExtra("cust_name", groupName);
                startActivity(intent);
            }
        });

        audit_new_members_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, TalkApplyFriendsListActivity.class);
                intent.putExtra("group_id", chatId);
                startActivity(intent);
            }
        });


        // Transfer reuses the member list in selection mode (type 1); a RESULT_OK return closes
        // this screen.
        transfer_group_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, GroupMemberActivity.class);
                intent.putExtra("group_id", chatId);
                intent.putExtra("creator_cust_id", creator_cust_id);
                intent.putExtra("type", 1);
                startActivityForResult(intent, SET_GROUP_NEW_MANAGER);
            }
        });

        _participants.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Joined members see extra tiles at the end of the grid. For a creator with count
                // 7, position 6 is remove, position 5 is add, and 0–4 are members. For a joined
                // non-creator with count 6, position 5 is add. For a non-member, every position is
                // treated as a member.
                GroupMemberEntity participantEntity = adapter.getItem(position);
                boolean is_add = false;
                boolean is_del = false;
                if (join_status == 1 && isCreator && position == (adapter.getCount() - 1)) {
                    is_del = true;
                } else if (join_status == 1 && isCreator && position == (adapter.getCount() - 2)) {
                    is_add = true;
                } else if (join_status == 1 && !isCreator && position == (adapter.getCount() - 1)) {
                    is_add = true;
                } else {
                    // Entries with cust_id 0 are ignored; the id is compared as a string with the
                    // current user to choose between the own profile and another user's profile.
                    if (participantEntity != null && participantEntity.cust_id != 0) {
                        if ((participantEntity.cust_id + "").equals(QYXApplication.getCustId())) {
                            Intent intent = new Intent();
                            intent.setClass(GroupDetailActivity.this, MeDetailActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(GroupDetailActivity.this, UserDetailActivity.class);
                            intent.putExtra("cust_id", participantEntity.cust_id + "");
                            startActivity(intent);
                        }
                    }
                }
                if (is_del) {
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this, DeleteGroupMemberActivity.class);
                    intent.putExtra("group_id", chatId);
                    startActivityForResult(intent, DELETE_GROUP_MEMBERS);
                }

                if (is_add) {
                    Intent intent = new Intent();
                    intent.setClass(GroupDetailActivity.this, AddGroupMemberActivity.class);
                    intent.putExtra("group_id", chatId);
                    startActivityForResult(intent, ADD_GROUP_CLASSMATES);
                }
            }
        });
    }

    /**
     * Reads the stored per-group settings from the local database before any network data arrives,
     * so the toggles show saved state immediately.
     */
    public void initData() {
        GroupTalkEntity group_talk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
        is_remind = group_talk.is_remind;
        is_show_group_member_name = group_talk.is_show_member_name;
        // Keeps the starting value of the display toggle for setBackResult.
        isShowMemberName = group_talk.is_show_member_name;
        if (is_remind == 1) {
            new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
        } else {
            new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
        }
        updateShowMemberNameBtnBg();
    }


    private void updateShowMemberNameBtnBg() {
        if (is_show_group_member_name == 1) {
            show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
        } else {
            show_member_name_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
        }
    }

    /**
     * Runs on GetDataTask's background thread, so it only reads the database and sets fields and
     * never touches views.
     */
    private void getGroupData() {
        groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
        participants = groupMemberManager.queryAll(Long.valueOf(chatId));
        // If the group is not stored locally, the role, join status and creator keep whatever
        // values they had before.
        if (groupTalk != null) {
            is_admin = groupTalk.is_admin;
            join_status = groupTalk.join_status;
            creator_cust_id = groupTalk.creator_cust_id;
            if (is_admin == 1) {
                isCreator = true;
            } else {
                isCreator = false;
            }
        }
    }

    /**
     * Must run on the main thread; it is reached through myHandler (what 1) or
     * GetDataTask.onPostExecute.
     */
    private void showCust() {

        if (participants != null) {
            if (groupTalk != null) {
                groupName = groupTalk.group_name;
                talk_detail_name.setText(groupTalk.group_name);
                // An empty introduction leaves the view's visibility as the layout has it.
                if (!TextUtils.isEmpty(groupTalk.introduce)) {
                    talk_detail_introduce_tv.setText(groupTalk.introduce);
                    talk_detail_introduce_tv.setVisibility(View.VISIBLE);
                }
                String url = APIConfiguration.getAvatarUrlNormal(chatId, 2);
                talk_detail_avatar.SetUrl(url, true);

                // MessageFormat fills has_count into the placeholder of the group_all_member
                // string.
                talk_detail_max_count.setText(MessageFormat.format(getResources().getString(R.string.group_all_member), groupTalk.has_count));
                my_name.setText(groupTalk.my_name_in_group);
                // The creator avatar uses type 1 in the URL helper, while every group avatar in
                // this class uses type 2.
                url = APIConfiguration.getAvatarUrlNormal(groupTalk.creator_cust_id, 1);
                talk_detail_creater_avatar.SetUrl(url);
                if (join_status == 1) {
                    bottom_layout.setVisibility(View.VISIBLE);
                    talk_detail_apply_join_btn.setVisibility(View.GONE);//申请加入的按钮
                    send_msg_btn.setVisibility(View.VISIBLE);//发消息的按钮
                } else {
                    new_msg_layout.setVisibility(View.GONE);
                    send_msg_btn.setVisibility(View.GONE);
                    talk_detail_apply_join_btn.setVisibility(View.VISIBLE);
                    bottom_layout.setVisibility(View.GONE);//发消息的布局
                }

                // Only the creator sees the management section; for others the exit button's label
                // becomes delete-and-exit.
                if (isCreator) {
                    findViewById(R.id.group_manager_layout).setVisibility(View.VISIBLE);
                } else {
                    delete_group_tv.setText(getResources().getString(R.string.delete_and_exit));
                }
            }

            // The adapter captures isCreator and join_status only when it is built; later calls
            // just swap data. Callers that need the role or join status refreshed set adapter to
            // null first.
            if (adapter == null) {
                adapter = new ParticipantAdapter(GroupDetailActivity.this, participants,
                        isCreator, join_status);
                _participants.setAdapter(adapter);
            } else {
                adapter.setData(participants);
            }
            // The scroll view stays hidden until the first data is shown.
            scroll_view.setVisibility(View.VISIBLE);
        }
    }

    private void getNewGroup(String chatId) {
        tran_loading.setVisibility(View.VISIBLE);
        // The parameter shadows the chatId field; every caller passes the field itself.
        OnGetGroupTalk mGetGroupTalk = new OnGetGroupTalk() {

            @Override
            public void onSucceeful(String status,
                                    GetGroupMessageDetail.GetGroupMessageDetailResult result) {
                //清除头像缓存
                String path = APIConfiguration.getAvatarUrlBig(chatId, 2);
                HttpStreamCache.getInstance().ClearCacheBitmap(path);
                HttpStreamCache.getInstance().ClearCacheBitmap(
                        APIConfiguration.getAvatarUrlNormal(chatId, 2));

                // Fields are assigned in the callback, but view updates are posted to myHandler,
                // which was created on the main thread.
                participants = result.participants;
                is_admin = result.groupTalk.is_admin;
                join_status = result.groupTalk.join_status;
                if (is_admin == 1) {
                    isCreator = true;
                } else {
                    isCreator = false;
                }
                creator_cust_id = result.groupTalk.creator_cust_id + "";

                groupName = result.groupTalk.group_name;
                groupTalk = result.groupTalk;
                // The what 1 message (show data) is queued before the what 0 message (hide
                // loading), so the loading view disappears after the content is filled.
                Message msgResult = myHandler.obtainMessage();
                msgResult.obj = result;
                msgResult.what = 1;
                myHandler.sendMessage(msgResult);
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String status) {
                // Loading is hidden first. Status "1400" leads to the non-cancelable group-deleted
                // dialog; any other failure loads the cached copy from the database instead.
                myHandler.sendEmptyMessage(0);
                if (!TextUtils.isEmpty(status) && status.equals("1400")) {
                    myHandler.sendEmptyMessage(2);
                } else {
                    new GetDataTask().execute();
                }
            }
        };
        mGroupMangerHandler.getNewGroup(chatId, mGetGroupTalk);
    }

    private void updateGroupInfoDialog(final int type) {
        // Types 1 and 2 are cancelable notices for non-creators. Type 3 is the group-deleted
        // notice: it cannot be dismissed, and its button closes the screen.
        int ContentStrResId = -1;
        boolean isCancelable = true;
        if (type == 1) {
            ContentStrResId = R.string.update_group_name_info;
        } else if (type == 2) {
            ContentStrResId = R.string.update_group_intro_info;
        } else if (type == 3) {
            ContentStrResId = R.string.group_is_deleted;
            isCancelable = false;
        }
        DialogUtility.showSingleBtnDialog(GroupDetailActivity.this,
                ContentStrResId, R.string.i_got, isCancelable,
                new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        if (type == 3) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Dispatches by message code: 0 hides the loading view, 1 calls showCust, and 2 shows the
     * group-deleted dialog. Returning false lets the Handler's own handleMessage run as well.
     */
    public Handler myHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 2) {
                updateGroupInfoDialog(3);
            } else if (msg.what == 1) {
                showCust();
            } else if (msg.what == 0) {
                if (tran_loading != null) {
                    tran_loading.setVisibility(View.GONE);
                }
            }
            return false;
        }
    });

    private void clearMsg() {
        // Asks for confirmation first; only the "yes" button clears anything.
        DialogUtility.showDialog(GroupDetailActivity.this, R.string.delete_messages_log_group_in_talk, R.string.yes, R.string.no, true, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                // Passing true also removes the group from the conversation list, not just its
                // messages.
                delDBmsg(true);
                QYXApplication.showToast(getResources().getString(R.string.delete_completed));
            }
        });
    }

    public void delDBmsg(boolean is_logout) {// is_logout 为 true 时从会话列表删除，否则只清空会话内容
        //聊天记录的清空
        talkMsgManager.deleteCircleAllMsg(Long.valueOf(chatId));
        if (is_logout) {
            topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);   //聊天列表的清空
        } else {
            // When the group is kept in the list, only its last-message preview is blanked.
            topListMsgManager.updateTopMsgByField(Long.valueOf(chatId), 2, "content", "");
        }
        // Sends two broadcasts so other screens showing this conversation or its messages can
        // refresh.
        Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
        sendBroadcast(update_top);
        Intent intent = new Intent();
        intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns from any child screen are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE) {//裁切后的图片
                if (data != null) {
                    String pic_path = data.getStringExtra("pic_path");
                    if (!TextUtils.isEmpty(pic_path)) {
                        // The cropped file is scaled down and then encoded as JPEG at quality 80
                        // into a byte array for upload.
                        Bitmap photo = ImageUtil.CompressImageSameRadioScale(pic_path, 100, 720, 720);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 80,
                                baos);
                        byte[] bytes = baos.toByteArray();
                        tran_loading.setVisibility(View.VISIBLE);
                        // The upload URL carries the chat id together with the current user's id
                        // and token as query parameters.
                        String url = APIConfiguration.getBaseUrl() + "Chat/Chat/setAvatar?chatid=" + chatId + "&" + APIConfiguration.getCustIdAndToken();
                        uploadAvatar(bytes, url);
                        // Only the byte array is needed once it has been encoded, so the bitmap's
                        // memory is released straight away.
                        if (photo != null && !photo.isRecycled()) {
                            photo.recycle();
                        }
                    }
                }
            } else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
                ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                // Each selected photo starts its own crop; pickImage caps the selection at one, so
                // normally one crop runs.
                if (select_gl_arr.size() > 0) {
                    for (int i = 0; i < select_gl_arr.size(); i++) {
                        String path = select_gl_arr.get(i).getPath();
                        Intent intent = new Intent(this, ClipImageActivity.class);
                        intent.putExtra("picPath", path);
                        startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    }
                }
            } else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
                // The camera screen returns the saved file name under "big_pic_filename", which is
                // then sent to the cropper.
                String path = data.getStringExtra("big_pic_filename");
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("picPath", path);
                startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
            } else if (requestCode == REQUSET_ALTER_GROUP_NAME) {
                // The new name is read back from the local database rather than from the result
                // extra.
                groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));
                talk_detail_name.setText(groupTalk.group_name);
            } else if (requestCode == ADD_GROUP_CLASSMATES) {

                // Dropping the adapter makes showCust rebuild it with the freshly loaded isCreator
                // and join_status after the member change.
                if (adapter != null) {
                    adapter = null;
                }
                if (participants != null) {
                    participants.clear();
                }
                tran_loading.setVisibility(View.VISIBLE);
                getNewGroup(chatId);
            } else if (requestCode == UPDATE_MY_NAME_IN_GROUP) {
                // Flags the change for setBackResult, reloads the group so member names refresh,
                // and shows the new nickname from the "result" extra right away.
                isUpdateNameInGroup = 1;
                updateMyNameInGroupMenember();
                my_name.setText(data.getStringExtra("result"));
            } else if (requestCode == UPDATE_GROUP_INTRODUCE) {
                // The introduction is shown even if it was hidden before, using the "result"
                // extra.
                talk_detail_introduce_tv.setText(data.getStringExtra("result"));
                talk_detail_introduce_tv.setVisibility(View.VISIBLE);
            } else if (requestCode == SET_GROUP_NEW_MANAGER || requestCode == DELETE_GROUP_MEMBERS) {
                if (requestCode == DELETE_GROUP_MEMBERS) {
                    // After removing members the group is reloaded; after a transfer the screen
                    // closes instead.
                    tran_loading.setVisibility(View.VISIBLE);
                    getNewGroup(chatId);
                } else {
                    finish();
                }
            }
        }
    }

    private void deleteGroupDialog(final String chat_id) {
        // The creator is asked to confirm quitting, and anyone else to confirm deleting the group.
        int ContentStrResId = 0;
        if (isCreator) {
            ContentStrResId = R.string.confirm_to_quit_this_group;
        } else {
            ContentStrResId = R.string.delete_this_group;
        }
        DialogUtility.showDialog(GroupDetailActivity.this,
                ContentStrResId, R.string.yes, R.string.no, true,
                new IOnBottomDialogListener() {

                    @Override
                    public void onClicked() {
                        if (isCreator) {
                            deleteGroup(chat_id);
                        } else {
                            exitGroup(chat_id);
                        }
                    }
                });
    }

    private void deleteGroup(String chat_id) {
        // Loading stays visible until the listener runs, which hides it whatever the status.
        tran_loading.setVisibility(View.VISIBLE);
        if (mGroupMangerHandler == null) {
            mGroupMangerHandler = new GroupMangerHandler();
        }
        mGroupMangerHandler.deleteGroup(chat_id,
                new IRemoveGroupMemberListener() {

                    @Override
                    public void onRemoveGroupMemberResult(int status) {
                        // Only status 0 counts as success: it sets the QUIT_GROUP_TALK result and
                        // closes the screen. Other statuses leave the user on this page.
                        if (status == 0) {
                            setResult(QUIT_GROUP_TALK);
                            finish();
                        }
                        myHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Same flow as deleteGroup, but through exitGroup for non-creators.
     */
    private void exitGroup(String chat_id) {
        tran_loading.setVisibility(View.VISIBLE);
        if (mGroupMangerHandler == null) {
            mGroupMangerHandler = new GroupMangerHandler();
        }
        mGroupMangerHandler.exitGroup(chat_id,
                new IRemoveGroupMemberListener() {

                    @Override
                    public void onRemoveGroupMemberResult(int status) {
                        if (status == 0) {
                            setResult(QUIT_GROUP_TALK);
                            finish();
                        }
                        myHandler.sendEmptyMessage(0);
                    }
                });
    }

    private void applyJoinGroup() {
        tran_loading.setVisibility(View.VISIBLE);
        if (mGroupMangerHandler == null) {
            mGroupMangerHandler = new GroupMangerHandler();
        }
        mGroupMangerHandler.applyJoinGroup(chatId,
                new IRemoveGroupMemberListener() {

                    @Override
                    public void onRemoveGroupMemberResult(int status) {
                        // The status is ignored; the loading view is hidden and the page is not
                        // reloaded.
                        myHandler.sendEmptyMessage(0);
                    }
                });
    }

    /**
     * Fallback used when the network load fails with a status other than "1400".
     */
    class GetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Exceptions are swallowed, so showCust still runs with whatever state the fields
                // hold.
                getGroupData();
            } catch (Exception e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            showCust();
        }
    }

    private void updateGroupAvatarDialog() {
        // The first listener is tied to the take-photo label and the second to the pick-image
        // label.
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                takePhoto();
            }
        }, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                pickImage();
            }
        });
    }

    /**
     * 调用拍照
     */
    private void takePhoto() {
        Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
        ArrayList<ImageSize> size = new ArrayList<ImageSize>();
        // Requests a single output size of 960 by 960 from the camera screen.
        size.add(new ImageSize(960, 960, ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", size);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * 选择本地照片
     */
    private void pickImage() {
        Intent getImage = new Intent(this, PhotoActivity.class);
        // Starts with nothing selected and allows at most one picture.
        getImage.putExtra("selected_count", 0);
        getImage.putExtra("max_select_count", 1);
        startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
    }

    private void uploadAvatar(byte[] bytes, String url) {
        tran_loading.setVisibility(View.VISIBLE);
        // Shows the server's "msg" as a toast whatever the status; on status 0 it drops both
        // cached sizes and reloads the normal avatar. The loading view is hidden on success and on
        // failure.
        new UploadFile(bytes, new OnUploadFile2Listener() {

            @Override
            public void OnUploadFileSuccess(String response) {
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    try {
                        int status = json.optInt("status");
                        String msg = json.optString("msg");
                        QYXApplication.showToast(msg);
                        if (status == 0) {
                            String small = APIConfiguration.getAvatarUrlNormal(chatId, 2);
                            HttpStreamCache.getInstance().ClearCacheBitmap(small);
                            HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(chatId, 2));
                            talk_detail_avatar.SetUrl(small, true);
                        }
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                myHandler.sendEmptyMessage(0);
            }

            @Override
            public void OnUploadFileFail(String response) {
                myHandler.sendEmptyMessage(0);
            }
        }, url);
    }

    @Override
    public void onBackPressed() {
        // The result code is set before the default back handling runs.
        setBackResult();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The null check keeps repeated onResume calls from registering the receiver more than
        // once.
        if (mUpdateAvatarBroadcast == null) {
            mUpdateAvatarBroadcast = new UpdateAvatarBroadcast();
            IntentFilter filter = new IntentFilter(BroadcastAction.ACTION_REFRESH_AVATAR);
            registerReceiver(mUpdateAvatarBroadcast, filter);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        QYXApplication.getInstance_2().removeActivity(this);
        // Unregisters only if onResume registered it.
        if (mUpdateAvatarBroadcast != null) {
            unregisterReceiver(mUpdateAvatarBroadcast);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the group avatar view whenever another screen broadcasts ACTION_REFRESH_AVATAR
     * while this screen exists.
     */
    private class UpdateAvatarBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ACTION_REFRESH_AVATAR)) {
                // Reloads the normal-size URL without clearing the cache first.
                talk_detail_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
            }
        }

    }

    /**
     * Redraws the toggle from is_remind and saves it for this group in the local database.
     */
    private void setGroupNewMsgPush() {
        if (is_remind == 1) {
            new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_on);
        } else {
            new_msg_notify_btn.setBackgroundResource(R.drawable.img_button_toggle_off);
        }
        groupTalkDbManager.updateGroupNewMsgPush(Long.valueOf(chatId), is_remind);
    }

    private void setBackResult() {
        // Example: initData stored 0 and the user toggles to 1, so the values differ and the
        // result is set. Toggling twice returns to 0, and no result is set unless a nickname was
        // edited.
        if (isShowMemberName != is_show_group_member_name || isUpdateNameInGroup == 1) {
            setResult(UPDATE_SHOW_GROUP_MEMBER_NAME);
        }
        finish();
    }

    private void updateMyNameInGroupMenember() {
        // Nulling the adapter forces showCust to build a new one, and clearing the list empties
        // the grid until fresh data arrives.
        if (adapter != null) {
            adapter = null;
        }
        if (participants != null) {
            participants.clear();
        }
        getNewGroup(chatId);
    }

}
