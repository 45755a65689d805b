/*
 * Shows the "me" tab. The layout is inflated and wired once, then the same view is reused whenever
 * the fragment's view is re-created. Rows open profile detail, settings, an about page in the web
 * view activity, and a bottom share sheet. onStart reloads the avatar and user name from
 * application-wide state each time the fragment starts. Each share option dismisses the sheet and
 * sends the same fixed title, summary and link to WeChat chat or timeline, QQ chat or QQ zone.
 * Only the WeChat path builds its own thumbnail.
 */
package com.quavatro.yihengim.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.image.DownloadImageTask;
import com.pelvalor.android.utilities.Utils;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.R;
import com.quavatro.yihengim.activity.OaWebViewActivity;
import com.quavatro.yihengim.activity.personl.MeDetailActivity;
import com.quavatro.yihengim.activity.personl.SettingActivity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;

public class MyFragment extends Fragment {
	/**
	 * Cached root view. It is kept across onCreateView calls so inflation, the WeChat API setup
	 * and listener wiring happen only on the first call.
	 */
	private View view;

	private RoundImageView my_avatar;
	private TextView my_name;

	// 分享
	private IWXAPI wxApi;
	/**
	 * The same target link is sent by all four share options.
	 */
	private String share_url = "http://share.example/share/introduce.html";
	/**
	 * Read once when the fragment is constructed. QQ chat sends it as "imageUrl", and WeChat
	 * treats it as a local file path for the thumbnail.
	 */
	private String pic_file_url = QYXApplication.config.getSharePicPath();
	private String name = "乐办是一款全方位企业办公软件";
	/**
	 * Sent to QQ chat as the "cflag" parameter; nothing in this class changes it from 0.
	 */
	private int mExtarFlag = 0;

	private String shareContent = "乐办是一款以进销存管理为主，客户管理，供应商管理 财务管理 库存管理 收银 商品管理 员工管理为辅的全方位企业办公管理软件，具有操作简单，功能强大等优势，是中小企业，商店 超市老板必备手机软件。";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the cached view is returned unchanged, so initView and initLisenter run
		// only once per fragment instance.
		if (null == view) {
			view = inflater.inflate(R.layout.fragment_my_layout, container,
					false);
			initView();
			initLisenter();
		}
		// A cached view can still be attached to the container from an earlier view creation.
		// Android refuses to add a child that already has a parent, so it is detached before being
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (null != parent) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		// Created here and reused by wechatShare. Share taps can only happen after this has run,
		// because they come from views inflated in the same pass.
		wxApi = WXAPIFactory.createWXAPI(QYXApplication.getAppContext(),
				"");

