/*
 * Hosts a web page in a bridge-enabled WebView and answers the page's named bridge calls with
 * native data and native screens. Handlers registered in initView either reply at once (login
 * info, title) or store their callback in a field and start another activity. onActivityResult
 * then builds a JSON reply from the returned Intent and sends it through the stored callback.
 * Photo requests go further: the image is compressed (gallery only) and uploaded to the URL the
 * page supplied, and the server's file id and hash go back to the page. WebView pause/resume
 * follows the activity lifecycle, and back walks the page history before closing.
 */
package com.quavatro.yihengim.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.view.webview.BridgeHandler;
import com.pelvalor.android.weight.view.webview.BridgeWebView;
import com.pelvalor.android.weight.view.webview.CallBackFunction;
import com.pelvalor.android.weight.view.webview.DefaultHandler;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.company.EmployeeEntity;
import com.quavatro.yihengim.activity.company.OnlyCompanyDeparListActivity;
import com.quavatro.yihengim.activity.company.OnlyDepartmentListActivity;
import com.quavatro.yihengim.callback.IOnBottomDialogListener;
import com.quavatro.yihengim.choosemorepic.PhotoActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.ImageSize;
import com.quavatro.yihengim.widget.BottomDialog;
import com.yiheng.oa.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页
 */
@SuppressLint("JavascriptInterface")
public class OaWebViewActivity extends Activity {
	/**
	 * Set to null in onDestroy, which is why the lifecycle and back-key methods check it before
	 * use.
	 */
	private BridgeWebView webView;
	private TextView no_data;
	private FrameLayout main_content;
	private TextView titleTextView;

	/**
	 * Read from the "url" extra and loaded once in initView.
	 */
	private String url;

	/**
	 * Callback of the latest "scan" bridge call, answered when request 104 returns; a newer call
	 * overwrites it, so only the most recent request gets the reply.
	 */
	private CallBackFunction scanFunction;

	// 选择照片传递参数
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	/**
	 * Rebuilt with one 720x720 entry each time the camera option is chosen and passed to the
	 * camera screen under "size".
	 */
	private ArrayList<ImageSize> imageSizes = new ArrayList<ImageSize>();
	/**
	 * Request codes for the photo flows; the department, member and scan flows use the literal
	 * codes 102, 103 and 104.
	 */
	private static final int REQUEST_TAKE_PHOTO = 100;
	private static final int REQUEST_PICK_PHOTO = 101;
	/**
	 * Its album directory holds the compressed copies of gallery images before upload.
	 */
	protected FileUtils fileUtils = new FileUtils("HongGuanJia");
	/**
	 * Replaced by each photoSelect call; uploadPic appends the cust id and token query to it.
	 */
	private String uploadUrl = "";
	private View loading;

	/**
	 * Callback of the latest photoSelect call; every successful upload reports through it.
	 */
	private CallBackFunction photoSelectFunction = null;
	/**
	 * Shared by departmentSelect and organizationMemberSelect, so whichever was called last
	 * receives the result of request 102 or 103.
	 */
	private CallBackFunction departmentSelectFunction = null;

	/**
	 * Path of the next image to upload; written just before every uploadPic call, which reads it.
	 */
	private String picPath;

