/*
 * Binds a chat conversation's list of QyxMsgView rows to a ListView, choosing one of 21 row
 * layouts per message through MessageListHelper and caching each row's child views in a holder
 * stored as the row view's tag. Besides stored messages, the list holds rows made here: category
 * -1 time separators inserted by addMessage and a category -2 unread-line marker, both counted in
 * time_msg_count. Taps and long presses on a row open detail, picture, map, file or web screens,
 * resend failed messages, or pass delete and withdraw requests through the helper, whose callbacks
 * then edit _msgList here. Voice rows share the Player singleton: last_playing_msg names the row
 * whose is_playing flag drives its animation, and missing audio is fetched on a worker thread
 * whose result returns through myHandler before playback starts. Every change to row state ends in
 * notifyDataSetChanged, so the ListView always redraws from _msgList.
 */
package com.quavatro.yihengim.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnMediaPlayerListener;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.view.BubbleImageView;
import com.quavivia.android.http.view.BubbleRightImageView;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.utils.QyxWeightImageUtils;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.contacts.UserDetailActivity;
import com.quavatro.yihengim.activity.map.baidu.LocationNavigationActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.activity.talk.DownloadFileActivity;
import com.quavatro.yihengim.activity.talk.MessageListHelper;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.FileType;
import com.quavatro.yihengim.entities.SendFile;
import com.quavatro.yihengim.entities.SendFileResult;
import com.quavatro.yihengim.invokeitems.talk.OnAttachedListener;
import com.quavatro.yihengim.utilities.QyxDateUtils;
import com.quavatro.yihengim.views.LocationView;
import com.quavatro.yihengim.views.PictureShowActivity;
import com.quavatro.yihengim.views.PlayRecordView;
import com.quavatro.yihengim.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row position in the ListView is the index into _msgList, and every listener below relies on
 * that: send_status views carry their position as a tag, and group views carry the QyxMsgView
 * itself.
 */
public class MessageAdapter extends QuaviViaAdapter {

     View ListItemView;
    private Context mContext;
    /**
     * The adapter's only data source, holding stored messages and the synthetic time and unread
     * rows together. It is public, so code outside can change it, but the ListView only sees
     * changes after notifyDataSetChanged.
     */
    public ArrayList<QyxMsgView> _msgList;
    private LayoutInflater _mlLayoutInflater;
    /**
     * Row whose is_playing flag was last set by playRecord; the Player callbacks and
     * stopPlayRecord clear that flag when audio ends, fails or is stopped, so at most this one row
     * shows the playing state.
     */
    public QyxMsgView last_playing_msg;
	/**
	 * Turns message text into spanned text for both text row types during binding.
	 */
	private Emoji mEmoji;
	
    /**
     * The context is cast to Activity below, so it must be one. listView is kept only as a
     * non-null check in the update methods, and mEditText supplies the window token when the
     * keyboard is hidden on touch. _is_show_group_member_name of 1 shows sender names on chat_type
     * 2 rows; any other value hides them.
     */
    public MessageAdapter(Context context, ArrayList<QyxMsgView> msgList, ListView listView,int is_admin,EditText mEditText,int _is_show_group_member_name) {
    	// These metrics are refilled from the Activity's default display further down, and only
    	// their widthPixels is read afterwards.
    	DisplayMetrics dm = context.getResources().getDisplayMetrics();
    	this.is_show_group_member_name = _is_show_group_member_name;
    	// mSendFile is only used to format file sizes in file rows.
    	mSendFile = new SendFile();
    	this.mEditText = mEditText;
        mContext = context;
        this.mListView = listView;
        _mlLayoutInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, not copied, so rows the caller adds or removes
        // are what the adapter shows on the next refresh.
        _msgList = msgList;
        // The helper supplies the view-type mapping, the holder classes, the voice bubble widths,
        // picture path collection, attachment upload and the long-press menu.
        messageListHelper = new MessageListHelper(context);
        
        // Player is a shared singleton, so this listener reports on whatever it is playing. On
        // completion or failure the flag of the last row started through playRecord is cleared and
        // the list is redrawn, which stops that row's play animation.
        Player.getInstance().SetOnMediaPlayerListener(new OnMediaPlayerListener() {
            @Override
            public void onSeekComplete(int currentMills, int totalMills, int videoWidth, int videoHeight) {
            }

            @Override
            public void onPlayComplete() {
                if (last_playing_msg != null) {
                	last_playing_msg.is_playing = false;
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(String reason) {
                if (last_playing_msg != null) {
                	last_playing_msg.is_playing = false;
                    notifyDataSetChanged();
                }
            }
        });
        
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Width left for voice bubbles: the screen width minus 180 dp converted to pixels. If the
        // conversion gives 540 pixels on a 1080-pixel-wide screen, the bubbles get 540 pixels,
        // which getSoundBgWidth scales by duration.
        sound_msg_bg_total_width = dm.widthPixels - QyxWeightDensityUtils.dp2px(context, 180);
        
        mEmoji = new Emoji();
    }

    //设置 是否显示群成员名称 如果是群聊
    public void setIsShowMemberName(int is_show) {
    	// Only rows with chat_type 2 read this flag; the redraw applies it to rows already on
    	// screen.
    	is_show_group_member_name = is_show;
    	notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _msgList.size();
    }

    @Override
    public QyxMsgView getItem(int position) {
        return _msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows are inserted before it, as
        // prependMessage and addUnreadMsgLineToTop do.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every value getItemViewType can return, because ListView keeps a
        // separate pool of reusable views per type and only hands back a convertView of the same
        // type.
        return 21;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final QyxMsgView mQyxMsgView = getItem(position);
        
    	// Records the row's current position on the view model each bind, since inserts and
    	// deletions shift positions.
    	mQyxMsgView.index = position;
        final QyxMsg message = mQyxMsgView.msg;
        
        // Built for every row, including time and system rows; only rows whose holder has an
        // avatar view use it.
        String avatar_path = APIConfiguration.getAvatarUrlNormal(message.from_cust_id + "", 1);
        int type = getItemViewType(position);
        // Friend verification requests are always laid out as received text, whatever type the
        // helper reports for them.
        if (message.category == MsgContentType.ACCESS_FRIEND_VERIFY) {
        	type = MessageListHelper.TALK_RECEIVED_TEXT;
        }

        // Both placeholders are replaced before use: base_holder by the tag cast after the switch,
        // time_holder when a time row is built or reused.
        MessageListHelper.BaseViewHolder base_holder = messageListHelper.new BaseViewHolder();
        MessageListHelper.TimeViewHolder time_holder = messageListHelper.new TimeViewHolder();
        MessageListHelper.SystemViewHolder system_holder = null;
        MessageListHelper.ReceivedTextViewHolder received_text_holder = null;
        MessageListHelper.ReceivedImageViewHolder received_image_holder = null;
        MessageListHelper.ReceivedAudioViewHolder received_audio_holder = null;
        MessageListHelper.ReceivedLocationViewHolder received_location_holder = null;
        MessageListHelper.ReceivedGifViewHolder received_gif_holder = null;
        MessageListHelper.ReceivedFileViewHolder received_file_holder = null;
        MessageListHelper.ReceivedOAViewHodler received_oa_holder = null;
        MessageListHelper.ReceivedOANoticeViewHodler received_notice_holder = null;
        MessageListHelper.ReceivedOATaskViewHodler received_task_holder = null;

        MessageListHelper.SendTextViewHolder send_text_holder = null;
        MessageListHelper.SendImageViewHolder send_image_holder = null;
        MessageListHelper.SendAudioViewHolder send_audio_holder = null;
        MessageListHelper.SendLocationViewHolder send_location_holder = null;
        MessageListHelper.SendGifViewHolder send_gif_holder = null;
        MessageListHelper.SendFileViewHolder send_file_holder = null;
        MessageListHelper.SendOAViewHodler send_oa_holder = null;
        MessageListHelper.SendOANoticeViewHodler send_notice_holder = null;
        MessageListHelper.SendOATaskViewHodler send_task_holder = null;
        
        // A new row inflates the layout for its type, looks up its child views once and stores the
        // holder as the tag; a recycled row only recovers that holder from the tag.
        if (convertView == null) {

            switch (type) {
                case MessageListHelper.TALK_SYSTEM:
                	// No child views are stored here; systemText is looked up afresh during
                	// binding every time.
                	system_holder = messageListHelper.new SystemViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                            R.layout.talk_list_item_system, parent, false);
                    convertView.setTag(system_holder);
                    break;

                case MessageListHelper.TALK_SEND_TEXT:
                	send_text_holder = messageListHelper.new SendTextViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_send_text, parent, false);
                    send_text_holder.send_text = (TextView) convertView.findViewById(R.id.sent_text);
                    send_text_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    send_text_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                    send_text_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    send_text_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name); 
                    send_text_holder.group = convertView.findViewById(R.id.sent_group);
                    convertView.setTag(send_text_holder);
                    break;

                case MessageListHelper.TALK_RECEIVED_TEXT:
                	received_text_holder = messageListHelper.new ReceivedTextViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_received_text, parent, false);
                    received_text_holder.received_text = (TextView) convertView.findViewById(R.id.received_text);
                    received_text_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    received_text_holder.received_name = (TextView) convertView.findViewById(R.id.received_name); 
                    received_text_holder.group = convertView.findViewById(R.id.group);
                    // The same long-press listener is assigned again during binding whenever the
                    // holder's group is set, so it holds for every bind.
                    received_text_holder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(received_text_holder);
                    break;

                case MessageListHelper.TALK_RECEIVED_IMAGE:
                	received_image_holder = messageListHelper.new ReceivedImageViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_received_image, parent, false);
                    received_image_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    received_image_holder.received_name = (TextView) convertView.findViewById(R.id.received_name); 
                    received_image_holder.received_image = (BubbleImageView) convertView.findViewById(R.id.received_image);
                    // group is the image view itself, so the content tag set on the next line is
                    // replaced by the QyxMsgView when binding sets the group's tag.
                    received_image_holder.group = convertView.findViewById(R.id.received_image);
                    received_image_holder.received_image.setTag(message.content);
                    convertView.setTag(received_image_holder);
                    break;

