/*
 * Splits the byte stream from the server into framed messages, decodes them and sends each one by
 * message type to listener callbacks, broadcasts and the group, friend, chat and unknown-type
 * handlers; it also encodes outgoing messages and writes them to an xSocket connection. Incoming
 * bytes enter through cutAcceptMsg, which collects them in a fixed 20480-byte buffer whose first
 * g_read_offset bytes are not yet consumed. It cuts out complete frames marked by 0x02 … 0x03 and
 * hands each one to acceptMsg. Received chat messages then go through operRecvMsg, which reads a
 * "type" code from the JSON content to pick a handler. The buffer and its offset are instance
 * state kept between calls, so a frame split across two reads is completed on a later call.
 * Nothing here synchronizes that state, so calls on one instance must come one at a time.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.message.manage.FriendMsgManage;
import com.pelvalor.android.message.manage.GroupMsgManage;
import com.pelvalor.android.message.manage.SendMsgStatusManage;
import com.pelvalor.android.message.manage.UnKnownMsgManage;
import com.pelvalor.android.message.type.MsgType;
import com.pelvalor.android.message.type.PacketType;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgHeartBeat;
import com.pelvalor.android.protocol.MsgLoginSend;
import com.pelvalor.android.protocol.MsgLoginStatus;
import com.pelvalor.android.protocol.MsgRecvStatus;
import com.pelvalor.android.protocol.MsgTalkSend;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.BufferOverflowException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xsocket.connection.INonBlockingConnection;

/**
 * 消息处理
 *
 */
@SuppressLint("DefaultLocale")
public class MessageHandle 
{
	/**
	 * 消息工具
	 */
	private MessageUtils messageUtils = null;
	/**
	 * 主消息屏处理器
	 */
	private ChatMsgManage mChatMsgManage = null;
	/**
	 * 群信息
	 */
	private GroupMsgManage mGroupMsgManage = null;
	/**
	 * 好友信息
	 */
	private FriendMsgManage mFriendMsgManage = null;
	
	/**
	 * 群信息数据库操作
	 */
	private GroupTalkDbManager mGroupTalkDbManager = null;
	
	/**
	 * 普通聊天消息存表
	 */
	private TalkMsgManager talkMsgManager = null;
	
	/**
	 * 未知类型消息
	 */
	private UnKnownMsgManage mUnKnownMsgManage = null;
	/**
	 * 消息送达处理
	 */
	private SendMsgStatusManage  mSendMsgStatusManage = null;
	

	//---------------字节变量---------------
	/**
	 * 服务器消息头长度
	 */
	private int g_head_len = 16;
	
	/**
	 * 接受消息时，buffer可读数据的偏移量
	 */
	private int g_read_offset = 0;

	/**
	 * 接收消息时，读取数据的默认长度
	 */
	private int g_recv_len = 20480;
	
	/**
	 * 接受消息的数据缓存
	 */
	private byte[] g_recv_buffer = new byte[g_recv_len];

	/**
	 * 消息分隔符:消息的开始标记符号
	 */
	private byte g_start = 0x02;
	/**
	 * 消息分隔符:消息的结束标记符号
	 */
	private byte g_end = 0x03;
	
	public MessageHandle(MessageUtils _MessageUtils) 
	{
		this.messageUtils = _MessageUtils;
		mGroupTalkDbManager = new GroupTalkDbManager();
		talkMsgManager = new TalkMsgManager();
		mUnKnownMsgManage = new UnKnownMsgManage();
		
		// The chat manager is built first because the group and friend managers are given it, and
		// the friend manager also shares the MessageUtils passed in here.
		mChatMsgManage = new ChatMsgManage(_MessageUtils);
		mGroupMsgManage = new GroupMsgManage(mChatMsgManage);
		mFriendMsgManage = new FriendMsgManage(mChatMsgManage,_MessageUtils);
		mSendMsgStatusManage = new SendMsgStatusManage();
	}
	
	/**
	 * 将刚刚发送时候还处于正在发送状态的所有消息变成发送失败
	 */
	public void updateLastSendingMsgFail()
	{
		// Delegates entirely to TalkMsgManager; nothing in this class tracks sending state itself.
		talkMsgManager.updateAllMsgSendFail();
	}
	
