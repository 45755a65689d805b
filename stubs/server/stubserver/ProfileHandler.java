/*
 * Replacement API, the signed-in user's own profile: avatar upload (served back by
 * Communal/Communal/avatar with type 1) and changes of sex and area.
 */
package stubserver;

public class ProfileHandler {
	public ProfileHandler(ApiServer api) {
		final ServerState state = api.state;
		api.register("Cust/Cust/setAvatar", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			if (r.fileData == null) return ApiServer.fail(1, "没有文件");
			ServerState.StoredFile f = new ServerState.StoredFile();
			f.name = r.fileName;
			f.data = r.fileData;
			synchronized (state) {
				state.files.put("avatar:1:" + r.custId, f);
			}
			return ApiServer.ok(null);
		});
		api.register("Cust/Cust/updateCustInfo", r -> {
			synchronized (state) {
				ServerState.Account a = state.accountsById.get(r.custId);
				if (a == null) return ApiServer.fail(401, "请重新登录");
				if (r.params.containsKey("sex")) {
					if (!r.get("sex").matches("[012]")) return ApiServer.fail(1, "性别错误");
					a.sex = Integer.parseInt(r.get("sex"));
				}
				if (r.params.containsKey("area")) a.area = r.get("area");
				return ApiServer.ok(null);
			}
		});
	}
}
