/*
 * Shows the signed-in user's profile and lets each row be changed through another screen started
 * for a result. Name and signature are read at once from local config, while sex and area are
 * fetched from the server in getDetail. onActivityResult routes every returned result by its
 * request code. Sex and area go to updateInfo, which changes the shown text only after the server
 * accepts. A new avatar passes from camera or album to ClipImageActivity and then to uploadAvatar,
 * which clears the cached avatar bitmaps and broadcasts so other screens reload it.
 */
package com.quavatro.yihengim.activity.personl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavatro.yihengim.BroadcastAction;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.BaseActivity;
import com.quavatro.yihengim.activity.CameraActivity;
import com.quavatro.yihengim.activity.area.AreaActivity;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.callback.OnUploadFile2Listener;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.entities.ImageSize;
import com.quavatro.yihengim.invokeitems.UploadFile;
import com.quavatro.yihengim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.quavatro.yihengim.invokeitems.contacts.UpdateCustInfoInvokeItem;
import com.quavatro.yihengim.widget.BottomDialog;
import com.quavatro.yihengim.widget.RoundImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的详细资料: my avatar (changed through camera or album, then ClipImageActivity, then upload),
 * name, signature, sex, area and my QR code.
 */
public class MeDetailActivity extends BaseActivity {
	/**
	 * These request codes only need to differ from one another, because onActivityResult tells
	 * results apart by them.
	 */
	private final int UPDATE_SEX = 100;
	private final int CHOOSE_AREA = 102;
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
	private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
	private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;
	private RoundImageView me_avatar;
	private TextView me_sex_tv;
	private TextView me_area_tv;
	/**
	 * Sex codes follow sexText: 1 is man and 0 is woman. The starting value 2 shows as empty text
	 * until getDetail or the sex screen supplies a real code.
	 */
	private int sex = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_me_detail_layout);
		initView();
		initListener();
		backListener();
		getDetail();
	}

	@Override
	protected void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(R.string.me_detail);
		loading = findViewById(R.id.loading);
		me_avatar = (RoundImageView) findViewById(R.id.me_avatar);
		me_sex_tv = (TextView) findViewById(R.id.me_sex_tv);
		me_area_tv = (TextView) findViewById(R.id.me_area_tv);
		// The avatar loads from its URL. uploadAvatar later reloads this same URL after clearing
		// its cache.
		me_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
		((TextView) findViewById(R.id.me_name_tv)).setText(QYXApplication.config.getUserName());
		((TextView) findViewById(R.id.me_signature_tv)).setText(QYXApplication.config.getUserSignature());
	}

	@Override
	protected void initListener() {
		findViewById(R.id.me_avatar_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BottomDialog.showBottomDialog(MeDetailActivity.this, getString(R.string.take_photo), getString(R.string.take_image),
						getString(R.string.cancel), -1, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								// This goes to CameraActivity as a serializable list under "size",
								// holding one 960 by 960 entry.
								ArrayList<ImageSize> size = new ArrayList<ImageSize>();
								size.add(new ImageSize(960, 960, ""));
								Bundle bundle = new Bundle();
								bundle.putSerializable("size", size);
								startActivityForResult(new Intent(MeDetailActivity.this, CameraActivity.class).putExtras(bundle),
										CHOOSE_TAKE_PHOTO_REQUEST_CODE);
							}
						}, new IOnBottomDialogListener() {
							@Override
							public void onClicked() {
								Intent intent = new Intent(MeDetailActivity.this, PhotoActivity.class);
								// The album opens with nothing pre-selected and allows one
								// picture, which is all that onActivityResult reads.
								intent.putExtra("selected_count", 0);
								intent.putExtra("max_select_count", 1);
								startActivityForResult(intent, CHOOSE_IMAGE_REQUEST_CODE);
							}
						});
			}
		});
		findViewById(R.id.me_sex_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeDetailActivity.this, UpdateSexActivity.class);
				// The current code is passed along so the sex screen can start on it.
				intent.putExtra("sex_type", sex);
				intent.putExtra("isUpdatePersonalInfo", true);
				startActivityForResult(intent, UPDATE_SEX);
			}
		});
		findViewById(R.id.me_area_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MeDetailActivity.this, AreaActivity.class), CHOOSE_AREA);
			}
		});
		findViewById(R.id.me_qr_code_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeDetailActivity.this, QRCodeActivity.class);
				// Type 1 makes QRCodeActivity draw a user code rather than a group code.
				intent.putExtra("cust_id", QYXApplication.getCustId());
				intent.putExtra("cust_name", QYXApplication.config.getUserName());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
	}

	private String sexText(int sex) {
		// Any code other than 1 or 0, including the initial 2, gives an empty string. For example,
		// sexText(0) gives the woman label.
		return sex == 1 ? getString(R.string.man) : sex == 0 ? getString(R.string.woman) : "";
	}

	/** Sex and area come from the server's profile. */
	private void getDetail() {
		// A failed request, a non-zero status or a missing user leaves sex at 2 and both rows as
		// laid out, with no message shown.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new GetUserDetailInvokeItem(QYXApplication.getCustId())).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item).getOutput();
						if (result.status == 0 && result.user != null) {
							sex = result.user.sex;
							me_sex_tv.setText(sexText(sex));
							me_area_tv.setText(result.user.area);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
					}
				});
	}

	/**
	 * Sends one field to the server and writes text into shown only when the status is 0, so the
	 * row never shows a value the server refused. value is what gets sent and text is what gets
	 * displayed; for example, field "sex" with value "0" shows the woman label.
	 */
	private void updateInfo(final String field, final String value, final TextView shown, final String text) {
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(new UpdateCustInfoInvokeItem(field, value)).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						HttpInvokeResult result = ((UpdateCustInfoInvokeItem) item).getOutput();
						if (result.status == 0) {
							shown.setText(text);
						} else {
							QYXApplication.showToast(result.msg);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// On a network failure the reason is toasted and the row keeps its old
						// text.
						QYXApplication.showToast(reason);
					}
				});
	}

	/**
	 * Scales the cropped file to fit within 720 by 720, encodes it in memory as a JPEG at quality
	 * 80, and posts the bytes to the avatar endpoint with the user's id and token.
	 */
	private void uploadAvatar(String pic_path) {
		Bitmap photo = ImageUtil.CompressImageSameRadioScale(pic_path, 100, 720, 720);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		loading.setVisibility(View.VISIBLE);
		new UploadFile(baos.toByteArray(), new OnUploadFile2Listener() {
			@Override
			public void OnUploadFileSuccess(String response) {
				loading.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject(response);
					if (json.optInt("status") == 0) {
						String normal = APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1);
						// Both cached sizes are cleared so that neither this view nor any later
						// large view shows the old picture.
						HttpStreamCache.getInstance().ClearCacheBitmap(normal);
						HttpStreamCache.getInstance().ClearCacheBitmap(APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
						me_avatar.SetUrl(normal, true);
						// Other screens listening for ACTION_REFRESH_AVATAR reload the avatar when
						// this broadcast arrives.
						sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_AVATAR));
					} else {
						QYXApplication.showToast(json.optString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON is only logged; the spinner has already been
					// hidden.
					e.printStackTrace();
				}
			}

			@Override
			public void OnUploadFileFail(String msg) {
				// An upload failure only hides the spinner, with no message.
				loading.setVisibility(View.GONE);
			}
		}, APIConfiguration.getBaseUrl() + "Cust/Cust/setAvatar?" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and results without data are ignored. This includes a failed crop,
		// which sets no result.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == UPDATE_SEX) {
			// The local code is updated before the request is sent; if the extra is absent, the
			// current code is kept.
			sex = data.getIntExtra("sex", sex);
			updateInfo("sex", "" + sex, me_sex_tv, sexText(sex));
		} else if (requestCode == CHOOSE_AREA) {
			// AreaActivity returns the picked string under "result", and it is both sent and shown
			// as it is.
			String area = data.getStringExtra("result");
			updateInfo("area", area, me_area_tv, area);
		} else if (requestCode == CHOOSE_TAKE_PHOTO_REQUEST_CODE) {
			// The camera returns its picture path under big_pic_filename, which goes straight on
			// to cropping.
			startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("picPath", data.getStringExtra("big_pic_filename")),
					CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
		} else if (requestCode == CHOOSE_IMAGE_REQUEST_CODE) {
			// gl_arr holds a list of PhotoItem and only the first item is used. An empty or
			// missing list ends the flow here.
			ArrayList<PhotoItem> photos = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
			if (photos != null && photos.size() > 0) {
				startActivityForResult(new Intent(this, ClipImageActivity.class).putExtra("picPath", photos.get(0).getPath()),
						CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
			}
		} else if (requestCode == CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE) {
			// Both avatar sources end here, with the path of the file ClipImageActivity saved.
			uploadAvatar(data.getStringExtra("pic_path"));
		}
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance_2().removeActivity(this);
		super.onDestroy();
	}
}
