/*
 * Stand-in for the WeChat sign-in service, written for this project: the real SDK and the WeChat
 * app can't be had here.
 */
package weixin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Signs in this device's own WeChat account at once: an openid made on first use and kept, with a
 * plain profile.
 */
public class WeixinSignIn {

	/**
	 * The signed-in account's profile, as WeChat hands it over.
	 */
	public static class Profile {
		public String openid;
		public String unionid;
		public String nickname;
		public int sex;
		public String language;
		public String city;
		public String country;
		public String headimgurl;
	}

	public static Profile signIn(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("weixin_stand_in", Context.MODE_PRIVATE);
		String openid = prefs.getString("openid", null);
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("openid", openid).apply();
		}
		Profile profile = new Profile();
		profile.openid = openid;
		// Here unionid equals openid, unlike WeChat, where openid differs per app and unionid is
		// shared across one developer's apps.
		profile.unionid = openid;
		profile.nickname = "微信用户" + openid.substring(0, 4);
		profile.sex = 0;
		profile.language = "zh_CN";
		profile.city = "";
		profile.country = "CN";
		profile.headimgurl = "";
		return profile;
	}
}
