/*
 * Exercises a company's shake sign-in screens against the stub server: setting the office hours
 * and place, signing in and out by shaking, refusals for time or distance, and listing sign-ins by
 * day. setUp creates a company owned by the signed-in user, puts the Device at fixed coordinates,
 * and registers a shadow accelerometer that shake() feeds with events. clockAt replaces the
 * server's clock so the hour checks are deterministic, while dates for today come from
 * LocalDate.now(). Helpers open screens, drive the title-bar menu and fill picker dialogs;
 * tearDown stops the servers.
 */
package com.quavatro.yihengim.activity.attendance;

import static com.quavatro.yihengim.TestSupport.waitFor;
import static com.quavatro.yihengim.activity.company.OrgFlow.back;
import static com.quavatro.yihengim.activity.company.OrgFlow.confirmDialog;
import static com.quavatro.yihengim.activity.company.OrgFlow.next;
import static com.quavatro.yihengim.activity.company.OrgFlow.text;
import static com.quavatro.yihengim.activity.company.OrgFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.company.OrgFlow;
import com.quavatro.yihengim.activity.map.baidu.Device;
import com.quavatro.yihengim.activity.map.baidu.LocationDemo;
import com.quavatro.yihengim.utilities.QyxDateUtils;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerState;

/** Shake sign-in and its settings and statistics, from the office tab's sign-in app. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
	/**
	 * The device's coordinates, also used as the office's by officeHours. One test adds 0.01 to
	 * the latitude, about 1.1 km, to step away from the office.
	 */
	private static final double LAT = 39.9087, LNG = 116.3975;
	/**
	 * The place text the Device reports and the timetable stores; screens are waited on until it
	 * shows.
	 */
	private static final String OFFICE = "北京市东城区天安门";
	private OrgFlow flow;
	private ServerState state;
	private ServerState.Company company;
	private SensorManager sensors;
	private Sensor accelerometer;
	/**
	 * Sensor timestamps in nanoseconds; it is advanced by 100 ms per event, so every reading is
	 * later than the one before it across shakes.
	 */
	private long sensorTime;

	@Before
	public void setUp() throws Exception {
		flow = new OrgFlow();
		state = flow.state;
		company = state.addCompany(flow.me.custId, "星河科技");
		// Device is reset before being placed, then set to the office coordinates and place text.
		Device.reset();
		Device.at(LAT, LNG, OFFICE);
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The shadow accelerometer is added to the SensorManager, so the screen finds a sensor
		// when it registers and sendSensorEventToListeners reaches its listener.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
	}

	@After
	public void tearDown() throws Exception {
		flow.servers.stop();
	}

	/** The sign-in screen as the office tab's sign-in app opens it, once the device's place shows. */
	private ShakeSignActivity shakeScreen(String place) throws Exception {
		// The company id travels as entid. The screen is returned only once position_tv shows the
		// expected place, because the location arrives asynchronously.
		ShakeSignActivity shake = Robolectric.buildActivity(ShakeSignActivity.class, new Intent().putExtra("entid", company.entid)).setup().get();
		waitFor(() -> place.equals(text(shake.findViewById(R.id.position_tv))));
		return shake;
	}

	/** Hours 09:00–18:00 at the device's place. */
	private void officeHours() {
		// The timetable is written straight into server state for the company, skipping the
		// settings screen.
		ServerState.TimeTable t = new ServerState.TimeTable();
		t.address = OFFICE;
		t.starttime = "09:00";
		t.endtime = "18:00";
		t.latitude = LAT;
		t.longitude = LNG;
		state.timetables.put(company.entid, t);
	}

	private void clockAt(LocalDateTime time) {
		// Fixes the server's clock at a local time in the system zone; for example today(8, 50)
		// makes the server see 08:50 today, ten minutes before the 09:00 start.
		state.clock = Clock.fixed(time.atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	private static LocalDateTime today(int hour, int minute) {
		return LocalDate.now().atTime(hour, minute);
	}

	/** Shakes the phone, and lets the screen's two seconds pass before it asks the server. */
	private void shake() {
		// Two readings 100 ms apart: at rest with gravity on z, then a jolt. That is a change of
		// 16, -8 and -7.8 across the three axes.
		for (float[] v : new float[][] { { 0, 0, 9.8f }, { 16, -8, 2f } }) {
			sensorTime += 100_000_000L;
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(v)
					.setTimestamp(sensorTime).build());
		}
		// Advancing the main looper by two seconds lets the screen's delayed request to the server
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The row of the title bar's menu (0 settings, 1 statistics). */
	private static void menu(ShakeSignActivity shake, int row) {
		shake.findViewById(R.id.title_right_iv_layout).performClick();
		((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(row).performClick();
	}

	/** The date or time picker of the dialog the tap opened. */
	private static <T extends View> T picker(int child) {
		// The unchecked cast relies on the caller's target type. Callers use child 0 as the
		// DatePicker and child 1 as the TimePicker of the dialog's view.
		return (T) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(child);
	}

	private static void pickTime(Activity screen, int row, int hour, int minute) {
		screen.findViewById(row).performClick();
		TimePicker time = picker(1);
		time.setHour(hour);
		time.setMinute(minute);
		confirmDialog();
	}

	@Test
	public void theCreatorSetsTheHoursAndTakesThePlaceFromTheMap() throws Exception {
		ShakeSignActivity shake = shakeScreen(OFFICE);
		// Menu row 0 opens the hours settings.
		menu(shake, 0);
		SetSignInTimeActivity settings = next(shake, SetSignInTimeActivity.class);
		settings.findViewById(R.id.attendance_address_layout).performClick();
		LocationDemo map = next(settings, LocationDemo.class);
		// The map bubble shows the device's place. Confirming in the title bar returns that place
		// and its coordinates to the settings screen.
		waitFor(() -> OFFICE.equals(text(map.findViewById(R.id.map_bubbleText))));
		map.findViewById(R.id.title_right_layout).performClick();
		back(map, settings);
		pickTime(settings, R.id.attendance_start_time_layout, 9, 0);
		// An end time of 18:30 differs from officeHours' 18:00, so the saved timetable is shown to
		// come from this form.
		pickTime(settings, R.id.attendance_end_time_layout, 18, 30);
		assertEquals("09:00", text(settings.findViewById(R.id.attendance_start_time)));
		settings.findViewById(R.id.submit_bt).performClick();
		waitFor(settings::isFinishing);

		ServerState.TimeTable t = state.timetables.get(company.entid);
		assertEquals(OFFICE, t.address);
		assertEquals("09:00", t.starttime);
		assertEquals("18:30", t.endtime);
		assertEquals(LAT, t.latitude, 1e-5);
		assertEquals(LNG, t.longitude, 1e-5);
		// Reopening settings with the same intent must load the saved hours back from the server.
		SetSignInTimeActivity again = Robolectric.buildActivity(SetSignInTimeActivity.class, settings.getIntent()).setup().get();
		waitFor(() -> "18:30".equals(text(again.findViewById(R.id.attendance_end_time))));
		assertEquals(OFFICE, text(again.findViewById(R.id.attendance_address)));
	}

	@Test
	public void shakingAtTheOfficeSignsInAndLaterOut() throws Exception {
		officeHours();
		// 08:50 is before the 09:00 start, so the sign-in is accepted.
		clockAt(today(8, 50));
		ShakeSignActivity shake = shakeScreen(OFFICE);
		shake();
		waitFor(() -> shake.findViewById(R.id.success_iv).getVisibility() == View.VISIBLE);
		// The first record belongs to the signed-in user, and its checkintime equals the fixed
		// clock in epoch seconds.
		ServerState.Attendance day = state.attendances.get(0);
		assertEquals(flow.me.custId, day.custId);
		assertEquals(state.clock.instant().getEpochSecond(), day.checkintime);

		// 18:05 is past the 18:00 end. Switching to sign-out and shaking again sets checkouttime
		// on the same record.
		clockAt(today(18, 5));
		shake.findViewById(R.id.sign_out_layout).performClick();
		shake();
		waitFor(() -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(state.clock.instant().getEpochSecond(), day.checkouttime);
	}

	@Test
	public void aShakeAfterTheHoursOrAwayFromTheOfficeIsRefusedWithTheReason() throws Exception {
		officeHours();
		// At 18:30, past the 18:00 end, the server refuses, and the toast names the end time.
		clockAt(today(18, 30));
		ShakeSignActivity shake = shakeScreen(OFFICE);
		shake();
		waitFor(() -> "已过下班时间18:00，不能签到".equals(ShadowToast.getTextOfLatestToast()));

		// At noon, within hours, the device moved 0.01° of latitude away is refused, and the toast
		// names the office's place.
		clockAt(today(12, 0));
		Device.at(LAT + 0.01, LNG, "北京市东城区王府井");
		waitFor(() -> "北京市东城区王府井".equals(text(shake.findViewById(R.id.position_tv))));
		shake();
		waitFor(() -> ("您不在考勤地点附近：" + OFFICE).equals(ShadowToast.getTextOfLatestToast()));
		// Neither refused shake creates a record.
		assertTrue(state.attendances.isEmpty());
	}

	@Test
	public void statisticsListMySignInOfTheChosenDay() throws Exception {
		officeHours();
		// A fixed date keeps the query and the picker's expected text stable; the record for that
		// day is created ahead with a 09:10 check-in.
		clockAt(LocalDateTime.of(2024, 3, 5, 9, 10));
		ServerState.Attendance day = state.attendance(company.entid, flow.me.custId, LocalDate.of(2024, 3, 5));
		day.checkintime = state.clock.instant().getEpochSecond();
		ShakeSignActivity shake = shakeScreen(OFFICE);
		menu(shake, 1);
		ChooseAttendanceTypeActivity types = next(shake, ChooseAttendanceTypeActivity.class);
		types.findViewById(R.id.sign_inand_out_layout).performClick();
		AttendanceListActivity list = next(types, AttendanceListActivity.class);
		// Before any date is picked, the list shows its no-data view.
		waitFor(() -> list.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);

		list.findViewById(R.id.choose_date).performClick();
		DatePicker date = picker(0);
		// DatePicker months are zero-based, so 2 is March; the label then reads 2024-3-5, without
		// zero padding.
		date.updateDate(2024, 2, 5);
		confirmDialog();
		assertEquals("2024-3-5", text(list.findViewById(R.id.selected_date)));
		ListView rows = (ListView) list.findViewById(R.id.discover_listview);
		waitFor(() -> rows.getVisibility() == View.VISIBLE);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) rows.getAdapter();
		assertEquals(1, adapter.getWrappedAdapter().getCount());
		View row = adapter.getWrappedAdapter().getView(0, null, rows);
		// The row shows the check-in formatted by QyxDateUtils from seconds times 1000. It shows
		// un_sign_out because checkouttime was never set.
		assertEquals(QyxDateUtils.generateDateTimeString(new Date(day.checkintime * 1000)), text(row.findViewById(R.id.startDate)));
		assertEquals(list.getString(R.string.un_sign_out), text(row.findViewById(R.id.endDate)));
	}

	@Test
	public void aFailedFirstPageIsAskedForAgainByLoadMore() throws Exception {
		officeHours();
		// A record for today, checked in now in epoch seconds, so a page that loads has exactly
		// one row.
		state.attendance(company.entid, flow.me.custId, LocalDate.now()).checkintime = System.currentTimeMillis() / 1000;
		String api = System.getProperty("api.base.url");
		// Pointing api.base.url at port 1 on loopback makes the first page fail. The old value is
		// put back once loading hides, so the retry reaches the stub server.
		System.setProperty("api.base.url", "http://127.0.0.1:1/");
		AttendanceListActivity list = Robolectric.buildActivity(AttendanceListActivity.class, new Intent().putExtra("entid", company.entid)).setup().get();
		waitFor(() -> list.findViewById(R.id.loading).getVisibility() == View.GONE);
		System.setProperty("api.base.url", api);
		ListView rows = (ListView) list.findViewById(R.id.discover_listview);
		long t = SystemClock.uptimeMillis();
		// A synthetic drag: down at y 500, then move and up at y 100, pulling the list upward as
		// the load-more gesture. All three events share one down time and event time.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 500 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			rows.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		waitFor(() -> rows.getAdapter() != null);
		// The retried page yields the single record.
		assertEquals(1, ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void anAddressWithSpacesAndAnAmpersandIsSavedWhole() throws Exception {
		officeHours();
		// The address, with a space and an ampersand, is put in server state directly and then
		// submitted unchanged. It must come back whole, showing the form body encodes both.
		String place = "东城区 A&B座";
		state.timetables.get(company.entid).address = place;
		SetSignInTimeActivity settings = Robolectric.buildActivity(SetSignInTimeActivity.class, new Intent().putExtra("entid", company.entid)).setup().get();
		waitFor(() -> place.equals(text(settings.findViewById(R.id.attendance_address))));
		settings.findViewById(R.id.submit_bt).performClick();
		waitFor(settings::isFinishing);
		assertEquals(place, state.timetables.get(company.entid).address);
	}

	@Test
	public void onlyTheCreatorMaySetTheHours() throws Exception {
		// The company belongs to another account, and the user is only an employee in one of its
		// departments.
		ServerState.Account boss = state.addAccount("13800000009", "pw", "老板");
		company = state.addCompany(boss.custId, "别人的公司");
		state.addEmployee(state.addDepartment(company.entid, 0, "销售部"), flow.me.custId, "我", "销售");
		SetSignInTimeActivity settings = Robolectric.buildActivity(SetSignInTimeActivity.class, new Intent().putExtra("entid", company.entid)).setup().get();
		// The fields are typed directly instead of through the map and pickers, so the form is
		// complete when submitted.
		type(settings.findViewById(R.id.attendance_address), OFFICE);
		type(settings.findViewById(R.id.attendance_start_time), "09:00");
		type(settings.findViewById(R.id.attendance_end_time), "18:00");
		settings.findViewById(R.id.submit_bt).performClick();
		// The refusal arrives as a toast, the screen stays open and no timetable is stored.
		waitFor(() -> "只有企业创建者可以设置考勤".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(settings.isFinishing());
		assertTrue(state.timetables.isEmpty());
	}

	@Test
	public void aShakeBeforeTheDeviceHasAFixAsksForThePlace() throws Exception {
		officeHours();
		// With the GPS provider disabled no fix arrives, so the screen is taken once position_tv
		// is empty.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ShakeSignActivity shake = shakeScreen("");
		shake();
		// The shake is answered with the address_error toast, and no record is made.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shake.getString(R.string.address_error), ShadowToast.getTextOfLatestToast());
		assertTrue(state.attendances.isEmpty());
	}
}
