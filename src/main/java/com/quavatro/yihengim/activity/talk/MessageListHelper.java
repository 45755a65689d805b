/*
 * Shared helper for the chat screen's message list and input. It maps each message to a row layout
 * code, and the holder classes keep the views for those rows. It fills in outgoing messages and
 * decides whether they can be sent now, and refreshes the conversation-list preview from the
 * database. It builds the long-press menu that copies, forwards or deletes a message, and collects
 * picture paths. It also uploads attachments and handles emoji in the text box. Database access
 * goes through the two managers made in the constructor, and dialogs, the clipboard and forwarding
 * use the given Context.
 */
package com.quavatro.yihengim.activity.talk;

import android.content.ClipData;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.adapter.TalkLongClickViewAdapter;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.TalkLongClickViewEntity;
import com.quavatro.yihengim.invokeitems.talk.OnAttachedListener;
import com.quavatro.yihengim.invokeitems.talk.UploadMessageAttachment;
import com.quavatro.yihengim.views.LocationView;
import com.quavatro.yihengim.views.PlayRecordView;
import com.quavatro.yihengim.widget.MyDialog;
import com.quavatro.yihengim.widget.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListHelper {

	/**
	 * Reads the last stored message of a chat so updateTopMsg can rebuild the conversation-list
	 * preview.
	 */
	private TalkMsgManager talkMsgManager = null;
	/**
	 * Writes the rebuilt preview row for a contact or group.
	 */
	private TopListMsgManager topListMsgManager = null;
	/**
	 * Used for dialogs, resources and the clipboard; viewLongClick's forward item casts it to
	 * MessageListActivity, so forwarding only works when this Context is that activity.
	 */
	private Context mContext = null;

	public MessageListHelper(Context _Context) {
		this.talkMsgManager = new TalkMsgManager();
		this.topListMsgManager = new TopListMsgManager();
		this.mContext = _Context;
	}

	/**
	 * Request and result codes for activities started from the chat screen; each value must stay
	 * distinct from the others.
	 */
	public final static int UPDATE_SHOW_GROUP_MEMBER_NAME = 102;
    public final static int FILE_SELECT_CODE=106;
	public final static int QUIT_GROUP_TALK = 101;
	public final static int CHECK_MEMBER = 109;
	public final static int CHOOSE_IMAGE_REQUEST_CODE = 111;
	public final static int CHOOSE_LOCATION_CODE = 112;
    public final static int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;

	public final static int TALK_SETTING = 100;
	/**
	 * Five volume-level drawables for the recording indicator, indexed 0 to 4, so a level outside
	 * that range would throw.
	 */
	public final static int[] audioRecordVolumeResource = new int[] { R.drawable.icon_audio_record_volume1, R.drawable.icon_audio_record_volume2, R.drawable.icon_audio_record_volume3, R.drawable.icon_audio_record_volume4, R.drawable.icon_audio_record_volume5 };
	/**
	 * Row layout codes returned by getItemViewType; they run without gaps from 0 to 20, one per
	 * send or received form of each message kind, plus system, time and unread rows.
	 */
	public final static int TALK_SYSTEM = 0;
	public final static int TALK_RECEIVED_TEXT = 1;
	public final static int TALK_RECEIVED_IMAGE = 2;
	public final static int TALK_RECEIVED_AUDIO = 3;
	public final static int TALK_RECEIVED_LOCATION = 4;
	public final static int TALK_RECEIVED_GIF = 5;
	public final static int TALK_SEND_TEXT = 6;
	public final static int TALK_SEND_IMAGE = 7;
	public final static int TALK_SEND_AUDIO = 8;
	public final static int TALK_SEND_LOCATION = 9;
	public final static int TALK_SEND_GIF = 10;
	public final static int TALK_TIME = 11;
	public final static int TALK_RECEIVED_FILE = 12;
	public final static int TALK_SEND_FILE = 13;
	public final static int TALK_UNREAD_MSG = 14;
	public final static int TALK_RECEIVED_OA = 15;
	public final static int TALK_SEND_OA = 16;
	public final static int TALK_RECEIVED_NOTICE = 17;
	public final static int TALK_SEND_NOTICE = 18;
	public final static int TALK_RECEIVED_TASK = 19;
	public final static int TALK_SEND_TASK = 20;

	/**
	 * Views that every row kind can have (time, avatar, names, send status, spinner); each
	 * subclass adds the views of one layout, so an adapter can cast the holder it gets from a
	 * row's tag by the row's layout code.
	 */
	public class BaseViewHolder {
		public TextView timeText;// 普通发送和接收时候的时间戳
		public RoundImageView avatar;// 普通发送和接收时候的头像
		public TextView sent_name;
		public ImageView send_status;// 普通发送状态
		public TextView received_name;
		public View group; // group中的线
		public CircularProgressView send_loading;
	}

	public class UnreadMsgViewHolder extends BaseViewHolder {

	}

	// 系统消息
	public class SystemViewHolder extends BaseViewHolder {
		public TextView systemText;
	}

	// 接受消息里面专有的时间戳
	public class TimeViewHolder extends BaseViewHolder {

	}

	// 文字普通接受时候的viewholder
	public class ReceivedTextViewHolder extends BaseViewHolder {
		public TextView received_text;

	}

	// 文字普通发送时候的viewholder
	public class SendTextViewHolder extends BaseViewHolder {
		public TextView send_text;
	}
	
	public class ReceivedFileViewHolder extends BaseViewHolder{
		public TextView received_file_type_name;
		public TextView received_file_name;
		public TextView received_file_size;
		public TextView download_received_file_status;
	}
	
	public class SendFileViewHolder extends BaseViewHolder{
		public TextView send_file_type_name;
		public TextView send_file_name;
		public TextView send_file_size;
		public TextView send_file_status;
	}

	public class SendImageViewHolder extends BaseViewHolder {
		public BubbleRightImageView send_image;
	}

	public class ReceivedImageViewHolder extends BaseViewHolder {
		public BubbleImageView received_image;
	}

	public class SendAudioViewHolder extends BaseViewHolder {
		public PlayRecordView send_record;
		public TextView send_duration;
	}

	public class ReceivedAudioViewHolder extends BaseViewHolder {
		public PlayRecordView received_record;
		public CircularProgressView received_loading;
		public TextView receied_duration;
		public ImageView received_read_status;
	}

	public class SendGifViewHolder extends BaseViewHolder {
		public AsyncImageView send_gif;
	}

	public class ReceivedGifViewHolder extends BaseViewHolder {
		public AsyncImageView received_gif;
	}

	public class SendLocationViewHolder extends BaseViewHolder {
		public LocationView send_Location;
		
	}

	public class ReceivedLocationViewHolder extends BaseViewHolder {
		public LocationView received_location;
	}

	public class ReceivedOAViewHodler extends BaseViewHolder {
		public TextView received_oa_type;
		public MaskImageView received_oa_iv;
		public TextView received_oa_title;
		public TextView received_oa_content;
	}

	public class SendOAViewHodler extends BaseViewHolder {
		public TextView send_oa_type;
		public MaskImageView send_oa_iv;
		public TextView send_oa_title;
		public TextView send_oa_content;
	}

    public class SendOATaskViewHodler extends BaseViewHolder {
        public TextView send_task_type;
        public TextView send_task_start_date;
        public TextView send_task_end_date;
        public TextView send_task_title;
        public TextView send_task_content;
        public TextView send_task_grade;
    }

    public class ReceivedOATaskViewHodler extends BaseViewHolder {
        public TextView received_task_type;
        public TextView received_task_start_date;
        public TextView received_task_end_date;
        public TextView received_task_title;
        public TextView received_task_content;
        public TextView received_task_grade;
    }

	public class ReceivedOANoticeViewHodler extends BaseViewHolder {
		public TextView received_oa_notice_type;
		public TextView received_oa_notice_title;
		public TextView received_oa_notice_content;
	}

	public class SendOANoticeViewHodler extends BaseViewHolder {
		public TextView send_oa_notice_type;
		public TextView send_oa_notice_title;
		public TextView send_oa_notice_content;
	}

	/**
	 * Callback from getSendMsgObject, given the filled message and whether it already has what it
	 * needs to be sent.
	 */
	public interface ISendMsgObject {
		public void onSendMsgObject(QyxMsg msgObj, boolean sendable);
	}

    /**
     * Callbacks for removing a message; viewLongClick calls onDeleteMsg from its delete item.
     */
    public interface IDeleteOrWithdrawMsg {
        public void onDeleteMsg(QyxMsg qyxMsg);
        public void onWithdrawMsg(QyxMsg qyxMsg);
    }

	/**
	 * Rebuilds the preview of the conversation that mQyxMsg belongs to from the newest stored
	 * message of that chat, not from mQyxMsg itself. When the chat has no stored messages left,
	 * the preview becomes empty text with no time set.
	 */
	public void updateTopMsg(QyxMsg mQyxMsg) {
		QyxMsg last = talkMsgManager.queryChatLast(mQyxMsg.from_cust_id, mQyxMsg.to_cust_id, mQyxMsg.chat_id);
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();
		if (last == null) {
			mQyxTopMsg.content = "";
			mQyxTopMsg.category = MsgContentType.TEXT;
		} else {
			// Categories that have a display name (such as a picture) show that name; otherwise
			// the message's own text is shown.
			String content = QYXApplication.GetMsgContentTypeName(last.category);
			if (TextUtils.isEmpty(content))
				content = last.content;
			mQyxTopMsg.content = content;
			mQyxTopMsg.category = last.category;
			// insert_time is parsed as a whole number and divided by 1000, so "12345678" becomes
			// 12345; a non-numeric value throws NumberFormatException.
			mQyxTopMsg.msg_time = Long.parseLong(last.insert_time) / 1000;
		}
		// Type 1 is keyed by the other person, so a message sent by this user updates the
		// recipient's row and a received one updates the sender's row. Type 2 is keyed by chat_id,
		// and any other type writes nothing.
		if (mQyxMsg.chat_type == 1) {
			if ((mQyxMsg.from_cust_id + "").equals(QYXApplication.getCustId()))
				topListMsgManager.updateLast(mQyxMsg.to_cust_id, mQyxMsg.chat_type, mQyxTopMsg);
			else
				topListMsgManager.updateLast(mQyxMsg.from_cust_id, mQyxMsg.chat_type, mQyxTopMsg);
		} else if (mQyxMsg.chat_type == 2)
			topListMsgManager.updateLast(mQyxMsg.chat_id, mQyxMsg.chat_type, mQyxTopMsg);
		// Flag read elsewhere so the conversation list reloads.
		QYXApplication.IS_REFRESH_TOP_MSG = true;
	}

	/**
	 * Returns one path per picture message, in list order, for an image viewer. Null or empty
	 * input gives an empty list.
	 */
	public ArrayList<String> getMsgPicPaths(ArrayList<QyxMsgView> _msgList) {
		ArrayList<String> strs = new ArrayList<String>();
		if (_msgList == null || _msgList.size() <= 0)
			return strs;
		int size = _msgList.size();
		for (int i = 0; i < size; i++) {
			if (_msgList.get(i).msg.category == MsgContentType.PIC) {
				String bigpath;
				// Prefers the local file when its path is set and the file still exists; otherwise
				// builds the download address from file_id and file_hash.
				if (TextUtils.isEmpty(_msgList.get(i).msg.file_path))
					bigpath = APIConfiguration.getFileDownloadPath(_msgList.get(i).msg.file_id, _msgList.get(i).msg.file_hash);
				else {
					File locaFile = new File(_msgList.get(i).msg.file_path);
					if (!locaFile.exists())
						bigpath = APIConfiguration.getFileDownloadPath(_msgList.get(i).msg.file_id, _msgList.get(i).msg.file_hash);
					else
						bigpath = _msgList.get(i).msg.file_path;
				}
				strs.add(bigpath);
			}
		}
		return strs;
	}

	/**
	 * Width of a voice bubble as a share of the full width, in duration bands: 0.3 up to 10, 0.5
	 * up to 20, 0.7 up to 30, 0.9 up to 40 and 1.0 up to 60. For example, 25 seconds at a total of
	 * 400 gives 280. Durations over 60 leave the share at 0 and give width 0.
	 */
	public int getSoundBgWidth(int durationTime, int sound_msg_bg_total_width) {
		int sound_width = 0;
		sound_width = sound_msg_bg_total_width / 60 * durationTime;
		double temp = 0;
		if (durationTime <= 10)// 0-10
			temp = 0.3;
		else if (durationTime > 10 && durationTime <= 20)// 11-20
			temp = 0.5;
		else if (durationTime > 20 && durationTime <= 30)// 21-30\
			temp = 0.7;
		else if (durationTime > 30 && durationTime <= 40)// 31-40
			temp = 0.9;
		else if (durationTime > 40 && durationTime <= 60)// 41-60
			temp = 1.0;
		// The band share alone sets the result, and the cast truncates toward zero.
		sound_width = (int) (sound_msg_bg_total_width * temp);
		return sound_width;
	}

	/**
	 * Fills the sender, recipient and routing fields of an outgoing message, then reports through
	 * the callback whether it can be sent now. getCustId must parse as a long, and chat_id must
	 * parse as well or Long.valueOf throws.
	 */
	public void getSendMsgObject(QyxMsg qyxMsg, String chat_id, int chatType, String to_cust_name, ISendMsgObject iSendMsgObject) {
		qyxMsg.from_cust_name = QYXApplication.config.getUserName();
		qyxMsg.from_cust_id = Long.parseLong(QYXApplication.getCustId());
		qyxMsg.to_cust_name = to_cust_name;
		qyxMsg.chat_type = chatType;
		qyxMsg.msg_type = "3";
		qyxMsg.send_status = "";
		// Type 1 addresses one person, so chat_id must then hold that person's id; any other type
		// addresses a chat and leaves to_cust_id at 0.
		if (chatType == 1) {
			qyxMsg.chat_id = 0;
			qyxMsg.to_cust_id = Long.valueOf(chat_id);
		} else {
			qyxMsg.chat_id = Long.valueOf(chat_id);
			qyxMsg.to_cust_id = 0;
		}
		// The message number is made after the routing fields are set because it is built from
		// them.
		qyxMsg.msg_no = qyxMsg.getMsgNo("" + qyxMsg.from_cust_id, "" + qyxMsg.to_cust_id, "" + qyxMsg.chat_id);
		boolean is_send = false;
		// Picture, audio and file messages count as sendable only once an upload has given them
		// both file_id and file_hash; the other listed categories are always sendable, and
		// categories not listed stay false.
		switch (qyxMsg.category) {
		case MsgContentType.TEXT:
			is_send = true;
			break;
		case MsgContentType.PIC:
			if (TextUtils.isEmpty(qyxMsg.file_id) || TextUtils.isEmpty(qyxMsg.file_hash))
				is_send = false;
			else
				is_send = true;
			break;
		case MsgContentType.RED:
			is_send = true;
			break;
		case MsgContentType.REQUEST_VIDEO_CHAT:
			is_send = true;
			break;
		case MsgContentType.BUSINESS_CRAD:
			is_send = true;
			break;
		case MsgContentType.GIF_EXP:
			is_send = true;
			break;
		case MsgContentType.AUDIO:
			if (TextUtils.isEmpty(qyxMsg.file_id) || TextUtils.isEmpty(qyxMsg.file_hash))
				is_send = false;
			else
				is_send = true;
			break;
		case MsgContentType.LOCATION:
			is_send = true;
			break;
		case MsgContentType.FILE:
			if (TextUtils.isEmpty(qyxMsg.file_id) || TextUtils.isEmpty(qyxMsg.file_hash))
				is_send = false;
			else
				is_send = true;
			break;
		}
		iSendMsgObject.onSendMsgObject(qyxMsg, is_send);
	}

	/**
	 * Picks the row layout code for a message: null gives TALK_SYSTEM, the marker categories -1
	 * and -2 give time and unread rows, and for other messages the sender decides the side.
	 * Categories with no case, in either direction, fall through to TALK_SYSTEM.
	 */
	public int getItemViewType(QyxMsg message) {
		if (message == null) {
			return TALK_SYSTEM;
		}
		int category = message.category;

		// Time stamp
		if (category == -1) {
			return TALK_TIME;
		}
		if (category == -2) {
			return TALK_UNREAD_MSG;
		}
		// Category 10 is drawn as a received text row (MessageAdapter.getView).
		if (category == MsgContentType.ACCESS_FRIEND_VERIFY) {
			return TALK_RECEIVED_TEXT;
		}
		// A message is drawn as sent only when its sender id, as text, equals the signed-in user's
		// id.
		if (!(message.from_cust_id + "").equals(QYXApplication.getCustId())) {
			switch (category) {
			case MsgContentType.TEXT:
				return TALK_RECEIVED_TEXT;
			case MsgContentType.PIC:
				return TALK_RECEIVED_IMAGE;
			case MsgContentType.AUDIO:
				return TALK_RECEIVED_AUDIO;
			case MsgContentType.FILE:
				return TALK_RECEIVED_FILE;
			case MsgContentType.GIF_EXP:
				return TALK_RECEIVED_GIF;
			case MsgContentType.LOCATION:
				return TALK_RECEIVED_LOCATION;
			case MsgContentType.OA_TASK:
				return TALK_RECEIVED_TASK;
			case MsgContentType.OA_NOTICE:
				return TALK_RECEIVED_NOTICE;
			case MsgContentType.OA_EXPENSE:
				return TALK_RECEIVED_OA;
			case MsgContentType.OA_APPROVAL:
				return TALK_RECEIVED_OA;
			}
		} else {
			switch (category) {
			case MsgContentType.TEXT:
				return TALK_SEND_TEXT;
			case MsgContentType.PIC:
				return TALK_SEND_IMAGE;
			case MsgContentType.AUDIO:
				return TALK_SEND_AUDIO;
			case MsgContentType.FILE:
				return TALK_SEND_FILE;
			case MsgContentType.GIF_EXP:
				return TALK_SEND_GIF;
			case MsgContentType.LOCATION:
				return TALK_SEND_LOCATION;
			case MsgContentType.OA_TASK:
				return TALK_SEND_TASK;
			case MsgContentType.OA_NOTICE:
				return TALK_SEND_NOTICE;
			case MsgContentType.OA_EXPENSE:
				return TALK_SEND_OA;
			case MsgContentType.OA_APPROVAL:
				return TALK_SEND_OA;
			}
		}
		return TALK_SYSTEM;
	}

	/**
	 * Opens a dialog with the menu for the message stored as the view's QyxMsgView tag. It always
	 * returns true, so the long press is consumed even when no dialog opens (no tag, no message,
	 * or a friend-verify message).
	 */
	public boolean viewLongClick(View v, final IDeleteOrWithdrawMsg iDeleteMsg) {
		QyxMsgView qyxMsgView = (QyxMsgView) v.getTag();
		if (qyxMsgView == null || qyxMsgView.msg == null) {
			return true;
		}
		final QyxMsg msg = qyxMsgView.msg;
		int type = msg.category;
		if (type == MsgContentType.ACCESS_FRIEND_VERIFY)
			return true;
		final MyDialog.Builder dlg = new MyDialog.Builder(mContext);
		// The title is the user's own name for their own messages and the sender's name for
		// others, with a default title when the name is empty.
		if (String.valueOf(msg.from_cust_id).equals(QYXApplication.getCustId())) {
			if (!TextUtils.isEmpty(QYXApplication.config.getUserName()))
				dlg.setTitle(QYXApplication.config.getUserName());
			else
				dlg.setTitle(R.string.dialog_title);
		} else {
			if (!TextUtils.isEmpty(msg.from_cust_name))
				dlg.setTitle(msg.from_cust_name);
			else
				dlg.setTitle(R.string.dialog_title);
		}
		ListView menus = new ListView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		menus.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.layout_division_view)));
		menus.setDividerHeight(1);
		menus.setLayoutParams(params);
		// Menu entries depend on the message category
		if (type == MsgContentType.AUDIO || type == MsgContentType.GIF_EXP || type == MsgContentType.LOCATION || type == MsgContentType.FILE) {
			TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(mContext, getOtherData(String.valueOf(msg.from_cust_id)));
			menus.setAdapter(adapter);
		} else if (type == MsgContentType.TEXT) {
			TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(mContext, getTextData(String.valueOf(msg.from_cust_id)));
			menus.setAdapter(adapter);
		}else if (type == MsgContentType.RED || type == MsgContentType.REQUEST_VIDEO_CHAT || type == MsgContentType.OA_APPROVAL || type == MsgContentType.OA_EXPENSE || type == MsgContentType.OA_NOTICE || type == MsgContentType.OA_TASK){
			TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(mContext, getOnlyDeleteData());
			menus.setAdapter(adapter);
		} else {
			TalkLongClickViewAdapter adapter = new TalkLongClickViewAdapter(mContext, getImageData(String.valueOf(msg.from_cust_id)));
			menus.setAdapter(adapter);
		}

		dlg.setListView(menus);
		dlg.setMessage("");
		dlg.create().show();
		// The listener is attached after the dialog is shown, so it only needs to be in place
		// before the user taps. Item type 1 copies, 2 forwards and 3 deletes, and any non-null
		// item closes the dialog.
		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TalkLongClickViewEntity mTalkLongClickViewEntity = (TalkLongClickViewEntity) parent.getAdapter().getItem(position);
				if (mTalkLongClickViewEntity != null) {
					if (mTalkLongClickViewEntity.type == 1) {
						String copy_str = msg.content;
						if (!TextUtils.isEmpty(copy_str)) {
							// Below API 11 only the older text clipboard exists, and ClipData
							// needs the newer service.
							if (Build.VERSION.SDK_INT < 11) {
								android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(copy_str);
							} else {
								android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
								ClipData clip = ClipData.newPlainText("Copied Text", copy_str);
								clipboard.setPrimaryClip(clip);
							}
							QYXApplication.showToast(mContext.getResources().getString(R.string.text_copied_to_the_clipboard));
						}
					} else if (mTalkLongClickViewEntity.type == 2) {
						((MessageListActivity) mContext).startForwardMessagePickFriend(msg);
					} else if (mTalkLongClickViewEntity.type == 3) {
                        iDeleteMsg.onDeleteMsg(msg);
                    }
					dlg.getDialog().dismiss();
				}
			}
		});
		// Lets the back key close the menu without choosing an item.
		dlg.getDialog().setCancelable(true);
		return true;
	}
	
	
    /**
     * Menu for text messages: copy (1), forward (2) and delete (3), matched by type in
     * viewLongClick.
     */
    public ArrayList<TalkLongClickViewEntity> getTextData(String from_cust_id){
        ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
        TalkLongClickViewEntity copyItem = new TalkLongClickViewEntity(1, R.string.copy);
        TalkLongClickViewEntity forwardItem = new TalkLongClickViewEntity(2, R.string.Forwarding);
        TalkLongClickViewEntity deleteItem = new TalkLongClickViewEntity(3, R.string.delete);
        arrayList.add(copyItem);
        arrayList.add(forwardItem);
        arrayList.add(deleteItem);
        return arrayList;
    }

	/**
	 * Forward and delete entries, used for pictures and other categories not matched elsewhere.
	 */
	public ArrayList<TalkLongClickViewEntity> getImageData(String from_cust_id) {
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity forwardItem = new TalkLongClickViewEntity(2, R.string.Forwarding);
		TalkLongClickViewEntity deleteItem = new TalkLongClickViewEntity(3, R.string.delete);
		arrayList.add(forwardItem);
		arrayList.add(deleteItem);
		return arrayList;
	}

	/**
	 * Forward and delete entries for audio, GIF, location and file messages.
	 */
	public ArrayList<TalkLongClickViewEntity> getOtherData(String from_cust_id) {
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity forwardItem = new TalkLongClickViewEntity(2, R.string.Forwarding);
		TalkLongClickViewEntity deleteItem = new TalkLongClickViewEntity(3, R.string.delete);
		arrayList.add(forwardItem);
		arrayList.add(deleteItem);
		return arrayList;
	}

	/**
	 * Single delete entry for categories that cannot be copied or forwarded.
	 */
	public ArrayList<TalkLongClickViewEntity> getOnlyDeleteData() {
		ArrayList<TalkLongClickViewEntity> arrayList = new ArrayList<TalkLongClickViewEntity>();
		TalkLongClickViewEntity deleteItem = new TalkLongClickViewEntity(3, R.string.delete);
		arrayList.add(deleteItem);
		return arrayList;
	}

	/**
	 * Reads the whole local file into memory and passes the bytes, a name suffix, the listener and
	 * chat_id to UploadMessageAttachment. Nothing happens when file_path is empty. If reading
	 * fails, the bytes stay null and are still passed on.
	 */
	public void UploadMessageAttachment(final QyxMsg qyxMsg, String chat_id, OnAttachedListener onAttachedListener) {
		if (!TextUtils.isEmpty(qyxMsg.file_path)) {
			byte[] file_bytes = null;
			File file = new File(qyxMsg.file_path);
			try {
				file_bytes = Utils.getBytesFromFile(file);
			} catch (IOException e) {
				e.printStackTrace();
			}
            String[] arrs = null;
            try {
                // The suffix is the text after the last dot, so "/x/report.pdf" gives "pdf". A
                // path with no dot falls back to the last path segment, so "/x/report" gives
                // "report".
                arrs = qyxMsg.file_path.split("\\.");
                if (arrs.length < 2){
                    arrs = qyxMsg.file_path.split("\\/");
                }
                
            } catch (Exception e) {
                arrs[0] = "log";
                arrs[1] = "error";
            }
			new UploadMessageAttachment(file_bytes, arrs[arrs.length - 1], mContext, onAttachedListener, chat_id);
		}
	}

	/**
	 * Builds a new message of the given category that carries the original message's number as its
	 * content and copies its sender, recipient and chat fields. A fresh message number is made
	 * from those fields, and nothing is sent here.
	 */
	public QyxMsg convertMsgAndSend(QyxMsg mQyxMsg, int msgContentType) {
		QyxMsg msg = new QyxMsg();
		msg.category = msgContentType;
		msg.from_cust_id = mQyxMsg.from_cust_id;
		msg.from_cust_name = mQyxMsg.from_cust_name;
		msg.to_cust_id = mQyxMsg.to_cust_id;
		msg.chat_type = mQyxMsg.chat_type;
		msg.msg_type =  "3";
		msg.content = mQyxMsg.msg_no;
		msg.chat_id = mQyxMsg.chat_id;
		msg.msg_no = msg.getMsgNo("" + msg.from_cust_id, "" + msg.to_cust_id, "" + msg.chat_id);
		return msg;
	}
    
    /**
     * Input filter that rejects a whole inserted chunk when any character in it falls in the
     * listed ranges. Returning "" drops the insertion and returning null keeps it unchanged, so
     * one match blocks an entire paste.
     */
    public static InputFilter emojiFilter = new InputFilter() {  
        Pattern emoji = Pattern.compile(  
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",  
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);  
  
        @Override  
        public CharSequence filter(CharSequence source, int start, int end,  
                Spanned dest, int dstart, int dend) {  
            Matcher emojiMatcher = emoji.matcher(source);  
            if (emojiMatcher.find()) {
                return "";  
            }  
            return null;  
        }  
    }; 
    
    
    /**
     * Acts like backspace at the cursor. When the character before the cursor is "]" and a "["
     * plus emoji_name starts after the last "] " before it, the whole bracketed tag is removed.
     * For example, "hi[smile]" with the cursor at 9 and name "smile" becomes "hi" with the cursor
     * at 2; otherwise one character is removed. Does nothing when the box is null or empty, or
     * when the cursor is at 0.
     */
    public static void deleteEmoji(EditText sendEdit, String emoji_name){
        if (sendEdit == null)
            return;
            int start = sendEdit.getSelectionStart();
            String content = sendEdit.getText().toString();
            if (TextUtils.isEmpty(content) || start == 0)
                return;
            String startContent = content.substring(0, start);
            String endContent = content.substring(start, content.length());
            String lastContent = content.substring(start - 1, start);
            int last = startContent.lastIndexOf("[" + emoji_name);
            int lastChar = startContent.substring(0, startContent.length() - 1).lastIndexOf("] ");     
            if ("]".equals(lastContent) && last > lastChar && last != -1) {
                // setText replaces the content and moves the cursor, so the selection is set again
                // afterwards to the point of deletion.
                sendEdit.setText(startContent.substring(0, last) + endContent);
                CharSequence info = sendEdit.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, last);
                }
            } else {
                sendEdit.setText(startContent.substring(0, start - 1) + endContent);
                CharSequence info = sendEdit.getText();
                if (info instanceof Spannable) {
                    Spannable spanText = (Spannable) info;
                    Selection.setSelection(spanText, start - 1);
                }
            }
    }
    
    
    /**
     * Keeps the first two "_"-separated parts and adds ".gif", so "face_12_s.png" gives
     * "face_12.gif". A name with fewer than two parts, or null, hits the empty catch and gives "".
     */
    public static String getGifName(String pngName){
        String s = "";
        try{
            String[] str = pngName.split("_");
            String gif_name = str[0] + "_" + str[1];
            s = gif_name+".gif";
        }catch(Exception e){}
        return s;
    }
}
