/*
 * Replacement API, module Organization: companies, their department tree and the employees of
 * each department. A company's creator manages it; the creator and its employees may read it.
 */
package stubserver;

import stubserver.ApiServer.Request;
import stubserver.ServerState.Company;
import stubserver.ServerState.Department;
import stubserver.ServerState.Employee;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrganizationHandler {
	private static final String P = "Organization/Organization/";
	private final ServerState state;

	public OrganizationHandler(ApiServer api) {
		state = api.state;
		api.registerSignedIn(P + "myEntList", r -> {
			JSONArray list = new JSONArray();
			for (Company c : state.companies.values()) {
				if (!state.inCompany(r.custId, c.entid)) continue;
				ServerState.Account owner = state.accountsById.get(c.creator);
				list.put(new JSONObject().put("entid", c.entid).put("entname", c.entname).put("logo", "")
						.put("custid", String.valueOf(c.creator)).put("owner", owner == null ? "" : owner.nickname)
						.put("status", 1).put("createtime", String.valueOf(c.createtime))
						.put("updatetime", String.valueOf(c.updatetime)).put("_iscreator", c.creator == r.custId ? 1 : 0));
			}
			return ApiServer.ok(list);
		});
		api.registerSignedIn(P + "createEnt", r -> {
			if (r.get("entname").trim().isEmpty()) return ApiServer.fail(1, "请输入企业名称");
			state.addCompany(r.custId, r.get("entname"));
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "updateEnt", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			if (r.get("entname").trim().isEmpty()) return ApiServer.fail(1, "请输入企业名称");
			c.entname = r.get("entname");
			c.updatetime = System.currentTimeMillis() / 1000;
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "deleteEnt", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			state.companies.remove(c.entid);
			state.departments.values().removeIf(d -> d.entid == c.entid);
			state.employees.removeIf(e -> e.entid == c.entid);
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "getDepartByPid", r -> {
			int entid = r.number("entid");
			if (!state.inCompany(r.custId, entid)) return ApiServer.fail(1, "您不是该企业的成员");
			int pid = r.number("pid");
			Department parent = state.departments.get(pid);
			JSONArray list = new JSONArray();
			for (Department d : state.departments.values()) {
				if (d.entid != entid || d.pid != pid) continue;
				list.put(new JSONObject().put("departid", d.departid).put("departname", d.departname).put("pid", d.pid)
						.put("entid", d.entid).put("custnum", members(d).size()).put("isleaf", isLeaf(d) ? 1 : 0)
						.put("pdepartname", parent == null ? state.companies.get(entid).entname : parent.departname));
			}
			return ApiServer.ok(list);
		});
		api.registerSignedIn(P + "createDepart", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			int pid = r.number("pid");
			if (pid != 0 && department(c, pid) == null) return ApiServer.fail(1, "上级部门不存在");
			if (r.get("departname").trim().isEmpty()) return ApiServer.fail(1, "请输入部门名称");
			state.addDepartment(c.entid, pid, r.get("departname"));
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "updateDepart", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			Department d = department(c, r.number("departid"));
			int pid = r.number("pid");
			if (d == null || pid == d.departid || pid != 0 && department(c, pid) == null) return ApiServer.fail(1, "部门不存在");
			if (r.get("departname").trim().isEmpty()) return ApiServer.fail(1, "请输入部门名称");
			d.departname = r.get("departname");
			d.pid = pid;
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "deleteDepart", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			Department d = department(c, r.number("departid"));
			if (d == null) return ApiServer.fail(1, "部门不存在");
			delete(d);
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "getEntCustByDepart", r -> {
			int entid = r.number("entid");
			if (!state.inCompany(r.custId, entid)) return ApiServer.fail(1, "您不是该企业的成员");
			Department d = department(state.companies.get(entid), r.number("departid"));
			if (d == null) return ApiServer.fail(1, "部门不存在");
			JSONArray list = new JSONArray();
			for (Employee e : members(d)) {
				list.put(new JSONObject().put("custid", String.valueOf(e.custId)).put("nickname", e.nickname)
						.put("position", e.position).put("mobile", state.accountsById.get(e.custId).mobile));
			}
			return ApiServer.ok(list);
		});
		api.registerSignedIn(P + "addEntCust", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			Department d = department(c, r.number("departid"));
			if (d == null) return ApiServer.fail(1, "部门不存在");
			ServerState.Account a = state.accountsByMobile.get(r.get("mobile"));
			if (a == null) return ApiServer.fail(1, "该手机号未注册");
			for (Employee e : members(d)) {
				if (e.custId == a.custId) return ApiServer.fail(1, "该员工已在此部门");
			}
			String name = r.get("nickname").trim().isEmpty() ? a.nickname : r.get("nickname");
			state.addEmployee(d, a.custId, name, r.get("position"));
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "updateEntCust", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			Department d = department(c, r.number("departid"));
			for (Employee e : d == null ? List.<Employee>of() : members(d)) {
				if (String.valueOf(e.custId).equals(r.get("custid"))) {
					if (!r.get("nickname").trim().isEmpty()) e.nickname = r.get("nickname");
					e.position = r.get("position");
					return ApiServer.ok(null);
				}
			}
			return ApiServer.fail(1, "员工不存在");
		});
		api.registerSignedIn(P + "deleteEntCust", r -> {
			Company c = managed(r);
			if (c == null) return notManager();
			Department d = department(c, r.number("departid"));
			List<String> ids = Arrays.asList(r.get("custids").split(","));
			if (d == null || !state.employees.removeIf(e -> e.departid == d.departid && ids.contains(String.valueOf(e.custId)))) {
				return ApiServer.fail(1, "员工不存在");
			}
			return ApiServer.ok(null);
		});
	}

	/** The company named by entid when the caller created it, else null. */
	private Company managed(Request r) {
		Company c = state.companies.get(r.number("entid"));
		return c != null && c.creator == r.custId ? c : null;
	}

	private static JSONObject notManager() throws Exception {
		return ApiServer.fail(1, "只有企业创建者可以管理");
	}

	private Department department(Company c, int departid) {
		Department d = state.departments.get(departid);
		return c != null && d != null && d.entid == c.entid ? d : null;
	}

	private List<Employee> members(Department d) {
		return state.employees.stream().filter(e -> e.departid == d.departid).toList();
	}

	private boolean isLeaf(Department d) {
		return state.departments.values().stream().noneMatch(s -> s.pid == d.departid);
	}

	/** The department, its sub-departments and their employees. */
	private void delete(Department d) {
		for (Department s : state.departments.values().stream().filter(s -> s.pid == d.departid).toList()) {
			delete(s);
		}
		state.departments.remove(d.departid);
		state.employees.removeIf(e -> e.departid == d.departid);
	}
}
