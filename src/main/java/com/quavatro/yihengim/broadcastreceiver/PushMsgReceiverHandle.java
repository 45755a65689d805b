/*
 * Handles incoming QyxMsg push messages. It checks whether a message belongs to the chat that is
 * currently open, posts a system notification that reopens MainActivity, and applies local side
 * effects for friend deletion, avatar changes and @-mentions. showNotification adds to the static
 * counter QYXApplication.notification_sum, builds a short tip and passes it to
 * showSysNotification. That method merges the global sound, vibrate and notice settings with
 * per-group or per-friend mute flags. The receive methods update local tables through the two
 * manager fields or clear cached avatars, and most then send an app-wide broadcast so that screens
 * refresh.
 */
package com.quavatro.yihengim.broadcastreceiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.MainActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.configuration.ShareData;

import java.text.MessageFormat;

public class PushMsgReceiverHandle {
	/**
	 * Context supplied by the creator, used to read string resources and to build the
	 * notification.
	 */
	private Context mContext;
	
	private TopListMsgManager	topListMsgManager 	= new TopListMsgManager();
	private TalkMsgManager		talkMsgManager 		= new TalkMsgManager();
	
	/**
	 * 构造
	 * 
	 * @param _Context
	 */
	public PushMsgReceiverHandle(Context _Context) {
		this.mContext = _Context;
	}
	
	/**
	 * For group messages (chat_type 2) it compares chat_id with the open chat id; otherwise it
	 * compares the peer. The peer is to_cust_id when the logged-in user sent the message, and
	 * from_cust_id otherwise. Example: user 100 sends to 200 while chat "200" is open, so the
	 * result is true.
	 */
	public boolean isCurrentChat(QyxMsg reciveMsg){
		if (reciveMsg.chat_type == 2) {
			if (String.valueOf(reciveMsg.chat_id).equals(
					ShareData.getInstance().getChatId())) {
				return true;
			}
		} else {
			long cust_id = 0;
			if (String.valueOf(reciveMsg.from_cust_id).equals(
					QYXApplication.getCustId())) {
				cust_id = reciveMsg.to_cust_id;
			} else {
				cust_id = reciveMsg.from_cust_id;
			}
			if (String.valueOf(cust_id).equals(
					ShareData.getInstance().getChatId())) {
				return true;
			}
		}
		return false;
	}

	public void showNotification(String chat_id, int new_msg_count, String from_cust_name, String content, QyxMsg message, int info_id, int module_id) {
		// The static total only grows here, so the ticker reports the running total across calls
		// rather than just this message's count.
		QYXApplication.notification_sum += new_msg_count;
		int notifyCount = QYXApplication.notification_sum;
		String tip = "";
		// content must not be null. A 45-character content becomes its first 30 characters plus
		// "...", 33 characters in all, before the sender name is prefixed.
		if (content.length() > 30) {
			tip = content.substring(0, 30) + "...";
		} else {
			tip = content;
		}
		if(!TextUtils.isEmpty(from_cust_name)){
			tip = from_cust_name + " : " + tip;
		}
		String classname = QYXApplication.getInstance_2().getAppPackageName() + ".activity.MainActivity";
		showSysNotification(chat_id, classname, 0, mContext, mContext.getResources().getString(R.string.app_name),
				MessageFormat.format(mContext.getResources().getString(R.string.unread_msg_tip), notifyCount), tip,
				System.currentTimeMillis(), message, info_id, module_id);
	}

