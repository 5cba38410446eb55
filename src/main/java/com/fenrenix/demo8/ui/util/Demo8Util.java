package com.fenrenix.demo8.ui.util;

import android.app.Activity;
import android.content.Intent;

import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.PreferencesUtil;

/**
 * Shared row helpers: a login check that treats a non-empty stored cookie as logged in, and a cap
 * on displayed counts.
 */
public class Demo8Util {
	
	/**
	 * 判断是否登录
	 * @param context
	 */
	public static boolean CheckIsLogin(Activity context) {
		String cookie = PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, "");
		// With no cookie the register screen is opened here and false is returned, so callers only
		// need to skip their action.
		if (CheckUtil.isEmpty(cookie)) {
			Intent intent = new Intent(context.getApplicationContext(), RegisterAct.class);
			context.startActivity(intent);
			return false;
		}else {
			return true;
		}
	}
	/**
	 * 返回多余999的数取  999+
	 * @param number
	 */
	public static String NumIsMore(int number){
		// Only values above 999 are capped: 999 shows "999" and 1000 shows "999+".
		return number>999?"999+":number+"";
	}
}
