/*
 * Runs WeChat sign-in and hands the returned profile to the server's WeChat login. Each
 * getInstance builds a new object holding the activity, which serves both as the request's context
 * and as the screen closed on success. The callback either opens HomeActivity and finishes the
 * caller, or shows a failure toast.
 */
package com.fenrenix.demo8.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.library.util.ToastUtil;

import java.net.HttpURLConnection;

import weixin.WeixinSignIn;

/**
 * WeChat login: signs in with WeChat, logs that account in on the server (Demo8Request keeps the
 * session), then opens the home screen as LoginAct does.
 */
public class LoginUtil {

	private final Activity activity;

	private LoginUtil(Activity activity) {
		this.activity = activity;
	}

	public static LoginUtil getInstance(Activity activity) {
		return new LoginUtil(activity);
	}

	public void login() {
		// The profile is read straight after this call, so signIn must return the finished profile
		// rather than deliver it later.
		WeixinSignIn.Profile profile = WeixinSignIn.signIn(activity);
		Demo8Loading.getInstance().weixinLogin(activity, true, profile.openid, profile.nickname, profile.sex,
				profile.language, profile.city, profile.country, profile.headimgurl, profile.unionid,
				new Demo8Request.Demo8RequestCallback() {
					@Override
					public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
						// Only HTTP 200 counts; any other code, including an error with its
						// exception, just toasts.
						if (code == HttpURLConnection.HTTP_OK) {
							Intent intent = new Intent(activity, HomeActivity.class);
							// If a HomeActivity is already in the task, the screens above it are
							// closed, so Back from home doesn't return to the login screens.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
							activity.finish();
						} else {
							ToastUtil.toast("微信登录失败");
						}
					}
				});
	}
}
