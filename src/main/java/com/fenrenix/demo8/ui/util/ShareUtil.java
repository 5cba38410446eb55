/*
 * Builds one Android intent per share code from a product's title, intro and website, and starts
 * it from the held activity. Copying the link is the only code handled without an intent, and
 * unknown codes do nothing. When no app can take the intent, the result is a toast instead of a
 * crash.
 */
package com.fenrenix.demo8.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.ToastUtil;

/**
 * Shares a product (title, intro and website) with Android's own intents.
 */
public class ShareUtil {

	private final Activity activity;

	private ShareUtil(Activity activity) {
		this.activity = activity;
	}

	public static ShareUtil getInstance(Activity activity) {
		return new ShareUtil(activity);
	}

	/**
	 * 10010 WeChat, 10011 Weibo, 10012 e-mail, 10013 copy the link, 10014 open the website,
	 * 10015 text message.
	 */
	public void toShare(int code, ProductDetailEntity entity) {
		String website = CheckUtil.isEmpty(entity.website) || entity.website.startsWith("h") ? entity.website : "http://" + entity.website;
		String text = entity.title + "\n" + entity.intro + "\n" + website;
		Intent intent;
		switch (code) {
			case 10010:
				// setPackage limits the share to that one app; when that app isn't installed,
				// startActivity throws and the catch below shows a toast.
				intent = sendText(entity.title, text).setPackage("com.tencent.mm");
				break;
			case 10011:
				intent = sendText(entity.title, text).setPackage("com.sina.weibo");
				break;
			case 10012:
				// ACTION_SENDTO with a bare mailto: URI is answered only by mail apps, which take
				// the subject and text from the extras.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				intent.putExtra(Intent.EXTRA_SUBJECT, entity.title);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				break;
			case 10013:
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				// Only the website goes on the clipboard, not the title and intro, and the early
				// return skips startActivity.
				clipboard.setPrimaryClip(ClipData.newPlainText(entity.title, website));
				ToastUtil.toast("链接已复制到剪贴板");
				return;
			case 10014:
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
				break;
			case 10015:
				// The smsto: URI picks a messaging app, which reads the text from the "sms_body"
				// extra.
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", text);
				break;
			default:
				return;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.toast("没有可以分享的应用");
		}
	}

	/**
	 * The plain-text ACTION_SEND shared by the WeChat and Weibo cases, which then pin the package.
	 */
	private static Intent sendText(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
