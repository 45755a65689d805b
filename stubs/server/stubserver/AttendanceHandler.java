/*
 * Replacement API, module Oa/Attendance: a company's sign-in timetable (hours and place), set by
 * its creator, and its members' sign-ins (type 1) and sign-outs (type 2), one record per user and
 * day. A shake counts only within RADIUS metres of the timetable's place; a sign-in only up to the
 * end of the hours and a sign-out only from their start. A sign-in after the start or a sign-out
 * before the end is kept, marked abnormal. Points are GCJ-02, as the app sends them.
 */
package stubserver;

import stubserver.ApiServer.Request;
import stubserver.ServerState.Attendance;
import stubserver.ServerState.TimeTable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceHandler {
	private static final String P = "Oa/Attendance/";
	/** Metres from the timetable's place within which a sign-in counts: one office block, with a phone fix's error. */
	static final double RADIUS = 300;
	private final ServerState state;

	public AttendanceHandler(ApiServer api) {
		state = api.state;
		api.registerSignedIn(P + "setTimeTable", r -> {
			ServerState.Company c = state.companies.get(r.number("entid"));
			if (c == null || c.creator != r.custId) return ApiServer.fail(1, "只有企业创建者可以设置考勤");
			LocalTime start = time(r.get("starttime")), end = time(r.get("endtime"));
			if (start == null || end == null || !start.isBefore(end)) return ApiServer.fail(1, "签退时间须晚于签到时间");
			double[] at = point(r);
			if (at == null || r.get("address").trim().isEmpty()) return ApiServer.fail(1, "请选择考勤地点");
			TimeTable t = new TimeTable();
			t.address = r.get("address");
			t.starttime = start.toString();
			t.endtime = end.toString();
			t.latitude = at[0];
			t.longitude = at[1];
			state.timetables.put(c.entid, t);
			return ApiServer.ok(null);
		});
		api.registerSignedIn(P + "getTimeTable", r -> {
			int entid = r.number("entid");
			if (!state.inCompany(r.custId, entid)) return notMember();
			TimeTable t = state.timetables.get(entid);
			JSONObject data = new JSONObject();
			if (t != null) {
				data.put("address", t.address).put("starttime", t.starttime).put("endtime", t.endtime)
						.put("latitude", String.valueOf(t.latitude)).put("longitude", String.valueOf(t.longitude));
			}
			return ApiServer.ok(data);
		});
		api.registerSignedIn(P + "addAttendance", r -> {
			int entid = r.number("entid");
			if (!state.inCompany(r.custId, entid)) return notMember();
			TimeTable t = state.timetables.get(entid);
			if (t == null) return ApiServer.fail(1, "企业还没有设置考勤时间和地点");
			double[] at = point(r);
			if (at == null) return ApiServer.fail(1, "没有您的位置");
			if (metres(at[0], at[1], t.latitude, t.longitude) > RADIUS) return ApiServer.fail(2, "您不在考勤地点附近：" + t.address);
			ZonedDateTime now = ZonedDateTime.now(state.clock);
			LocalTime time = now.toLocalTime();
			boolean in = r.get("type").equals("1");
			if (!in && !r.get("type").equals("2")) return ApiServer.fail(1, "考勤类型错误");
			if (in && time.isAfter(LocalTime.parse(t.endtime))) return ApiServer.fail(3, "已过下班时间" + t.endtime + "，不能签到");
			if (!in && time.isBefore(LocalTime.parse(t.starttime))) return ApiServer.fail(3, "还没到上班时间" + t.starttime + "，不能签退");
			Attendance a = state.attendance(entid, r.custId, now.toLocalDate());
			if (in && a.checkintime != 0) return ApiServer.fail(4, "今天已经签到过了");
			if (in) a.checkintime = now.toEpochSecond();
			else a.checkouttime = now.toEpochSecond();
			return ApiServer.ok(null).put("msg", in ? "签到成功" : "签退成功");
		});
		// dates come as yyyy-M-d, padded or not
		api.registerSignedIn(P + "getAttendanceList", r -> {
			int entid = r.number("entid");
			if (!state.inCompany(r.custId, entid)) return notMember();
			LocalDate from = date(r.get("startdate")), to = date(r.get("enddate"));
			if (from == null || to == null) return ApiServer.fail(1, "日期格式错误");
			List<String> custids = Arrays.asList(r.get("custids").split(","));
			List<Attendance> found = state.attendances.stream()
					.filter(a -> a.entid == entid && custids.contains(String.valueOf(a.custId)) && !a.date.isBefore(from) && !a.date.isAfter(to))
					.sorted(Comparator.comparing((Attendance a) -> a.date).reversed()).toList();
			int size = Math.max(r.number("pageSize"), 1), skip = (Math.max(r.number("pageIndex"), 1) - 1) * size;
			JSONArray list = new JSONArray();
			for (Attendance a : found.subList(Math.min(skip, found.size()), Math.min(skip + size, found.size()))) {
				list.put(new JSONObject().put("id", a.id).put("entid", a.entid).put("custid", String.valueOf(a.custId))
						.put("checkindate", a.date.toString()).put("checkintime", a.checkintime).put("checkouttime", a.checkouttime)
						.put("timetablestart", a.timetablestart).put("timetableend", a.timetableend).put("abnormal", abnormal(a) ? 1 : 0));
			}
			return ApiServer.ok(new JSONObject().put("data", list).put("total", found.size()));
		});
	}

	private static JSONObject notMember() throws Exception {
		return ApiServer.fail(1, "您不是该企业的成员");
	}

	private static LocalTime time(String text) {
		try {
			return LocalTime.parse(text, DateTimeFormatter.ofPattern("H:mm"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text, DateTimeFormatter.ofPattern("uuuu-M-d"));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** {latitude, longitude} of the request, null when either is missing or out of range. */
	private static double[] point(Request r) {
		try {
			double lat = Double.parseDouble(r.get("latitude")), lng = Double.parseDouble(r.get("longitude"));
			return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] { lat, lng } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Late in, or out before the end of the hours (compared in the clock's zone). */
	private boolean abnormal(Attendance a) {
		return a.checkintime != 0 && timeOf(a.checkintime).isAfter(LocalTime.parse(a.timetablestart))
				|| a.checkouttime != 0 && timeOf(a.checkouttime).isBefore(LocalTime.parse(a.timetableend));
	}

	private LocalTime timeOf(long epochSecond) {
		return Instant.ofEpochSecond(epochSecond).atZone(state.clock.getZone()).toLocalTime();
	}
}
