/*
 * Records a clock-in or clock-out when the phone is shaken at a known location. onCreate requests
 * a location fix; the fix fills the address text and a static map image and stores converted
 * coordinates. onResume creates a fresh shake listener and onPause drops it. A shake with a fix
 * plays an animation, vibration and sound, then after two seconds sends the punch with the type
 * chosen on the three option tabs. The reply is shown as a fading success image or a toast. A
 * popup menu opens the settings and other attendance screens with the same entid.
 */
package com.quavatro.yihengim.activity.attendance;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.baidu.location.BDLocation;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.listener.ShakeListener;
import com.pelvalor.android.weight.utils.baidumap.BaiDuMapUtil;
import com.pelvalor.android.weight.utils.baidumap.IGetLocationListener;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.callback.IPopupWindowListener;
import com.quavatro.yihengim.entities.PopupEntity;
import com.quavatro.yihengim.views.MyPopupWindow;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 摇一摇打卡考勤界面
 * 
 * @ClassName: ShakeSignActivity
 * 
 */
public class ShakeSignActivity extends BaseActivity
{

	private ImageView success_iv;
	private MediaPlayer backgroundMediaPlayer;
	/**
	 * Names the asset last loaded into the player, so replaying the same sound skips reloading it.
	 */
	private String soundName = "";
	/**
	 * Null from onPause until the next onResume, which is why the delayed restart checks it.
	 */
	private ShakeListener mShakeListener = null;
	private Vibrator mVibrator;
	private TextView fieldTv;
	private TextView signInTv;
	private TextView signOutTv;
	private ImageView fieldIv;
	private ImageView signOutIv;
	private ImageView signInIv;
	private MyPopupWindow myPopupWindow;
	/**
	 * Both stay 0 until a fix or picked place arrives, and onShake treats 0 as "no location yet".
	 */
	private double latitude, longitude;
	private TextView position_tv;
	private MaskImageView position_iv;
	private AttendanceHandle mAttendanceHandle = new AttendanceHandle();
	private int entid = -1;
	private int type = 1;	//	1 为上班  2 为下班
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake_attend_layout);
		entid = getIntent().getIntExtra("entid", -1);
		initView();
		initListener();
		backListener();
		getLoaction();
	}

	private void initShake()
	{
		if (mVibrator == null)
		{
			mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		}
		// A new listener is built on every resume because onPause discards the old one.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener()
		{
			@Override
			public void onShake()
			{
				// Without a location fix the shake is refused with a toast, and no punch is sent.
				if (latitude != 0 && longitude != 0)
				{
					startShakeAnim();
					startVibrator();
					// Stopped for the two-second delay so repeated shaking cannot queue several
					// punches. It is restarted inside the runnable.
					mShakeListener.stop();
					playSound("shake_sound_male.mp3", false);
					new Handler().postDelayed(new Runnable()
					{
						public void run()
						{
							attendance();
							playSound("shake_match.mp3", false);
							// The listener may have been nulled by onPause during the delay; the
							// punch is still sent, but listening resumes only if a listener
							// exists.
							if (mShakeListener != null)
							{
								mShakeListener.start();
							}
						}
					}, 2000);
				}
				else
				{
					QYXApplication.showToast(R.string.address_error);
				}
			}
		});
	}

	private void startVibrator()
	{
		// The first value is a pause, so the phone waits 500 ms, buzzes 200 ms, waits 500 ms and
		// buzzes 200 ms. The -1 means it does not repeat.
		mVibrator.vibrate(new long[]
		{ 500, 200, 500, 200 }, -1);
	}

	/**
	 * 摇一摇界面动画
	 */
	private void startShakeAnim()
	{
		// 播放震动动画
		Animation ani_shake_top = AnimationUtils.loadAnimation(this,
				R.anim.up_shaketop);
		ImageView viewpager_shake_top = (ImageView) findViewById(R.id.viewpager_shake_top);
		viewpager_shake_top.startAnimation(ani_shake_top);
		Animation ani_shake_bottom = AnimationUtils.loadAnimation(this,
				R.anim.down_shakebottom);
		ImageView viewpager_shake_bottom = (ImageView) findViewById(R.id.viewpager_shake_bottom);
		viewpager_shake_bottom.startAnimation(ani_shake_bottom);
	}

	@Override
	protected void initView()
	{
		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.shake_attend);
		success_iv = (ImageView) findViewById(R.id.success_iv);
		fieldTv = (TextView) findViewById(R.id.field_tv);
		signInTv = (TextView) findViewById(R.id.sign_in_tv);
		signOutTv = (TextView) findViewById(R.id.sign_out_tv);
		fieldIv = (ImageView) findViewById(R.id.field_iv);
		signOutIv = (ImageView) findViewById(R.id.sign_out_iv);
		signInIv = (ImageView) findViewById(R.id.sign_in_iv);
		position_iv = (MaskImageView) findViewById(R.id.position_iv);
		position_tv = (TextView) findViewById(R.id.position_tv);
		findViewById(R.id.title_right_iv_layout).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.title_right_iv))
				.setImageResource(R.drawable.icon_more);
		findViewById(R.id.position_layout).setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
					}
				});

		myPopupWindow = new MyPopupWindow(this, getPopData(),
				new IPopupWindowListener()
				{

					@Override
					public void itemClick(int position)
					{
						// Position 1 opens the time and place settings screen and position 2 opens
						// ChooseAttendanceTypeActivity. Both receive entid; any other position
						// does nothing.
						if(position == 2)
						{
							Bundle bundle = new Bundle();
							bundle.putInt("entid", entid);
							Utils.startActivity(ShakeSignActivity.this, ChooseAttendanceTypeActivity.class, bundle);
						}else if(position == 1)
						{
							Bundle bundle = new Bundle();
							bundle.putInt("entid", entid);
							Utils.startActivity(ShakeSignActivity.this, SetSignInTimeActivity.class, bundle);
						}
					}

				});
	}

	@Override
	protected void initListener()
	{
		findViewById(R.id.title_right_iv_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (myPopupWindow != null)
						{
							myPopupWindow.show(v);
						}
					}
				});
		findViewById(R.id.field_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						updateSelected(1);
					}
				});
		findViewById(R.id.sign_in_layout).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						updateSelected(2);
					}
				});
		findViewById(R.id.sign_out_layout).setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						updateSelected(3);
					}
				});
	}

	private ArrayList<PopupEntity> getPopData()
	{
		ArrayList<PopupEntity> arrayList = new ArrayList<PopupEntity>();
		PopupEntity setting = new PopupEntity(R.drawable.icon_start_chat,
				R.string.setting, 1);
		PopupEntity statistics = new PopupEntity(R.drawable.icon_add_friends,
				R.string.statistics, 2);
		arrayList.add(setting);
		arrayList.add(statistics);
		return arrayList;
	}

	/**
	 * Highlights the tapped option and sets the type sent with the next punch. Options 1 and 2
	 * both give type 1 and option 3 gives type 2.
	 */
	private void updateSelected(int type)
	{
		if (type == 1)
		{
			this.type = 1;
			fieldTv.setTextColor(getResources().getColor(
					R.color.the_main_color_normal));
			fieldIv.setImageResource(R.drawable.icon_feild_selected);
			signOutIv.setImageResource(R.drawable.icon_sign_out);
			signInIv.setImageResource(R.drawable.icon_sign_in);
			signOutTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
			signInTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
		} else if (type == 2)
		{
			this.type = 1;
			signInTv.setTextColor(getResources().getColor(
					R.color.the_main_color_normal));
			signInIv.setImageResource(R.drawable.icon_sign_in_selected);
			signOutIv.setImageResource(R.drawable.icon_sign_out);
			fieldIv.setImageResource(R.drawable.icon_feild);
			signOutTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
			fieldTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
		} else if (type == 3)
		{
			this.type = 2;
			signOutTv.setTextColor(getResources().getColor(
					R.color.the_main_color_normal));
			signOutIv.setImageResource(R.drawable.icon_sing_out_selected);
			signInIv.setImageResource(R.drawable.icon_sign_in);
			fieldIv.setImageResource(R.drawable.icon_feild);
			signInTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
			fieldTv.setTextColor(getResources().getColor(
					R.color.the_color_gray));
		}
	}

	private void getLoaction()
	{
		QYXApplication.getInstance_2().GetBaiduLoacationUtil()
				.getLoaction(new IGetLocationListener()
				{
					@Override
					public void onSuccess(BDLocation location)
					{
						// The map image is centred on the raw fix with longitude before latitude,
						// while the stored coordinates below are the converted ones.
						String url = "http://api.map.baidu.com/staticimage/v2?mcode=YOUR_BAIDU_MCODE&ak=YOUR_BAIDU_AK&width=280&height=140&zoom=11&scale=2&center="
								+ location.getLongitude()
								+ ","
								+ location.getLatitude();
						position_tv.setText(location.getAddrStr());
						// 获取位置标记图片
						position_iv.SetUrl(url);
						// The stored pair is overwritten with the output of
						// BaiDuMapUtil.baiduToGaode, index 0 latitude and index 1 longitude, which
						// is what attendance sends.
						latitude = location.getLatitude();
						longitude = location.getLongitude();
						double[] la_lg = BaiDuMapUtil.baiduToGaode(latitude,
								longitude);
						latitude = la_lg[0];
						longitude = la_lg[1];
					}

					// On failure the coordinates stay 0, so every shake shows the address error.
					@Override
					public void onFail()
					{
					}
				});
	}

	private void playSound(String _SoundName, boolean loopPlay)
	{
		if (backgroundMediaPlayer == null)
		{
			backgroundMediaPlayer = new MediaPlayer();
		}
		if (backgroundMediaPlayer != null)
		{
			// For a repeat of the last sound the player is only started again if it is idle, and
			// no new data source is loaded.
			if (_SoundName.equalsIgnoreCase(soundName))
			{
				if (!backgroundMediaPlayer.isPlaying())
					backgroundMediaPlayer.start();
				return;
			} else
			{
				// Stop and reset must come before setDataSource, because the player cannot take a
				// new source while it still holds the old one.
				backgroundMediaPlayer.stop();
				backgroundMediaPlayer.reset();
				backgroundMediaPlayer.setLooping(loopPlay);

				AssetManager am = this.getAssets();
				AssetFileDescriptor afd;
				try
				{
					afd = am.openFd(_SoundName);
					backgroundMediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					backgroundMediaPlayer.prepare();
					backgroundMediaPlayer.start();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Recorded even if loading failed, so the next call with the same name only tries start.
		soundName = _SoundName;
	}

	@Override
	protected void onResume()
	{
		// Registered before super.onResume and torn down in onPause, so shakes are only heard
		// while the screen is in front.
		initShake();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mShakeListener != null)
		{
			mShakeListener.stop();
			mShakeListener = null;
		}
		if (backgroundMediaPlayer != null && backgroundMediaPlayer.isPlaying())
		{
			backgroundMediaPlayer.pause();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (backgroundMediaPlayer != null)
		{
			backgroundMediaPlayer.release();
			backgroundMediaPlayer = null;
		}
		super.onDestroy();
	}
	
	private void attendance()
	{
		// The type is read from the field now, and longitude is passed before latitude.
		mAttendanceHandle.addAttendance(String.valueOf(entid), type,
				String.valueOf(longitude), String.valueOf(latitude), new AttendanceHandle.IAttendanceResultListener()
		{

			@Override
			public void onResult(int status, String msg)
			{
				// The callback reads type when the reply arrives, so a tab changed after the shake
				// changes which feedback is shown.
				if(status == 0)
				{
					if(type == 1)
					{
						showSuccessImage();
					}else
					{
						if (!TextUtils.isEmpty(msg))
						{
							QYXApplication.showToast(msg);
						}
					}
				}else
				{
					if (!TextUtils.isEmpty(msg))
					{
						QYXApplication.showToast(msg);
					}
				}
			}
			
		});
	}

	private void showSuccessImage()
	{
		// Fades the image in over one second and fills after, so it stays opaque until
		// hideSuccessImage runs three seconds later.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(1000);
		aa.setFillAfter(true);
		success_iv.startAnimation(aa);
		success_iv.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				hideSuccessImage();
			}
		}, 3000);
	}

	private void hideSuccessImage()
	{
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		aa.setDuration(1500);
		aa.setFillAfter(true);
		success_iv.startAnimation(aa);
		// The view is hidden right away while the 1.5 s fade-out animation is started on it.
		success_iv.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 100 && resultCode == RESULT_OK)
		{
			//获取位置标记图片
			String url = "http://api.map.baidu.com/staticimage/v2?mcode=YOUR_BAIDU_MCODE&ak=YOUR_BAIDU_AK&width=280&height=140&zoom=11&scale=2&center="
					+ data.getDoubleExtra("longitude", 0.0)
					+ ","
					+ data.getDoubleExtra("latitude", 0.0);
			position_iv.SetUrl(url);
			String address = data.getStringExtra("address");
			if (!TextUtils.isEmpty(address))
			{
				position_tv.setText(address);
			}
			// The stored coordinates are converted just like a location fix, so a picked place is
			// sent in the same form.
			double[] la_lg = BaiDuMapUtil.baiduToGaode(
					data.getDoubleExtra("latitude", 0),
					data.getDoubleExtra("longitude", 0));
			latitude = la_lg[0];
			longitude = la_lg[1];
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
