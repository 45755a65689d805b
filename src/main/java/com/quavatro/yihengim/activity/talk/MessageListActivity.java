/*
 * Runs a one-to-one or group chat screen. Stored messages are loaded page by page from the local
 * message database into a MessageAdapter. The user can send text, emoji, GIF, photo, location,
 * file and hold-to-record voice messages. Broadcasts about incoming messages, send results and
 * downloaded files reach MsgReceiver, which forwards them as numbered Message objects to
 * myHandler, so list changes run in order on the main thread. Every send goes through sendMessage:
 * MessageListHelper builds the message, which is then either handed straight to the application or
 * first stored and its attachment uploaded in uploadMsg. initData must run before anything else
 * reads chatType or chat_id, and onNewIntent reruns it to switch the same screen to another
 * conversation.
 */
package com.quavatro.yihengim.activity.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnMediaRecoderListener;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.media.Recorder;
import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.message.type.AccountType;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.view.BlockingListView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.CameraActivity;
import com.quavatro.yihengim.activity.group.GroupDetailActivity;
import com.quavatro.yihengim.activity.group.GroupMemberActivity;
import com.quavatro.yihengim.activity.map.baidu.LocationReportActivity;
import com.quavatro.yihengim.adapter.MessageAdapter;
import com.quavatro.yihengim.adapter.emoji.EmojiAdapter;
import com.quavatro.yihengim.adapter.emoji.GifAdapter;
import com.quavatro.yihengim.adapter.more.IMoreOnClickListener;
import com.quavatro.yihengim.adapter.more.MoreAdapter;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.ShareData;
import com.quavatro.yihengim.entities.ImageSize;
import com.quavatro.yihengim.entities.SendFile;
import com.quavatro.yihengim.entities.SendFileResult;
import com.quavatro.yihengim.invokeitems.talk.OnAttachedListener;
import com.quavatro.yihengim.utilities.OnBuildInViewGifSelected;
import com.quavatro.yihengim.utilities.OnEmojiSelected;
import com.quavatro.yihengim.utilities.ViewGif;
import com.quavatro.yihengim.widget.DialogUtility;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Holds every widget of the screen as a field; the flags below link the paging, unread counting
 * and voice recording logic that is spread across many listeners.
 */
@SuppressLint("DefaultLocale")
public class MessageListActivity extends Activity {
	private RelativeLayout  recodeAudioLogView;
	private View            addMoreBtn;
	private ImageView       audioSwitchButton;
	private LinearLayout    moreIndexGroup;
	private View            emojis;
	private QYXApplication  application;
	private RelativeLayout  hasNewFriendButton;
	private ViewPager       gifPager;
	private BlockingListView listView;
	private CircularProgressView loading;
	private LinearLayout    indexGroup;
	private RelativeLayout  unread_msg_layout;
	private Button          send;
	private Button          sendAudioButton;
	private EditText        sendEdit;
	private View            editView;
	private View            actionView;
	private ViewPager       emojiPager;
	private ViewPager       moreViewPager;
	private MoreAdapter moreAdapter;
	private Button          showEmojis;
	private Button          showGifs;
	private Button          showEmojiPanel;
	private MessageListHelper messageListHelper = null;
	private View            actions;
	private ImageView       audioRecordVolume;

	private ResizeLayout    mResizeLayout;

	private TextView        unread_msg;
	private TextView        unread_msg_count_tv;
	private String          chat_id;
	private MsgReceiver     msgReceiver;
	private InputMethodManager inputManager;
	private MessageAdapter  messageAdapter;
	private Rect            rect;
	private TextView        rightTextView;
	private GifAdapter      mGifAdapter;

	private EmojiAdapter    emojiAdapter;

	/**
	 * Pixel height of the last measured soft keyboard, never below 240dp once measured; the emoji
	 * and more-actions panel takes this height, so swapping keyboard and panel keeps the input bar
	 * in place.
	 */
	private int keyboardHeight    = 0;
	private TextView titleTextView;
	/**
	 * Recording start and end times come from DateUtils.getCurrentSeconds, so recordDuration is in
	 * whole seconds.
	 */
	private long recordStartTime;
	private long recordEndTime;
	private long recordDuration;
	private String to_name;
	/**
	 * Sender display name stamped on each outgoing message; getInfo sets it to the own user name,
	 * or to the own group nickname when one is stored.
	 */
	private String from_cust_name = "";
	/**
	 * Copied onto every outgoing message in sendMessage; it is AccountType.FRIEND when the
	 * launching intent has no cust_type extra.
	 */
	private int cust_type = 0;
	/**
	 * Target sizes handed to CameraActivity; cleared and rebuilt on each camera request so entries
	 * never pile up.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	/**
	 * The two tab values double as switchEmojiGif and setEmoji indices and as the value remembered
	 * in lastSelectedEmojiType.
	 */
	private final int SELECTED_EMOJI   = 0;
	private final int SELECTED_YUTUMEI = 1;
	/**
	 * 1 selects the one-to-one branches and 2 the group branches in queries, titles and mention
	 * handling; 0 only until initData reads the intent.
	 */
	private int chatType               = 0;
	private int has_count              = 0;
	/**
	 * True from the recorder's onStart until sendAudio; onFail, onOverDuration and finger release
	 * act only while it is set.
	 */
	private boolean recording          = false;
	private Handler volumeHandler      = new Handler();
	private Handler recordHandler      = new Handler();
	/**
	 * Whether the finger is over the record button; sendAudio sends the clip only when this is
	 * true, so sliding off and releasing discards it.
	 */
	private boolean isInside           = false;
	
	
	/**
	 * Number of rows asked of the database per page; reset to 10 before ordinary paging and raised
	 * by initData when many messages are unread.
	 */
	protected int pageSize=10;

	
	private GroupTalkDbManager groupTalkDbManager=new GroupTalkDbManager();
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();

	private TalkMsgManager msgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	/**
	 * Replaced by each page result in getDBmsgAndRefresh, so after a load it holds only the newest
	 * page and not every message shown.
	 */
	private ArrayList<QyxMsgView> qyxMsgsArrayList=new ArrayList<QyxMsgView>();

	private FileUtils fileUtils=new FileUtils("HongGuanJia");
	/**
	 * True while the user is scrolled away from the bottom; incoming messages then raise the
	 * unread badge instead of scrolling the list.
	 */
	private boolean is_get_history = false;
	private String group_talk_member = "";
	/**
	 * True while a page load is in flight; it starts true so the top-scroll trigger cannot fire
	 * before the first load finishes.
	 */
	private boolean is_freshing=true;
	/**
	 * Cleared once a page returns fewer rows than pageSize, meaning no older messages remain,
	 * which stops further loads from the top.
	 */
	private boolean freshable = true;
	private boolean isScrollTop = false;
	private ArrayList<PhotoItem>  select_gl_arr = new  ArrayList<PhotoItem>();
	private int is_show_group_member_name = 0;