	/**
	 * 对消息进行缓存截取处理
	 * 
	 * @param available_len 传入的字节的有效长度
	 * @param available_bytes 传入的字节
	 * @param mIReceivedMsgListener 消息接收的处理回调
	 * @param messageUtils 消息工具
	 */
	public boolean cutAcceptMsg(int available_len,byte[] available_bytes,IReceivedMsgListener mIReceivedMsgListener,MessageUtils messageUtils)
	{
		// A length of -1 means there is nothing to copy; the method returns true on every path, so
		// its result carries no error information.
		if (available_len == -1)
		{
			return true;
		}
		int available_read_len = 0;
		// Input larger than the free buffer space is fed in chunks, and each pass copies at most
		// g_recv_len - g_read_offset bytes, parses them, then compacts. Example: with 20000 bytes
		// buffered and 1000 arriving, the first pass copies 480 bytes and fills the buffer; later
		// passes copy the other 520 once compaction frees room.
		while (available_read_len < available_len){
			int read_end = available_read_len + (g_recv_len-g_read_offset);
			
			// Clamp the chunk end so it never runs past the input.
			if (g_recv_len-g_read_offset+available_read_len>available_len)
				read_end = available_len;
			int len = read_end - available_read_len;
			//以g_read_offset为起始点，拷贝len字节到g_recv_buffer中
			System.arraycopy(available_bytes, available_read_len, g_recv_buffer, g_read_offset, len);
			
			g_read_offset += len;
			available_read_len+=len;
			
			//进行切分
			int begin = 0;//新消息的开始index
			// begin moves frame by frame through the buffered bytes; each pass hands out one whole
			// frame, drops corrupt bytes, or breaks to wait for more input.
			while(begin<g_read_offset)
			{
				int _offset = 0;
				byte _start = g_recv_buffer[begin];
				_offset++;
				if(_start!=g_start)
				{//不是合法的消息分隔符,直接丢弃
					cutBadData(begin);
					// cutBadData moves the bytes from the next 0x02 onward to index 0, which also
					// drops frames already handed out before begin, so scanning restarts at 0.
					begin = 0;
					continue;
				}
				
				//长度字段不完整,跳出循环继续读取数据
				if(begin+_offset+4>g_read_offset)
				{
					// Fewer than 5 bytes (the start marker plus the 4-byte length) are buffered;
					// keep them and wait for the next chunk.
					break;
				}
				
				//读取数据长度
				byte[] len_bytes = Arrays.copyOfRange(g_recv_buffer, begin+_offset, begin+_offset+4);
				_offset+=4;
				// The length is read as 4 big-endian bytes, e.g. 00 00 01 00 gives 256.
				int data_len = byte2int(len_bytes);//拼装后的数据的长度
				
				// A length with its top bit set reads as negative. The upper limit of 20480 - 16 =
				// 20464 keeps a whole frame inside the buffer, so a frame left incomplete at index
				// 0 can always be finished by later reads.
				if(data_len<0 || data_len>g_recv_len-g_head_len)
				{//长度超出缓存范围,消息不合法,直接丢弃
					cutBadData(begin);
					begin = 0;
					continue;
				}
				
				// The 16 header bytes are the fixed framing around the body (1 start, 4 length, 8
				// timestamp, 2 type, 1 end); e.g. data_len 100 gives a 116-byte frame whose end
				// marker sits at begin+115.
				int msg_total_len = g_head_len+data_len;//总消息字节数=服务器消息头+消息数据体
				
				//判断缓冲区中的数据是否完整：
				if(begin+msg_total_len>g_read_offset)
				{//消息不完整,跳出循环继续读取数据
					
					break;
				}
				//消息完整，判断合法性
				byte _end = g_recv_buffer[begin+msg_total_len-1];
				// If the byte at the computed end is not 0x03, the start byte or the length is
				// taken as false, and reading starts again from the next 0x02.
				if(_end!=g_end)
				{//消息不合法,直接丢弃
					cutBadData(begin);
					begin = 0;
					continue;
				}
				// Each frame is copied out so that later compaction of the shared buffer cannot
				// overwrite the bytes being decoded.
				byte[] msg_bytes = Arrays.copyOfRange(g_recv_buffer, begin, begin+msg_total_len); 
				acceptMsg(msg_bytes,mIReceivedMsgListener,messageUtils);
				begin += msg_total_len;
			}//while(begin<g_read_offset)
			
			// Consumed frames are removed by moving the unread tail to index 0; g_read_offset then
			// counts only unconsumed bytes again, which frees room for the next chunk.
			if(begin>0){
				System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_recv_len-begin);
				g_read_offset -= begin;
			}
		}//while (available_read_len < available_len)
		
