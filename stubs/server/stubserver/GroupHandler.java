/*
 * Replacement API, groups: the manager accepts a join request (its notice id), which makes the
 * asker a member.
 */
package stubserver;

import java.util.Set;

public class GroupHandler {
	public GroupHandler(ApiServer api) {
		final ServerState state = api.state;
		api.register("Chat/Chat/acceptJoinChat", r -> {
			synchronized (state) {
				if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
				long[] request = r.get("noticeid").matches("\\d+") ? state.joinRequests.get(Long.parseLong(r.get("noticeid"))) : null;
				if (request == null) return ApiServer.fail(1, "申请不存在");
				if (!Long.valueOf(r.custId).equals(state.groupManagers.get(request[0]))) return ApiServer.fail(1, "只有群主可以审核");
				Set<Long> members = state.groupMembers.get(request[0]);
				if (members == null) return ApiServer.fail(1400, "群已解散");
				members.add(request[1]);
				state.joinRequests.remove(Long.parseLong(r.get("noticeid")));
				return ApiServer.ok(null);
			}
		});
	}
}