	/**
	 * Recorder callbacks. onStart shows the "finger inside" overlay, starts volume polling and
	 * stamps the start time, and sets both recording and isInside so a release sends the clip.
	 */
	private OnMediaRecoderListener onMediaRecoderListener=new OnMediaRecoderListener() {
		@Override
		public void onStart() {
			recodeAudioLogView.setVisibility(View.VISIBLE);
			recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
			recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
			volumeHandler.postDelayed(volume_runable, 200);
			recording         = true;
			isInside          = true;
			recordStartTime   = DateUtils.getCurrentSeconds();
		}

		@Override
		public void onFail(String errorMsg) {
			if (recording) {
				sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
				isInside = false;
				sendAudio("");
			}
		}

		@Override
		public void onOverDuration(int timeMills) {
			if (recording) {
				QYXApplication.showToast(MessageListActivity.this.getResources().getString(R.string.over_record_duration));
				sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
				sendAudio(QYXApplication.config.getRecorderPath());
			}
		}

		@Override
		public void onOverMaxFileSize(int fileSizeBytes) {
		}
	};

	/**
	 * Posted 200 ms after touch-down, so a tap released sooner has it removed by ACTION_UP before
	 * any recording starts.
	 */
	private Runnable record_runable = new Runnable() {
		public void run() {
			Recorder.getInstance().SetOnMediaRecoderListener(onMediaRecoderListener).Start(QYXApplication.config.getRecorderPath(), 60000, 0);
		}
	};

	/**
	 * Polls the recorder every 200 ms while it is scheduled. A reading is mapped to an image index
	 * by dividing by 5000 and capping at 4: 12000 gives 2, 30000 gives 6 and is capped to 4; a
	 * zero reading leaves the image unchanged. It reposts itself on every run, even when not
	 * recording, and stops only through removeCallbacks in the touch handler or sendAudio.
	 */
	private Runnable volume_runable = new Runnable() {
		public void run() {
			if (recording) {
				int db = Recorder.getInstance().GetVisualizer();
				if (db != 0) {
					db = (db / 5000);
					if (db > 4) {
						db = 4;
					}
					audioRecordVolume.setImageResource(MessageListHelper.audioRecordVolumeResource[db]);
				}
			}
			volumeHandler.postDelayed(this, 200);
		}
	};

	/**
	 * Hides the keyboard and stops any voice playback before closing the screen from the back
	 * button in the title bar.
	 */
	private void finishActivity() {
		hideSoftKeyboard();
		Player.getInstance().Stop();
		finish();
	}

	/**
	 * Remembers the last chosen tab so reopening the panel restores it; switchEmojiGif(-1) hides
	 * both pagers without overwriting this value.
	 */
	int lastSelectedEmojiType = SELECTED_EMOJI;
	/**
	 * Main-thread dispatcher keyed by msg.what: 3 new message, 4 file path saved to the database,
	 * 5 send result, 7 conversation cleared, 10 send status reset, 11 downloaded file path shown.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An incoming message whose _id equals the last row's _id is treated as already shown
			// and is not appended again.
			if (msg.what == 3) {
				QyxMsg message = (QyxMsg) msg.obj;
				int count=messageAdapter.getCount();
				boolean is_show_msg = false;
				if (count > 0) {
					QyxMsg messageLast=messageAdapter._msgList.get(count - 1).msg;
					if (messageLast._id == message._id) {
						is_show_msg = true;
					}
				}
				if (!is_show_msg ) {		
					QyxMsgView mQyxMsgView = new QyxMsgView();
					mQyxMsgView.msg        = message;
					messageAdapter.addMessage(mQyxMsgView);
					// A join request shows the request button only to admins and always scrolls,
					// even while the user reads history.
					if (message.category == MsgContentType.APPLY_JOIN_GROUP_TALK) {
						if (MessageListActivity.this.is_group_admin == 1) {
							hasNewFriendButton.setVisibility(View.VISIBLE);
						}
						scrollToEnd();
					} else {
						// While the user reads history the message is counted as unread instead of
						// scrolled to. The badge text stops at "99" while the tag keeps the exact
						// count: text "5" becomes "6" with tag 6, text "98" becomes "99" with tag
						// 99, and when the text equals "99" only the tag is raised. Any parse
						// failure hides and clears the badge.
						if (MessageListActivity.this.is_get_history) {
							try {
								int unread_count = 0;
								if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
									if (unread_msg.getText().equals("99")) {
										unread_count = unread_msg.getTag()!=null? (Integer) unread_msg.getTag() : 0;
										unread_count = unread_count + 1;
										unread_msg.setTag(unread_count);
										unread_msg.setVisibility(View.VISIBLE);
										return;
									} else {
										unread_count = Integer.valueOf(unread_msg.getText().toString()) + 1;
									}
								} else {
									unread_count = 1;
								}
								unread_msg.setTag(unread_count);
								if (unread_count < 99) {
									unread_msg.setText(unread_count + "");
								} else {
									unread_msg.setText("99");
								}
								unread_msg.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								unread_msg.setVisibility(View.GONE);
								unread_msg.setText("");
							}
						} else {
							scrollToEnd();
						}
					}
				}
			} else if (msg.what == 4) {
				// Copies the new file path onto the row with the same msg_no, then persists it by
				// _id; the view is not refreshed here.
				QyxMsg message = (QyxMsg) msg.obj;
				int len = messageAdapter._msgList.size();
				for (int i = 0; i < len; i++) {
					if (messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
						messageAdapter._msgList.get(i).msg.file_path = message.file_path;
						break;
					}
				}
				msgManager.updateMsgFilePath(message._id, message.file_path);
			} else if (msg.what == 5) {
				SendStatusCls mSendStatusCls = (SendStatusCls) msg.obj;
				updateMsgStatus(mSendStatusCls.msg_no, mSendStatusCls.status_code);
			} else if (msg.what == 7) {
				// Clearing rebuilds the adapter around the emptied list and reloads from the
				// database, so paging restarts from an empty adapter.
				qyxMsgsArrayList.clear();
				messageAdapter = new MessageAdapter(MessageListActivity.this, qyxMsgsArrayList, listView, is_group_admin, sendEdit, is_show_group_member_name);
				listView.setAdapter(messageAdapter);
				getDBmsgAndRefresh();
				// After the reload qyxMsgsArrayList refers to the page just read, so scrolling
				// happens only if the database still returned rows.
				if (qyxMsgsArrayList.size() > 0) {
					scrollToEnd();
				}
			} else if (msg.what == 10) {
				messageAdapter.updateListViewSendStatus(msg.obj.toString(), "");
			} else if (msg.what == 11) {
				// Same path update as code 4 but only in memory, followed by a redraw; guarded
				// because it may arrive before the adapter exists.
				if (messageAdapter != null) {
					QyxMsg message = (QyxMsg) msg.obj;
					int len = messageAdapter._msgList.size();
					for (int i = 0; i < len; i++) {
						if (messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
							messageAdapter._msgList.get(i).msg.file_path = message.file_path;
							break;
						}
					}
					messageAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		QYXApplication.getInstance_2().addActivity(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		messageListHelper = new MessageListHelper(this);
		initView();
		initListener();
		initData();
		initMoreAdapter();
	}

	/**
	 * 1 marks the user as group admin, as set by getInfo; it controls the join-request button and
	 * is passed to every new adapter.
	 */
	private int  is_group_admin       = 0;
	/**
	 * Binds all widgets once per activity. The list gets a header holding the loading spinner, so
	 * list positions include that header row.
	 */
	private void initView() {
		mResizeLayout   = (ResizeLayout) findViewById(R.id.messagelist);
		mResizeLayout.setOnResizeListener(resizeListener);
		
		unread_msg             = (TextView) findViewById(R.id.unread_msg_bottom_tv);
		unread_msg_count_tv    = (TextView) findViewById(R.id.unread_msg_top_count_tv);
		unread_msg_layout      = (RelativeLayout) findViewById(R.id.unread_msg_top_layout);
		hasNewFriendButton     = (RelativeLayout) findViewById(R.id.has_new_friend);
		group_talk_member      = getResources().getString(R.string.group_talk_memeber);
		titleTextView          = (TextView) findViewById(R.id.title_textview);
		rightTextView          = (TextView) findViewById(R.id.title_right_tv);
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getString(R.string.setting));
		
