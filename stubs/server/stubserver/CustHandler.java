/*
 * Replacement API, module Cust: the socket server's address (Init/init), log-in, registration
 * with captcha, password reset and device numbers.
 */
package stubserver;

import stubserver.ApiServer.Request;
import stubserver.ServerState.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class CustHandler {
	private final ServerState state;

	public CustHandler(ApiServer api, final SocketServer socket) {
		state = api.state;
		api.register("Cust/Init/init", r -> {
			JSONObject chat = new JSONObject().put("host", socket.host()).put("port", socket.port());
			return ApiServer.ok(new JSONObject().put("chat", chat));
		});
		api.register("Cust/Cust/login", this::login);
		api.register("Cust/Cust/register", this::register);
		api.register("Cust/Cust/checkMobile", r -> {
			synchronized (state) {
				return state.accountsByMobile.containsKey(r.get("mobile"))
						? ApiServer.fail(1, "该手机号已注册") : ApiServer.ok(null);
			}
		});
		api.register("Cust/Cust/sendVercode", r -> {
			if (!r.get("mobile").matches("1\\d{10}")) return ApiServer.fail(1, "手机号码错误");
			state.newCaptcha(r.get("mobile"));
			return ApiServer.ok(new JSONObject());
		});
		api.register("Cust/Cust/forgetPwd", this::forgetPwd);
		api.register("Cust/Cust/regDeviceNo", r -> deviceNo(r, true));
		api.register("Cust/Cust/cancelDeviceNo", r -> deviceNo(r, false));
	}

	/** The User object of the API, with the token for log-in answers. */
	static JSONObject user(Account a, boolean withToken) throws JSONException {
		JSONObject u = new JSONObject().put("custid", String.valueOf(a.custId)).put("nickname", a.nickname)
				.put("mobile", a.mobile).put("status", a.status).put("sex", a.sex).put("area", a.area);
		if (withToken) u.put("token", a.token);
		return u;
	}

	private JSONObject login(Request r) throws JSONException {
		synchronized (state) {
			Account a = state.accountsByMobile.get(r.get("mobile"));
			if (a == null || !a.password.equals(r.get("password"))) {
				return ApiServer.fail(1, "账号或密码错误");
			}
			state.issueToken(a);
			return ApiServer.ok(user(a, true));
		}
	}

	private JSONObject register(Request r) throws JSONException {
		synchronized (state) {
			String mobile = r.get("mobile");
			if (state.accountsByMobile.containsKey(mobile)) return ApiServer.fail(1, "该手机号已注册");
			if (!state.checkCaptcha(mobile, r.get("vercode"))) return ApiServer.fail(2, "验证码错误");
			Account a = state.addAccount(mobile, r.get("password"), mobile);
			state.issueToken(a);
			return ApiServer.ok(user(a, true));
		}
	}

	private JSONObject forgetPwd(Request r) throws JSONException {
		synchronized (state) {
			Account a = state.accountsByMobile.get(r.get("mobile"));
			if (a == null) return ApiServer.fail(1, "该手机号未注册");
			if (!state.checkCaptcha(a.mobile, r.get("vercode"))) return ApiServer.fail(2, "验证码错误");
			a.password = r.get("password");
			a.token = "";
			return ApiServer.ok(null);
		}
	}

	private JSONObject deviceNo(Request r, boolean register) throws JSONException {
		synchronized (state) {
			Account a = state.accountsById.get(r.custId);
			if (a == null) return ApiServer.fail(401, "请重新登录");
			if (register) a.deviceNos.add(r.get("deviceno"));
			else a.deviceNos.remove(r.get("deviceno"));
			return ApiServer.ok(null);
		}
	}
}
