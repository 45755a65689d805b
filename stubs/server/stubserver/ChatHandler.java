/*
 * Replacement API, module Chat: the unread (offline) message list and its ACK, file upload into a
 * chat (a group the uploader is in, or another user).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatHandler {
	public ChatHandler(ApiServer api) {
		final ServerState state = api.state;
		api.register("Chat/Chat/getUnreadMsgList", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			return ApiServer.ok(new JSONArray(state.unreadOf(r.custId)));
		});
		api.register("Chat/Chat/setUnreadMsgListACK", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			for (String id : r.get("msgids").split(",")) {
				if (!id.trim().isEmpty()) state.ack(r.custId, Long.parseLong(id.trim()));
			}
			return ApiServer.ok(null);
		});
		api.register("Chat/Chat/sendFile", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			if (r.fileData == null) return ApiServer.fail(1, "没有文件");
			if (!state.canSendTo(r.custId, r.get("chatid"))) return ApiServer.fail(404, "会话不存在");
			String[] idAndHash = state.storeFile(r.fileName, r.fileData);
			return ApiServer.ok(new JSONObject().put("fileid", idAndHash[0]).put("filehash", idAndHash[1])
					.put("filesize", String.valueOf(r.fileData.length)).put("filename", r.fileName));
		});
	}
}
