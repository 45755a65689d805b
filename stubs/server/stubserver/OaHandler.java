/*
 * Replacement OA server: the office apps of a company (Cust/Cust/myApplications), the OA pages
 * under the OA base URL (<api>/oa/: the files of stubs/server/oa, one page per web app plus
 * about.html; they talk to the app only through the bridge of BridgeWebView) and the pages' photo
 * upload (Oa/Oa/upload, the file then served by Communal/Communal/getFile).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OaHandler {
	/** The apps every company has: group id, group name, title, page of a web app or "" for shake sign-in. */
	private static final String[][] APPS = {
			{ "1", "行政审批", "请假", "leave.html" },
			{ "1", "行政审批", "报销", "expense.html" },
			{ "2", "考勤", "签到", "" },
	};

	public OaHandler(ApiServer api) {
		final ServerState state = api.state;
		// with no company chosen (entid 0) the apps show, and opening one asks for a company
		api.register("Cust/Cust/myApplications", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			if (!r.get("entid").equals("0") && !state.inCompany(r.custId, r.number("entid"))) {
				return ApiServer.fail(1, "您不是该企业的成员");
			}
			Map<String, JSONObject> groups = new LinkedHashMap<>();
			for (int i = 0; i < APPS.length; i++) {
				String[] app = APPS[i];
				JSONObject group = groups.get(app[0]);
				if (group == null) {
					group = new JSONObject().put("groupid", Integer.parseInt(app[0])).put("groupname", app[1]).put("app", new JSONArray());
					groups.put(app[0], group);
				}
				group.getJSONArray("app").put(new JSONObject().put("title", app[2])
						.put("type", app[3].isEmpty() ? 2 : 1).put("url", app[3].isEmpty() ? "" : api.baseUrl() + "oa/" + app[3])
						.put("logo", api.baseUrl() + "Communal/Communal/avatar?type=3&id=oa" + i));
			}
			return ApiServer.ok(new JSONArray(groups.values()));
		});
		api.register("Oa/Oa/upload", r -> {
			if (r.custId == 0) return ApiServer.fail(401, "请重新登录");
			if (r.fileData == null) return ApiServer.fail(1, "没有文件");
			String[] idAndHash = state.storeFile(r.fileName, r.fileData);
			return ApiServer.ok(new JSONObject().put("fileid", idAndHash[0]).put("filehash", idAndHash[1]));
		});
		File[] pages = new File(System.getProperty("basedir", "."), "stubs/server/oa").listFiles();
		for (final File page : pages == null ? new File[0] : pages) {
			api.register("oa/" + page.getName(), r -> {
				r.binary = Files.readAllBytes(page.toPath());
				r.binaryType = "text/html; charset=utf-8";
				return null;
			});
		}
	}
}
