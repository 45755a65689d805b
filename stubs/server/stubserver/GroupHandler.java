/*
 * Replacement API, groups (module Chat): creating, listing, searching and showing groups, their
 * members, name, introduction, picture and the members' own nicknames in them; joining directly
 * (a group's QR code) or by a request the manager accepts, adding and removing members, quitting,
 * handing the manager role over and dismissing. Each change reaches the other members as a group
 * notice through the socket server.
 */
package stubserver;

import stubserver.ApiServer.Request;
import stubserver.ServerState.Group;

import com.pelvalor.android.message.type.MsgContentType;
import com.pelvalor.android.message.type.PacketType;
import com.quavivia.android.http.HttpInvokeResultCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupHandler {
	private interface Action {
		JSONObject run(Request r, Group g) throws Exception;
	}

	private static final int NONE = -1, ANYONE = 0, MEMBER = 1, MANAGER = 2;
	private final ServerState state;
	private final SocketServer socket;

	public GroupHandler(ApiServer api, SocketServer socket) {
		state = api.state;
		this.socket = socket;
		on(api, "Chat/Chat/createChat", NONE, (r, g) -> {
			List<Long> ids = new ArrayList<>();
			ids.add(r.custId);
			for (long id : accounts(r.get("custids"))) if (!ids.contains(id)) ids.add(id);
			if (ids.size() < 2) return ApiServer.fail(1, "请选择群成员");
			g = state.addGroup(r.get("chatname"), ids);
			joined(g, r.custId, ids.subList(1, ids.size()));
			return ApiServer.ok(new JSONObject().put("chatid", g.id).put("custnum", ids.size())
					.put("maxcustnum", g.maxCount).put("chatname", g.name));
		});
		on(api, "Chat/Chat/myChatList", NONE, (r, g) -> {
			JSONArray list = new JSONArray();
			for (Group each : state.groups.values()) if (members(each).contains(r.custId)) list.put(chat(each, r.custId));
			return ApiServer.ok(list);
		});
		on(api, "Chat/Chat/searchChat", NONE, (r, g) -> {
			List<Group> found = new ArrayList<>();
			for (Group each : state.groups.values()) {
				if (each.name.toLowerCase().contains(r.get("keyword").toLowerCase())) found.add(each);
			}
			int size = r.get("pageSize").matches("\\d+") ? Integer.parseInt(r.get("pageSize")) : 12;
			int from = (r.get("pageIndex").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageIndex"))) - 1 : 0) * size;
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(found.size(), from + size); i++) list.put(chat(found.get(i), r.custId));
			return ApiServer.ok(list);
		});
		on(api, "Chat/Chat/getChatDetail", ANYONE, (r, g) -> {
			long manager = state.groupManagers.get(g.id);
			JSONObject detail = chat(g, r.custId).put("introduce", g.introduce).put("nickname", name(g, manager))
					.put("_isadmin", manager == r.custId ? 1 : 0).put("custList", memberList(g));
			if (g.nicknames.containsKey(r.custId)) detail.put("_nickname", g.nicknames.get(r.custId));
			return ApiServer.ok(detail);
		});
		on(api, "Chat/Chat/getChatCusts", ANYONE, (r, g) -> ApiServer.ok(memberList(g)));
		on(api, "Chat/Chat/checkInChat", ANYONE,
				(r, g) -> members(g).contains(r.custId) ? ApiServer.ok(null) : ApiServer.fail(1, "你不在此群中"));
		on(api, "Chat/Chat/joinChat", ANYONE, (r, g) -> {
			if (!members(g).add(r.custId)) return ApiServer.fail(HttpInvokeResultCode.IN_THE_GROUP, "你已在此群中");
			joined(g, r.custId, List.of(r.custId));
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/applyJoinChat", ANYONE, (r, g) -> {
			if (members(g).contains(r.custId)) return ApiServer.fail(HttpInvokeResultCode.IN_THE_GROUP, "你已在此群中");
			long noticeId = state.newNoticeId();
			state.joinRequests.put(noticeId, new long[] { g.id, r.custId });
			JSONObject notice = notice(g, MsgContentType.APPLY_JOIN_GROUP_TALK, r.custId, name(g, r.custId) + "申请加入" + g.name).put("notice_id", noticeId);
			send(g, List.of(state.groupManagers.get(g.id)), notice);
			return ApiServer.ok(null).put("msg", "申请已发送，请等待群主审核");
		});
		on(api, "Chat/Chat/addChatCusts", MEMBER, (r, g) -> {
			List<Long> added = new ArrayList<>();
			for (long id : accounts(r.get("custids"))) if (members(g).add(id)) added.add(id);
			if (!added.isEmpty()) joined(g, r.custId, added);
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/updateChatNickname", MEMBER, (r, g) -> {
			g.nicknames.put(r.custId, r.get("nickname"));
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/quitChat", MEMBER, (r, g) -> {
			if (state.groupManagers.get(g.id) == r.custId) return ApiServer.fail(1, "群主请转让或解散此群");
			members(g).remove(r.custId);
			JSONArray data = new JSONArray().put(new JSONObject().put("custid", r.custId));
			send(g, members(g), notice(g, MsgContentType.QIUT_GROUP_TALK, r.custId, name(g, r.custId) + "退出了群聊").put("data", data));
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/delChatCusts", MANAGER, (r, g) -> {
			List<Long> before = new ArrayList<>(members(g));
			JSONArray data = new JSONArray();
			StringBuilder names = new StringBuilder();
			for (long id : accounts(r.get("custids"))) {
				if (id == r.custId || !members(g).remove(id)) continue;
				data.put(new JSONObject().put("custid", id));
				names.append(names.length() == 0 ? "" : "、").append(name(g, id));
			}
			send(g, before, notice(g, MsgContentType.QIUT_GROUP_TALK, r.custId, names + "被移出了群聊").put("data", data));
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/transferChat", MANAGER, (r, g) -> {
			long to = accounts(r.get("custid")).stream().findFirst().orElse(0L);
			if (!members(g).contains(to)) return ApiServer.fail(1, "对方不在此群中");
			state.groupManagers.put(g.id, to);
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/updateChat", MANAGER, (r, g) -> {
			if (r.params.containsKey("chatname")) {
				g.name = r.get("chatname");
				send(g, members(g), notice(g, MsgContentType.ALTER_GROUP_TALK_NAME, r.custId, name(g, r.custId) + "将群名称改为" + g.name));
			}
			if (r.params.containsKey("introduce")) {
				g.introduce = r.get("introduce");
				send(g, members(g), notice(g, MsgContentType.ALTER_GROUP_TALK_INTRO, r.custId, name(g, r.custId) + "修改了群介绍"));
			}
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/setAvatar", MANAGER, (r, g) -> {
			if (r.fileData == null) return ApiServer.fail(1, "没有文件");
			ServerState.StoredFile f = new ServerState.StoredFile();
			f.name = r.fileName;
			f.data = r.fileData;
			state.files.put("avatar:2:" + g.id, f);
			send(g, members(g), notice(g, MsgContentType.GROUP_TALK_PHOTO_UPDATE, r.custId, name(g, r.custId) + "更换了群头像").put("chat_id", g.id));
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/deleteChat", MANAGER, (r, g) -> {
			JSONObject notice = notice(g, MsgContentType.GROUP_TALK_DELETE, r.custId, g.name + "已被群主解散");
			Set<Long> members = state.groupMembers.remove(g.id);
			state.groups.remove(g.id);
			state.groupManagers.remove(g.id);
			state.joinRequests.values().removeIf(request -> request[0] == g.id);
			send(g, members, notice);
			return ApiServer.ok(null);
		});
		on(api, "Chat/Chat/acceptJoinChat", NONE, (r, g) -> {
			long[] request = r.get("noticeid").matches("\\d+") ? state.joinRequests.get(Long.parseLong(r.get("noticeid"))) : null;
			if (request == null) return ApiServer.fail(1, "申请不存在");
			if (!Long.valueOf(r.custId).equals(state.groupManagers.get(request[0]))) return ApiServer.fail(1, "只有群主可以审核");
			g = state.groups.get(request[0]);
			members(g).add(request[1]);
			state.joinRequests.remove(Long.parseLong(r.get("noticeid")));
			joined(g, r.custId, List.of(request[1]));
			return ApiServer.ok(null);
		});
	}

	/**
	 * An action of a signed-in user, on the group named by "chatid" unless role is NONE: ANYONE
	 * for any group that is not dismissed, MEMBER for its members, MANAGER for its manager alone.
	 */
	private void on(ApiServer api, String path, int role, Action action) {
		api.registerSignedIn(path, r -> {
			Group g = null;
			if (role != NONE) {
				g = r.get("chatid").matches("\\d+") ? state.groups.get(Long.parseLong(r.get("chatid"))) : null;
				if (g == null) return ApiServer.fail(HttpInvokeResultCode.GROUP_DELETED, "此群已解散");
				if (role >= MEMBER && !members(g).contains(r.custId)) return ApiServer.fail(1, "你不在此群中");
				if (role == MANAGER && state.groupManagers.get(g.id) != r.custId) return ApiServer.fail(1, "只有群主可以操作");
			}
			return action.run(r, g);
		});
	}

	private Set<Long> members(Group g) {
		return state.groupMembers.get(g.id);
	}

	/** The accounts named in a comma list of cust ids. */
	private List<Long> accounts(String ids) {
		List<Long> found = new ArrayList<>();
		for (String id : ids.split(",")) {
			long custId = id.trim().matches("\\d+") ? Long.parseLong(id.trim()) : 0;
			if (state.accountsById.containsKey(custId)) found.add(custId);
		}
		return found;
	}

	/** A member's nickname in the group, else the account's. */
	private String name(Group g, long custId) {
		String own = g.nicknames.get(custId);
		return own != null && !own.isEmpty() ? own : state.accountsById.get(custId).nickname;
	}

	/** The Chat object of the API as one user sees it (_exist 1: a member). */
	private JSONObject chat(Group g, long viewer) throws JSONException {
		return new JSONObject().put("chatid", g.id).put("chatname", g.name).put("custnum", members(g).size())
				.put("maxcustnum", g.maxCount).put("custid", state.groupManagers.get(g.id))
				.put("_exist", members(g).contains(viewer) ? 1 : 0);
	}

	private JSONArray memberList(Group g) throws JSONException {
		JSONArray list = new JSONArray();
		for (long id : members(g)) list.put(new JSONObject().put("custid", id).put("nickname", name(g, id)).put("chatid", g.id));
		return list;
	}

	/** The content of a group notice, as the app's GroupMsgManage reads it. */
	private JSONObject notice(Group g, int type, long actor, String content) throws JSONException {
		return new JSONObject().put("type", type).put("content", content).put("from_cust_id", actor)
				.put("from_cust_name", name(g, actor)).put("session_id", g.id).put("name", g.name)
				.put("max_count", g.maxCount).put("count", members(g) == null ? 0 : members(g).size());
	}

	/** Sends the notice to these users, the actor left out. */
	private void send(Group g, Collection<Long> to, JSONObject notice) throws JSONException {
		long actor = notice.getLong("from_cust_id");
		for (long custId : new ArrayList<>(to)) if (custId != actor) socket.notice(custId, PacketType.GROUP, g.id, actor, notice);
	}

	/**
	 * The members added (already in the group) reach everyone in it as a join notice, one who
	 * joined by himself too: so his app learns the group.
	 */
	private void joined(Group g, long actor, List<Long> added) throws JSONException {
		JSONArray data = new JSONArray();
		StringBuilder names = new StringBuilder();
		for (long id : added) {
			data.put(new JSONObject().put("nickname", name(g, id)).put("custid", id).put("chatid", g.id));
			names.append(names.length() == 0 ? "" : "、").append(name(g, id));
		}
		JSONObject notice = notice(g, MsgContentType.ENTRY_GROUP_TALK, actor, names + "加入了群聊").put("data", data);
		send(g, members(g), notice);
		if (added.contains(actor)) socket.notice(actor, PacketType.GROUP, g.id, actor, notice);
	}
}