                case MessageListHelper.TALK_RECEIVED_AUDIO:
                	received_audio_holder = messageListHelper.new ReceivedAudioViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_received_audio, parent, false);
                    received_audio_holder.group = convertView.findViewById(R.id.group);
                    received_audio_holder.receied_duration = (TextView) convertView.findViewById(R.id.received_duration);
                    received_audio_holder.received_record = (PlayRecordView) convertView.findViewById(R.id.received_record);
                    received_audio_holder.received_loading = (CircularProgressView) convertView.findViewById(R.id.received_loading);
                    received_audio_holder.received_read_status = (ImageView) convertView.findViewById(R.id.received_read_status);//设置状态
                    received_audio_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    received_audio_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    received_audio_holder.group.setOnLongClickListener(mLongClickListener);
                    // Sets the loading indicator for the first bind; the binding switch sets it
                    // again on every bind, so reused rows stay correct.
                    if(mQyxMsgView.is_loading){
                    	received_audio_holder.received_read_status.setVisibility(View.GONE);
                    	received_audio_holder.received_loading.setVisibility(View.VISIBLE);
                    }else{
                    	received_audio_holder.received_loading.setVisibility(View.INVISIBLE);
                    }
                    convertView.setTag(received_audio_holder);
                    break;

                case MessageListHelper.TALK_RECEIVED_LOCATION:
                	received_location_holder = messageListHelper.new ReceivedLocationViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_received_location, parent, false);
                    received_location_holder.received_location = (LocationView) convertView.findViewById(R.id.received_location);
                    received_location_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    received_location_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    received_location_holder.group = convertView.findViewById(R.id.group);
                    received_location_holder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(received_location_holder);
                    break;
                    
                case MessageListHelper.TALK_RECEIVED_GIF:
                	received_gif_holder = messageListHelper.new ReceivedGifViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_received_gif, parent, false);
                    received_gif_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    received_gif_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                    received_gif_holder.received_gif = (AsyncImageView) convertView.findViewById(R.id.received_gif);
                    // Long press on the GIF image goes to the shared menu listener; binding stores
                    // the QyxMsgView on this view's tag for it.
                    received_gif_holder.received_gif.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(received_gif_holder);
                    break;
                    
                case MessageListHelper.TALK_SEND_IMAGE:
                	send_image_holder = messageListHelper.new SendImageViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_send_image, parent, false);
                    send_image_holder.send_image= (BubbleRightImageView) convertView.findViewById(R.id.sent_image);
                    send_image_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    send_image_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    send_image_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                    send_image_holder.group = convertView.findViewById(R.id.sent_image);
                    send_image_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    convertView.setTag(send_image_holder);
                    break;

                case MessageListHelper.TALK_SEND_AUDIO:
                	send_audio_holder = messageListHelper.new SendAudioViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_send_audio, parent, false);
                    send_audio_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    send_audio_holder.send_record = (PlayRecordView) convertView.findViewById(R.id.sent_record);
                    send_audio_holder.send_duration = (TextView) convertView.findViewById(R.id.sent_duration);
                    send_audio_holder.send_status  = (ImageView) convertView.findViewById(R.id.send_status);
                    send_audio_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                    send_audio_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    // The width assigned during binding is a LinearLayout.LayoutParams, so this
                    // group is expected to sit inside a LinearLayout.
                    send_audio_holder.group = (RelativeLayout) convertView.findViewById(R.id.sent_group);
                    send_audio_holder.group.setOnLongClickListener(mLongClickListener);  
                    convertView.setTag(send_audio_holder);
                    break; 
                    
                case MessageListHelper.TALK_SEND_LOCATION:
                	send_location_holder = messageListHelper.new SendLocationViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_send_location, parent, false);
                    send_location_holder.send_Location = (LocationView) convertView.findViewById(R.id.sent_location);
                    send_location_holder.send_status  = (ImageView) convertView.findViewById(R.id.send_status);
                    send_location_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                    send_location_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    send_location_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    send_location_holder.group = convertView.findViewById(R.id.sent_group);
                    send_location_holder.group.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(send_location_holder);
                    break;
                
                case MessageListHelper.TALK_SEND_GIF:
                	send_gif_holder = messageListHelper.new SendGifViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                    		R.layout.talk_list_item_send_gif, parent, false);
                    send_gif_holder.send_gif = (AsyncImageView) convertView.findViewById(R.id.sent_gif);
                    send_gif_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                    send_gif_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                    send_gif_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                    send_gif_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                    send_gif_holder.send_gif.setOnLongClickListener(mLongClickListener);
                    convertView.setTag(send_gif_holder);
                    break;          
                   
                case MessageListHelper.TALK_TIME:
                	// Time rows only need the label; their text is filled in after the holder is
                	// recovered, when the category is -1.
                	time_holder = messageListHelper.new TimeViewHolder();
                    convertView = _mlLayoutInflater.inflate(
                            R.layout.talk_list_item_time, parent, false);
                    time_holder.timeText = (TextView) convertView.findViewById(R.id.time);
                    convertView.setTag(time_holder);
                    break;
                    
                case MessageListHelper.TALK_RECEIVED_FILE:
            	received_file_holder = messageListHelper.new ReceivedFileViewHolder();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_file, parent, false);
                received_file_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                received_file_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                received_file_holder.received_file_type_name = (TextView) convertView.findViewById(R.id.received_file_type_name);
                received_file_holder.received_file_name = (TextView) convertView.findViewById(R.id.received_file_name_tv);
                received_file_holder.received_file_size = (TextView) convertView.findViewById(R.id.received_file_size_tv);
                received_file_holder.download_received_file_status = (TextView) convertView.findViewById(R.id.download_status);
                received_file_holder.group = convertView.findViewById(R.id.group);
                received_file_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(received_file_holder);
                break;
                
            case MessageListHelper.TALK_SEND_FILE:
            	send_file_holder = messageListHelper.new SendFileViewHolder();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_file, parent, false);
                send_file_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                send_file_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                send_file_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                send_file_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                send_file_holder.send_file_type_name = (TextView) convertView.findViewById(R.id.send_file_type_name);
                send_file_holder.send_file_name = (TextView) convertView.findViewById(R.id.send_file_name_tv);
                send_file_holder.send_file_size = (TextView) convertView.findViewById(R.id.send_file_size_tv);
                send_file_holder.send_file_status = (TextView) convertView.findViewById(R.id.send_file_status);
                send_file_holder.group = convertView.findViewById(R.id.sent_group);
                send_file_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(send_file_holder);
                break;
                
            case MessageListHelper.TALK_UNREAD_MSG:
            	// The unread line shows fixed layout content, so its holder has no child views and
            	// nothing is bound for it below.
            	MessageListHelper.UnreadMsgViewHolder unreadMsgViewHolder = messageListHelper.new UnreadMsgViewHolder();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_unread_msg_line, parent, false);
                convertView.setTag(unreadMsgViewHolder);
                break;
                
            case MessageListHelper.TALK_RECEIVED_OA:
            	received_oa_holder = messageListHelper.new ReceivedOAViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_oa, parent, false);
                received_oa_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                received_oa_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                received_oa_holder.received_oa_content = (TextView) convertView.findViewById(R.id.received_oa_content_tv);
                received_oa_holder.received_oa_iv = (MaskImageView) convertView.findViewById(R.id.received_oa_iv);
                received_oa_holder.received_oa_title = (TextView) convertView.findViewById(R.id.received_oa_title);
                received_oa_holder.received_oa_type = (TextView) convertView.findViewById(R.id.received_oa_type_tv);
                received_oa_holder.group = convertView.findViewById(R.id.group);
                received_oa_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(received_oa_holder);
                break;
                
            case MessageListHelper.TALK_SEND_OA:
            	send_oa_holder = messageListHelper.new SendOAViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_oa, parent, false);
                send_oa_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                send_oa_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                send_oa_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                send_oa_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                send_oa_holder.send_oa_iv = (MaskImageView) convertView.findViewById(R.id.send_oa_iv);
                send_oa_holder.send_oa_content = (TextView) convertView.findViewById(R.id.send_oa_content_tv);
                send_oa_holder.send_oa_title = (TextView) convertView.findViewById(R.id.send_oa_title_tv);
                send_oa_holder.send_oa_type = (TextView) convertView.findViewById(R.id.send_oa_type_tv);
                send_oa_holder.group = convertView.findViewById(R.id.sent_group);
                send_oa_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(send_oa_holder);
                break;
                
            case MessageListHelper.TALK_RECEIVED_NOTICE:
            	received_notice_holder = messageListHelper.new ReceivedOANoticeViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_notice, parent, false);
                received_notice_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                received_notice_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                received_notice_holder.received_oa_notice_content = (TextView) convertView.findViewById(R.id.received_notice_content_tv);
                received_notice_holder.received_oa_notice_title = (TextView) convertView.findViewById(R.id.received_notice_title);
                received_notice_holder.received_oa_notice_type = (TextView) convertView.findViewById(R.id.received_notice_type_tv);
                received_notice_holder.group = convertView.findViewById(R.id.group);
                received_notice_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(received_notice_holder);
                break;
                
            case MessageListHelper.TALK_SEND_NOTICE:
            	send_notice_holder = messageListHelper.new SendOANoticeViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_notice, parent, false);
                send_notice_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                send_notice_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                send_notice_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                send_notice_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                send_notice_holder.send_oa_notice_content = (TextView) convertView.findViewById(R.id.send_notice_content_tv);
                send_notice_holder.send_oa_notice_title = (TextView) convertView.findViewById(R.id.send_notice_title_tv);
                send_notice_holder.send_oa_notice_type = (TextView) convertView.findViewById(R.id.send_notice_type_tv);
                send_notice_holder.group = convertView.findViewById(R.id.sent_group);
                send_notice_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(send_notice_holder);
                break;
                
            case MessageListHelper.TALK_RECEIVED_TASK:
            	received_task_holder = messageListHelper.new ReceivedOATaskViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_received_task, parent, false);
                received_task_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                received_task_holder.received_name = (TextView) convertView.findViewById(R.id.received_name);
                received_task_holder.received_task_content = (TextView) convertView.findViewById(R.id.received_task_content_tv);
                received_task_holder.received_task_title = (TextView) convertView.findViewById(R.id.received_task_title);
                received_task_holder.received_task_type = (TextView) convertView.findViewById(R.id.received_task_type_tv);
                received_task_holder.received_task_start_date = (TextView) convertView.findViewById(R.id.received_task_start_date);
                received_task_holder.received_task_end_date = (TextView) convertView.findViewById(R.id.received_task_end_date);
                received_task_holder.received_task_grade = (TextView) convertView.findViewById(R.id.received_task_grade);
                received_task_holder.group = convertView.findViewById(R.id.group);
                received_task_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(received_task_holder);
                break;
                
            case MessageListHelper.TALK_SEND_TASK:
            	send_task_holder = messageListHelper.new SendOATaskViewHodler();
                convertView = _mlLayoutInflater.inflate(R.layout.talk_list_item_send_task, parent, false);
                send_task_holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
                send_task_holder.sent_name = (TextView) convertView.findViewById(R.id.sent_name);
                send_task_holder.send_loading = (CircularProgressView) convertView.findViewById(R.id.send_loading);
                send_task_holder.send_status = (ImageView) convertView.findViewById(R.id.send_status);
                send_task_holder.send_task_content = (TextView) convertView.findViewById(R.id.send_task_content_tv);
                send_task_holder.send_task_title = (TextView) convertView.findViewById(R.id.send_task_title_tv);
                send_task_holder.send_task_type = (TextView) convertView.findViewById(R.id.send_task_type_tv);
                send_task_holder.send_task_grade = (TextView) convertView.findViewById(R.id.send_task_grade);
                send_task_holder.send_task_start_date = (TextView) convertView.findViewById(R.id.send_task_start_date);
                send_task_holder.send_task_end_date = (TextView) convertView.findViewById(R.id.send_task_end_date);
                send_task_holder.group = convertView.findViewById(R.id.sent_group);
                send_task_holder.group.setOnLongClickListener(mLongClickListener);
                convertView.setTag(send_task_holder);
                break;
            }
        } else {
        	 // The tag must be the holder class of this same type; that holds as long as
        	 // getItemViewType reports the same type that decided the layout.
        	 switch (type) {
	            case MessageListHelper.TALK_SYSTEM:
	            	system_holder = (MessageListHelper.SystemViewHolder)convertView.getTag();
	                break;
	            case MessageListHelper.TALK_SEND_TEXT:
	            	send_text_holder = (MessageListHelper.SendTextViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_RECEIVED_TEXT:
	            	received_text_holder = (MessageListHelper.ReceivedTextViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_RECEIVED_IMAGE:
	            	received_image_holder = (MessageListHelper.ReceivedImageViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_RECEIVED_AUDIO:
	            	received_audio_holder = (MessageListHelper.ReceivedAudioViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_RECEIVED_LOCATION:
	            	received_location_holder = (MessageListHelper.ReceivedLocationViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_RECEIVED_GIF:
	            	received_gif_holder = (MessageListHelper.ReceivedGifViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_SEND_IMAGE:
	            	send_image_holder = (MessageListHelper.SendImageViewHolder)convertView.getTag();
	                break;
	
	            case MessageListHelper.TALK_SEND_AUDIO:
	            	send_audio_holder = (MessageListHelper.SendAudioViewHolder)convertView.getTag();
	                break;
	               
	            case MessageListHelper.TALK_SEND_LOCATION:
	            	send_location_holder = (MessageListHelper.SendLocationViewHolder)convertView.getTag();
	                break;
	            	
	            case MessageListHelper.TALK_SEND_GIF:
	            	send_gif_holder = (MessageListHelper.SendGifViewHolder)convertView.getTag();
	                break;
	               
	            case MessageListHelper.TALK_TIME:
	            	time_holder = (MessageListHelper.TimeViewHolder)convertView.getTag();
	                break;
	                
	            case MessageListHelper.TALK_RECEIVED_FILE:
	            	received_file_holder = (MessageListHelper.ReceivedFileViewHolder)convertView.getTag();
	                break;
	                
	            case MessageListHelper.TALK_SEND_FILE:
	            	send_file_holder = (MessageListHelper.SendFileViewHolder)convertView.getTag();
	                break;
	                
	            case MessageListHelper.TALK_UNREAD_MSG:
	            	MessageListHelper.UnreadMsgViewHolder unreadMsgViewHolder = (MessageListHelper.UnreadMsgViewHolder)convertView.getTag();
	            	break;
	                
	            case MessageListHelper.TALK_RECEIVED_OA:
	            	received_oa_holder = (MessageListHelper.ReceivedOAViewHodler)convertView.getTag();
	                break;
	            case MessageListHelper.TALK_SEND_OA:
	            	send_oa_holder = (MessageListHelper.SendOAViewHodler)convertView.getTag();
	                break;
	                
	            case MessageListHelper.TALK_RECEIVED_NOTICE:
	            	received_notice_holder = (MessageListHelper.ReceivedOANoticeViewHodler)convertView.getTag();
	                break;
	            case MessageListHelper.TALK_SEND_NOTICE:
	            	send_notice_holder = (MessageListHelper.SendOANoticeViewHodler)convertView.getTag();
	                break;
	                
	            case MessageListHelper.TALK_RECEIVED_TASK:
	            	received_task_holder = (MessageListHelper.ReceivedOATaskViewHodler)convertView.getTag();
	                break;
	            case MessageListHelper.TALK_SEND_TASK:
	            	send_task_holder = (MessageListHelper.SendOATaskViewHodler)convertView.getTag();
	                break;
        	}
        }
        
        // Every holder stored as a tag is treated as a BaseViewHolder here, so the shared fields
        // below are filled once for all types, and fields a layout lacks stay null and are
        // skipped.
        base_holder = (MessageListHelper.BaseViewHolder)convertView.getTag();
        
        // msg_time is in seconds and Date expects milliseconds, hence the factor of 1000; only
        // category -1 separator rows are labelled here.
        if (base_holder.timeText != null && message.category == -1) {
			base_holder.timeText.setText(QyxDateUtils.generateDateTimeString(new Date(message.msg_time * 1000)));
		}
        
        // The position tag is what the resend listener reads to find the row. A send_loading view
        // is assumed to exist whenever send_status does, and send_status must not be null.
        if (base_holder.send_status != null ) {
        	base_holder.send_status.setTag(position);
        	if(message.send_status.equals("")){
        		  base_holder.send_loading.setVisibility(View.VISIBLE);
        	 }else{
                 base_holder.send_loading.setVisibility(View.INVISIBLE); //设置状态
        	 }
	        	 
		}
        
        // Rebinds the avatar URL on every bind, so a recycled row never keeps the previous
        // sender's picture.
        if (base_holder.avatar != null) {
        	base_holder.avatar.SetUrl(avatar_path);
        }
        
        // Sender names appear only on chat_type 2 rows and only when the flag is 1; everywhere
        // else the name view is hidden so a recycled row does not show a stale name.
        if(message.chat_type == 2){
        	if(base_holder.received_name != null){
        		if(is_show_group_member_name == 1){
        			base_holder.received_name.setText(message.from_cust_name);
	        		base_holder.received_name.setVisibility(View.VISIBLE);
        		}else {
        			base_holder.received_name.setVisibility(View.GONE);
				}
        	}
        	
		}else {
			if(base_holder.received_name != null){
        		base_holder.received_name.setVisibility(View.GONE);
			}
		}
        
        if(base_holder.avatar != null) {
        	base_holder.avatar.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Sender and current user ids are compared as strings, so the numeric
    				// from_cust_id is converted first; your own avatar opens your profile, anyone
    				// else's opens their details marked as coming from a chat.
    				if(String.valueOf(message.from_cust_id).equals(QYXApplication.getCustId())){
    					Intent intent = new Intent();
    			  		intent.setClass( mContext, MeDetailActivity.class);    			  		
    			  		mContext.startActivity(intent);
    				}else {
						Intent intent = new Intent();
						intent.setClass(mContext, UserDetailActivity.class);
						intent.putExtra("cust_id", String.valueOf(message.from_cust_id));
						intent.putExtra("is_talk", true);
						mContext.startActivity(intent);
    				}
    			}
    		});
        	
        	// Long press on someone else's avatar broadcasts their name so a listener can insert a
        	// mention; it always returns true, so the press is consumed even on your own avatar.
        	base_holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(!String.valueOf(message.from_cust_id).equals(QYXApplication.getCustId())){
						String cust_name = message.from_cust_name;
						Intent intent = new Intent();
		    			intent.putExtra("cust_name", cust_name);
		    			intent.setAction(BroadcastAction.ACTION_MESSAGE_AT);
		    			mContext.sendBroadcast(intent);
					}
					
	    			return true;
				}
			});
        }
    
        // The QyxMsgView tag lets the shared long-press and voice click listeners know which row
        // they act on. The click listener set here is the default; voice rows replace it with
        // mAudioClickListener later in this method.
        if (base_holder.group != null) {
        	base_holder.group.setTag(mQyxMsgView);
			base_holder.group.setOnLongClickListener(mLongClickListener);
			base_holder.group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A local file wins over the server copy; when neither a path nor both file id
					// and hash exist, the tap does nothing. The viewer also gets every picture
					// path in the conversation.
					if(message.category == MsgContentType.PIC){
						String bigpath = "";
						if (!TextUtils.isEmpty(message.file_path)) {
							bigpath = message.file_path;
						}else if (!TextUtils.isEmpty(message.file_id) && !TextUtils.isEmpty(message.file_hash)) {
							bigpath = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
						}else {
							return;
						}
						ArrayList<String> picPaths = messageListHelper.getMsgPicPaths(_msgList);
						Intent bigintent=new Intent(mContext,PictureShowActivity.class);
						bigintent.putExtra("content",bigpath);
						bigintent.putStringArrayListExtra("imgList", picPaths);
						mContext.startActivity(bigintent);
					}else if (message.category == MsgContentType.LOCATION) {
						Bundle bu = new Bundle();
						// Coordinates are passed as the strings stored on the message, without
						// parsing.
						bu.putString("mineLat",message.latitude);
						bu.putString("mineLng",message.longitude);
						Utils.startActivity(mContext,LocationNavigationActivity.class,bu);
					}else if (message.category == MsgContentType.FILE) {
		  				Intent intent = new Intent();
		  				Bundle mBundle = new Bundle();
		  				// The whole message is passed as a Parcelable so the download screen can
		  				// read its file fields.
		  				mBundle.putParcelable("mQyxMsg", message); 
		  				intent.putExtras(mBundle);
		  				intent.setClass(mContext, DownloadFileActivity.class);
		  				mContext.startActivity(intent);
					}else if (message.category == MsgContentType.OA_APPROVAL || message.category == MsgContentType.OA_EXPENSE || message.category == MsgContentType.OA_NOTICE || message.category == MsgContentType.OA_TASK) {
		  				try {
		  					JSONObject jsonObject = new JSONObject(message.content);
			  				String url = jsonObject.optString("url");
			  				if (!TextUtils.isEmpty(url)) {
			  					url = url + "&" + APIConfiguration.getCustIdAndToken();
			  				}
			  				Intent intent = new Intent();
			  				intent.putExtra("url", url);
			  				intent.setClass(mContext, OaWebViewActivity.class);
			  				mContext.startActivity(intent);
		  				} catch (JSONException e) {
		  					e.printStackTrace();
		  				}
					}
					
					
				}
			});
		}
        
        // Hides the spinner before the status check below, which shows it again only for pending
        // sends; the order is what makes the final visibility depend on send_status alone.
        if (base_holder.send_loading!= null) {
        	base_holder.send_loading.setVisibility(View.INVISIBLE);
        }
        
        if (base_holder.send_status != null) {
        	 
            // A status of "n" marks a failed send and shows the retry icon; an empty status means
            // the message is still in flight and shows the spinner; any other value shows neither.
            if (message.send_status.equals("n")) {//发送失败
				base_holder.send_status.setVisibility(View.VISIBLE);
			}else {
				base_holder.send_status.setVisibility(View.GONE);
				if(message.send_status.equals("")){
	        		  base_holder.send_loading.setVisibility(View.VISIBLE);
	        	 }
			}

    		// Tapping the failure icon resends: the row is set back to in-flight and redrawn with
    		// a spinner.
    		base_holder.send_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position stored on this view during binding, not the captured
					// position, to pick the row to mark.
					int index = (Integer)v.getTag();
					_msgList.get(index).is_loading = true;
					_msgList.get(index).msg.send_status = "";
					// Voice, picture and file messages go through uploadMsg, which uploads the
					// attachment first when it has none on the server; every other category is
					// sent directly.
					if (message.category == MsgContentType.AUDIO || message.category == MsgContentType.PIC || message.category == MsgContentType.FILE) {
		  				uploadMsg(message);
					}else {
						QYXApplication.getInstance_2().sendMessage(message);
					}
					notifyDataSetChanged();
				}
			});
		}
        
        // Type-specific binding, using the holder recovered or built above for that same type.
        switch (type) {
        case MessageListHelper.TALK_SYSTEM:
        	// System rows look up their text view on every bind because the holder was created
        	// without it.
        	system_holder.systemText = (TextView) convertView.findViewById(R.id.system_text);
        	system_holder.systemText.setText(message.content);
            break;
        case MessageListHelper.TALK_SEND_TEXT:
        	// The emoji helper turns the text into spanned text, so emoji codes render as images.
        	send_text_holder.send_text.setText(mEmoji.getSpannedRate(message.content,mContext,2));
            break;

        case MessageListHelper.TALK_RECEIVED_TEXT:
        	received_text_holder.received_text.setText(mEmoji.getSpannedRate(message.content,mContext,2));
            break;

        case MessageListHelper.TALK_RECEIVED_IMAGE:
        	// Width and height stay 0 when the message has no stored picture size, and the server
        	// URL then carries 0 for both.
        	int w = 0,h = 0;
        	if (!TextUtils.isEmpty(message.pic_height) && !TextUtils.isEmpty(message.pic_width)) {
        		// parseInt throws NumberFormatException if the stored sizes are not plain
        		// integers. The helper returns width then height, and the bubble is resized before
        		// loading so rows keep their height while the image downloads.
        		int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(
        				mContext,
        				Integer.parseInt(message.pic_width), 
        				Integer.parseInt(message.pic_height));
        		ViewGroup.LayoutParams ivLinearParams = received_image_holder.received_image.getLayoutParams();
            	ivLinearParams.height = w_h[1];
            	ivLinearParams.width = w_h[0];
            	received_image_holder.received_image.setLayoutParams(ivLinearParams);
            	
        		w = w_h[0];
        		h = w_h[1];
        	}
        	
        	if(!TextUtils.isEmpty(message.file_path)){
    			// A message with a local path always loads from that path, even if the file has
    			// since been removed.
    			received_image_holder.received_image.SetRecyclableUrl("file://" + message.file_path, true);
    		} else {
    			received_image_holder.received_image.SetRecyclableUrl(APIConfiguration.getFileDownloadBySize(message.file_id, message.file_hash, w, h), true);
    		}
            break;

        case MessageListHelper.TALK_RECEIVED_AUDIO:
        	// The play animation follows is_playing, which only playRecord, the Player callbacks
        	// and the download handler change.
        	if(mQyxMsgView.is_playing){
        		received_audio_holder.received_record.startPlay(true);
        	 }else{
        		 received_audio_holder.received_record.stopPlay(true);
        	 }  
        	
        	// While a download is pending the unread dot is hidden and the spinner shown;
        	// otherwise the dot shows only when have_read is 0.
        	if(mQyxMsgView.is_loading){
        		received_audio_holder.received_read_status.setVisibility(View.GONE);
            	received_audio_holder.received_loading.setVisibility(View.VISIBLE); 
            }else{
            	received_audio_holder.received_loading.setVisibility(View.INVISIBLE);
            	if(message.have_read == 0){
            		received_audio_holder.received_read_status.setVisibility(View.VISIBLE);
            	}else {
            		received_audio_holder.received_read_status.setVisibility(View.GONE);
				}
            }
        	
        	//显示时间
        	received_audio_holder.receied_duration.setText(message.durationTime+"\'"+"\'"); 
        	// The duration is shown followed by two apostrophes, so 5 becomes 5''. The bubble
        	// width comes from the helper, based on the duration and the width worked out in the
        	// constructor.
        	LinearLayout.LayoutParams recieved_params=new LinearLayout.LayoutParams(
           			messageListHelper.getSoundBgWidth(message.durationTime,sound_msg_bg_total_width),
           			LinearLayout.LayoutParams.WRAP_CONTENT);
        	received_audio_holder.group.setLayoutParams(recieved_params);
        	// Replaces the default click listener set above, so voice bubbles play or download
        	// instead of opening another screen.
        	received_audio_holder.group.setOnClickListener(mAudioClickListener);
            break;

        case MessageListHelper.TALK_RECEIVED_LOCATION:
        	received_location_holder.received_location.setAddress(message.content);
            break;

        case MessageListHelper.TALK_RECEIVED_GIF:
        	received_gif_holder.received_gif.setTag(mQyxMsgView);  //接收 Gif 表情
        	// GIF content names a file inside the app's assets, loaded through the assets:/
        	// prefix.
        	received_gif_holder.received_gif.setAsyncImage("assets:/" + message.content);
            break;

        case MessageListHelper.TALK_SEND_IMAGE:
        	// Sets the tag the default click listener and the long-press menu read; for this
        	// layout group is the image view itself.
        	send_image_holder.group.setTag(mQyxMsgView);  //发出的图片
        	
        	if (!TextUtils.isEmpty(message.pic_height) && !TextUtils.isEmpty(message.pic_width)) {
        	int[] w_h = QyxWeightImageUtils.getImageWidthAndHeightToTalk(
    				mContext,
    				Integer.parseInt(message.pic_width), 
    				Integer.parseInt(message.pic_height));
    		ViewGroup.LayoutParams ivLinearParams = send_image_holder.send_image.getLayoutParams();
        	ivLinearParams.height = w_h[1];
        	ivLinearParams.width = w_h[0];
        	send_image_holder.send_image.setLayoutParams(ivLinearParams);
        	}
        	
			// A sent picture loads from its local file while that file still exists and falls back
			// to the server copy otherwise.
			if(!TextUtils.isEmpty(message.file_path)){
				 if (new File(message.file_path).exists()) {
					 send_image_holder.send_image.SetRecyclableUrl("file://" + message.file_path, true);
				 }else {
					 String url = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
					 send_image_holder.send_image.SetRecyclableUrl(url, true);
				 }
			}else {
				 String url = APIConfiguration.getFileDownloadPath(message.file_id, message.file_hash);
				 send_image_holder.send_image.SetRecyclableUrl(url, true);
			}
			
			break;

        case MessageListHelper.TALK_SEND_AUDIO:
        	
        	if(mQyxMsgView.is_playing){
        		// Same play-state rule as received voice rows, with false passed for sent bubbles.
        		send_audio_holder.send_record.startPlay(false);
        	 }else{
        		 send_audio_holder.send_record.stopPlay(false);
        	 }
        	send_audio_holder.send_duration.setText(message.durationTime+"\'"+"\'"); 
        	LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(
           			messageListHelper.getSoundBgWidth(message.durationTime,sound_msg_bg_total_width),
           			LinearLayout.LayoutParams.WRAP_CONTENT);
        	send_audio_holder.group.setLayoutParams(mParams);
        	// As for received voice rows, this replaces the default click listener set above.
        	send_audio_holder.group.setOnClickListener(mAudioClickListener);//播放音频
            break;

        case MessageListHelper.TALK_SEND_LOCATION:
        	send_location_holder.send_Location.setAddress(message.content);
            break;

        case MessageListHelper.TALK_SEND_GIF:
        	// Repeats the position tag already set on send_status above.
        	send_gif_holder.send_status.setTag(position);
            send_gif_holder.send_gif.setTag(mQyxMsgView);
			send_gif_holder.send_gif.setAsyncImage("assets:/" + message.content);
            break;
            
        case MessageListHelper.TALK_RECEIVED_FILE:
        	// Missing name or size shows the unknown-file text. The status line says downloaded
        	// whenever a local path is recorded, without checking that the file exists.
        	if (TextUtils.isEmpty(message.file_name)) {
        		received_file_holder.received_file_name.setText(mContext.getResources().getString(R.string.the_file_unkown));
			}else {
				received_file_holder.received_file_name.setText(message.file_name);
			}
        	if (TextUtils.isEmpty(message.file_size)) {
        		received_file_holder.received_file_size.setText(mContext.getResources().getString(R.string.the_file_unkown));
			}else {
				// The raw size string from the message is formatted for display by SendFile.
				received_file_holder.received_file_size.setText(mSendFile.getFileSize(message.file_size));
			}
        	if (TextUtils.isEmpty(message.file_path)) {
        		received_file_holder.download_received_file_status.setText(mContext.getResources().getString(R.string.not_download_received_file));
			}else {
				received_file_holder.download_received_file_status.setText(mContext.getResources().getString(R.string.downloaded_received_file));
			}
        	received_file_holder.received_file_type_name.setText(FileType.getFileTypeName(message.file_name));
			break;
			
        case MessageListHelper.TALK_SEND_FILE:
        	send_file_holder.send_file_name.setText(message.file_name);
        	send_file_holder.send_file_size.setText(mSendFile.getFileSize(message.file_size));
        	// A sent file counts as uploaded once both its server file id and hash are known,
        	// which uploadMsg sets after a successful upload.
        	if (!TextUtils.isEmpty(message.file_id) && !TextUtils.isEmpty(message.file_hash)) {
        		send_file_holder.send_file_status.setText(mContext.getResources().getString(R.string.uploaded_send_file));
			}else {
				send_file_holder.send_file_status.setText(mContext.getResources().getString(R.string.not_upload_send_file));
			}
        	send_file_holder.send_file_type_name.setText(FileType.getFileTypeName(message.file_name));
			break;
            
        case MessageListHelper.TALK_RECEIVED_OA:
			try {
				// OA content is JSON with content, title and an attachment array; missing keys
				// show as empty text because optString returns an empty string.
				JSONObject contentJson = new JSONObject(message.content);
				received_oa_holder.received_oa_content.setText(contentJson.optString("content"));
				received_oa_holder.received_oa_title.setText(contentJson.optString("title"));
				// Only the first attachment is shown, and only when it carries both fileid and
				// filehash.
				JSONArray jsonArray = contentJson.optJSONArray("attachment");
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject picJson = jsonArray.optJSONObject(0);
					if (picJson != null && picJson.has("fileid") && picJson.has("filehash")) {
						String file_id = picJson.optString("fileid");
						String file_hash = picJson.optString("filehash");
						received_oa_holder.received_oa_iv.SetUrl(APIConfiguration.getFileDownloadPath(file_id, file_hash));
					}
				}
				// Only approval and expense get a type label here; other categories reach this
				// layout only if the helper maps them to it.
				if (message.category == MsgContentType.OA_APPROVAL) {
					received_oa_holder.received_oa_type.setText(R.string.approval);
				}else if (message.category == MsgContentType.OA_EXPENSE) {
					received_oa_holder.received_oa_type.setText(R.string.reimbursement);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
			
        case MessageListHelper.TALK_SEND_OA:
        	try {
				JSONObject contentJson = new JSONObject(message.content);
				send_oa_holder.send_oa_content.setText(contentJson.optString("content"));
				send_oa_holder.send_oa_title.setText(contentJson.optString("title"));
				JSONArray jsonArray = contentJson.optJSONArray("attachment");
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject picJson = jsonArray.optJSONObject(0);
					if (picJson != null && picJson.has("fileid") && picJson.has("filehash")) {
						String file_id = picJson.optString("fileid");
						String file_hash = picJson.optString("filehash");
						send_oa_holder.send_oa_iv.SetUrl(APIConfiguration.getFileDownloadPath(file_id, file_hash));
					}
				}
				if (message.category == MsgContentType.OA_APPROVAL) {
					send_oa_holder.send_oa_type.setText(R.string.approval);
				}else if (message.category == MsgContentType.OA_EXPENSE) {
					send_oa_holder.send_oa_type.setText(R.string.reimbursement);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	break;
        	
        // Notice content and title are set only when the JSON has a content key; the break inside
        // try ends the case on success, and the break after the catch is reached only after a
        // parse failure.
        case MessageListHelper.TALK_RECEIVED_NOTICE:
        	received_notice_holder.received_oa_notice_type.setText(R.string.notice);
        	try {
        		JSONObject noticeJson = new JSONObject(message.content);
        		if (noticeJson != null && noticeJson.has("content")) {
        			received_notice_holder.received_oa_notice_content.setText(noticeJson.optString("content"));
            		received_notice_holder.received_oa_notice_title.setText(noticeJson.optString("title"));
				}
            	break;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        
        // Same handling as received notices, for the sent layout.
        case MessageListHelper.TALK_SEND_NOTICE:
        	send_notice_holder.send_oa_notice_type.setText(R.string.notice);
        	try {
        		JSONObject noticeJson = new JSONObject(message.content);
        		if (noticeJson != null && noticeJson.has("content")) {
        			send_notice_holder.send_oa_notice_content.setText(noticeJson.optString("content"));
        			send_notice_holder.send_oa_notice_title.setText(noticeJson.optString("title"));
				}
            	break;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        	
        // Task JSON keys are applied one by one, so a missing key leaves that view as it was.
        case MessageListHelper.TALK_RECEIVED_TASK:
        	received_task_holder.received_task_type.setText(R.string.task);

        	try {
        		JSONObject taskJson = new JSONObject(message.content);
        		if (taskJson != null) {
        			if(taskJson.has("content"))
        			{
                        received_task_holder.received_task_content.setText(taskJson.optString("content"));
        			}
        			if(taskJson.has("title"))
        			{
        				 received_task_holder.received_task_title.setText(taskJson.optString("title"));
        			}
        			if(taskJson.has("starttime"))
        			{
        				received_task_holder.received_task_start_date.setText(taskJson.optString("starttime"));
        			}
        			if(taskJson.has("endtime"))
        			{
        				received_task_holder.received_task_end_date.setText(taskJson.optString("endtime"));
        			}
        			if(taskJson.has("priority"))
        			{
        				// Priority 1 is normal, 2 important in dark blue, 3 urgent and 4 urgent
        				// and important, both in red; any other value leaves the grade view as it
        				// was.
        				int priority= taskJson.optInt("priority");
        				if(priority==1)
        				{
        					received_task_holder.received_task_grade.setText(R.string.task_normal);
        					received_task_holder.received_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));

        				}
        				else if(priority ==2)
        				{
        					received_task_holder.received_task_grade.setText(R.string.task_important);
        					received_task_holder.received_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_blue_dark));
        				}
        				else if(priority == 3)
        				{
        					received_task_holder.received_task_grade.setText(R.string.task_urgent);
        					received_task_holder.received_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
        				}
        				else if(priority ==4)
        				{
        					received_task_holder.received_task_grade.setText(R.string.task_urgent_important);
        					received_task_holder.received_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
        				}
        			}
				}
            	break;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
        	
        case MessageListHelper.TALK_SEND_TASK:
        	send_task_holder.send_task_type.setText(R.string.task);
        	try {
        		JSONObject taskJson = new JSONObject(message.content);
        		if (taskJson != null) {
        			if(taskJson.has("content"))
        			{
        				send_task_holder.send_task_content.setText(taskJson.optString("content"));
        			}
        			if(taskJson.has("title"))
        			{
        				send_task_holder.send_task_title.setText(taskJson.optString("title"));
        			}
        			if(taskJson.has("starttime"))
        			{
        				send_task_holder.send_task_start_date.setText(taskJson.optString("starttime"));
        			}
        			if(taskJson.has("endtime"))
        			{
        				send_task_holder.send_task_end_date.setText(taskJson.optString("endtime"));
        			}
        			if(taskJson.has("priority"))
        			{
        				// Same priority mapping as for received tasks.
        				int priority= taskJson.optInt("priority");
        				if(priority==1)
        				{
        					send_task_holder.send_task_grade.setText(R.string.task_normal);
        					send_task_holder.send_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_main_color_normal));
        				}
        				else if(priority ==2)
        				{
        					send_task_holder.send_task_grade.setText(R.string.task_important);
        					send_task_holder.send_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_blue_dark));
        				}
        				else if(priority == 3)
        				{
        					send_task_holder.send_task_grade.setText(R.string.task_urgent);
        					send_task_holder.send_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
        				}
        				else if(priority ==4)
        				{
        					send_task_holder.send_task_grade.setText(R.string.task_urgent_important);
        					send_task_holder.send_task_grade.setTextColor(mContext.getResources().getColor(R.color.the_color_red));
        				}
        			}
				}
            	break;
        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        	break;
    }
        // Any touch on a row hides the keyboard; returning false leaves the touch free for the
        // row's click and long-press handling.
        convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the stored message alone, so it does not reflect the
        // friend-verification override that getView applies.
        return messageListHelper.getItemViewType(_msgList.get(position).msg);
    } 
    
    /**
     * 1 shows sender names on chat_type 2 rows; the default 0 hides them.
     */
    private int is_show_group_member_name = 0;//默认是隐藏的
	private ListView mListView;
	/**
	 * Counts rows in _msgList that are not stored messages: incremented for each time separator
	 * and unread line added here, decremented when delMsg removes an orphaned separator.
	 */
	public int time_msg_count = 0;
	boolean bl = true;
	private SendFile mSendFile = null;
    private MessageListHelper messageListHelper = null;
    
    /**
     * Database access for read flags, file paths, send status and deletion.
     */
    private TalkMsgManager talkMsgManager = new TalkMsgManager();
    /**
     * Pixel width shared by all voice bubbles, set once in the constructor.
     */
    private int sound_msg_bg_total_width;

    private EditText mEditText;

    /**
     * Reads the QyxMsgView that binding put on the bubble's tag. With no local path the audio is
     * downloaded and the row shows a spinner; with a path the message is marked read first, then
     * either played or downloaded again if its file is gone.
     */
    View.OnClickListener mAudioClickListener = new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		    	final QyxMsgView msgView = (QyxMsgView)v.getTag();
		    	if(TextUtils.isEmpty(msgView.msg.file_path)){
		    		 downloadMsg(msgView);
		    		 msgView.is_loading = true;
                     notifyDataSetChanged();

		    	}else{
		    		if(msgView.msg.have_read != 1){
		    			// The database takes the read flag as the string "1"; the in-memory flag
		    			// is only set once playback starts.
		    			talkMsgManager.updateMsgHaveRead(msgView.msg._id, "1");
		    		}
		    		File file = new File(msgView.msg.file_path);
		        	if (!file.exists()) {
		        		// Unlike the first branch, the spinner is not turned on here; the row
		        		// still updates when myHandler reports back.
		        		downloadMsg(msgView);
					}else {
						 //更新状态
	                	msgView.msg.have_read =1;
	        			// is_playing is set before playRecord, which sets it again or, if this row
	        			// was already playing, clears it and stops.
	        			msgView.is_playing = true;
	            	  playRecord(msgView);
					}
		    	}
		    }
	   };
    
    /**
     * Downloads voice files through this FileUtils instance.
     */
    private FileUtils fileUtils = new FileUtils("HongGuanJia");
    
    /**
     * Deletes the first row whose msg_no matches from the database and the list, then removes a
     * time separator left with no message under it.
     */
    private void delMsg(QyxMsg msg) {
		int len = _msgList.size();
		int del_index = 0;
		for (int i = 0; i < len; i++) {
			// Rows are matched by msg_no, so every row in the list, time rows included, needs a
			// non-null msg_no for equals to run.
			if (_msgList.get(i).msg.msg_no.equals(msg.msg_no)) {
				//删除数据库
				talkMsgManager.deleteMsg(msg);
				// Called before the row leaves the list, with the deleted message.
				messageListHelper.updateTopMsg(msg);
				_msgList.remove(i);	
				
				del_index = i;
				break;
			}
		}
		//判断是否是单独的时间消息  如果是需要删除 并且 改变时间的 消息数量
		if (del_index > 0 && _msgList.get(del_index - 1).msg.category == -1 && (del_index == _msgList.size() || 
				(del_index < _msgList.size() && _msgList.get(del_index).msg.category == -1))) {  
			// A separator is orphaned when its next row is another separator or nothing. For [T,
			// A, T, B], deleting A at index 1 leaves [T, T, B]; index 0 and index 1 are both
			// separators, so index 0 goes and the list becomes [T, B]. If nothing matched,
			// del_index stays 0 and nothing more is removed.
			_msgList.remove(del_index - 1);
			time_msg_count --;
			notifyDataSetChanged();
		}else {
			notifyDataSetChanged();
		}
    	
	}
    
    /**
     * 	Add a new message to the Message List and refresh the list.
     * 
     * @param message
     *            The message to add to the list.
     */
    public void addMessage(QyxMsgView message) {
    	// A separator goes in when the list is empty or the new message is at least 60 seconds
    	// after the last row. Last at 1000 and new at 1059 gives a gap of 59, so none; at 1060 the
    	// gap is 60, so one is added.
    	if (_msgList.isEmpty() || (message.msg.msg_time - _msgList.get(_msgList.size()-1).msg.msg_time) >= 60) {//1分钟 按照秒算的
    		QyxMsgView mQyxMsgViewTime = new QyxMsgView();
    		QyxMsg qyxMsgTime = new QyxMsg();
    		// Separator rows carry category -1 and the new message's time, which binding formats
    		// as the time label.
    		qyxMsgTime.category = -1;
    		qyxMsgTime.msg_time = message.msg.msg_time;
    		mQyxMsgViewTime.is_playing = false;
    		mQyxMsgViewTime.is_loading = false;
    		mQyxMsgViewTime.msg = qyxMsgTime;
    		_msgList.add(mQyxMsgViewTime);
    		time_msg_count ++;
    	}
        _msgList.add(message);
        notifyDataSetChanged();
    }
    
    //往顶部添加未读消息类型
    public void addUnreadMsgLineToTop(){
    	QyxMsgView msgView = new QyxMsgView();
    	QyxMsg qyxMsg = new QyxMsg();
    	// Category -2 marks the unread line row; it goes at index 0, ahead of all loaded messages.
    	qyxMsg.category = -2;
		msgView.msg = qyxMsg;
		_msgList.add(0, msgView);
		time_msg_count ++; // no stored message either: the next page's offset leaves it out
		notifyDataSetChanged();
    }
    
    public void prependMessage(ArrayList<QyxMsgView> messages) {
        // Rows are inserted as given: no time separators are added and time_msg_count is not
        // changed.
        _msgList.addAll(0,messages);
        notifyDataSetChanged();
    }
    
    public void appendMessage(ArrayList<QyxMsgView> messages) {
        // Same as prependMessage, at the end of the list.
        _msgList.addAll(getCount(),messages);
        notifyDataSetChanged();
    }
    
    public void stopPlayRecord(){
    	
    	// Does nothing unless the player is active; otherwise it stops playback and clears the
    	// last playing row's flag.
    	if(Player.getInstance().GetIsPlaying()){
    		Player.getInstance().Stop();
            if(last_playing_msg != null) {
            	last_playing_msg.is_playing = false;
                notifyDataSetChanged();
            }
    	}
    }
    
    public void playRecord(QyxMsgView qyxMsgView){
    	// Acts as a toggle: if the player is busy it is stopped, and when the tapped row is the
    	// one that was playing, its flag is cleared and nothing new starts. Tapping A while B
    	// plays stops B, clears B's flag and starts A.
    	if(Player.getInstance().GetIsPlaying()) {
    		  Player.getInstance().Stop();
              if (last_playing_msg != null && last_playing_msg == qyxMsgView) {
                  last_playing_msg.is_playing = false;
                  notifyDataSetChanged();
                  return;
              }  
    	 }
    	
	     if (last_playing_msg != null) {
	     	last_playing_msg.is_playing = false;
	     }
	     // A null argument only clears the previous row's flag and redraws.
	     if (qyxMsgView == null){
	     	 
	     	notifyDataSetChanged();
	     }else if (qyxMsgView != null) {
	     	// Plays the row's local file path, so callers must have a downloaded file in place
	     	// first.
	     	Player.getInstance().Play(qyxMsgView.msg.file_path);
	     	last_playing_msg = qyxMsgView;
	     	last_playing_msg.is_playing = true;
	     	notifyDataSetChanged();
	     }
    }
    
    //根据下载地址下载音频到本地
	private void downloadMsg(final QyxMsgView qyxMsgView){  
    	// Runs on a new thread so the network download stays off the UI thread; the result is
    	// handed to myHandler rather than touching views here.
    	new Thread(new Runnable() {
			@Override
			public void run()
			{
				String path = "";
				// Only voice messages are downloaded; any other category leaves the path empty and
				// is reported as a failure.
				if (qyxMsgView.msg.category == MsgContentType.AUDIO) {
					String url = APIConfiguration.getFileDownloadPath(qyxMsgView.msg.file_id, qyxMsgView.msg.file_hash);
					// Each download gets a new .amr name from the current time in milliseconds.
					path = fileUtils.downloadFile(url, "amr", DateUtils.getCurrentMills()+".amr",null);
				}
				if (!TextUtils.isEmpty(path)) {
					qyxMsgView.msg.file_path =path;
				} 
				Message msg = myHandler.obtainMessage();
				msg.obj = qyxMsgView;
				// On success the new path is also saved to the database before reporting; what 0
				// means success and 1 failure.
				if (!TextUtils.isEmpty(path)) {
					talkMsgManager.updateMsgFilePath(qyxMsgView.msg._id, qyxMsgView.msg.file_path);
					msg.what= 0;
				}else {
					msg.what = 1;
				}
				myHandler.sendMessage(msg);
			}
    	}).start();
	}
    
	/**
	 * Created without an explicit Looper, so it runs its callback on the thread that built the
	 * adapter, which must have a Looper; downloads deliver their results there.
	 */
	private 
    Handler myHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(
				Message msg)
		{
			// The row is looked up now: rows may have been added or deleted during the download.
			int position =_msgList.indexOf(msg.obj);
			// A row no longer in the list is ignored; returning false leaves the message
			// unconsumed.
			if (position < 0) {
				return false;
			}
			if(msg.what == 0){
				updateListView(position, true);
			}else if (msg.what == 1) {
				updateListView(position, false);
			}
			return false;
		}
	});

	//更新Listview中界面的状态
	private void updateListView(int position,boolean down_status){
		// Clears the spinner either way. After a successful download the row is marked read, in
		// the database only if it was not yet, and then played at once.
		_msgList.get(position).is_loading = false;//设置不在下载状态
		
		if(down_status){
			if(_msgList.get(position).msg.have_read != 1){
				talkMsgManager.updateMsgHaveRead(_msgList.get(position).msg._id, "1");
			}
			_msgList.get(position).msg.have_read =1;
			_msgList.get(position).is_playing = true;
		    playRecord(_msgList.get(position));
           }
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the status on the first row with this msg_no and redraws. Time rows are skipped and do
	 * nothing happens when the adapter was built without a ListView.
	 */
	public void updateListViewSendStatus(String msg_no,String status){
		if(mListView != null){
    		int len = _msgList.size();
    		for (int j = 0; j < len; j++) {
    			if (msg_no.equals(_msgList.get(j).msg.msg_no)) {
    				// Separator rows are skipped so they are never given a send status.
    				if(_msgList.get(j).msg.category == -1){
    					continue;
    				}
    	            _msgList.get(j).msg.send_status = status;
    	            notifyDataSetChanged();
    				break;
    			}
    		}
    	}
	}
	
	/**
	 * Same lookup as updateListViewSendStatus, storing the video chat result instead.
	 */
	public void updateListViewVideChatResultType(String msg_no,int video_chat_result){
		if(mListView != null){
    		int len = _msgList.size();
    		for (int j = 0; j < len; j++) {
    			if (msg_no.equals(_msgList.get(j).msg.msg_no)) {
    				if(_msgList.get(j).msg.category == -1){
    					continue;
    				}
    				_msgList.get(j).msg.video_chat_result = video_chat_result;
    	            notifyDataSetChanged();
    				break;
    			}
    		}
    	}
	}
    
	/**
	 * Ensures an attachment is on the server before sending. The chat id is the receiver's
	 * customer id when chat_type is 1 and the message's chat_id otherwise.
	 */
	public void uploadMsg(final QyxMsg qyxMsg) {
        String chat_id = "";
    	if(qyxMsg.chat_type == 1){
    		chat_id  = String.valueOf(qyxMsg.to_cust_id);
    	}else {
    		chat_id = String.valueOf(qyxMsg.chat_id);
    	}
    	// Three cases: a local file without server id and hash is uploaded first; a message with
    	// both id and hash is sent as is; one with neither a server copy nor a local file is
    	// marked failed.
    	if((TextUtils.isEmpty(qyxMsg.file_hash) || TextUtils.isEmpty(qyxMsg.file_id)) && !TextUtils.isEmpty(qyxMsg.file_path) ) {
    		
    		messageListHelper.UploadMessageAttachment(qyxMsg,chat_id, new OnAttachedListener()
			{
				
				@Override
				public void onAttached(SendFileResult sendResult, boolean isFailed) {
					if(!isFailed){
						
						// The server file id, hash and size are copied onto the message before
						// sending, so the sent message refers to the uploaded copy.
						if (qyxMsg.category == MsgContentType.PIC  ||
								qyxMsg.category == MsgContentType.AUDIO ||	 
								qyxMsg.category == MsgContentType.FILE) {
							qyxMsg.file_id = sendResult.getFileId();
							qyxMsg.file_hash = sendResult.getFileHash();
							qyxMsg.file_size = sendResult.getFileSize();
						}
						QYXApplication.getInstance_2().sendMessage(qyxMsg);
					}else {
						// A failed upload marks the row "n" in the list, which shows the retry
						// icon.
						qyxMsg.send_status = "n";
						updateListViewSendStatus(qyxMsg.msg_no, qyxMsg.send_status);
					}
				}
			});
    		
		}else if(!TextUtils.isEmpty(qyxMsg.file_hash) && !TextUtils.isEmpty(qyxMsg.file_id)){
			 QYXApplication.getInstance_2().sendMessage(qyxMsg);
		}else {
			// Nothing can be sent, so the failure is saved to the database and shown in the list.
			qyxMsg.send_status = "n";
			talkMsgManager.updateMsg(qyxMsg);
			updateListViewSendStatus(qyxMsg.msg_no, qyxMsg.send_status);
		}
	}
	
	private void hideSoftKeyboard() {
    	InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Uses the input field's window token, so mEditText must not be null.
    	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
    	try {
			// Blocks the calling thread for 20 milliseconds; from the row touch listener that is
			// the UI thread, on every touch.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	
	View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			// The helper shows the menu for the tapped view and calls back here when the user
			// deletes or withdraws; its return value decides whether the press is consumed.
			return messageListHelper.viewLongClick(v, new MessageListHelper.IDeleteOrWithdrawMsg() {
				
				@Override
				public void onWithdrawMsg(QyxMsg message) {
					updateWithdrawMsgStatus(message);
				}
				
				@Override
				public void onDeleteMsg(QyxMsg message) {
					delMsg(message);
				}
			});
		}
	};
	
	/**
	 * Marks the first row with this msg_no as withdrawn: spare_field1 becomes "1", the old msg_no
	 * moves to spare_field2 and msg_no takes the value from the callback's spare_field, so later
	 * lookups by the old number no longer match this row.
	 */
	private void updateWithdrawMsgStatus(QyxMsg message) {
		int size = _msgList.size();
		for (int i = 0; i < size; i++) {
			if (message.msg_no.equals(_msgList.get(i).msg.msg_no)) {
				_msgList.get(i).msg.spare_field1="1";
				_msgList.get(i).msg.spare_field2=_msgList.get(i).msg.msg_no;
				_msgList.get(i).msg.msg_no= message.spare_field;
				notifyDataSetChanged();
				break;
			}
		}
	}
}
