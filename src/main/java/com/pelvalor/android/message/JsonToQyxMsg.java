/*
 * Copies message data between QyxMsg fields and the JSON content object that travels with a
 * message. json2QyxMsg and qyxMsg2Json read and write the keys that belong to a message's
 * category, while contentJson2Msg copies every known key that is present, whatever the category.
 * serializeOffLineMsg builds a QyxMsg from an offline record by reading its outer fields, then
 * applying contentJson2Msg and json2QyxMsg to the nested content object, and hands categories
 * above 10000 on to MessageUtils.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonToQyxMsg {
	/**
	 * Needs category already set. optString and optInt give an empty string or 0 for a missing
	 * key, so unlike contentJson2Msg this overwrites a field even when its key is absent;
	 * categories with no branch here leave the message unchanged.
	 */
	public static QyxMsg json2QyxMsg(QyxMsg mQyxMsg, JSONObject jo) {

		// Picture, file and audio share the file id and hash; the chain below adds each one's own
		// fields.
		if (mQyxMsg.category == MsgContentType.PIC
				|| mQyxMsg.category == MsgContentType.FILE
				|| mQyxMsg.category == MsgContentType.AUDIO) {
			mQyxMsg.file_hash = jo.optString("filehash");
			mQyxMsg.file_id = jo.optString("fileid");
		}

		if (mQyxMsg.category == MsgContentType.PIC) {
			mQyxMsg.pic_width = jo.optString("width");
			mQyxMsg.pic_height = jo.optString("height");
		} else if (mQyxMsg.category == MsgContentType.AUDIO) {
			mQyxMsg.durationTime = jo.optInt("second");
		} else if (mQyxMsg.category == MsgContentType.LOCATION) {
			mQyxMsg.longitude = jo.optString("longitude");
			mQyxMsg.latitude = jo.optString("latitude");
		} else if (mQyxMsg.category == MsgContentType.FILE) {
			mQyxMsg.file_name = jo.optString("name");
			mQyxMsg.file_size = jo.optString("size");
		} else if (mQyxMsg.category == MsgContentType.DELETE_FRIEND) {
			mQyxMsg.from_cust_id = jo
					.optLong("from_cust_id");
			mQyxMsg.from_cust_name = jo
					.optString("from_cust_name");

		}else if(mQyxMsg.category==MsgContentType.BUSINESS_CRAD){
			mQyxMsg.business_crad_id = jo.optString("cust_id");
			mQyxMsg.business_crad_name = jo.optString("cust_name");
			mQyxMsg.business_crad_type = jo.optInt("crad_type");
		}else if(mQyxMsg.category==MsgContentType.RED){
			mQyxMsg.red_packet_id=jo.optString("packetsid");
			mQyxMsg.content =jo.optString("content");
		}
		else if(mQyxMsg.category==MsgContentType.RECEIVED_RED_SYSTEM_MSG){
			mQyxMsg.content = jo.optString("content");

			mQyxMsg.chat_type = jo.optInt("session_type");
			mQyxMsg.chat_id = jo.optLong("session_id");
			mQyxMsg.from_cust_id = jo.optLong("from_cust_id");

		}
		return mQyxMsg;
	}

	/**
	 * Fills the given object, or a new one when it is null, and returns it; a null message returns
	 * the object with nothing added. Type, content and sender are written for every category.
	 */
	public static JSONObject qyxMsg2Json(QyxMsg mQyxMsg, JSONObject jo)
			throws JSONException {
		if (jo == null)
			jo = new JSONObject();

		if (mQyxMsg != null) {
			jo.put("type", mQyxMsg.category);
			jo.put("content", mQyxMsg.content);
			jo.put("from_cust_name", mQyxMsg.from_cust_name);
			jo.put("from_cust_id", mQyxMsg.from_cust_id);

			if (mQyxMsg.category == MsgContentType.LOCATION) {
				jo.put("longitude", mQyxMsg.longitude);
				jo.put("latitude", mQyxMsg.latitude);
			} else if (mQyxMsg.category == MsgContentType.AUDIO) {
				jo.put("second", mQyxMsg.durationTime);
			} else if (mQyxMsg.category == MsgContentType.FILE) {
				jo.put("name", mQyxMsg.file_name);
				jo.put("size", mQyxMsg.file_size);
			} else if (mQyxMsg.category == MsgContentType.BUSINESS_CRAD) {
				jo.put("cust_id", mQyxMsg.business_crad_id);
				jo.put("cust_name", mQyxMsg.business_crad_name);
				jo.put("crad_type", mQyxMsg.business_crad_type);
			}else if(mQyxMsg.category==MsgContentType.RED){
				jo.put("packetsid", mQyxMsg.red_packet_id);
				jo.put("content", mQyxMsg.content);
			}

			// The chain above has no branch for pictures, so width and height are added here along
			// with the file fields.
			if (mQyxMsg.category == MsgContentType.PIC
					|| mQyxMsg.category == MsgContentType.FILE
					|| mQyxMsg.category == MsgContentType.AUDIO) {
				jo.put("fileid", mQyxMsg.file_id);
				jo.put("filehash", mQyxMsg.file_hash);

				if (mQyxMsg.category == MsgContentType.PIC) {
					jo.put("width", mQyxMsg.pic_width);
					jo.put("height", mQyxMsg.pic_height);
				}
			}
		}

		return jo;
	}
	/**
	 * The outer numeric fields are parsed from their string forms outside the try, so a missing or
	 * non-numeric value throws NumberFormatException to the caller. content is kept twice: as raw
	 * text in content_json and as the parsed object.
	 */
	public static QyxMsg serializeOffLineMsg(JSONObject json, MessageUtils messageUtils) {
		QyxMsg msg = new QyxMsg();
		msg.chat_type = Integer.valueOf(json.optString("chat_type"));
		msg.from_cust_id = Long.valueOf(json.optString("from_cust_id"));
		msg.to_cust_id = Long.valueOf(json.optString("to_cust_id"));
		msg.chat_id = Long.valueOf(json.optString("chat_id"));
		msg.msg_time = Long.valueOf(json.optString("msg_time"));
		msg.msg_type = json.optString("msg_type");
		msg.content_json = json.optString("content");
		msg.msg_id = json.optString("msg_id");
		if (json.has("msg_no"))
			msg.msg_no = json.optString("msg_no");

		JSONObject js = json.optJSONObject("content");
		// When content is not a JSON object js is null, and the catch absorbs the failure,
		// returning the message with only the outer fields.
		try {
			msg.content = js.optString("content");
			msg.category = js.optInt("type");

			// The generic copy runs first, then the category reader may overwrite those fields,
			// with empty values for keys it expects but does not find.
			msg = JsonToQyxMsg.contentJson2Msg(msg, js);
			msg = JsonToQyxMsg.json2QyxMsg(msg, js);

			if (msg.category > 10000) {// 大于10000的命令全部解释成命令消息
				msg = messageUtils.receiveMsgContentJson(js, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}
	/**
	 * Copies only keys that are present, leaving all other fields as they were.
	 */
	public static QyxMsg contentJson2Msg(QyxMsg msg, JSONObject js) {
		if (js.has("second")) {
			String str = js.optString("second");
			// A decimal duration is cut toward zero, so "3.7" gives 3, while "12" is read with
			// optInt as 12.
			if (str.indexOf(".") > -1) {
				double sd = Double.valueOf(str);
				msg.durationTime = (int) sd;
			} else {
				msg.durationTime = js.optInt("second");
			}

		}
		if (js.has("longitude")) {
			msg.longitude = js.optString("longitude");
		}
		if (js.has("latitude")) {
			msg.latitude = js.optString("latitude");
		}
		if (js.has("video")) {
			msg.video = js.optString("video");
		}
		if (js.has("name")) {
			msg.file_name = js.optString("name");
		}
		if (js.has("size")) {
			msg.file_size = js.optString("size");
		}
		if (js.has("filehash")) {
			msg.file_hash = js.optString("filehash");
		}
		if (js.has("fileid")) {
			msg.file_id = js.optString("fileid");
		}
		if (js.has("height")) {
			msg.pic_height = js.optString("height");
		}
		if (js.has("width")) {
			msg.pic_width = js.optString("width");
		}
		if (js.has("session_id")) {
			msg.chat_id = js.optLong("session_id");
		}
		if (js.has("session_type")) {
			msg.chat_type = js.optInt("session_type");
		}
		if (js.has("from_cust_name")) {
			msg.from_cust_name = js.optString("from_cust_name");
		}
		if (js.has("from_cust_id")) {
			msg.from_cust_id = js.optLong("from_cust_id");
		}
		return msg;
	}
}
