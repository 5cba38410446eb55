/*
 * Sends every HTTP call through one lazily created singleton and turns the library's callbacks
 * into a single Demo8RequestCallback result. Each request carries the cookie stored under
 * KEY_SET_COOKIE. Replies to the two login URLs overwrite that cookie, and a 200 reply to logout
 * clears it. If the callback is null, request logs an error and sends nothing.
 */
package com.fenrenix.demo8.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenrenix.library.net.IonLoading;
import com.fenrenix.library.net.loadbuilder.LibraryBuilder;
import com.fenrenix.library.net.loadbuilder.LibraryFuture;
import com.fenrenix.library.net.loadbuilder.LibraryLoad;
import com.fenrenix.library.net.loadbuilder.LibraryLoadingCallback;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Demo8Request extends IonLoading {

	public abstract static class Demo8RequestCallback {
		public abstract void requestCallBack(Exception e, boolean isSameAsCached, int code, String result);
	}

	public final static String KEY_SET_COOKIE = "key-set-cookie";

	private Demo8Request() {
	}

	private static Demo8Request instance;

	public static synchronized Demo8Request getInstance() {
		if (instance == null) {
			instance = new Demo8Request();
		}
		return instance;
	}

	public void request(final Context context, boolean isShowProgressBar, String url, JsonObject jsonObject, Map<String, String> map, String loadingTxt, final Demo8RequestCallback demo8RequestCallback) {
		if (demo8RequestCallback == null) {
			Lg.e("REQUEST", "callback is null..." + new Exception("NullPointerException demo8RequestCallback is null"));
		} else {
			final LibraryBuilder builder = LibraryLoad.load(context, url);

			//	cookie
			HashMap<String, String> headerMap = new HashMap<String, String>();
			// Reads the cookie that onHeaders below saved, so every call after a login reuses that
			// session.
			headerMap.put("Cookie", PreferencesUtil.getPreferences(KEY_SET_COOKIE, ""));
			builder.addHeader(headerMap);

			// A bar needs both conditions: a true flag paired with text that CheckUtil treats as
			// empty shows none.
			if (isShowProgressBar && !CheckUtil.isEmpty(loadingTxt)) {
				builder.showProgressBar();
				builder.barMessage(loadingTxt);
				builder.barCanCancel();
			}

			LibraryFuture future = null;
			// A body makes this a JSON POST and the map is ignored; without a body it is a GET
			// built from the map, which may be null.
			if (jsonObject != null) {
				future = builder.asPostJson(jsonObject);
			} else {
				future = builder.asGet(map);
			}

			future.setCallback(new LibraryLoadingCallback() {
				@Override
				public void onCompleted(Exception e, int code, String result) {
					Lg.i("REQUEST", "code: " + code + " result: " + result);
					// An exception yields a null result. Any code other than 200, such as 404,
					// becomes an Exception, with the result "request err by code: @404".
					if (e != null) {
						demo8RequestCallback.requestCallBack(e, false, code, null);
					} else {
						if (code == HttpURLConnection.HTTP_OK) {
							if (builder.getRequestUrl().equals(Demo8Loading.SERVER_URL_LOGOUT)) {
								PreferencesUtil.putPreferences(KEY_SET_COOKIE,"");
							}
							demo8RequestCallback.requestCallBack(null, false, code, result);
						} else {
							demo8RequestCallback.requestCallBack(new Exception("request err by code: " + code),
									false, code, "request err by code: @" + code);
						}
					}
				}

				@Override
				public void onHeaders(Map<String, List<String>> headers) {
					// Only login replies update the cookie, and a reply without Set-Cookie keeps
					// the old value. Several values are joined with ";" and no space, so ["a=1",
					// "b=2"] becomes "a=1;b=2".
					if ((builder.getRequestUrl().equals(Demo8Loading.SERVER_URL_LOGIN))|| builder.getRequestUrl().equals(Demo8Loading.WEIXIN_LOGIN)) {
						List<String> cookieList = headers.get("Set-Cookie");
						if (!CheckUtil.isEmpty(cookieList)) {
							StringBuffer cookie = new StringBuffer();
							for (int i = 0; i < cookieList.size(); i++) {
								if (i != cookieList.size() - 1) {
									cookie.append(cookieList.get(i) + ";");
								} else {
									cookie.append(cookieList.get(i));
								}
							}
							PreferencesUtil.putPreferences(KEY_SET_COOKIE, cookie.toString());
						}
					}
				}
			});
		}
	}

	@Override
	public void cancelRequest() {
		LibraryLoad.cancelRequest();
	}
}
