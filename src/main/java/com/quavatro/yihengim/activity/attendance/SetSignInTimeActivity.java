/*
 * Lets the user set the sign-in and sign-out times and the place for the attendance setup
 * identified by the entid extra, then saves them. On start it asks AttendanceHandle for the
 * current timetable and fills the three text views and the stored coordinates with whatever the
 * server returns. Tapping a time row opens a time-only dialog. Tapping the address row launches
 * LocationDemo for a result. Submit sends the texts and coordinates through
 * AttendanceHandle.setTimeTable and closes the screen when the reply status is 0.
 */
package com.quavatro.yihengim.activity.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.map.baidu.LocationDemo;
import com.quavatro.yihengim.callback.IDateDailogListener;
import com.quavatro.yihengim.widget.MyDateDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 设置签到和签退时间的界面
 * 
 */
public class SetSignInTimeActivity extends BaseActivity
{
	/**
	 * Defaults to -1 when the launching intent carries no entid, and that value is still sent to
	 * the server.
	 */
	private int entid;
	/**
	 * Kept as strings because they are passed on unchanged. They stay empty until either the
	 * server prefill or a picked location supplies them, and empty values are submitted as they
	 * are.
	 */
	private String latitude = "";
	private String longitude = "";
	private TextView startTimeTv;
	private TextView endTimeTv;
	private TextView addressTv;
	AttendanceHandle mAttendanceHandle = new AttendanceHandle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		this.setContentView(R.layout.activity_setting_attendance_layout);
		// The views must be looked up before the listeners and the prefill callback write into
		// them, which is why getTimeTable runs last.
		entid = getIntent().getIntExtra("entid", -1);
		initView();
		initListener();
		backListener();
		getTimeTable();
	}

	@Override
	protected void initView()
	{
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.setting_attendance);
		addressTv = (TextView) findViewById(R.id.attendance_address);
		endTimeTv = (TextView) findViewById(R.id.attendance_end_time);
		startTimeTv = (TextView) findViewById(R.id.attendance_start_time);
	}

	@Override
	protected void initListener()
	{
		findViewById(R.id.attendance_address_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(SetSignInTimeActivity.this,
								LocationDemo.class);
						// Request code 100 must match the check in onActivityResult, or the picked
						// place is ignored.
						startActivityForResult(intent, 100);

					}
				});
		findViewById(R.id.attendance_start_time_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setMovementDate(startTimeTv);
					}
				});
		findViewById(R.id.attendance_end_time_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setMovementDate(endTimeTv);
					}
				});
		findViewById(R.id.submit_bt).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String start = startTimeTv.getText().toString();
				final String end = endTimeTv.getText().toString();
				final String address = addressTv.getText().toString();
				// If any of the three fields is blank, the tap does nothing and shows no message.
				if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)
						&& !TextUtils.isEmpty(address))
				{
					setTimeTable(start, end, address);
				}
			}
		});
	}

	/**
	 * 设置移动时间
	 */
	private void setMovementDate(final TextView textview)
	{
		// Parses the text already shown so the dialog opens on it; "08:30" gives hour 8 and minute
		// 30. With an empty or unparsable text both stay -1.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		int hour = -1;
		int minute = -1;
		try
		{
			if (!TextUtils.isEmpty(textview.getText().toString()))
			{
				Calendar calenda = Calendar.getInstance();
				calenda.setTimeInMillis(sdf
						.parse(textview.getText().toString()).getTime());
				hour = calenda.get(Calendar.HOUR_OF_DAY);
				minute = calenda.get(Calendar.MINUTE);
			}
		} catch (ParseException e)
		{
			e.printStackTrace();
		}
		// The -1 year, month and day, plus the two flags, set the dialog up for picking a time
		// only. The hour and minute are the values parsed above, or -1.
		MyDateDialog dateDialog = new MyDateDialog(-1, -1, -1, hour, minute,
				SetSignInTimeActivity.this, true, false,
				new IDateDailogListener()
				{
					@Override
					public void OnDailogChick(String year, String month,
							String day, String hour, String minutes)
					{
						// The dialog's hour and minute strings are joined as they come, so the
						// text must stay parsable as HH:mm for the next opening.
						textview.setText(hour + ":" + minutes);
					}
				});
		dateDialog.showDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			// Missing extras default to 0 before conversion. The coordinates are updated even when
			// no address came back.
			double[] la_lg = BaiDuMapUtil.baiduToGaode(
					data.getDoubleExtra("latitude", 0),
					data.getDoubleExtra("longitude", 0));
			latitude = String.valueOf(la_lg[0]);
			longitude = String.valueOf(la_lg[1]);
			String address = data.getStringExtra("address");
			if (!TextUtils.isEmpty(address))
			{
				addressTv.setText(address);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setTimeTable(String startTime, String endTime, String address)
	{
		mAttendanceHandle.setTimeTable(entid, startTime, endTime, address, latitude,
				longitude, new AttendanceHandle.IAttendanceResultListener()
		{

			@Override
			public void onResult(int status, String msg)
			{
				if (!TextUtils.isEmpty(msg))
				{
					QYXApplication.showToast(msg);
				}
				// On a non-zero status the screen stays open after the message is shown, so the
				// user can edit and submit again.
				if (status == 0)
				{
					finish();
				}
			}
		});
	}

	private void getTimeTable()
	{
		mAttendanceHandle.getSignInTime(entid, new AttendanceHandle.IGetSignInTimeListener()
		{

			@Override
			public void onGetSignInResult(int status, String msg,
					String address, String sign_in_time, String sign_out_time, String _latitude, String _longitude)
			{
				// Both coordinates must be present before either is taken, so a half-filled reply
				// never pairs a new latitude with an old longitude.
				if(!TextUtils.isEmpty(_latitude) && !TextUtils.isEmpty(_longitude))
				{
					latitude = _latitude;
					longitude = _longitude;
				}
				if (!TextUtils.isEmpty(address))
				{
					addressTv.setText(address);
				}
				// Only non-empty server values overwrite a text view, so fields the server leaves
				// blank keep their current text.
				if (!TextUtils.isEmpty(sign_in_time))
				{
					startTimeTv.setText(sign_in_time);
				}
				if (!TextUtils.isEmpty(sign_out_time))
				{
					endTimeTv.setText(sign_out_time);
				}
				if (!TextUtils.isEmpty(address))
				{
					addressTv.setText(address);
				}
			}
		});
	}
}
