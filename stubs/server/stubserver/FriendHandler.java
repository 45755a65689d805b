/*
 * Replacement API, friends and people: a user found by mobile, a user's profile, friend requests
 * (the asked user gets friend notice 8 through the socket server, the asker 10 when accepted, the
 * other side 30 when a friendship ends), the friend list, the people search by sex and area, and
 * reports of users or groups.
 */
package stubserver;

import stubserver.ApiServer.Request;
import stubserver.ServerState.Account;

import com.pelvalor.android.message.type.MsgContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendHandler {
	private final ServerState state;
	private final SocketServer socket;

	public FriendHandler(ApiServer api, SocketServer socket) {
		this.state = api.state;
		this.socket = socket;
		api.register("Cust/Friend/searchByMobile", r -> {
			synchronized (state) {
				if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
				Account a = state.accountsByMobile.get(r.get("mobile"));
				return ApiServer.ok(a == null ? new JSONArray() : new JSONArray().put(CustHandler.user(a, false)));
			}
		});
		api.register("Cust/Cust/getCustInfo", r -> {
			synchronized (state) {
				if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
				Account a = account(r.get("custid"));
				if (a == null) return ApiServer.fail(1, "用户不存在");
				return ApiServer.ok(CustHandler.user(a, false).put("_isfriend", state.friendsOf(r.custId).contains(a.custId) ? 1 : 0));
			}
		});
		api.register("Cust/Friend/getFriendList", r -> {
			synchronized (state) {
				if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
				JSONArray list = new JSONArray();
				for (long id : state.friendsOf(r.custId)) list.put(CustHandler.user(state.accountsById.get(id), false));
				return ApiServer.ok(list);
			}
		});
		api.register("Cust/Friend/applyFriend", this::apply);
		api.register("Cust/Friend/acceptFriend", this::accept);
		api.register("Cust/Friend/deleteFriend", this::delete);
		api.register("Personell/Personell/search", this::search);
		api.register("Communal/Communal/report", this::report);
	}

	/** The account of a cust id given as text; null if none. */
	private Account account(String custId) {
		return custId.matches("\\d{1,18}") ? state.accountsById.get(Long.parseLong(custId)) : null;
	}

	private static JSONObject notice(int type, Account from, String content) throws JSONException {
		return new JSONObject().put("type", type).put("content", content).put("from_cust_name", from.nickname)
				.put("from_cust_id", from.custId);
	}

	private JSONObject apply(Request r) throws JSONException {
		Account me;
		Account to;
		long id;
		synchronized (state) {
			me = state.accountsById.get(r.custId);
			if (me == null) return ApiServer.fail(401, "请重新登录");
			to = account(r.get("custid"));
			if (to == null) return ApiServer.fail(1, "用户不存在");
			if (to == me) return ApiServer.fail(1, "不能添加自己为好友");
			if (state.friendsOf(me.custId).contains(to.custId)) return ApiServer.fail(1, "你们已经是好友了");
			final long asker = me.custId, asked = to.custId;
			state.friendRequests.values().removeIf(q -> q[0] == asker && q[1] == asked);
			id = state.newNoticeId();
			state.friendRequests.put(id, new long[] { asker, asked });
		}
		socket.notice(me.custId, to.custId, notice(MsgContentType.FRIEND_INVITE, me, "请求添加你为好友").put("notice_id", id));
		return ApiServer.ok(null).put("msg", "好友请求已发送");
	}

	private JSONObject accept(Request r) throws JSONException {
		Account me;
		Account asker;
		long id = r.get("noticeid").matches("\\d{1,18}") ? Long.parseLong(r.get("noticeid")) : 0;
		synchronized (state) {
			me = state.accountsById.get(r.custId);
			if (me == null) return ApiServer.fail(401, "请重新登录");
			long[] q = state.friendRequests.get(id);
			if (q == null || q[1] != me.custId) return ApiServer.fail(1, "好友请求不存在");
			state.friendRequests.remove(id);
			state.addFriends(q[0], q[1]);
			asker = state.accountsById.get(q[0]);
		}
		socket.notice(me.custId, asker.custId, notice(MsgContentType.ACCESS_FRIEND_VERIFY, me, "我通过了你的好友验证请求，现在我们可以开始聊天了")
				.put("notice_id", id).put("data", CustHandler.user(me, false)));
		return ApiServer.ok(CustHandler.user(asker, false));
	}

	private JSONObject delete(Request r) throws JSONException {
		Account me;
		Account other;
		synchronized (state) {
			me = state.accountsById.get(r.custId);
			if (me == null) return ApiServer.fail(401, "请重新登录");
			other = account(r.get("custid"));
			if (other == null || !state.friendsOf(me.custId).contains(other.custId)) return ApiServer.fail(1, "对方不是你的好友");
			state.removeFriends(me.custId, other.custId);
		}
		socket.notice(me.custId, other.custId, notice(MsgContentType.DELETE_FRIEND, me, ""));
		return ApiServer.ok(null).put("msg", "已删除好友");
	}

	/** sex "" any, else 1 man / 0 woman; area "" any, else the start of the user's "province-city". */
	private JSONObject search(Request r) throws JSONException {
		int page = r.get("pageIndex").matches("\\d{1,5}") ? Math.max(1, Integer.parseInt(r.get("pageIndex"))) : 1;
		int size = r.get("pageSize").matches("\\d{1,3}") ? Math.max(1, Integer.parseInt(r.get("pageSize"))) : 12;
		List<JSONObject> found = new ArrayList<>();
		synchronized (state) {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			for (Account a : new TreeMap<>(state.accountsById).values()) {
				if ((r.get("sex").isEmpty() || r.get("sex").equals(String.valueOf(a.sex)))
						&& (r.get("area").isEmpty() || a.area.startsWith(r.get("area")))) {
					found.add(new JSONObject().put("custid", String.valueOf(a.custId)).put("nickname", a.nickname)
							.put("sex", a.sex).put("area", a.area));
				}
			}
		}
		int from = Math.min(found.size(), (page - 1) * size);
		return ApiServer.ok(new JSONArray(found.subList(from, Math.min(found.size(), from + size))));
	}

	/** type 1 a user, 2 a group (toid its chat id); spamtypeid 1 to 6; content required. */
	private JSONObject report(Request r) throws JSONException {
		synchronized (state) {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			String to = r.get("toid");
			boolean exists = r.get("type").equals("1") ? account(to) != null
					: r.get("type").equals("2") && to.matches("\\d{1,18}") && state.groupMembers.containsKey(Long.parseLong(to));
			if (!exists) return ApiServer.fail(1, "举报对象不存在");
			if (!r.get("spamtypeid").matches("[1-6]")) return ApiServer.fail(1, "请选择举报类型");
			if (r.get("content").trim().isEmpty()) return ApiServer.fail(1, "请填写举报内容");
			ServerState.Report report = new ServerState.Report();
			report.from = r.custId;
			report.type = Integer.parseInt(r.get("type"));
			report.toId = Long.parseLong(to);
			report.spamTypeId = Integer.parseInt(r.get("spamtypeid"));
			report.content = r.get("content");
			state.reports.add(report);
		}
		return ApiServer.ok(null).put("msg", "举报成功");
	}
}