		wxApi.registerApp("");
		((TextView) view.findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.me));
		view.findViewById(R.id.back_layout).setVisibility(View.GONE);
		my_avatar = (RoundImageView) view.findViewById(R.id.my_avatar);
		my_name = (TextView) view.findViewById(R.id.my_name);
	}

	private void initLisenter() {
		view.findViewById(R.id.me_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MeDetailActivity.class);
				startActivity(intent);
			}
		});
		view.findViewById(R.id.setting_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SettingActivity.class);
						startActivity(intent);
					}

				});
		view.findViewById(R.id.about_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								OaWebViewActivity.class);
						// The about page is the OA base URL with "about.html" appended, shown in
						// the in-app web view.
						intent.putExtra("url", APIConfiguration.getOaBaseUrl() + "about.html");
						startActivity(intent);
					}
				});
		view.findViewById(R.id.share_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Starts a background download of the app logo and opens the share sheet
						// at once, without waiting for it to finish.
						new DownloadImageTask(QYXApplication.getAppContext())
								.execute("http://share.example/share/images/icon_app_logo.png");
						showBottomDialog();
					}
				});

	}

	@Override
	public void onStart() {
		// Runs on every start, so edits made in the detail or settings screens appear on return.
		// It relies on onCreateView having already set my_avatar and my_name.
		my_avatar.SetUrl(
				APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1),
				true);
		my_name.setText(QYXApplication.config.getUserName());
		super.onStart();
	}

	/**
	 * Builds a new bottom-anchored dialog on each share tap. Every option and the cancel button
	 * dismiss this instance.
	 */
	protected void showBottomDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.pop_dialog);
		dialog.setContentView(R.layout.pop_dialog_share);
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		LinearLayout share_to_weichat_friends_layout = (LinearLayout) dialog
				.findViewById(R.id.share_to_weichat_friends_layout);
		LinearLayout share_to_weichat_moments_layout = (LinearLayout) dialog
				.findViewById(R.id.share_to_weichat_moments_layout);

		LinearLayout share_to_qq_friends_layout = (LinearLayout) dialog
				.findViewById(R.id.share_to_qq_friends_layout);
		LinearLayout share_to_qq_space_layout = (LinearLayout) dialog
				.findViewById(R.id.share_to_qq_space_layout);

		Button cancel_btn = (Button) dialog
				.findViewById(R.id.pop_dialog_share_cancel);
		share_to_weichat_friends_layout
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Flag 0 selects the chat session in wechatShare; 1 below selects the
						// timeline.
						wechatShare(0);

					}
				});
		share_to_weichat_moments_layout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						wechatShare(1);
					}
				});

		share_to_qq_friends_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The auth and share objects are rebuilt on every tap and stored in the fields at
				// the end of the class.
				mQQAuth = QQAuth.createInstance(
						"YOUR_QQ_APP_ID",
						QYXApplication.getAppContext());
				mQQShare = new QQShare(QYXApplication.getAppContext(),
						mQQAuth.getQQToken());
				Bundle params = new Bundle();
				params.putString("title", name);
				params.putString("imageUrl", pic_file_url);
				params.putString("targetUrl", share_url);
				params.putString("summary", shareContent);
				params.putString("appName",
						getResources().getString(R.string.app_name));
				params.putInt("cflag", mExtarFlag);

				mQQShare.shareToQQ(getActivity(), params, new IUiListener() {

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {

					}

					@Override
					public void onCancel() {

					}
				});
				// Unlike the WeChat options, this one dismisses the sheet only after the share
				// request has been handed to the SDK.
				dialog.dismiss();

			}
		});
		share_to_qq_space_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tencent mTencent = Tencent.createInstance(
						"YOUR_QQ_APP_ID",
						QYXApplication.getAppContext());
				Bundle params = new Bundle();
				params.putString("title", name);
				params.putString("summary", shareContent);
				params.putString("targetUrl", share_url);
				// QQ zone takes a list of image URLs. Here it holds only the fixed logo URL, not
				// pic_file_url.
				ArrayList<String> imageUrls = new ArrayList<String>();
				imageUrls
						.add("http://share.example/share/images/icon_app_logo.png");
				params.putStringArrayList("imageUrl",
						imageUrls);
				mTencent.shareToQzone(getActivity(), params, new IUiListener() {

					@Override
					public void onError(UiError arg0) {

					}

					@Override
					public void onComplete(Object arg0) {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.dismiss();

			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Builds a web-page message around share_url and sends it through wxApi. The title is cut to
	 * 20 characters and the description to 132; a 25-character title keeps only its first 20.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = share_url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		if (name.length() > 20) {
			msg.title = name.substring(0, 20);
		} else {
			msg.title = name;
		}

		if (shareContent.length() > 132) {
			msg.description = shareContent.substring(0, 132);
		} else {
			msg.description = shareContent;
		}
		// If a file exists at the configured picture path, the thumbnail is cropped from it.
		// Otherwise the bundled app icon is decoded instead.
		File file = new File(pic_file_url);
		if (file.exists()) {
			Bitmap thumb = ImageUtil.CropBitmap(pic_file_url, 0, 300, 300);
			msg.thumbData = Utils.bmpToByteArray(thumb, true);
			// The bitmap is recycled after its bytes are taken. The null check covers a decode
			// that returned nothing.
			if (null != thumb && !thumb.isRecycled()) {
				thumb.recycle();
			}
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_app_logo);
			msg.thumbData = Utils.bmpToByteArray(thumb, true);
			if (null != thumb && !thumb.isRecycled()) {
				thumb.recycle();
			}
		}
		// Any flag other than 0 falls to the default case, so 1 or any other value posts to the
		// timeline.
		int mTargetScene = 0;
		switch (flag) {
		case 0:
			mTargetScene = SendMessageToWX.Req.WXSceneSession;
			break;

		default:
			mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = mTargetScene;
		wxApi.sendReq(req);

	}

	// qq分享相关
	private QQAuth mQQAuth;// qq获取授权
	private QQShare mQQShare = null;// qq分享
}