		return true;
	}
	/**
	 * 从begin的地方，切除一段错误的数据，并将后面的数据向前移动
	 * @param begin
	 */
	private void cutBadData(int begin)
	{
		//从begin往后（begin除外）寻找第一个 g_start ， 若找到，begin = begin的新值
		int old_begin = begin;
		// The search starts after begin so that the byte that failed is never chosen again.
		for (int i = begin+1; i< g_recv_len; i++)
		{
			byte[] _start = Arrays.copyOfRange(g_recv_buffer, i,i+1);	
			if(_start[0]==g_start){
				begin = i;
				break;
			}
		}
		if(old_begin == begin)
		{//没有从begin往后（begin除外）找到 g_start , 将 begin 赋值为数据部分的长度
			// No later start marker was found, so all buffered bytes are discarded by shifting by
			// the whole g_read_offset, which leaves it at 0.
			begin = g_read_offset;
		}
		
		//数据向前移
		if(g_recv_len-begin>0)
			System.arraycopy(g_recv_buffer, begin, g_recv_buffer, 0, g_recv_len-begin);
		// Example: with 10 bytes buffered and the next 0x02 at index 4, the bytes from index 4
		// move to 0 and g_read_offset becomes 6.
		g_read_offset -= begin;
		
		if(g_read_offset<0)
			g_read_offset = 0;
	}
	
	/**
	 * 将byte数组转换成int 例如计算 0x 01 7E 15 35
	 * 
	 * @param bytes
	 * 		转换前的数组
	 * @return
	 * 		转换后的int值
	 */
	private int byte2int(byte[] bytes)
	{
		int addr = 0;
		//-------------------------------------
		// 先将0x 01 7E 15 35 转换成 0x 17E15 35    （每个发送的16进制数字最多只能是 0xFF）
		//-------------------------------------
		if (bytes.length == 1){
			// A one-byte array is read as an unsigned value from 0 to 255.
			addr = bytes[0] & 0xFF;		//bytes[0]：35  (0x 35)		,bytes[0] & 0xFF：(0x 35)
		}else{
			//((0x 01<<8) | 0x 7e) => (0x 0100 | 0x 7e) => (0x017e)
			//((0x 017e<<8) | 0x 15) => (0x 017e00 | 0x 15) => (0x 017e15)
			//((0x 017e15<<8) | 0x 35) => (0x 017e1500 | 0x 35)  => (0x 017e1535)
			addr = (bytes[0] & 0xFF)<<8 |(bytes[1] & 0xFF);
			// The & 0xFF masks stop negative bytes from sign-extending and filling the higher bits
			// with ones.
			addr = addr<<8 | (bytes[2] & 0xFF);
			addr = addr<<8 | (bytes[3] & 0xFF);
		}
		
		return addr;
	}

	/**
	 * 处理服务器传过来的数据，并调用对应的回调接口
	 * 
	 * @param bytes 服务器传过来的数据，格式如下：
	 * 
	 * 				 0x02 		（1字节,开始标记）
	 * 				 datalen 	（4字节,消息长度）
	 * 				 timestamp 	（8字节,时间戳）
	 * 				 type 		（2字节,消息类型）
	 * 				 data  		（n字节,消息内容）
	 * 				 0x03		（1字节,结束标记）
	 * 
	 * @param mIReceivedMsgListener 处理回调
	 * 
	 * @param messageUtils 消息转换器，用于解析消息
	 */
	private void acceptMsg(byte[] bytes,IReceivedMsgListener mIReceivedMsgListener,MessageUtils messageUtils) 
	{	
		
		// An empty frame is ignored.
		if (bytes == null || bytes.length <= 0) return;
		try 
		{    				
			//解析后的消息
			ArrayList<MsgBase> msgs = MessageConversionHandler.cutBytesToMsgs(bytes);
			// One frame may decode into several messages, handled in order; an IOException stops
			// the rest of this frame and is only printed.
			for (MsgBase msg : msgs) 
			{
				// Only these five message types are handled; any other type is dropped without
				// notice.
				if(msg.msg_type == MsgType.MSG_HEART_BAET)
				{//心跳监测
					mIReceivedMsgListener.HeartBaetMsg();
				}else if(msg.msg_type == MsgType.MSG_LOGIN_STATUS)
				{//登录通知
					MsgLoginStatus  loginStatusMsg = (MsgLoginStatus)msg;
					int status_code = loginStatusMsg.status_code;
					mIReceivedMsgListener.LoginStatusMsg(status_code);
				}
				else if(msg.msg_type == MsgType.MSG_KICKED)
				{//这里是被踢了
					QyxMsg message = messageUtils.MsgBaseToQyxMsg(msg);//将接收到的消息msg转换为聊天消息message
					// A kick notice is both broadcast and passed to the listener.
					BroadCastManage.sendRecvMsgBroadcast(message, true);
					mIReceivedMsgListener.KickMsg(message);
				}
	
				//发送状态通知
				else if(msg.msg_type == MsgType.MSG_SEND_STATUS)
				{
					// The status manager sees the message before the listener is told about it.
					mSendMsgStatusManage.operSendStatusMsg(msg);
					
					MsgTalkSendStatus talkSendStatus = (MsgTalkSendStatus)msg;
					if(talkSendStatus!=null) {
						
						mIReceivedMsgListener.SendStatusMsg(talkSendStatus);
					}
					
				}
				
				//收到的消息
				else if(msg.msg_type == MsgType.MSG_RECV)
				{
					QyxMsg message = messageUtils.MsgBaseToQyxMsg(msg);//将接收到的消息msg转换为聊天消息message
					// This runs before the group check below, so the existence query sees the
					// database as this call left it; the message is passed as online and as the
					// last one.
					operRecvMsg(message, true, true);
					
					/**
					 * 新群标识   isNewGroupMsg = true 是新群组消息  false 不是新群组消息
					 */
					boolean isNewGroupMsg = false;
					// A group message counts as new when no group row exists for its chat_id.
					if(message.chat_type == PacketType.GROUP)
					{//群组消息
						//数据库中没有该群，则为新群
						if(!mGroupTalkDbManager.queryExists(message.chat_id)){
							isNewGroupMsg = true;
						}
						
					}
					mIReceivedMsgListener.RecvMsg(message,true,isNewGroupMsg);
				}
			}//for (MsgBase msg : msgs) 
		}catch (IOException e) 
		{
			e.printStackTrace();
		}
	}


	/**
	 * 处理接收消息
	 * 
	 * @param message 消息
	 * @param is_online_msg 是否是在线消息
	 * @param is_last_msg 是否是最一条历史消息
	 */
	public void operRecvMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg) 
	{
		JSONObject json = null;
		try 
		{
			// If content_json does not parse, json stays null, and the message is neither routed
			// nor stored; only the error is logged.
			json = new JSONObject(message.content_json);
			
			if (json.has("from_cust_name")) 
			{
				message.from_cust_name = json.optString("from_cust_name");
			}
		} catch (JSONException e) 
		{
			e.printStackTrace();
			Logger.e("operRecvMsg JSONException:"+e.getMessage());
		}
		if (json != null) 
		{
			// For a personal message from someone else, the receiver is set to the current user,
			// whose id must be a numeric string or Long.valueOf throws.
			if(message.chat_type == PacketType.PERSONAL && !String.valueOf(message.from_cust_id).equals(QuaviViaApplication.getCustId()))
			{//如果是别人发给自己的消息，将接收者设为当前用户
				message.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
			}
			// optInt gives 0 when type is missing; 0 matches no list and is not above 10000, so it
			// falls to the last branch and is handled as chat.
			int type = json.optInt("type");//消息类型

			// 系统消息
			if (type == 19 || type == 20 || type == 21 || type == 22 
				|| type == 25 || type == 27 || type == 26) 
			{ 
				//群系统消息
				mGroupMsgManage.operGroupSysMsg(message,is_online_msg, is_last_msg);
			} 
			else if (type == 10 || type == 8 || type == 7 || type == 18 || type == 23 || 
					type ==14 || type == 28 || type == 30)
			{
				//好友系统消息
				mFriendMsgManage.operFriendSysMsg(message, is_online_msg, is_last_msg);
			}
			else if (type == 1 || type == 2 || type == 3 || type == 4 
					|| type ==40 || type == 41) 
			{ 
				// These codes are first rebuilt into a new message from their JSON content and
				// then passed to the chat manager.
				operInfoSysPushMsg(message,is_online_msg,is_last_msg);
			}
			else if (type== 48  || type ==47 || type == 50 || type == 49)
			{
				// These codes go straight to the chat manager, the same as the last branch.
				mChatMsgManage.operChatMsg(message, is_online_msg,is_last_msg);
			}
			else if (type > 10000) 
			{//未知类型消息
				// Any unlisted code above 10000 is looked up in the MessageUtils settings.
				unknowMsg(type,message,is_online_msg,is_last_msg);
			}
			else
			{//聊天消息
				mChatMsgManage.operChatMsg(message,is_online_msg,is_last_msg);
			}
		}
	}
	
	/**
	 * 存储推送的系统消息
	 * 
	 * @param message
	 * 		消息
	 * @param is_online_msg
	 * 		是否是在线消息
	 */
	private void operInfoSysPushMsg(QyxMsg message,boolean is_online_msg,boolean is_last_msg)
	{
		try {
			// The JSON is parsed again because unknowMsg also calls this method with only the
			// message; if parsing fails, the message is not passed on.
			JSONObject json = new JSONObject(message.content_json);
			QyxMsg msg = JsonToQyxMsg.contentJson2Msg(message, json);
			mChatMsgManage.operChatMsg(msg,is_online_msg,is_last_msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理未知消息类型消息
	 * 
	 * @param type
	 * 		消息类型
	 * @param message
	 * 		QyxMsg消息
	 * @param is_online_msg
	 * 		是否为在线消息
	 */
	private void unknowMsg(int type,QyxMsg message,boolean is_online_msg,boolean is_last_msg) 
	{ 
		// The two MessageUtils checks are independent, so a type can go to the system list, the
		// conversation list, both or neither; a broadcast happens only when the message is not put
		// in the conversation list.
		boolean isNoticMsg = true;//是否只作为广播通知
		Logger.e("SDK未知消息类型 :"+type);
		
		//查询该类型消息是否存入系统消息
		boolean isSaveToSystemInfo = messageUtils.isSaveToSystemInfo(type);
		
		if(isSaveToSystemInfo){
			//添加入消息管理器
			mUnKnownMsgManage.operUnknownMsgContentType(message);
		}
		
		//查询该消息是否存到会话列表中。
		boolean isSaveTotalkMsgInfo = messageUtils.isSaveToTalkMsgInfo(type);
		if(isSaveTotalkMsgInfo)
		{
			isNoticMsg = false;//如果存入会话表中，则不再广播
			operInfoSysPushMsg(message,is_online_msg,is_last_msg);
		}
		if(isNoticMsg)
		{
			BroadCastManage.sendRecvMsgBroadcast(message, true);
		}
	}
	

	/**
	 * 发送消息
	 * 
	 * @param msg 需要发送的消息
	 * @return 发送结果{0：发送失败；1：发送成功}
	 */
	public int sendMessage(INonBlockingConnection connection, MsgBase msg) 
	{
		// A null message, like an unsupported type below, reports 1 (success) without writing
		// anything.
		if(msg == null)return 1;
		
		//0：发送失败   1：发送成功
		int send_status = 0;
		byte[] bytes = null;
			
		// Each supported type has its own encoder; a null result is caught below and reported as
		// failure.
		if (msg.msg_type == MsgType.MSG_LOGIN) 
		{//登录消息
			bytes = MessageConversionHandler.parseLoginMsgToBytes((MsgLoginSend) msg);
			Logger.e("MsgLoginSend:"+msg.toString());
		} 
		//消息接收状态
		else if (msg.msg_type == MsgType.MSG_RECV_STATUS)
		{
			bytes = MessageConversionHandler.parseRecvStatusMsgToBytes((MsgRecvStatus) msg);
			Logger.e("MsgRecvStatus:"+msg.toString());	
		}
		//发送聊天消息
		else if(msg.msg_type == MsgType.MSG_SENDS)
		{
			bytes = MessageConversionHandler.parseTalkSendMsgToBytes((MsgTalkSend) msg);
			Logger.e("MsgTalkSend:"+msg.toString());
		}
		//发送的心跳包
		else if (msg.msg_type == MsgType.MSG_HEART_BAET) 
		{
			bytes = MessageConversionHandler.parseHeatBeatMsgToBytes((MsgHeartBeat)msg);
		}
		else
		{
			Logger.e("sendMessages other msg");
			return 1;
		}
		
		// The status is 1 only when write and flush both return normally; a closed or null
		// connection, null bytes, or any caught exception gives 0 and is logged, never rethrown.
		if(connection != null && connection.isOpen())
		{
			try 
			{
				if ( bytes != null && connection != null) 
				{
					connection.write(bytes, 0, bytes.length);
					connection.flush();
					send_status = 1;
				}else {
					send_status = 0;
					Logger.e("sendMessages Exception bytes null");
					
				}
			}catch (BufferOverflowException e) 
			{
				send_status = 0;
				e.printStackTrace();
				Logger.e("sendMessages Exception BufferOverflowException"+e.getMessage());
			}catch (ClosedChannelException cce) 
			{
				send_status = 0;
				cce.printStackTrace();
				Logger.e("sendMessages Exception ClosedChannelException"+cce.getMessage());
			}catch (SocketTimeoutException cce) 
			{
				send_status = 0;
				cce.printStackTrace();
				Logger.e("sendMessages Exception SocketTimeoutException"+cce.getMessage());
			}catch (IOException e) 
			{
				send_status = 0;
				e.printStackTrace();
				Logger.e("sendMessages Exception IOException"+e.getMessage());
			}
		}else 
		{
			Logger.e("sendMessages Exception sendMessage conn null:"+connection);
			send_status = 0;
		}
		return send_status;
	}
	
	
}
