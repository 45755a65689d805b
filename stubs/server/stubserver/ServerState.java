/*
 * In-memory state of the replacement servers: accounts and their tokens, captchas, uploaded
 * files, device numbers, groups with their members, managers and join requests, and each
 * user's unread (offline) messages.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ServerState {
	/** The account of the app's "try it" button. */
	public static final String DEMO_MOBILE = "00000000000";
	public static final String DEMO_PASSWORD = "TEST_ACCOUNT_PASSWORD";

	public static class Account {
		public long custId;
		public String mobile;
		public String password;
		public String nickname;
		public String token = "";
		public int status = 0;
		/** 1 man, 0 woman, 2 not given. */
		public int sex = 2;
		public String area = "";
		public final Set<String> deviceNos = new HashSet<>();
	}

	public static class StoredFile {
		public String name;
		public byte[] data;
	}

	private final SecureRandom random = new SecureRandom();
	private final AtomicLong nextCustId = new AtomicLong(10000);
	private final AtomicLong nextMsgId = new AtomicLong(1);
	private final AtomicLong nextFileId = new AtomicLong(1);
	public final Map<String, Account> accountsByMobile = new HashMap<>();
	public final Map<Long, Account> accountsById = new HashMap<>();
	/** mobile -> captcha last "sent" (printed on the console). */
	public final Map<String, String> captchas = new HashMap<>();
	/** fileid -> file; the filehash is checked against it. */
	public final Map<String, StoredFile> files = new HashMap<>();
	/** group id -> member cust ids. */
	public final Map<Long, Set<Long>> groupMembers = new HashMap<>();
	/** group id -> its manager's cust id. */
	public final Map<Long, Long> groupManagers = new HashMap<>();
	/** notice id -> {group id, cust id} of a join request the group's manager has not accepted yet. */
	public final Map<Long, long[]> joinRequests = new HashMap<>();

	// Groups (GroupHandler): members in groupMembers, the manager in groupManagers, the rest here.
	public static class Group {
		public long id;
		public String name;
		public String introduce = "";
		public int maxCount = 100;
		/** cust id -> the member's own nickname in this group, where set. */
		public final Map<Long, String> nicknames = new HashMap<>();
	}

	private final AtomicLong nextGroupId = new AtomicLong(500);
	private final AtomicLong nextNoticeId = new AtomicLong(1);
	public final Map<Long, Group> groups = new LinkedHashMap<>();

	/** A new group of these members (the manager first), managed by the first. */
	public synchronized Group addGroup(String name, List<Long> members) {
		Group g = new Group();
		g.id = nextGroupId.getAndIncrement();
		g.name = name;
		groups.put(g.id, g);
		groupMembers.put(g.id, new LinkedHashSet<>(members));
		groupManagers.put(g.id, members.get(0));
		return g;
	}

	/** cust id -> messages not yet acknowledged, oldest first (the OfflineMsg objects of the API). */
	private final Map<Long, List<JSONObject>> unread = new HashMap<>();

	public ServerState() {
		addAccount(DEMO_MOBILE, DEMO_PASSWORD, "体验账号");
	}

	public synchronized Account addAccount(String mobile, String password, String nickname) {
		Account a = new Account();
		a.custId = nextCustId.getAndIncrement();
		a.mobile = mobile;
		a.password = password;
		a.nickname = nickname;
		accountsByMobile.put(mobile, a);
		accountsById.put(a.custId, a);
		return a;
	}

	/** A fresh token (24 characters: fits the socket log-in's 25 bytes); older ones stop working. */
	public synchronized String issueToken(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 24; i++) sb.append(Character.forDigit(random.nextInt(16), 16));
		a.token = sb.toString();
		return a.token;
	}

	/** The cust id of a valid (id, token) pair, else 0. */
	public synchronized long custIdOf(String custId, String token) {
		try {
			Account a = accountsById.get(Long.parseLong(custId));
			return a != null && !a.token.isEmpty() && a.token.equals(token) ? a.custId : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public synchronized String newCaptcha(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		captchas.put(mobile, code);
		System.out.println("[stub server] captcha for " + mobile + ": " + code);
		return code;
	}

	/** True (and used up) when code is the captcha last sent to mobile. */
	public synchronized boolean checkCaptcha(String mobile, String code) {
		String sent = captchas.get(mobile);
		if (sent == null || !sent.equals(code)) return false;
		captchas.remove(mobile);
		return true;
	}

	public synchronized String[] storeFile(String name, byte[] data) {
		StoredFile f = new StoredFile();
		f.name = name;
		f.data = data;
		String id = String.valueOf(nextFileId.getAndIncrement());
		files.put(id, f);
		return new String[] { id, hash(data) };
	}

	static String hash(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Chats: whether the user may send into this chat id, a group of theirs or another user. */
	public synchronized boolean canSendTo(long custId, String chatId) {
		if (!chatId.matches("\\d{1,18}")) return false;
		long id = Long.parseLong(chatId);
		Set<Long> members = groupMembers.get(id);
		return members != null ? members.contains(custId) : id != custId && accountsById.containsKey(id);
	}

	public long newMsgId() {
		return nextMsgId.getAndIncrement();
	}

	public synchronized void addUnread(long custId, JSONObject msg) {
		unread.computeIfAbsent(custId, k -> new ArrayList<>()).add(msg);
	}

	public synchronized List<JSONObject> unreadOf(long custId) {
		return new ArrayList<>(unread.getOrDefault(custId, new ArrayList<>()));
	}

	/** Drops the acknowledged message from the user's unread list. */
	public synchronized void ack(long custId, long msgId) {
		List<JSONObject> list = unread.get(custId);
		if (list != null) list.removeIf(m -> m.optLong("msg_id") == msgId);
	}

	// Companies, their department tree and the employees of each department (OrganizationHandler).
	public static class Company {
		public int entid;
		public String entname;
		public long creator;
		public long createtime;
		public long updatetime;
	}

	public static class Department {
		public int departid;
		public int entid;
		/** 0 for a top-level department. */
		public int pid;
		public String departname;
	}

	/** A user's place in one department: the name and position the company gives them. */
	public static class Employee {
		public int entid;
		public int departid;
		public long custId;
		public String nickname;
		public String position;
	}

	private int nextEntId = 1;
	private int nextDepartId = 1;
	public final Map<Integer, Company> companies = new LinkedHashMap<>();
	public final Map<Integer, Department> departments = new LinkedHashMap<>();
	public final List<Employee> employees = new ArrayList<>();

	public synchronized Company addCompany(long creator, String name) {
		Company c = new Company();
		c.entid = nextEntId++;
		c.entname = name;
		c.creator = creator;
		c.createtime = c.updatetime = System.currentTimeMillis() / 1000;
		companies.put(c.entid, c);
		return c;
	}

	public synchronized Department addDepartment(int entid, int pid, String name) {
		Department d = new Department();
		d.departid = nextDepartId++;
		d.entid = entid;
		d.pid = pid;
		d.departname = name;
		departments.put(d.departid, d);
		return d;
	}

	public synchronized Employee addEmployee(Department d, long custId, String nickname, String position) {
		Employee e = new Employee();
		e.entid = d.entid;
		e.departid = d.departid;
		e.custId = custId;
		e.nickname = nickname;
		e.position = position;
		employees.add(e);
		return e;
	}

	/** The creator and the employees of any department belong to the company. */
	public synchronized boolean inCompany(long custId, int entid) {
		Company c = companies.get(entid);
		if (c == null) return false;
		if (c.creator == custId) return true;
		for (Employee e : employees) {
			if (e.entid == entid && e.custId == custId) return true;
		}
		return false;
	}

	// Friends, friend requests and reports of users or groups (FriendHandler).
	public static class Report {
		public long from;
		/** 1 a user, 2 a group. */
		public int type;
		public long toId;
		public int spamTypeId;
		public String content;
	}

	/** cust id -> its friends' cust ids (kept on both sides). */
	public final Map<Long, Set<Long>> friends = new HashMap<>();
	/** notice id -> {asker, asked} of a friend request not accepted yet. */
	public final Map<Long, long[]> friendRequests = new HashMap<>();
	public final List<Report> reports = new ArrayList<>();

	public long newNoticeId() {
		return nextNoticeId.getAndIncrement();
	}

	public synchronized Set<Long> friendsOf(long custId) {
		return friends.computeIfAbsent(custId, k -> new java.util.TreeSet<>());
	}

	public synchronized void addFriends(long a, long b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	public synchronized void removeFriends(long a, long b) {
		friendsOf(a).remove(b);
		friendsOf(b).remove(a);
	}

	// Attendance: each company's timetable (hours and place) and each user's record of a day (AttendanceHandler).
	public static class TimeTable {
		public String address;
		/** "HH:mm". */
		public String starttime;
		public String endtime;
		/** GCJ-02, as the app sends it. */
		public double latitude;
		public double longitude;
	}

	/** One user's sign-in and sign-out of one day in one company. */
	public static class Attendance {
		public int id;
		public int entid;
		public long custId;
		public java.time.LocalDate date;
		/** Epoch seconds; 0 = none. */
		public long checkintime;
		public long checkouttime;
		/** The timetable's hours on that day. */
		public String timetablestart;
		public String timetableend;
	}

	/** The attendance's clock: sign-ins are stamped, and checked against the hours, by it. */
	public java.time.Clock clock = java.time.Clock.systemDefaultZone();
	private int nextAttendanceId = 1;
	public final Map<Integer, TimeTable> timetables = new HashMap<>();
	public final List<Attendance> attendances = new ArrayList<>();

	/** The user's record of that day, a new one when there is none yet. */
	public synchronized Attendance attendance(int entid, long custId, java.time.LocalDate date) {
		for (Attendance a : attendances) {
			if (a.entid == entid && a.custId == custId && a.date.equals(date)) return a;
		}
		Attendance a = new Attendance();
		a.id = nextAttendanceId++;
		a.entid = entid;
		a.custId = custId;
		a.date = date;
		TimeTable t = timetables.get(entid);
		a.timetablestart = t == null ? "" : t.starttime;
		a.timetableend = t == null ? "" : t.endtime;
		attendances.add(a);
		return a;
	}
}