	/**
	 * From the "entid" extra, default 0; sent to the page by loginInfoGet and passed to both
	 * organization pickers.
	 */
	private int entid = 0;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the application's activity list; onDestroy removes it again.
		QYXApplication.getInstance_2().addActivity(this);
		setContentView(R.layout.activity_oa_webview);
		// The url must be read before initView, because initView loads it.
		this.url = this.getIntent().getStringExtra("url");
		entid = this.getIntent().getIntExtra("entid", 0);
		initView();
		initListener();

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		no_data = (TextView) findViewById(R.id.no_data);
		main_content = (FrameLayout) findViewById(R.id.main_content);
		loading = findViewById(R.id.loading);
		webView = (BridgeWebView) findViewById(R.id.webView);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		titleTextView.setText(R.string.app_name);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.setDefaultHandler(new DefaultHandler());
		// With LOAD_NO_CACHE every load goes to the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title callback doubles as a network check: with the application's flag off,
				// the page area is hidden and the no-data view shown; otherwise the page title
				// becomes the header text.
				if (!QYXApplication.is_have_network) {
					no_data.setVisibility(View.VISIBLE);
					main_content.setVisibility(View.GONE);
				} else {
					titleTextView.setText(title);
					no_data.setVisibility(View.GONE);
					main_content.setVisibility(View.VISIBLE);
				}
			};

			// Hidden WebChromeClient file chooser callbacks; file selection is not handled here
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
				openFileChooser(uploadMsg);
			}

		});
		webView.loadUrl(url);

		// Replies immediately with {"entId","custId","token"}; for entid 5 the reply starts
		// {"entId":5,...}. If building the JSON throws, the page gets no reply.
		webView.registerHandler("loginInfoGet", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				JSONObject json = new JSONObject();
				try {
					json.put("entId", entid);
					json.put("custId", QYXApplication.getCustId());
					json.put("token", QYXApplication.getAccessToken());
					function.onCallBack(json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Empty data is ignored; this handler never replies.
		webView.registerHandler("updateTitle", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				if (!TextUtils.isEmpty(data)) {
					titleTextView.setText(data);
				}
			}
		});
		// Expects JSON data with "uploadUrl"; the photo dialog appears only when that value is
		// non-empty. Empty or malformed data shows nothing, but the stored callback is still
		// replaced.
		webView.registerHandler("photoSelect", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				photoSelectFunction = function;
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						uploadUrl = json.optString("uploadUrl");
						if (!TextUtils.isEmpty(uploadUrl)) {
							showBgDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Opens the company department list starting from departid 0; its result arrives as
		// request 102.
		webView.registerHandler("departmentSelect", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				departmentSelectFunction = function;
				Intent intent = new Intent();
				intent.setClass(OaWebViewActivity.this, OnlyCompanyDeparListActivity.class);
				intent.putExtra("entid", entid);
				intent.putExtra("departid", 0);
				startActivityForResult(intent, 102);
			}
		});
		// Opens the member picker for entid; its result arrives as request 103.
		webView.registerHandler("organizationMemberSelect", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				departmentSelectFunction = function;
				Intent intent = new Intent(OaWebViewActivity.this, OnlyDepartmentListActivity.class);
				intent.putExtra("entid", entid);
				startActivityForResult(intent, 103);
			}
		});
		// The "is_result_back" extra asks the capture screen to return its text under "result" as
		// request 104.
		webView.registerHandler("scan", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				scanFunction = function;

				Intent mIntentScan = new Intent(OaWebViewActivity.this, CaptureActivity.class);
				mIntentScan.putExtra("is_result_back", true);
				startActivityForResult(mIntentScan, 104);

			}
		});

	}

	public void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onback();
			}
		});
	}

	/**
	 * Loads the given address into the same WebView without changing the stored url.
	 */
	public void initData(String mUrl) {
		webView.loadUrl(mUrl);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying and nulling the WebView makes the null checks in onPause, onResume and
		// onBackPressed skip it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		QYXApplication.getInstance_2().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		// The system back key steps back through page history first and closes the activity only
		// when none is left.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		if (webView != null) {
			// From HONEYCOMB on, onPause is called directly; below that it is looked up by name
			// through reflection, and any lookup or invoke failure is logged and ignored. The
			// WebView pauses before super.onPause.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Method method = webView.getClass().getMethod("onPause");
					method.invoke(webView, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		if (webView != null) {
			// Mirror of onPause: resume directly from HONEYCOMB on, otherwise through reflection
			// with failures logged and ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Method method = webView.getClass().getMethod("onResume");
					method.invoke(webView, null);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
			}
		}
		super.onResume();
	}

	/**
	 * Handler for the header back button; like onBackPressed it prefers page history, and it also
	 * refreshes the WebView's drawable state after going back.
	 */
	private void onback() {
		if (webView.canGoBack()) {
			webView.goBack();
			webView.refreshDrawableState();
		} else {
			finish();
		}
	}

	/**
	 * First option opens the camera with a single 720x720 size and returns request 100; second
	 * opens the album picker limited to one image and returns request 101.
	 */
	public void showBgDialog() {
		BottomDialog.showBottomDialog(OaWebViewActivity.this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				imageSizes.clear();
				Intent getImageByCamera = new Intent(OaWebViewActivity.this, CameraActivity.class);
				imageSizes.add(new ImageSize(720, 720, ""));
				Bundle bundle = new Bundle();
				bundle.putSerializable("size", imageSizes);
				getImageByCamera.putExtras(bundle);
				startActivityForResult(getImageByCamera, REQUEST_TAKE_PHOTO);
			}
		}, new IOnBottomDialogListener() {

			@Override
			public void onClicked() {
				Intent getImage = new Intent(OaWebViewActivity.this, PhotoActivity.class);
				getImage.putExtra("max_select_count", 1);
				startActivityForResult(getImage, REQUEST_PICK_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled screens send nothing to the page and the stored
		// callbacks stay as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				try {
					// The camera's file path is uploaded as returned, without the compression used
					// for gallery images; any exception is logged.
					picPath = data.getStringExtra("big_pic_filename");


					uploadPic();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_PICK_PHOTO:
				try {
					select_gl_arr.clear();
					// The field is replaced by the returned list, so the clear above only affects
					// the old list.
					select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
					if (select_gl_arr.size() > 0) {
						// Each selected image is scaled through ImageUtil.CompressImage(path, 90,
						// 720, 720), written as JPEG quality 80 and uploaded; every upload answers
						// the same photoSelect callback, one reply per image.
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();
							// The name is md5(source path) + ".jpg", so picking the same source
							// again overwrites the same copy.
							File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");

							Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720);

							FileOutputStream fos = new FileOutputStream(compressFile);

							compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();

							picPath = compressFile.getAbsolutePath();

							uploadPic();

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reply is {"optionId":departId,"optionName":departName}; departId is 0 when the extra
			// is missing.
			case 102:
				String result = data.getStringExtra("departName");
				int departId = data.getIntExtra("departId", 0);
				JSONObject json = new JSONObject();
				try {
					json.put("optionId", departId);
					json.put("optionName", result);
					if (departmentSelectFunction != null) {
						departmentSelectFunction.onCallBack(json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// The member picker may return a list under "arraylist", a single person under
			// "mEmployeeEntity", or both; each form present sends its own reply, so the callback
			// can fire twice.
			case 103:
				ArrayList<EmployeeEntity> arraylist = (ArrayList<EmployeeEntity>) data.getSerializableExtra("arraylist");
				EmployeeEntity mEmployeeEntity;
				JSONObject orgJson;
				if (arraylist != null && arraylist.size() > 0) {
					JSONArray jsonArray = new JSONArray();
					int size = arraylist.size();
					// Null entries are skipped; each person becomes {custid, name (from nickname),
					// position, iconUrl} with the avatar URL built for that custid.
					for (int i = 0; i < size; i++) {
						mEmployeeEntity = arraylist.get(i);
						if (mEmployeeEntity != null) {
							orgJson = new JSONObject();
							try {
								orgJson.put("custid", mEmployeeEntity.custid);
								orgJson.put("name", mEmployeeEntity.nickname);
								orgJson.put("position", mEmployeeEntity.position);
								orgJson.put("iconUrl", APIConfiguration.getAvatarUrlNormal(mEmployeeEntity.custid, 1));
								jsonArray.put(orgJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (departmentSelectFunction != null) {
						departmentSelectFunction.onCallBack(jsonArray.toString());
					}
				}
				mEmployeeEntity = (EmployeeEntity) data.getSerializableExtra("mEmployeeEntity");
				if (mEmployeeEntity != null) {
					orgJson = new JSONObject();
					try {
						orgJson.put("custid", mEmployeeEntity.custid);
						orgJson.put("name", mEmployeeEntity.nickname);
						orgJson.put("position", mEmployeeEntity.position);
						orgJson.put("iconUrl", APIConfiguration.getAvatarUrlNormal(mEmployeeEntity.custid, 1));
						if (departmentSelectFunction != null) {
							departmentSelectFunction.onCallBack(orgJson.toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			case 104:
				// An empty scan result is not forwarded to the page.
				String scanResult = data.getStringExtra("result");
				if (!TextUtils.isEmpty(scanResult)) {
					if (scanFunction != null) {
						scanFunction.onCallBack(scanResult);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the loading view, and both upload outcomes hide it again. For uploadUrl "/upload" the
	 * target becomes "/upload?" followed by the cust id and token string.
	 */
	private void uploadPic() {
		loading.setVisibility(View.VISIBLE);
		final String url = uploadUrl + "?" + APIConfiguration.getCustIdAndToken();

		// A path starting with "http" is swapped for the local file HttpStreamCache holds for it,
		// so the upload always reads a file path.
		if (picPath.startsWith("http")) {
			picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
		}

		// Queued with task key "1"; the file is sent in the form field "uploadedFile".
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile"), new OnUploadFileListener() {

			@Override
			public void OnSuccess(String key, String response) {
				loading.setVisibility(View.GONE);

				try {

					// Only a response with a "data" object produces a reply {"fileid","filehash"};
					// missing keys become empty strings through optString.
					JSONObject dataJson = new JSONObject(response).optJSONObject("data");
					if (dataJson != null) {
						String file_id = dataJson.optString("fileid");
						String file_hash = dataJson.optString("filehash");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("fileid", file_id);
						jsonObject.put("filehash", file_hash);

						if (photoSelectFunction != null) {
							photoSelectFunction.onCallBack(jsonObject.toString());
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnFail(String key, String reason) {
				loading.setVisibility(View.GONE);

			}

		});

	}

}