		listView               = (BlockingListView) findViewById(R.id.listView);
		sendEdit               = (EditText) findViewById(R.id.editText);
		
		audioSwitchButton      = (ImageView) findViewById(R.id.audio_switch_btn);
		send                   = (Button) findViewById(R.id.send_btn);
		sendAudioButton        = (Button) findViewById(R.id.sendAudio);
		editView               = findViewById(R.id.edit_view);
		addMoreBtn             = findViewById(R.id.addMoreBtn);
		
		actionView             = findViewById(R.id.action_views);
		emojiPager             = (ViewPager) findViewById(R.id.emoji_list);
		moreViewPager          = (ViewPager) findViewById(R.id.more_list_viewpager);
		gifPager               = (ViewPager) findViewById(R.id.gif_list);
		showEmojis             = (Button) findViewById(R.id.emoji_switch);
		showGifs               = (Button) findViewById(R.id.gif_switch);
		showEmojiPanel         = (Button) findViewById(R.id.action_show_emoji_panel);

		actions                = findViewById(R.id.actions);
		emojis                 = findViewById(R.id.emojis);
		indexGroup             = (LinearLayout) findViewById(R.id.points_view);
		moreIndexGroup         = (LinearLayout) findViewById(R.id.more_points_view);
		audioRecordVolume      = (ImageView) findViewById(R.id.audio_record_volume);
		recodeAudioLogView     = (RelativeLayout) findViewById(R.id.recode_view);
		// Starting state: recording overlay hidden, more-actions grid shown and emoji grid hidden
		// inside the bottom panel.
		recodeAudioLogView.setVisibility(View.GONE);
		actions.setVisibility(View.VISIBLE);
		emojis.setVisibility(View.GONE);
		LinearLayout headerLayout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.activity_loading_progressbar,null);
		loading = (CircularProgressView)headerLayout.findViewById(R.id.loading);
		listView.addHeaderView(headerLayout);
	}
	// Tracks the soft keyboard height from layout resizes and keeps the list at its end
	private ResizeLayout.OnResizeListener resizeListener=new ResizeLayout.OnResizeListener(){

		@Override
		public void OnResize(int x, int y, int oldx, int oldy) {
			// The first layout pass, when the old size is zero, is ignored. A shrink in height is
			// read as the keyboard opening: an old height of 1800 and a new one of 1000 give 800
			// px, raised to 240dp if smaller, and the panel is sized to match. Every later resize
			// scrolls to the newest message.
			if(oldx != 0 && oldy != 0) {
				 if (y < oldy) {
					 keyboardHeight = oldy - y;
					 keyboardHeight = Math.max(Utils.dip2px(MessageListActivity.this, 240), keyboardHeight);
					 setFaceActionViewHeight();
				 }
				 scrollToEnd();
			}		
		}
		
	};
	// Shows or hides the loading indicator in the list header
	private void is_show_pb(boolean _is_show) {
		// Also sets is_freshing, so showing the spinner marks a load as in flight and hiding it
		// allows the next one.
		this.is_freshing = _is_show;
		if(!_is_show){
			loading.setVisibility(View.GONE);
		}else{
			loading.setVisibility(View.VISIBLE);
		}
	}



	private void initListener() {
		hasNewFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored new-member count for this group before opening the request
				// list; Long.valueOf throws if chat_id is not numeric.
				groupTalkDbManager.updateGroupNewMemberCount(Long.valueOf(chat_id),0);
				Intent intent = new Intent();
				intent.putExtra("group_id", chat_id);
				intent.setClass(MessageListActivity.this, TalkApplyFriendsListActivity.class);
				startActivity(intent);
				hasNewFriendButton.setVisibility(View.GONE);
			}
		});
		// Loads one more page using the pageSize raised by initData, then resets pageSize and
		// jumps to the top after 500 ms. With 25 unread messages the first load read 10 and this
		// click reads 15 more, so all 25 are listed before the unread marker is placed.
		unread_msg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getDBmsgAndRefresh();
				pageSize=10;
				listView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						listView.setSelection(0);
					}
				}, 500);
				messageAdapter.addUnreadMsgLineToTop();
				unread_msg_layout.setVisibility(View.GONE);				
			}
		});
		// Opens the settings screen for this chat; the result comes back under TALK_SETTING in
		// onActivityResult. chatType travels as a string, and only the one-to-one case passes the
		// chat name.
		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				hideSoftKeyboard();
				// Blocks the main thread for 100 ms after asking the keyboard to hide, before the
				// next screen starts.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Bundle bu = new Bundle();
				bu.putString("to_id", chat_id);
				bu.putString("chatType", chatType + "");
				if (chatType == 1) {
					bu.putString("name", to_name);
					Utils.startActivityForResult(MessageListActivity.this, TalkPersonalDetailActivity.class, bu, MessageListHelper.TALK_SETTING);
				} else {
					Utils.startActivityForResult(MessageListActivity.this, GroupDetailActivity.class, bu, MessageListHelper.TALK_SETTING);
				}				
			}
		});
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		// Toggles between voice mode, with the hold-to-talk button and no keyboard or panel, and
		// text mode, which focuses the editor and opens the keyboard.
		audioSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendAudioButton.getVisibility() == View.GONE) {
					editView.setVisibility(View.GONE);
					sendAudioButton.setVisibility(View.VISIBLE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_keyboard_btn);
					hideSoftKeyboard();
					setActionViewDisplay(1);
				} else {
					editView.setVisibility(View.VISIBLE);
					sendAudioButton.setVisibility(View.GONE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();			
					showSoftKeyboard();
				}
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
			}
		});
		addMoreBtn.setOnClickListener(clickListener);
		// Empty input is ignored. The editor is cleared before sending, which also lets the text
		// watcher swap the send button back to the more button.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendTextString = sendEdit.getText().toString();
				if (TextUtils.isEmpty(sendTextString)) {					
					return;
				}
				if (TextUtils.isEmpty(sendTextString)) {		
					return;
				}

				sendEdit.setText("");
				QyxMsg qyxMsg = new QyxMsg();
				qyxMsg.content  = sendTextString;
				qyxMsg.category = MsgContentType.TEXT;
				sendMessage(qyxMsg, null);	
				addMoreBtn.setVisibility(View.VISIBLE);
				send.setVisibility(View.GONE);
				
			}
		});
		showEmojiPanel.setOnClickListener(clickListener);
		showEmojis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(SELECTED_EMOJI);
			}
		});
		showGifs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(SELECTED_YUTUMEI);
			}
		});
		// Inserts "[text] " at the cursor and puts the cursor after it: with "hi" and the cursor
		// at 2, emoji "smile" gives "hi[smile] " with the cursor at 2 + 8 = 10.
		emojiAdapter = new EmojiAdapter(this, new OnEmojiSelected() {
			@Override
			public void onEmojiSelected(Emoji emoji) {
				if (!TextUtils.isEmpty(emoji.text)) {
					int index       = sendEdit.getSelectionStart();
					String text     = sendEdit.getText().toString();
					String startString = text.substring(0, index);
					String endString   = text.substring(index, text.length());
					String emojiText   = "[" + emoji.text + "] ";				
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					sendEdit.setText(startString + emojiText + endString);
					sendEdit.setSelection(emojiText.length() + index);
				}
			}
			@Override
			public void onEmojiDeleted(Emoji emoji) {
				MessageListHelper.deleteEmoji(sendEdit, emoji.text);
			}
		});
		emojiPager.setAdapter(emojiAdapter);
		// Swiping the emoji pager redraws the page dots as type 0.
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				showIndexMark(index, 0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		setEmoji(SELECTED_EMOJI);
		// Hold-to-talk. Down clears the previous recording file, saves the button bounds in parent
		// coordinates and schedules recording after 200 ms. Move adds the view's left and top to
		// the touch point so it can be tested against those bounds, switching the in and out
		// overlays. Up stops both timers and disables the button until sendAudio or
		// sendRecordAudio enables it again. Returning false lets the button's own handling run.
		sendAudioButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					fileUtils.deleteCacheLog(QYXApplication.config.getRecorderPath());
					rect             = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);
					recordHandler.postDelayed(record_runable, 200);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					if (recodeAudioLogView.getVisibility() == View.VISIBLE) {
						if (rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop() + (int) motionEvent.getY())) {
							isInside = true;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
							sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						} else {
							isInside = false;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.VISIBLE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.GONE);			
							sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						}
					}
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);
					sendAudioButton.setEnabled(false);
					sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);

					if (recording) {
						sendAudio(QYXApplication.config.getRecorderPath());
					} else {
						// Released before the recorder started, so nothing needs stopping and the
						// button is enabled again at once.
						sendAudioButton.setEnabled(true);
					}
				}
				return false;
			}
		});
		// Touching the editor opens the keyboard, waits 200 ms on the main thread, then closes the
		// panel so the keyboard takes its place.
		sendEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				showSoftKeyboard();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				setActionViewDisplay(1);
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				return false;
			}
		});

		// The send button shows only when the trimmed text is not empty; otherwise the more button
		// returns.
		sendEdit.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (TextUtils.isEmpty(s)||TextUtils.isEmpty(sendEdit.getText().toString().trim())) {
					send.setVisibility(View.GONE);
					addMoreBtn.setVisibility(View.VISIBLE);
					return ;
				}
				
				if(count>0){
					if(sendEdit.getText().toString().trim().length()>0){
						send.setVisibility(View.VISIBLE);
						addMoreBtn.setVisibility(View.GONE);
					}else{
						send.setVisibility(View.GONE);
						addMoreBtn.setVisibility(View.VISIBLE);
					}
					// In a group chat, text ending in "@" after an insertion opens the member
					// picker; the chosen name is appended in the CHECK_MEMBER branch of
					// onActivityResult.
					if(chatType==2){
						char ch=s.charAt(s.length()- 1);
						if(String.valueOf(ch).equals("@")){
							Intent intent =new Intent(); 
							hideSoftKeyboard();
							intent.setClass(MessageListActivity.this, GroupMemberActivity.class);
							intent.putExtra("group_id",chat_id);
							intent.putExtra("type",2);
							startActivityForResult(intent,MessageListHelper.CHECK_MEMBER);
						}
					}
				}
			}
			
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			
			@Override
			public void afterTextChanged(Editable s) {
			// Input is cut to 2000 characters; setText runs the watcher again, but the length is
			// then 2000, so the cut happens only once.
			if(sendEdit.getText().toString().length()>2000){
				QYXApplication.showToast(R.string.message_max_length);
				sendEdit.setText(sendEdit.getText().toString().substring(0,2000));
			}
			
			}
		});
		
		


		// Counts unread messages down as they scroll into view: with 50 rows and a tag of 3,
		// reaching last visible position 47 lowers the tag to 2, which moves the next threshold to
		// 48. The badge shows at most "99" and hides when the count drops below 1.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
					if (unread_msg.getTag()!=null) {
						int count = (Integer) unread_msg.getTag();	
						if (listView.getLastVisiblePosition() == (listView.getCount() - count)) {
							count = count - 1;
							unread_msg.setTag(count);

							if (count > 99) {
								unread_msg.setText("99");
							} else if (count < 1) {
								unread_msg.setVisibility(View.GONE);
								unread_msg.setText("");

							} else {
								unread_msg.setText(count + "");
							}
						}
					} 
				}
				// Position 0 is the spinner header, so seeing it means the user reached the top of
				// the loaded messages.
				if (firstVisibleItem == 0) {
					isScrollTop = true;
				} else {
					isScrollTop = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, final int scrollState) {
				// Any scroll short of the last row enters history mode; reaching the last row
				// leaves it and clears the badge.
				if (listView.getLastVisiblePosition() < (listView.getCount() - 1)) {
					is_get_history = true;
				}
				if (unread_msg != null) {
					if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
						is_get_history = false;
						if (unread_msg.getVisibility() == View.VISIBLE) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						}
					}
				}
				// When scrolling stops at the top with no load running and older messages left,
				// the spinner shows and the next page loads after 500 ms.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (isScrollTop && !is_freshing && freshable) {
						is_show_pb(true);
						if (unread_msg_layout.getVisibility() == View.VISIBLE) {
							unread_msg_layout.setVisibility(View.GONE);
						}
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								pageSize=10;
								getDBmsgAndRefresh();
							}
						}, 500);
					}
				}
			}
		});
		// Touching the list closes the panel, resets the emoji icon and hides the keyboard;
		// returning false keeps normal scrolling.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switchEmojiGif(-1);
				actionView.setVisibility(View.GONE);
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
				return false;
			}
		});
		unread_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToEnd();
			}
		});
	}

	/**
	 * Resets all per-conversation state first, because onNewIntent reuses this activity for
	 * another chat. chatType arrives as a string and is parsed, so a missing extra throws.
	 */
	private void initData() {
		is_freshing   = true;
		freshable     = true;
		chatType      = 0;
		is_group_admin= 0;
		chat_id       = null;
		is_get_history = false;
		group_talk_member = "";
		isScrollTop = false;
		rightTextView.setText(getResources().getString(R.string.setting));
		qyxMsgsArrayList.clear();
		if(unread_msg!=null){
			unread_msg.setText("");
			unread_msg.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		chatType      = Integer.valueOf(bundle.getString("chatType"));
		chat_id       = bundle.getString("chat_id");
		cust_type     = bundle.getInt("cust_type", AccountType.FRIEND);
		// A stranger name from the intent serves as the title unless getInfo finds a stored friend
		// nickname.
		if(!TextUtils.isEmpty(bundle.getString("stranger_name"))){
			to_name=bundle.getString("stranger_name");
		}
		getInfo();
		titleTextView.setText(to_name);
		// A message forwarded from another chat arrives in the launching intent and is sent here
		// only after the user confirms.
		if (bundle.getParcelable("forwardMsg") != null) {
			forwardMessage = bundle.getParcelable("forwardMsg");
			showForwardDialog();
		}
		// The adapter is built after getInfo so it receives this chat's admin flag and
		// name-display flag.
		messageAdapter = new MessageAdapter(this,qyxMsgsArrayList,listView,is_group_admin,sendEdit,is_show_group_member_name);
		listView.setAdapter(messageAdapter);
		getDBmsgAndRefresh();
		// Over 10 unread messages shows the top banner and sets pageSize to the rest: 25 unread
		// gives 15, which the banner click loads. With 10 or fewer the first page already covers
		// them.
		if(bundle.getInt("unread_msg_count")!=0){
			int count=bundle.getInt("unread_msg_count");
			if(count>10){
				unread_msg_layout.setVisibility(View.VISIBLE);
				unread_msg_count_tv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg), count));
				pageSize=count - 10;
			}
		}	
	}

	@Override
	protected void onPause() {
		if (messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}
		topListMsgManager.clearByMsg(Long.valueOf(chat_id),chatType);
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
		application = QYXApplication.getInstance_2();
		if(chatType==2){
			getInfo();
			titleTextView.setText(to_name+"("+has_count+")");
		}
		ShareData.getInstance().setChatId(chat_id);
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.ACTION_MSG_RECIVE);
			intentFilter.addAction(BroadcastAction.CLEAR_MSG_ACTION);
			intentFilter.addAction(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
			intentFilter.addAction(BroadcastAction.ACTION_MSG_SEND_STAUTS);
			intentFilter.addAction(BroadcastAction.ACTION_REFUSE_VIDEO_CHAT);
			intentFilter.addAction(BroadcastAction.ACTION_MESSAGE_AT);
			intentFilter.addAction(BroadcastAction.ACTION_CANCEL_CALL_VIDEO_CHAT);
			msgReceiver = new MsgReceiver();
			registerReceiver(msgReceiver, intentFilter);
		}
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK_DETAIL);
	}



	/**
	 * Result of the most recent page query, reused across calls.
	 */
	private PageData mPageData = null;

	/**
	 * The database offset counts real messages only: 23 adapter rows of which 3 are time
	 * separators give offset 20. The first visible position and the pixel top of the first message
	 * row are saved, layout is blocked while rows are prepended, and afterwards the list is
	 * restored to the old position shifted by the rows added plus one. With firstVisPos 0 and 10
	 * rows added it selects position 11 at the same top, so the view does not jump. A page shorter
	 * than pageSize ends paging.
	 */
	private void getDBmsgAndRefresh() {
		int offset=messageAdapter.getCount()-messageAdapter.time_msg_count;
		final int firstVisPos = listView.getFirstVisiblePosition();
		View firstVisView = offset==0?listView.getChildAt(0):listView.getChildAt(1);
		int top = firstVisView != null ? firstVisView.getTop() : 0;
		listView.setBlockLayoutChildren(true);
		// Group chats are queried by group id alone; one-to-one chats by the own customer id and
		// the peer id.
		if (chatType == 2) {
			mPageData = msgManager.queryMsg(pageSize,offset,0L,0L, Long.valueOf(chat_id));
		} else if(chatType == 1){
			mPageData = msgManager.queryMsg(pageSize,offset,Long.valueOf(QYXApplication.getCustId()), Long.valueOf(chat_id), 0L);									
		}
		if (mPageData != null) {
			// The page's separator rows are added to the adapter's running count so the next
			// offset leaves them out.
			messageAdapter.time_msg_count+=mPageData.time_msg_count;
			qyxMsgsArrayList = mPageData.getList();
		}
		final int itemsAddedBeforeFirstVisible = qyxMsgsArrayList.size();
		if (itemsAddedBeforeFirstVisible < pageSize) {
			freshable  = false;
		}
		messageAdapter.prependMessage(qyxMsgsArrayList);
		final int firstVisTop = top;
		listView.post(new Runnable() {
			public void run() {
				listView.setSelectionFromTop(
						firstVisPos + itemsAddedBeforeFirstVisible + 1,
						firstVisTop);
				listView.setBlockLayoutChildren(false);
				is_freshing = false;
				is_show_pb(false);
			}
		});
	}

	private QyxMsg forwardMessage;

	/**
	 * On confirm the message is sent as a new one, with _id 0 and no status. If its file was never
	 * uploaded, lacking a hash or id, but a local path exists, the bytes are read so sendMessage
	 * uploads them; a read failure leaves the bytes null.
	 */
	private void showForwardDialog() {
		DialogUtility.showDialog(this, R.string.confirm_to_send_in_this_group, R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
			@Override
			public void onClicked() {
				QyxMsg msg = forwardMessage;
				msg._id      = 0;
				msg.send_status = "";
				byte[] file_bytes = null;
				if ((TextUtils.isEmpty(msg.file_hash) || TextUtils.isEmpty(msg.file_id)) && !TextUtils.isEmpty(msg.file_path)) {
					File file = new File(msg.file_path);
					try {
						file_bytes = Utils.getBytesFromFile(file);							
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				sendMessage(msg, file_bytes);
			}
		});
	}

	/**
	 * -1 hides both pagers. The emoji adapter is detached while GIFs show and reattached when
	 * emoji return.
	 */
	private void switchEmojiGif(int index) {
		if (index != -1) {
			lastSelectedEmojiType = index;
		}
		switch (index) {
		case SELECTED_EMOJI:
			emojiPager.setVisibility(View.VISIBLE);
			gifPager.setVisibility(View.GONE);
			emojiPager.setAdapter(emojiAdapter);
			break;
		case SELECTED_YUTUMEI:
			emojiPager.setVisibility(View.GONE);
			emojiPager.setAdapter(null);
			gifPager.setVisibility(View.VISIBLE);
			break;
		default:
			gifPager.setVisibility(View.GONE);
			emojiPager.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == MessageListHelper.CHOOSE_IMAGE_REQUEST_CODE) {
				// Each chosen photo is compressed and sent by its own SendPicAsyncTask.
				select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if(select_gl_arr.size()>0) {
					for (int i=0; i<select_gl_arr.size(); i++){
						String path=select_gl_arr.get(i).getPath();
						new SendPicAsyncTask(path).execute();
					}
				}
			} else if (requestCode == MessageListHelper.CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
				// A photo file that cannot be read leaves bytes null and nothing is sent; if
				// decoding fails the picture dimensions stay unset but the photo is still sent.
				String big_pic_filename = data.getStringExtra("big_pic_filename");
				byte[] bytes = fileUtils.getBytesFromFile(new File(big_pic_filename));
				Bitmap bp = BitmapFactory.decodeFile(big_pic_filename);
			
				if (bytes == null) {
					return;
				}
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category  = MsgContentType.PIC;
				mQyxMsg.file_path = big_pic_filename;
				if(bp!=null){
					mQyxMsg.pic_height=bp.getHeight()+"";
					mQyxMsg.pic_width=bp.getWidth()+"";
				}
				sendMessage(mQyxMsg, bytes);
			}else if(requestCode==MessageListHelper.CHOOSE_LOCATION_CODE){
				// Location is sent as a message without an attachment: coordinates as strings and
				// the address as content.
				Bundle bu= data.getExtras();
				double locationlng=bu.getDouble("locationlng");
				double locationlat = bu.getDouble("locationlat");
				String address = bu.getString("addr");
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category  = MsgContentType.LOCATION;
				mQyxMsg.longitude=locationlng+"";
				mQyxMsg.latitude=locationlat+"";
				mQyxMsg.content=address;
				sendMessage(mQyxMsg, null); 
			} else if (requestCode == MessageListHelper.FILE_SELECT_CODE) {
				// The whole file is read into memory and its size is taken from the byte count; a
				// read failure aborts the send.
				SendFile mSendFile = data.getParcelableExtra("send_file");
				if (mSendFile == null) {
					return;
				}
				File file = new File(mSendFile.filePath);
				byte[] bytes = null;
				try {
					bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}							
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.file_name = mSendFile.fileName;
				mQyxMsg.file_path = mSendFile.filePath;
				mQyxMsg.file_size = bytes.length+"";
				mQyxMsg.category  = MsgContentType.FILE;
				sendMessage(mQyxMsg, bytes);
			}else if (requestCode == MessageListHelper.CHECK_MEMBER){
				// Appends the picked member's name and a space after the current text, which
				// already ends with the "@" that opened the picker.
				String name=data.getStringExtra("cust_name");
				String result = sendEdit.getText().toString()+name+" ";
				sendEdit.setText(result);
				sendEdit.setSelection(result.length());
				sendEdit.setFocusable(true);
				showSoftKeyboard();
			}
		}
		if (requestCode == MessageListHelper.TALK_SETTING) {
			// Leaving the group closes the chat. A change to the name-display setting reloads the
			// flag and the own group nickname and pushes the flag to the adapter.
			if (resultCode == MessageListHelper.QUIT_GROUP_TALK) {
				finish();
			} else if (resultCode == MessageListHelper.UPDATE_SHOW_GROUP_MEMBER_NAME) {
				GroupTalkEntity groupCirclePojo =groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
				if(groupCirclePojo!=null){
					this.is_show_group_member_name=groupCirclePojo.is_show_member_name;
				}			
				GroupMemberEntity mGroupMemberEntity =mGroupMemberManager.getSingleParticipant(chat_id,QYXApplication.getCustId());
				if(mGroupMemberEntity!=null){
			    	if(!TextUtils.isEmpty(mGroupMemberEntity.nick_name)){
			    		this.from_cust_name = mGroupMemberEntity.nick_name;
			    	}else{
			    		this.from_cust_name = QYXApplication.config.getUserName();
			    	}
			  	}
				
				this.messageAdapter.setIsShowMemberName(this.is_show_group_member_name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stamps cust_type and lets the helper build the message. In its callback, is_send false means
	 * an attachment must be uploaded first, through uploadMsg; true sends directly. Either way the
	 * row is added to the list and scrolled into view at once.
	 */
	private void sendMessage(final QyxMsg qyxMsg, final byte[] bytes) {
		qyxMsg.cust_type = cust_type;
		send.setEnabled(true);
		messageListHelper.getSendMsgObject(qyxMsg, chat_id, chatType, to_name, new MessageListHelper.ISendMsgObject() {
			@Override
			public void onSendMsgObject(QyxMsg msg, boolean is_send) {
				msg.from_cust_name=from_cust_name;
				if (!is_send) {
					uploadMsg(msg, bytes);
				} else {
					application.sendMessage(msg);
				}
				QyxMsgView message = new QyxMsgView();
				message.msg        = msg;
				messageAdapter.addMessage(message);
				scrollToEnd();
			}
		});
	}

	/**
	 * Stores the message to obtain its _id, then saves a top-list entry built from the same object
	 * with the content replaced by the category's type name and the sender set to to_name.
	 */
	private void uploadMsg(final QyxMsg msg, final byte[] bytes) {
		msg._id = msgManager.insertMsg(msg);
		TopMsgDBManagement mDbManagement=new TopMsgDBManagement();
		String content  = QYXApplication.GetMsgContentTypeName(msg.category);
		msg.content     = content;
		msg.from_cust_name=to_name;
		mDbManagement.saveOrupdateTopMsg(msg, true);
		messageListHelper.UploadMessageAttachment(msg, chat_id, new OnAttachedListener() {
			@Override
			public void onAttached(SendFileResult result, boolean failed) {
				// Restores the own sender name that the top-list entry overwrote. A non-zero
				// result status shows the server's message. On success pictures, audio and files
				// get the returned file id, hash and size; on failure the row is marked "n". The
				// message is handed to the application in both cases.
				msg.from_cust_name=from_cust_name;
				if (result != null && result.getStatus() != 0) {
					QYXApplication.showToast(result.getMsg());
				}
				if (!failed) {
					if (msg.category == MsgContentType.PIC || msg.category == MsgContentType.AUDIO || msg.category == MsgContentType.FILE) {
						msg.file_id   = result.getFileId();
						msg.file_hash = result.getFileHash();
						msg.file_size = result.getFileSize();
					}
				} else {
					msg.send_status = "n";
					messageAdapter.updateListViewSendStatus(msg.msg_no, msg.send_status);
				}
				application.sendMessage(msg);
			}
		});
	}

	/**
	 * Opens the chat picker with the message under "forwardMsg", the same key initData reads to
	 * offer forwarding.
	 */
	public void startForwardMessagePickFriend(QyxMsg msg) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", msg);
		Utils.startActivity(MessageListActivity.this, PickTalkActivity.class, bundle);
	}

	/**
	 * Copies the clip from the shared recorder path to its own timestamped amr file, because the
	 * next touch-down deletes the shared file. The duration is capped at 60 seconds, and the
	 * button is enabled again after sending.
	 */
	private void sendRecordAudio(String recordPath) {
		byte[] bytes = null;
		File file = new File(recordPath);
		try {
			bytes = Utils.getBytesFromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file_temp = fileUtils.getFileByTime("amr");
		Utils.copyFile(recordPath, file_temp.getAbsolutePath());
		QyxMsg mQyxMsg = new QyxMsg();
		mQyxMsg.category = MsgContentType.AUDIO;
		mQyxMsg.file_path = file_temp.getAbsolutePath();

		if (recordDuration > 60) {
			recordDuration = 60;
		}
		mQyxMsg.durationTime = (int) recordDuration;
		sendMessage(mQyxMsg, bytes);
		sendAudioButton.setEnabled(true);
	}

	/**
	 * Type 0 draws dots for the emoji pages, types 1 to 3 for the GIF pages. A GIF type at index 0
	 * builds a new GifAdapter first, so mGifAdapter exists before its count is read. Any other
	 * type clears the dots.
	 */
	private void showIndexMark(int index, int type) {
		if (type != 0 && index == 0) {
			initGifAdapter(type);
		}
		int max = 0;
		switch (type) {
		case 0:
			max = emojiAdapter.getCount();
			break;
		case 1:
		case 2:
		case 3:
			max = mGifAdapter.getCount();
			break;
		}
		indexGroup.removeAllViews();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}
	}

	/**
	 * Status 200 marks the row "y" and anything else "n"; 403 and 404 also show a not-friend or
	 * not-in-group toast. The no-network case, status 0, is already shown by the receiver.
	 */
	private void updateMsgStatus(String msg_no, int status_code) {
		String send_status = "";
		if (status_code == 200) {
			send_status = "y";
		} else {
			send_status = "n";
		}
		messageAdapter.updateListViewSendStatus(msg_no, send_status);
		if (status_code == 403) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_no_friend));	
		} else if (status_code == 404) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_not_in_group));
		}
	}

	/**
	 * One-to-one chats take the friend's stored nickname when present and use the own user name as
	 * sender. Group chats use the own group nickname or the user name, and the group record
	 * supplies the flags, title, member count and the chat_id itself. An empty group name is
	 * formatted from a template with the member count.
	 */
	private void getInfo() {
		if (chatType == 1) {
			FriendEntity mUserEntity =FriendDB.getFriend(chat_id);
			if (mUserEntity != null) {
				if( !TextUtils.isEmpty(mUserEntity.nick_name)){
					to_name =mUserEntity.nick_name;					
				}															
			}												
			this.from_cust_name=QYXApplication.config.getUserName();

		} else if (chatType == 2) {
			GroupTalkEntity groupCirclePojo =groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));			
			GroupMemberEntity mGroupMemberEntity =mGroupMemberManager.getSingleParticipant(chat_id,QYXApplication.getCustId());
			if(mGroupMemberEntity!=null&&!TextUtils.isEmpty(mGroupMemberEntity.nick_name)){
				from_cust_name =mGroupMemberEntity.nick_name;
	      	}else{
	        	from_cust_name =QYXApplication.config.getUserName();
	      	}
			if (groupCirclePojo != null) {
				is_show_group_member_name = groupCirclePojo.is_show_member_name;
				this.is_group_admin  = groupCirclePojo.is_admin;	
				this.to_name         = groupCirclePojo.group_name;
				this.has_count       = groupCirclePojo.has_count;
				this.chat_id         = groupCirclePojo.group_id+"";
				if (TextUtils.isEmpty(to_name)) {
					to_name = MessageFormat.format(group_talk_member, groupCirclePojo.has_count);
				}		
				if (this.is_group_admin  == 1 && groupCirclePojo.request_count > 0) {
					hasNewFriendButton.setVisibility(View.VISIBLE);
				}
			}			
		}
	}

	/**
	 * Leaves history mode and clears the badge first. The row count is taken now, and the jump
	 * waits 300 ms so rows just added are laid out.
	 */
	private void scrollToEnd() {
		is_get_history = false;
		unread_msg.setText("");
		unread_msg.setVisibility(View.GONE);
		final int len = messageAdapter.getCount();
		if (len > 0) {
			listView.postDelayed(new Runnable() {
				public void run() {
					listView.setSelection(len);
				}
			}, 300);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		if (actionView.getVisibility() == View.VISIBLE) {
			setActionViewDisplay(1);
			switchEmojiGif(-1);
			showEmojiPanel.setBackgroundResource(R.drawable.emoji);
		} else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (messageAdapter != null) {
			messageAdapter.stopPlayRecord();
		}
		QYXApplication.getInstance_2().removeActivity(this);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Resize mode makes the layout shrink when the keyboard opens, which is what lets
	 * resizeListener measure the keyboard height.
	 */
	private void showSoftKeyboard() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputManager.showSoftInput(sendEdit, InputMethodManager.SHOW_FORCED);
	}

	private void hideSoftKeyboard() {
		// Pan mode keeps the window size when the keyboard hides, so the panel can take the
		// keyboard's space without the list resizing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Stops the timers and the recorder and computes the duration in seconds. A clip is sent only
	 * if the finger was inside and it lasted over 1 second: a start at 100 and end at 101 gives 1
	 * and the too-short toast, while 100 to 103 gives 3 and is sent.
	 */
	private void sendAudio(String recodePath) {
		volumeHandler.removeCallbacks(volume_runable);
		recordHandler.removeCallbacks(record_runable);
		recordEndTime = DateUtils.getCurrentSeconds();
		recordDuration      = recordEndTime - recordStartTime;
		recodeAudioLogView.setVisibility(View.GONE);
		Recorder.getInstance().Stop();
		recording = false;
		if (isInside) {
			if (recordDuration <= 1) {
				QYXApplication.showToast(getResources().getString(R.string.record_too_short));
				sendAudioButton.setEnabled(true);
			} else {
				sendRecordAudio(recodePath);
			}
		} else {
			sendAudioButton.setEnabled(true);
		}
		isInside =false;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initData();
	}

	/**
	 * Switches the pager, redraws dots from page 0 and highlights the chosen tab while greying the
	 * other.
	 */
	private void setEmoji(int index) {
		switchEmojiGif(index);
		switch (index) {
		case SELECTED_EMOJI:
			showIndexMark(0, 0);
			showEmojis.setTextColor(getResources().getColor(R.color.the_main_color_selected));
			showEmojis.setBackgroundColor(getResources().getColor(R.color.selected_bg));
			showGifs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			showGifs.setTextColor(getResources().getColor(R.color.default_text));
			break;
		case SELECTED_YUTUMEI:
			showIndexMark(0, 1);
			showGifs.setBackgroundColor(getResources().getColor(R.color.selected_bg));
			showGifs.setTextColor(getResources().getColor(R.color.the_main_color_selected));
			showEmojis.setTextColor(getResources().getColor(R.color.default_text));
			showEmojis.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			break;
		}
	}

	private void setFaceActionViewHeight() {
		ViewGroup.LayoutParams faceParams = actionView.getLayoutParams();
		faceParams.height = keyboardHeight;
		actionView.setLayoutParams(faceParams);
	}

	/**
	 * Type 0 shows the emoji grid in the panel; type 1 shows the more-actions grid and forces
	 * text-input mode.
	 */
	private void showBottomView(int type) {
		if (type == 0) {
			actions.setVisibility(View.GONE);
			emojis.setVisibility(View.VISIBLE);
			showEmojiPanel.setBackgroundResource(R.drawable.ic_emoji_selector);
		} else if (type == 1) {
			emojis.setVisibility(View.GONE);
			actions.setVisibility(View.VISIBLE);
			sendAudioButton.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
			showEmojiPanel.setBackgroundResource(R.drawable.emoji);
		}
	}

	/**
	 * Type 1 hides the bottom panel; any other value shows it.
	 */
	private void setActionViewDisplay(int type) {
		if (actionView != null) {
			if (type==1) {
				actionView.setVisibility(View.GONE);

			} else {
				actionView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A selected GIF is sent as a name: the resource entry name is mapped by the helper, and
	 * nothing is sent when the mapping is empty.
	 */
	private void initGifAdapter(final int type) {
		mGifAdapter = new GifAdapter(this, type,new OnBuildInViewGifSelected() {
			@Override
			public void onGifSelected(ViewGif mViewGif) {
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category  = MsgContentType.GIF_EXP;
				String entry      = getResources().getResourceEntryName(mViewGif.resourceId);
				String gifName    = MessageListHelper.getGifName(entry);
				if (!TextUtils.isEmpty(gifName)) {
					mQyxMsg.content = gifName;
					sendMessage(mQyxMsg, null);
				}
			}
		});
		gifPager.setAdapter(mGifAdapter);
		gifPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index, type);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * More-action types: 1 camera with a 240 and a 720 size, 2 album with up to 9 photos, 3
	 * location, 4 file; each returns through onActivityResult.
	 */
	private void initMoreAdapter() {
		moreAdapter = new MoreAdapter(chatType,this, new IMoreOnClickListener() {
			@Override
			public void onMoreClick(int type) {
				if (type == 1) {
					size.clear();
					Intent getImageByCamera = new Intent(MessageListActivity.this, CameraActivity.class);
					size.add(new ImageSize(240, 240, ".small"));
					size.add(new ImageSize(720, 720, ""));
					Bundle bundle = new Bundle();
					bundle.putSerializable("size", size);
					getImageByCamera.putExtras(bundle);
					startActivityForResult(getImageByCamera, MessageListHelper.CHOOSE_TAKE_PHOTO_REQUEST_CODE);
				} else if (type == 2) {
					Intent getImage = new Intent(MessageListActivity.this,PhotoActivity.class);
					getImage.putExtra("max_select_count", 9);
					startActivityForResult(getImage, MessageListHelper.CHOOSE_IMAGE_REQUEST_CODE);
				} else if (type == 3) {
					Intent intent_location=new Intent(MessageListActivity.this, LocationReportActivity.class);
					startActivityForResult(intent_location, MessageListHelper.CHOOSE_LOCATION_CODE);
				} else if (type == 4) {
					Intent intent =new Intent(); 
					intent.setClass(MessageListActivity.this, ChooseSendFileActivity.class);
					startActivityForResult(intent, MessageListHelper.FILE_SELECT_CODE);
				}
			}
		});
		moreViewPager.setAdapter(moreAdapter);
		moreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				showMoreIndexMark(index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		showMoreIndexMark(0);
	}

	/**
	 * Fewer than two pages hides the dots.
	 */
	private void showMoreIndexMark(int index) {
		moreIndexGroup.removeAllViews();
		int max = moreAdapter.getCount();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			if (index == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			moreIndexGroup.addView(image);
		}
		if (moreIndexGroup.getChildCount() < 2) {
			moreIndexGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * Panel toggling. Emoji button: panel open with actions switches to the emoji grid, panel open
	 * with emoji returns to the keyboard, panel closed hides the keyboard and opens the emoji
	 * grid. More button: the same three states, with actions and emoji swapped. The 200 ms sleeps
	 * let the keyboard change first.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v==showEmojiPanel) {
				switchEmojiGif(lastSelectedEmojiType);

				if (actionView.getVisibility() == View.VISIBLE) {
					if (actions.getVisibility() == View.VISIBLE) {
						actions.setVisibility(View.GONE);
						emojis.setVisibility(View.VISIBLE);
						showEmojiPanel.setBackgroundResource(R.drawable.ic_emoji_selector);
					} else {
						showSoftKeyboard();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setActionViewDisplay(1);
						showEmojiPanel.setBackgroundResource(R.drawable.emoji);						
					}
				} else {
					hideSoftKeyboard();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					setActionViewDisplay(2);
					showBottomView(0);
					scrollToEnd();
				}
			}else if(v==addMoreBtn){
				emojis.setVisibility(View.GONE);
				audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
				sendEdit.setFocusable(true);
				sendEdit.setFocusableInTouchMode(true);
				sendEdit.requestFocus();
				if (actionView.getVisibility() == View.VISIBLE) {
					if (actions.getVisibility() == View.VISIBLE) {
						showSoftKeyboard();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setActionViewDisplay(1);					
						actions.setVisibility(View.GONE);
					} else {
						switchEmojiGif(-1);
						showBottomView(1);
					}
				} else {
					hideSoftKeyboard();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					setActionViewDisplay(2);
					showBottomView(1);
					scrollToEnd();
				}
			}
		}
	};
	
	
	
	
	
	
	/**
	 * Compresses one photo off the main thread and sends it on the main thread. The target file is
	 * named by the MD5 of the source path inside the album directory, and the image is scaled
	 * within 720 by 720 and saved as JPEG at quality 80.
	 */
	private class SendPicAsyncTask extends AsyncTask<Void, Void, Void> {
		private String      picPath;
		private String      big_pic_filename;
		private Bitmap      compressBitmap=null;
		private byte[]      bytes  = null;
		private SendPicAsyncTask(String _picPath) {
			this.picPath   = _picPath;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			big_pic_filename = fileUtils.getAlbumDir() + "/"+Utils.md5(picPath) + ".jpg";
			compressBitmap   = ImageUtil.CompressImageSameRadioScale(picPath, 80, 720, 720);
			bytes = fileUtils.compressPicAndSaveReturnBytes(compressBitmap,big_pic_filename, Bitmap.CompressFormat.JPEG, 80);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// No bytes means compression or saving failed and nothing is sent. The bitmap is
			// recycled only after its width and height are read.
			if (bytes != null) {
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category = MsgContentType.PIC;
				mQyxMsg.file_path = big_pic_filename;
				mQyxMsg.pic_width = compressBitmap.getWidth()+"";
				mQyxMsg.pic_height = compressBitmap.getHeight()+"";
				sendMessage(mQyxMsg, bytes);
				if (compressBitmap != null && !compressBitmap.isRecycled()) {
					compressBitmap.recycle();
				}
				
		}
		
		}
	}

	/**
	 * Forwards broadcasts to myHandler so the list work runs after the current main-thread task.
	 * The mention action is handled here directly, adding "@" before the name only in group chats.
	 */
	private class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BroadcastAction.ACTION_MSG_RECIVE)) {
				QyxMsg msg     = intent.getExtras().getParcelable("message");
				Message m      = myHandler.obtainMessage();
				m.obj          = msg;
				m.what         = 3;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.ACTION_MSG_SEND_STAUTS)) {
				String msg_no  = intent.getStringExtra("msg_no");
				int status_code= intent.getIntExtra("status_code", 0);
				// Status 0 is read as no network.
				if(status_code==0){
					QYXApplication.showToast(getResources().getString(R.string.no_network));
				}
				SendStatusCls mSendStatus = new SendStatusCls();
				mSendStatus.msg_no        = msg_no;
				mSendStatus.status_code   = status_code;
				Message m                 = myHandler.obtainMessage();
				m.obj                     = mSendStatus;
				m.what                    = 5;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.CLEAR_MSG_ACTION)) {
				Message msg = myHandler.obtainMessage();
				msg.what    = 7;
				myHandler.sendMessage(msg);
			} else if (action.equals(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS)) {
				QyxMsg msg  = (QyxMsg) intent.getExtras().get("msg");
				Message m   = myHandler.obtainMessage();
				m.what      = 11;
				m.obj       = msg;
				myHandler.sendMessage(m);
			}else if(action.equals(BroadcastAction.ACTION_MESSAGE_AT)){
				String name=intent.getStringExtra("cust_name");
				String result="";
				if(MessageListActivity.this.chatType==2){
					result = sendEdit.getText().toString()+"@"+name+" ";
				}else{
					result = sendEdit.getText().toString()+name+" ";
				}
				sendEdit.setText(result);
				sendEdit.setSelection(sendEdit.getText().toString().length());
				sendEdit.requestFocus();
			}
		}
	}

	/**
	 * Carries a message number and status code from the receiver to myHandler under code 5.
	 */
	private class SendStatusCls {
		private String msg_no;
		private int status_code;
	}

}
