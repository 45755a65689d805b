/*
 * Sends the login, registration, captcha, password-reset and phone-check requests by wrapping each
 * in an invoke item and adding it to the shared HttpRequestAsyncTaskQueue. Each method then turns
 * the queue's callback into one call on a listener the caller supplies. All of them report the
 * same way: the parsed status and msg when output is present, -1 with the failure reason when the
 * request fails, and -1 with an empty message when the response yields no output. Login and
 * registration also write the nickname and phone number into QYXApplication on status 0. Listeners
 * may be null, and every callback checks before calling.
 */
package com.quavatro.yihengim.activity.login;

import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavatro.yihengim.QYXApplication;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.QYXUserEntity;
import com.quavatro.yihengim.invokeitems.login.CheckMobileInvokeItem;
import com.quavatro.yihengim.invokeitems.login.ForgetPwdInvokeItem;
import com.quavatro.yihengim.invokeitems.login.LoginInvokItem;
import com.quavatro.yihengim.invokeitems.login.RegisterInvokeItme;
import com.quavatro.yihengim.invokeitems.login.ResendCaptchaInvokeItem;

public class LoginAndRegisterHandle {

	/**
	 * Queues a login for account and pwd. The result arrives later through mILoginResultListener,
	 * not as a return value, so application state has not been updated yet when this method
	 * returns.
	 */
	public void loginApp(final String account, String pwd, final boolean isTestAccount,
			final ILoginResultListener mILoginResultListener) {
		LoginInvokItem item = new LoginInvokItem(account, pwd);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The reason is shown as a toast here and is also passed to the listener
						// with status -1.
						QYXApplication.showToast(reason);
						if (mILoginResultListener != null) {
							mILoginResultListener.onLoginResult(-1, reason, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						// regDeviceNo runs on every successful response, before the parsed output
						// or its status is checked.
						QYXApplication.getInstance_2().regDeviceNo();
						LoginInvokItem.LoginInvokItemResult result = ((LoginInvokItem) item).getOutput();
						if (result != null) {
							// Only status 0 changes local state; any other status still reaches
							// the listener with the server's msg.
							if (result.status == 0) {
								// Drops the cached normal and big avatar bitmaps, keyed by the
								// avatar URLs for the customer id that QYXApplication holds at
								// this moment.
								HttpStreamCache.getInstance().ClearCacheBitmap(
										APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1));
								HttpStreamCache.getInstance().ClearCacheBitmap(
										APIConfiguration.getAvatarUrlBig(QYXApplication.getCustId(), 1));
								QYXApplication.config.setUserName(result.user.nickname);
								// A test account's identifier is not stored as the user's mobile
								// phone; the nickname is still saved.
								if (!isTestAccount) {
									QYXApplication.setUserMobilePhone(account);
								}
							}
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(result.status, result.msg, result.user);
							}
						} else {
							// When there is no parsed output the listener gets status -1 with an
							// empty msg, so only the empty message sets it apart from a transport
							// failure.
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(-1, "", null);
							}
						}
					}
				});
	}

	/**
	 * Asks the server to send a captcha to phoneNum. On success the listener also gets the
	 * response's vercode; on any failure vercode is an empty string.
	 */
	public void getRegisterCaptcha(String phoneNum, final IRegisterCaptchaResultListener mIRegisterCaptchaResultListener) {
		ResendCaptchaInvokeItem item = new ResendCaptchaInvokeItem(phoneNum);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ResendCaptchaInvokeItem.ResendCaptchaResult result = ((ResendCaptchaInvokeItem) item).getOutput();
						if (result != null) {
							if (mIRegisterCaptchaResultListener != null) {
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(result.status, result.msg, result.vercode);
							}
						} else {
							if (mIRegisterCaptchaResultListener != null) {
								mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, "", "");
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mIRegisterCaptchaResultListener != null) {
							mIRegisterCaptchaResultListener.onRegisterCaptchaResult(-1, reason, "");
						}
					}
				});
	}

	/**
	 * Queues a registration with phone number, password and captcha, and delivers the result
	 * through the same ILoginResultListener that login uses.
	 */
	public void registerApp(final String mobile_phone, String pwd, String phone_validate_code,
			final ILoginResultListener mILoginResultListener) {
		RegisterInvokeItme item = new RegisterInvokeItme(mobile_phone, pwd, phone_validate_code);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						if (mILoginResultListener != null) {
							mILoginResultListener.onLoginResult(-1, reason, null);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						RegisterInvokeItme.RegisterInvokeItmeResult result = ((RegisterInvokeItme) item).getOutput();
						if (result != null) {
							// Unlike login, local state is written only when the response carries
							// a user entity as well as status 0, and there is no test-account
							// case, so the phone number is always saved.
							if (result.mQYXUserEntity != null && result.status == 0) {
								QYXApplication.config.setUserName(result.mQYXUserEntity.nickname);
								QYXApplication.setUserMobilePhone(mobile_phone);
							}
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(result.status, result.msg, result.mQYXUserEntity);
							}
						} else {
							if (mILoginResultListener != null) {
								mILoginResultListener.onLoginResult(-1, "", null);
							}
						}
					}
				});
	}

	/**
	 * Queues a password reset from phone number, captcha and new password. It never touches
	 * QYXApplication state and only forwards status and msg.
	 */
	public void resetPwd(String mobile_phone, String phone_validate_code, String new_password,
			final IResetPwdResultListener mIResetPwdResultListener) {
		ForgetPwdInvokeItem item = new ForgetPwdInvokeItem(mobile_phone, phone_validate_code, new_password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mIResetPwdResultListener != null) {
							mIResetPwdResultListener.onResult(-1, reason);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						ForgetPwdInvokeItem.ForgetPwdInvokeItemResult result = ((ForgetPwdInvokeItem) item).getOutput();
						if (result != null) {
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(result.status, result.msg);
							}
						} else {
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(-1, "");
							}
						}
					}
				});
	}

	/**
	 * Queries the server about mobile_phone and reuses IResetPwdResultListener because only status
	 * and msg come back; the caller decides what each status means.
	 */
	public void checkMobileIsRegister(String mobile_phone, final IResetPwdResultListener mIResetPwdResultListener) {
		CheckMobileInvokeItem item = new CheckMobileInvokeItem(mobile_phone);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mIResetPwdResultListener != null) {
							mIResetPwdResultListener.onResult(-1, reason);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						CheckMobileInvokeItem.CheckMobileInvokeItemResult result = ((CheckMobileInvokeItem) item).getOutput();
						if (result != null) {
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(result.status, result.msg);
							}
						} else {
							if (mIResetPwdResultListener != null) {
								mIResetPwdResultListener.onResult(-1, "");
							}
						}
					}
				});
	}

	/**
	 * 登录接口的监听
	 * 
	 */
	public interface ILoginResultListener {
		/**
		 * status is 0 on success, the server's own code otherwise, or -1 when the request failed
		 * or gave no output; mQyxUserEntity is null in the -1 cases.
		 */
		public void onLoginResult(int status, String msg, QYXUserEntity mQyxUserEntity);
	}

	/**
	 * 获取注册验证码的接口监听
	 * 
	 */
	public interface IRegisterCaptchaResultListener {
		public void onRegisterCaptchaResult(int status, String msg, String vercode);
	}

	/**
	 * findPWD\获取验证码
	 */
	public interface IResetPwdResultListener {
		/**
		 * Shared by resetPwd and checkMobileIsRegister; status -1 means the request failed or
		 * returned no output.
		 */
		public void onResult(int status, String msg);
	}
}