	/**
	 * 
	 * @param chat_id
	 * @param activityName
	 * @param intentType
	 * @param context
	 * @param contentTitle
	 * @param ticker
	 * @param contentText
	 * @param when
	 * @param message
	 * @param info_id
	 * @param module_id
	 */
	@SuppressLint("InlinedApi") private void showSysNotification(String chat_id, String activityName, int intentType, Context context, String contentTitle, String ticker,
			String contentText, long when, QyxMsg message, int info_id, int module_id) {
		// 通知参数设置
		Intent openintent = new Intent();
		// Action MAIN with category LAUNCHER, together with NEW_TASK and CLEAR_TASK set below,
		// restarts MainActivity in a fresh task carrying these extras.
		openintent.setClass(context, MainActivity.class);
		openintent.setAction(Intent.ACTION_MAIN);
		openintent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		openintent.putExtra("notification", true);
		openintent.putExtra("category", message.category);
		openintent.putExtra("msg_type", message.msg_type);
		openintent.putExtra("info_id", info_id);
		openintent.putExtra("module_id", module_id);
		openintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// 按消息类别区分请求码，同时用作通知id
		int code = 0;
		if (message.category == MsgContentType.NEWS) {
			code = 1;
		} else if (message.category == MsgContentType.RECOMMEND_FRIENDS || message.category == MsgContentType.REGISTER_INVITE || message.category == MsgContentType.FRIEND_INVITE) {
			code = 2;
		} else if (message.category == MsgContentType.RECOMMEND_INFO) {
			code = 3;
		}
		
		// Categories not matched above keep code 0. Notifications and pending intents with the
		// same code replace each other, and FLAG_UPDATE_CURRENT swaps in the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, code, openintent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap mBitmap = BitmapFactory.decodeResource(QYXApplication.getAppContext().getResources(), R.drawable.icon_app_logo);

		// The notification is built as ongoing, but that flag is dropped later when flags is
		// overwritten.
		android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setLargeIcon(mBitmap).setContentTitle(contentTitle).setContentText(contentText)
				.setTicker(ticker).setAutoCancel(true).setContentIntent(contentIntent).setWhen(when).setOngoing(true);

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int is_sound = QYXApplication.config.getMsgVoice();         // 声音设置
		int is_shock = QYXApplication.config.getMsgShake();         // 震动设置
		int new_msg_notice = QYXApplication.config.getMsgNotice();  // 消息提醒设置
		
		// 如果是来自群的新消息
		if(!TextUtils.isEmpty(chat_id) && !chat_id.equals("0")){
			GroupTalkDbManager db = new GroupTalkDbManager();
			// A muted group (is_remind 1) only suppresses the pop-up; sound and vibration still
			// follow the global settings. Long.valueOf throws if chat_id is not numeric.
			if(db.getSingleCircle(Long.valueOf(chat_id)).is_remind == 1){
				new_msg_notice = 0;
			}
		}else{
			// A muted friend silences sound, vibration and pop-up. An unknown sender (null) keeps
			// the global settings.
			FriendEntity friend = FriendDB.getFriend(String.valueOf(message.from_cust_id));
			if(friend != null){
				if(friend.is_remind == 1){
					is_sound = is_shock = new_msg_notice = 0;
				}
			}
		}
		
		if (is_sound == 1) {    // 设置声音
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}
		
		// 是否有@我的消息
		boolean isTalkAt = message.content.indexOf("@"+QYXApplication.config.getUserName()) != -1;
		
		long[] vibreate = { 500, 500 };        // 震动模式，单位毫秒
		
		if(is_shock == 1 || isTalkAt){   // 设置震动
			builder.setVibrate(vibreate);
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		
		// Each setDefaults call replaces the earlier value, so the last matching block wins. Sound
		// and vibration on give sound, lights and vibrate. Vibration only gives lights and
		// vibrate. Sound only keeps sound and lights from above. Neither gives lights only. An
		// @-mention always gives all three.
		if((is_shock == 1 && is_sound == 1) || isTalkAt){
			builder.setVibrate(vibreate);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
		}
		
		if(is_shock == 0 && is_sound == 0){  // 非响非震
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
		}
		
		// 如果需要弹出系统通知
		if(new_msg_notice == 1 || isTalkAt){
			Notification notify = builder.getNotification();
			// Assigning flags replaces every flag the builder set, including ongoing, and leaves
			// only auto-cancel.
			notify.flags = Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(code, notify);
		}
		
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	
	
	/** 接收删除好友通知 */
	public void receiveDeleteFriend(QyxMsg message){
		// Removes the friend record, the top-list entry of type 1 and the one-to-one history with
		// the current user, then broadcasts DELETE_FRIEND_ACTION. getCustId must be numeric for
		// Long.valueOf.
		FriendDB.deleteFriend(String.valueOf(message.from_cust_id));
		topListMsgManager.deleteByMsg(message.from_cust_id, 1);
		talkMsgManager.deleteSingleChatMsg(message.from_cust_id, Long.valueOf(QYXApplication.getCustId()));
		Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}
	
	public void receivePhotoUpdate(QyxMsg message , int msgContentType){
		// photo_id defaults to 1 and becomes 2 for group photo updates. Both the normal and big
		// avatar URLs for from_cust_id are evicted so the next load refetches.
		int photo_id = 1;
		if (msgContentType == MsgContentType.GROUP_TALK_PHOTO_UPDATE) {
			photo_id = 2;
		}
		String smalUrl = APIConfiguration.getAvatarUrlNormal(String.valueOf(message.from_cust_id) , photo_id);
		String bigUrl = APIConfiguration.getAvatarUrlBig(String.valueOf(message.from_cust_id) , photo_id);
		
		HttpStreamCache.getInstance().ClearCacheBitmap(smalUrl);
		HttpStreamCache.getInstance().ClearCacheBitmap(bigUrl);
		Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_AVATAR);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}
	
	/** 收到@消息 */
	public void receivedAtMsg(QyxMsg message){
		// For one-to-one chats (chat_type 1) the top-list row is keyed by the sender; otherwise by
		// chat_id. The row's is_at field is then set to "1".
		long chat_id = 0;
		if(message.chat_type == 1){
			chat_id = message.from_cust_id;
		}else{
			chat_id = message.chat_id;
		}
		topListMsgManager.updateTopMsgByField(chat_id, message.chat_type, "is_at", "1");
	}
}
