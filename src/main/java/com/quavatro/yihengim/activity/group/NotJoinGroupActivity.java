/*
 * Shows the group named in the intent extras, with its avatar, name and member count, to a user
 * who has not joined it, and lets that user join. The join button calls
 * GroupMangerHandler.autoJoinGroup. If it succeeds, the group's chat opens in MessageListActivity
 * and this screen closes; if it fails, the server message is shown as a toast.
 */
package com.quavatro.yihengim.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.talk.MessageListActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.text.MessageFormat;

public class NotJoinGroupActivity extends BaseActivity {

    private RoundImageView avatarIv;
    private TextView nameTv;
    private TextView sizeTv;
    private String chatId;
    private String chatName;
    private int custNum;
    private GroupMangerHandler mGroupMangerHandler = new GroupMangerHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance_2().addActivity(this);
        setContentView(R.layout.activity_not_join_group);

        chatId = this.getIntent().getStringExtra("chat_id");
        chatName = this.getIntent().getStringExtra("chat_name");
        // The member count is read as an int from the "cust_name" extra, and it is 0 when that
        // extra is absent.
        custNum = this.getIntent().getIntExtra("cust_name", 0);

        initView();
        initListener();
        backListener();
    }

    protected void initView() {
        loading = findViewById(R.id.loading);
        avatarIv = (RoundImageView) findViewById(R.id.avatar_iv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        sizeTv = (TextView) findViewById(R.id.group_size_tv);
        TextView title = (TextView) findViewById(R.id.title_textview);
        title.setText("");

        avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(chatId, 2));
        nameTv.setText(chatName);
        // The count fills the first placeholder of the total_count string.
        sizeTv.setText(MessageFormat.format(getResources().getString(R.string.total_count), custNum));
    }

    protected void initListener() {
        findViewById(R.id.apply_join_group_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When there is no chat id, a tap does nothing and no request is sent.
                if (!TextUtils.isEmpty(chatId)) {
                    joinGroup();
                }
            }
        });
    }

    private void joinGroup() {
        mGroupMangerHandler.autoJoinGroup(chatId, new GroupMangerHandler.IAutoJoinListener() {
            @Override
            public void onAutoJoinResult(int status, String msg) {
                // Status 0 opens the group chat with chatType "2" and passes chatName as
                // "stranger_name". Other statuses keep the screen and show the message only when
                // it is non-empty.
                if (status == 0) {
                    Intent intent = new Intent(NotJoinGroupActivity.this, MessageListActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bu = new Bundle();
                    bu.putString("chat_id", chatId);
                    bu.putString("chatType", "2");
                    bu.putString("stranger_name", chatName);
                    intent.putExtras(bu);
                    startActivity(intent);
                    finish();
                } else {
                    if (!TextUtils.isEmpty(msg))
                        QYXApplication.showToast(msg);
                }
            }
        });
    }

    protected void onDestroy() {
        QYXApplication.getInstance_2().removeActivity(this);
        super.onDestroy();
    }
}
