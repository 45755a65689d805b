/*
 * Converts between the wire protocol message classes and the app's QyxMsg model in both
 * directions, and stores outgoing talk messages. Inbound, MsgBaseToQyxMsg dispatches on msg_type.
 * Talk messages go through receiveTalkMsg, which parses the JSON content and lets a subclass fill
 * in categories above 10000. Outbound, QyxMsgToMsgBase builds login, heartbeat, receipt or talk
 * packets, taking the sender id and token from the PushServiceShareData singleton. A talk packet's
 * content is serialized and written to the message table, and its summary goes to the top-list
 * table, on a worker thread for new messages.
 */
package com.pelvalor.android.message;

import android.content.Intent;
import android.text.TextUtils;

import com.pelvalor.android.R;
import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.message.type.MsgType;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgKicked;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkRecv;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.serializations.FriendSerializer;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.Utils;

import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageUtils {

    /**
     * Each MessageUtils instance owns these managers, and the insert threads started from
     * saveSendMsg use them as well as the calling thread.
     */
    private TalkMsgManager talkMsgManager = new TalkMsgManager();
    private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    /**
     * 协议对象转换成QyxMsg
     *
     * @param msgBase
     * @return
     */
    public QyxMsg MsgBaseToQyxMsg(MsgBase msgBase) {
        // The receive branch replaces this object. The status branches fill only the listed
        // fields, and every other field keeps QyxMsg's defaults.
        QyxMsg mQyxMsg = new QyxMsg();
        if (msgBase.msg_type == MsgType.MSG_RECV) {

            mQyxMsg = receiveTalkMsg(msgBase);

        } else if (msgBase.msg_type == MsgType.MSG_SEND_STATUS) {

            // The cast relies on msg_type matching the concrete class; a mismatch throws
            // ClassCastException.
            MsgTalkSendStatus msgTalkSendStatus = (MsgTalkSendStatus) msgBase;
            mQyxMsg.msg_no = msgTalkSendStatus.msg_no + "";
            mQyxMsg.msg_type = msgTalkSendStatus.msg_type + "";
            mQyxMsg.msg_id = msgTalkSendStatus.msg_id + "";
            mQyxMsg.chat_type = msgTalkSendStatus.chat_type;
            mQyxMsg.chat_id = msgTalkSendStatus.chat_id;
            mQyxMsg.from_cust_id = msgTalkSendStatus.from_cust_id;
            mQyxMsg.to_cust_id = msgTalkSendStatus.to_cust_id;
            mQyxMsg.status_code = msgTalkSendStatus.status_code + "";
            mQyxMsg.msg_time = msgTalkSendStatus.msg_time;

        } else if (msgBase.msg_type == MsgType.MSG_LOGIN_STATUS) {

            MsgLoginStatus msgLoginStatus = (MsgLoginStatus) msgBase;
            mQyxMsg.msg_type = msgLoginStatus.msg_type + "";
            mQyxMsg.from_cust_id = msgLoginStatus.from_cust_id;
            mQyxMsg.status_code = msgLoginStatus.status_code + "";

        } else if (msgBase.msg_type == MsgType.MSG_KICKED) {
            MsgKicked msgKick = (MsgKicked) msgBase;
            mQyxMsg.msg_type = msgKick.msg_type + "";
            mQyxMsg.from_cust_id = msgKick.from_cust_id;
            mQyxMsg.status_code = msgKick.status_code + "";
        } else {
            // Any other type yields null, so callers must check the result before using it.
            return null;
        }
        return mQyxMsg;
    }

    /**
     * QyxMsg转换成协议对象
     *
     * @param mQyxMsg
     * @return
     */
    public MsgBase QyxMsgToMsgBase(QyxMsg mQyxMsg) {
        MsgBase msg = null;
        // msg_type is held as a decimal string; a null or non-numeric value throws
        // NumberFormatException here.
        Short msg_type = Short.parseShort(mQyxMsg.msg_type);
        if (msg_type == MsgType.MSG_SENDS) {
            msg = sendQyxMsgToBaseMsg(mQyxMsg);
        } else if (msg_type == MsgType.MSG_LOGIN) {
            MsgLoginSend msgLoginSend = new MsgLoginSend();
            // Login and heartbeat packets number themselves with the current time in milliseconds.
            msgLoginSend.msg_no = DateUtils.getCurrentMills();
            // The sender id and token come from the shared session singleton, so they must be set
            // before sending; a null cust id makes parseLong throw.
            msgLoginSend.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
            msgLoginSend.login_auth = PushServiceShareData.getInstance().getToken();
            msg = msgLoginSend;
        } else if (msg_type == MsgType.MSG_HEART_BAET) {
            MsgHeartBeat msgHeartBeat = new MsgHeartBeat();
            msgHeartBeat.msg_no = DateUtils.getCurrentMills();
            msgHeartBeat.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
            msgHeartBeat.login_auth = PushServiceShareData.getInstance().getToken();
            msg = msgHeartBeat;
        } else if (msg_type == MsgType.MSG_RECV_STATUS) {
            MsgRecvStatus msgRecvStatus = new MsgRecvStatus();
            msgRecvStatus.msg_id = Long.parseLong(mQyxMsg.msg_id);
            // BigInteger accepts any number of digits, but longValue keeps only the low 64 bits,
            // so "18446744073709551621" (2^64 + 5) becomes 5.
            msgRecvStatus.msg_no = new BigInteger(mQyxMsg.msg_no).longValue();
            msgRecvStatus.from_cust_id = Long.parseLong(PushServiceShareData.getInstance().getCustId());
            msg = msgRecvStatus;
        }
        // Types not handled above return null.
        return msg;
    }

    // ---------------------Send--------------------------

    private MsgBase sendQyxMsgToBaseMsg(QyxMsg mQyxMsg) {

        MsgTalkSend msgTalkSend = new MsgTalkSend();
        msgTalkSend.msg_no = new BigInteger(mQyxMsg.msg_no).longValue();
        // chat_type goes through a string to a byte, so a value outside -128..127 throws
        // NumberFormatException.
        msgTalkSend.chat_type = Byte.parseByte(mQyxMsg.chat_type + "");
        msgTalkSend.chat_id = mQyxMsg.chat_id;
        msgTalkSend.from_cust_id = Long
                .parseLong(PushServiceShareData.getInstance().getCustId());
        msgTalkSend.login_auth = PushServiceShareData.getInstance().getToken();
        msgTalkSend.to_cust_id = mQyxMsg.to_cust_id;
        try {
            JSONObject json = new JSONObject();
            // Only categories above 10000 get subclass-built JSON. For example, 10001 calls
            // sendMsgContentJson, while 1 starts from an empty object. A null return from the hook
            // falls back to an empty object below.
            if (mQyxMsg.category > 10000) {
                json = sendMsgContentJson(mQyxMsg);
            }
            if (json == null) {
                json = new JSONObject();
            }

            // Common fields are merged in after the subclass part, and the same text becomes both
            // the wire content and the stored content_json.
            json = JsonToQyxMsg.qyxMsg2Json(mQyxMsg, json);
            msgTalkSend.content = json.toString();
            mQyxMsg.content_json = json.toString();

            // Saving must come before the check below, because saveSendMsg is what sets
            // send_status to "n" when offline; an unsent message is therefore still stored.
            saveSendMsg(mQyxMsg);

            // "n" marks a message that could not be sent (no network)
            if (mQyxMsg.send_status.equals("n")) {
                // A null return tells the caller there is nothing to transmit.
                msgTalkSend = null;
            }

        } catch (JSONException e) {
            // On a JSONException the packet is returned as built so far. If the error came before
            // the save, saveSendMsg was skipped.
            e.printStackTrace();
        }

        return msgTalkSend;
    }

    /**
     * This is an override point for friend parsing; the public getSerialFriendInfo routes through
     * it so a subclass can change the deserializer.
     */
    protected FriendEntity serializerFriendInfo(JSONObject json) {
        return FriendSerializer.DeserializeFriend(json);
    }

    public FriendEntity getSerialFriendInfo(JSONObject json) {
        return serializerFriendInfo(json);
    }

    /**
     * 判断消息是否需要保存到系统消息表
     *
     * @param msgType
     * @return
     */
    protected abstract boolean isSaveToSystemInfo(int msgType);

    /**
     * 判断消息是否需要保存到会话表
     *
     * @param msgType
     * @return
     */
    protected abstract boolean isSaveToTalkMsgInfo(int msgType);

    /**
     * 接收消息处理Json数据
     *
     * @param json
     * @param mQyxMsg
     * @return
     */
    protected abstract QyxMsg receiveMsgContentJson(JSONObject json, QyxMsg mQyxMsg);

    /**
     * 发送消息处理Json数据
     *
     * @param mQyxMsg
     * @return
     */
    protected abstract JSONObject sendMsgContentJson(QyxMsg mQyxMsg);

    /**
     * 下载
     *
     * @param mQyxMsg
     */
    protected void downloadMsgEnclosure(QyxMsg mQyxMsg) {

    }

    /**
     * This overridable wrapper over the private label lookup is what GetMsgContentTypeName calls.
     */
    protected String getTopMsgLastMsgContent(int msgcontentType) {
        return getLastMsgContent(msgcontentType);
    }

    /**
     * 得到顶部对话标题
     *
     * @return
     */
    private String getLastMsgContent(int type) {
        String resultString;
        // Maps a content category to a localized preview label for the conversation list. For
        // example, 2 gives the image label, while 1 and any unlisted value give the unknown-type
        // label.
        switch (type) {
            case 2:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_image_message);
                break;
            case 3:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_gif_message);
                break;
            case 4:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_record_message);
                break;
            case 5:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_audio_message);
                break;
            case 6:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_file_message);
                break;
            case 34:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_video_chat);
                break;
            case 17:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_location_message);
                break;
            case 16:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_gif_exp_message);
                break;


            default:
                resultString = QuaviViaApplication.getAppContext().getResources().getString(R.string.last_unkown_type_message);
                break;

        }
        return resultString;
    }

    public String GetMsgContentTypeName(QyxMsg mQyxMsg) {

        // Text messages replace the label with their own content, so category 1 with content "hi"
        // yields "hi".
        String resultString = getTopMsgLastMsgContent(mQyxMsg.category);

        // category 1 is plain text
        if (mQyxMsg.category == MsgContentType.TEXT) {
            resultString = mQyxMsg.content;
        }

        // If the label resource is empty, the raw content is used instead.
        if (TextUtils.isEmpty(resultString)) {
            resultString = mQyxMsg.content;
        }

        return resultString;

    }

    // --------------Receive----------------------------
    private QyxMsg receiveTalkMsg(MsgBase msgBase) {
        QyxMsg mQyxMsg = new QyxMsg();
        MsgTalkRecv msg = (MsgTalkRecv) msgBase;
        mQyxMsg.msg_no = msg.msg_no + "";
        mQyxMsg.msg_type = msg.msg_type + "";
        mQyxMsg.msg_id = msg.msg_id + "";
        mQyxMsg.chat_type = msg.chat_type;
        mQyxMsg.msg_time = msg.msg_time;
        mQyxMsg.chat_id = msg.chat_id;
        mQyxMsg.from_cust_id = msg.from_cust_id;
        mQyxMsg.to_cust_id = msg.to_cust_id;

        try {
            JSONObject json;
            // The raw content is stored before parsing, so content_json is kept even if the parse
            // below fails.
            mQyxMsg.content_json = msg.content;
            json = new JSONObject(msg.content);

            // A missing "type" makes the category 0.
            int jsoncate = json.optInt("type", 0);
            mQyxMsg.category = jsoncate;

            if (jsoncate > 10000) {
                // The hook may return a different object, and that object is the one the following
                // steps fill.
                mQyxMsg = receiveMsgContentJson(json, mQyxMsg);
            }

            if (json.has("msg_no")) {
                // A msg_no inside the JSON overrides the header's number, and either one is then
                // passed through getNoSignKey.
                mQyxMsg.msg_no = json.optString("msg_no");
            }
            mQyxMsg.msg_no = QuaviViaKeyUtilis.getNoSignKey(mQyxMsg.msg_no);

            mQyxMsg.content = json.optString("content");

            if (json.has("from_cust_name")) {
                mQyxMsg.from_cust_name = json.optString("from_cust_name");
            }
            // Header values take priority: the JSON fills from_cust_id, chat_id and chat_type only
            // when the header left them at 0.
            if (mQyxMsg.from_cust_id == 0 && json.has("from_cust_id")) {
                mQyxMsg.from_cust_id = json.optLong("from_cust_id");
            }
            if (json.has("cust_type")) {
                mQyxMsg.cust_type = json.optInt("cust_type");
            }
            if (mQyxMsg.chat_id == 0 && json.has("session_id")) {
                mQyxMsg.chat_id = json.optLong("session_id");
            }

            if (mQyxMsg.chat_type == 0 && json.has("session_type")) {
                mQyxMsg.chat_type = json.optInt("session_type");
            }

            // json2QyxMsg runs last, after the header and JSON fields are set.
            mQyxMsg = JsonToQyxMsg.json2QyxMsg(mQyxMsg, json);

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error is logged, and the message is returned with whatever fields were set
            // before it.
            Logger.e("received msg JSONException:" + e.getMessage());
        }

        return mQyxMsg;
    }

    private void saveSendMsg(QyxMsg mQyxMsg) {

        // When offline, a broadcast with status_code 0 reports the send as failed, and send_status
        // "n" makes sendQyxMsgToBaseMsg drop the packet. The message is still stored below.
        if (!Utils.isNetworkConnected(QuaviViaApplication.getAppContext())) {

            Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
            intent.putExtra("msg_time", mQyxMsg.msg_time);
            intent.putExtra("msg_no", mQyxMsg.msg_no);
            intent.putExtra("status_code", 0);
            mQyxMsg.send_status = "n";
            QuaviViaApplication.getAppContext().sendBroadcast(intent);
        }

        // Messages in the refuse, busy and cancel video-call categories and withdraw messages are
        // sent but not stored.
        if (mQyxMsg.category != MsgContentType.REFUSE_VIDEO_CHAT
                && mQyxMsg.category != MsgContentType.BUSY_VIDEO_CHAT
                && mQyxMsg.category != MsgContentType.CANCEL_CALL_VIDEO_CHAT
                && mQyxMsg.category != MsgContentType.WITHDRAW_MSG) {
            insertMsgThread thread = new insertMsgThread(mQyxMsg);
            // A stored message (a resend) is updated before it goes out, so the server's answer is
            // written after it and not overwritten by it.
            if (mQyxMsg._id > 0) {
                thread.run();
            } else {
                // New messages are inserted on a background thread, so the caller does not wait on
                // the database or on the retries.
                thread.start();
            }
        }
    }

    /**
     * Does the database write, off the caller's thread when started. An _id of 0 or less means the
     * message has no row yet.
     */
    private class insertMsgThread extends Thread {
        /**
         * The insert writes the new row id back into this same object, which the caller also
         * holds.
         */
        QyxMsg mQyxMsg;

        public insertMsgThread(QyxMsg _msg) {
            mQyxMsg = _msg;
        }

        @Override
        public void run() {
            if (mQyxMsg._id <= 0) {

                // retry the insert up to 5 times
                int i = 5;
                while (i > 0) {
                    // An id of 0 or less from insertMsg counts as a failed insert.
                    mQyxMsg._id = talkMsgManager.insertMsg(mQyxMsg);
                    if (mQyxMsg._id > 0) {
                        // The conversation list is updated only after a successful insert. After 5
                        // failures and about 500 ms of waiting, nothing is stored.
                        saveOrUpdateTopMsg(mQyxMsg);
                        return;
                    }
                    i--;
                    try {
                        // An interrupt is only printed and the loop continues, so it does not cut
                        // the retries short.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An existing row is updated in place, and the conversation list is not touched on
                // this path.
                talkMsgManager.updateMsg(mQyxMsg);
            }
        }

    }

    /**
     * 本地存储
     *
     * @param qyxMsg
     */
    private void saveOrUpdateTopMsg(QyxMsg qyxMsg) {

        QyxTopMsg mQyxTopMsg = new QyxTopMsg();
        mQyxTopMsg.chat_type = qyxMsg.chat_type;
        mQyxTopMsg.from_cust_id = qyxMsg.from_cust_id;
        mQyxTopMsg.from_cust_name = qyxMsg.from_cust_name;
        // For one-to-one chats the entry's chat_id is the recipient, so a personal message to cust
        // 42 is filed under 42; other chat types use chat_id.
        if (qyxMsg.chat_type == PacketType.PERSONAL) {
            mQyxTopMsg.chat_id = qyxMsg.to_cust_id;
        } else {
            mQyxTopMsg.chat_id = qyxMsg.chat_id;
        }

        mQyxTopMsg.content = qyxMsg.content;
        mQyxTopMsg.content_json = qyxMsg.content_json;
        mQyxTopMsg.category = qyxMsg.category;
        mQyxTopMsg.cust_type = qyxMsg.cust_type;

        // Entries built here come only from outgoing messages, so their count starts at 0.
        mQyxTopMsg.msg_count = 0;
        if (qyxMsg.chat_type == PacketType.GROUP) {
            // Group names come from the local group table; if the group is not stored,
            // to_cust_name is used.
            GroupTalkEntity mGroupTalkEntity = groupTalkDbManager.getSingleCircle(qyxMsg.chat_id);
            if (mGroupTalkEntity != null) {
                mQyxTopMsg.chat_name = mGroupTalkEntity.group_name;
            } else {
                mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
            }
        } else {
            mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
        }

        String category_name = GetMsgContentTypeName(qyxMsg);
        // Non-text entries show the preview label in place of their content, unless the label came
        // out empty.
        if (qyxMsg.category != MsgContentType.TEXT
                && !category_name.equals("")) {
            mQyxTopMsg.content = category_name;
        }
        topListMsgManager.saveOrUpdate(mQyxTopMsg);
    }
}
