/*
 * Exercises the session against the API server through the app's API singleton: registering,
 * logging in, reading the current user, logging out and uploading an avatar. Requests go through
 * AppTest's call, which hands back an Answer with the status code and body; cookie() reads the
 * stored session cookie. The avatar test logs in first, because the upload and the getMe that
 * follows run under the session that login creates.
 */
package com.fenrenix.demo8.net;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.library.net.FileCallback;
import com.fenrenix.library.net.FileUpLoad;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

	private final Demo8Loading api = Demo8Loading.getInstance();

	/**
	 * A bare Activity built once per test instance, used only as the context that the API calls
	 * and the upload need.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void loginStoresTheSessionAWrongPasswordDoesNotAndLogoutClearsIt() {
		String mobile = registerAccount(activity, "secret1");

		// Passwords go out as MD5 hex strings. A wrong one returns 400 and leaves the stored
		// cookie empty.
		Answer wrong = call(a -> api.login(activity, false, mobile, MD5Util.getMD5String("secret2"), "", "android", a));
		assertEquals(400, wrong.code);
		assertEquals("", cookie());

		Answer login = call(a -> api.login(activity, false, mobile, MD5Util.getMD5String("secret1"), "", "android", a));
		assertEquals(200, login.code);
		// A successful login stores a session cookie beginning with sid=, which the getMe below
		// relies on.
		assertTrue(cookie().startsWith("sid="));
		UserEntity user = UserEntity.getUserByJson(login.result);

		Answer me = call(a -> api.getMe(activity, false, a));
		assertEquals(200, me.code);
		assertEquals(user.userid, UserEntity.getUserByJson(me.result).userid);

		assertEquals(200, call(a -> api.logout(activity, false, a)).code);
		// Logout empties the stored cookie, and a later getMe no longer returns 200.
		assertEquals("", cookie());
		assertNotEquals(200, call(a -> api.getMe(activity, false, a)).code);
	}

	@Test
	public void anAvatarUploadedAfterLoginIsTheUsersAvatar() throws Exception {
		login(activity, registerAccount(activity, "secret1"), "secret1");

		File png = new File(activity.getCacheDir(), "avatar.png");
		// Writes a 40 × 40 PNG to the cache directory as the file to upload; try-with-resources
		// closes the stream before the upload reads the file.
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Stays 0 until onSuccess stores the server's status, so the wait below ends on any
		// answer; onError fails the test instead.
		int[] status = {0};
		FileUpLoad.getInstance().upLoadImage(activity, Demo8Loading.SERVER_URL_AVATAR, png.getPath(), "bin", new FileCallback() {
			@Override
			public void onSuccess(int code, String body) {
				status[0] = code;
			}

			@Override
			public void onProgress(long total, long current) {
			}

			@Override
			public void onError(Exception e) {
				fail(e.toString());
			}
		});
		waitFor(() -> status[0] != 0);
		assertEquals(200, status[0]);

		String avatar = UserEntity.getUserByJson(call(a -> api.getMe(activity, false, a)).result).avatar;
		assertTrue(avatar.startsWith(Demo8Loading.SERVER_URL));
		ImageView view = new ImageView(activity);
		// The wait ends only when the view holds a bitmap that was not created from the given
		// resource, so showing that resource alone does not pass.
		ImageLoading.getInstance().downLoadImage(view, avatar, R.drawable.test_user_notice_img, 300, true);
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.test_user_notice_img);
	}
}
