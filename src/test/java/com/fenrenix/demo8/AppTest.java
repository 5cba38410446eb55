package com.fenrenix.demo8;

import android.app.Activity;
import android.os.Looper;

import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.net.LibraryHttp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the API server replacement, which the build starts before the
 * tests (its output, with the SMS codes, goes to target/api-server.log).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Seed account (stubs/seed.json) with products, likes and comments of others. */
	protected static final String SEED_MOBILE = "13800000001";
	protected static final String SEED_PASSWORD = "123456";

	@Before
	public void forgetServerCookies() {
		LibraryHttp.COOKIES.getCookieStore().removeAll();
	}

	/** Runs the main looper until the condition holds (results arrive from background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String newMobile() {
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The last code the SMS gateway stand-in printed for mobile. */
	protected static String smsCode(final String mobile) {
		Pattern pattern = Pattern.compile("SMS to " + mobile + ": code (\\d{6})");
		String[] code = new String[1];
		waitFor(() -> {
			try {
				Matcher m = pattern.matcher(new String(Files.readAllBytes(Paths.get("target/api-server.log")), StandardCharsets.UTF_8));
				while (m.find()) {
					code[0] = m.group(1);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return code[0] != null;
		});
		return code[0];
	}

	/** What a Demo8Request callback got. */
	protected static class Answer extends Demo8Request.Demo8RequestCallback {
		public Exception e;
		public int code = -2;
		public String result;

		@Override
		public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
			this.e = e;
			this.code = code;
			this.result = result;
		}

		/** Waits for the answer. */
		public Answer get() {
			waitFor(() -> code != -2);
			return this;
		}
	}

	/** Sends a request and waits for its answer. */
	protected static Answer call(java.util.function.Consumer<Answer> request) {
		Answer answer = new Answer();
		request.accept(answer);
		return answer.get();
	}

	/** A new account made through the code and register endpoints; returns its mobile. */
	protected static String registerAccount(Activity activity, String password) {
		String mobile = newMobile();
		call(a -> Demo8Loading.getInstance().getCode(activity, false, mobile, a));
		String code = smsCode(mobile);
		assertEquals(200, call(a -> Demo8Loading.getInstance().getRegister(activity, false, mobile, MD5Util.getMD5String(password), code, "", "android", a)).code);
		return mobile;
	}

	/** Logs in as the app does (Demo8Request stores the session); returns the user. */
	protected static UserEntity login(Activity activity, String mobile, String password) {
		Answer answer = call(a -> Demo8Loading.getInstance().login(activity, false, mobile, MD5Util.getMD5String(password), "", "android", a));
		assertEquals(200, answer.code);
		return UserEntity.getUserByJson(answer.result);
	}

	protected static String cookie() {
		return PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, "");
	}
}
