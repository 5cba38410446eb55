/*
 * Shared setup for Robolectric tests that drive the app against a running API server. Helpers pump
 * the main looper until a condition holds, read verification codes from the server log, follow
 * started activities, fill in and click views, and wrap Demo8Request callbacks so a request can be
 * sent and awaited in one call. Account helpers register and log in through the same Demo8Loading
 * calls the screens use, and cookie() reads the session those calls store.
 */
package com.fenrenix.demo8;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.library.net.LibraryHttp;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.PreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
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
	/**
	 * The seed account's password, which login sends MD5-hashed like any other.
	 */
	protected static final String SEED_PASSWORD = "123456";

	/**
	 * Clears the shared cookie store before each test, so a server session left by an earlier test
	 * can't make a request look logged in.
	 */
	@Before
	public void forgetServerCookies() {
		LibraryHttp.COOKIES.getCookieStore().removeAll();
	}

	/** Runs the main looper until the condition holds (results arrive from background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Allows 20 seconds of wall time; past that the test fails instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs whatever is due on the main looper, where callbacks posted by request threads
			// arrive, then sleeps briefly so those threads can make progress.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds, so work posted along with the result has also
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String newMobile() {
		// "139" plus eight zero-padded random digits: if nextInt gives 4521, the result is
		// 13900004521, 11 digits that pass Regular's mobile rule.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The n-th code the SMS stand-in printed for mobile (waits for it). */
	protected static String sms(String mobile, int n) {
		// The log is reread whole on every poll and the list rebuilt, so codes are counted from
		// the start; n is 1-based, and n=2 waits for the second code sent to that mobile.
		Pattern pattern = Pattern.compile("SMS to " + mobile + ": code (\\d{6})");
		List<String> codes = new ArrayList<>();
		waitFor(() -> {
			codes.clear();
			try {
				Matcher m = pattern.matcher(new String(Files.readAllBytes(Paths.get("target/api-server.log")), StandardCharsets.UTF_8));
				while (m.find()) {
					codes.add(m.group(1));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return codes.size() >= n;
		});
		return codes.get(n - 1);
	}

	/** Waits for the screen the app starts next and builds it from the app's intent. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Application app = RuntimeEnvironment.getApplication();
		// Only peeks, so the intent is still there for getNextStartedActivity to take and check.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built from the app's own intent, so its extras reach it, and set up
		// through resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Lets the work the click posted to the main looper run before the test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void image(Uri uri, int w, int h) throws IOException {
		// Writes a JPEG of the given size at the path of a file URI, creating its folders, as a
		// camera or crop app would have written it.
		File file = new File(uri.getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	protected static UserEntity me(Activity a) {
		Answer me = call(x -> Demo8Loading.getInstance().getMe(a, false, x));
		assertEquals(200, me.code);
		return UserEntity.getUserByJson(me.result);
	}

	/** Makes the active network Wi-Fi, mobile, or none (type -1). */
	protected static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Type -1 means no active network at all; any other type is reported as connected and
		// available, with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Sends the requests through a proxy port nobody listens on, so the server can't be reached; or directly again. */
	protected static void unreachable(boolean on) throws IOException {
		// Clearing first means that a call with false restores direct connections.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		if (on) {
			// Port 0 picks a free port, and leaving the try closes the socket, so the proxy points
			// at a port with no listener and HTTPS connections that use these properties fail to
			// connect.
			try (ServerSocket closed = new ServerSocket(0)) {
				System.setProperty("https.proxyHost", "localhost");
				System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected static <T extends ListAdapter> T adapter(ListView lv) {
		// Works only while the ListView has headers or footers, so that its adapter is a
		// HeaderViewListAdapter; otherwise the cast throws.
		return (T) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Scrolls item i of the list's adapter into view and returns its row. */
	protected static View row(ListView lv, int i) {
		// Turns an adapter index into a list position: with one header, item 0 is position 1.
		int p = i + lv.getHeaderViewsCount();
		lv.setSelection(p);
		waitFor(() -> lv.getFirstVisiblePosition() <= p && p <= lv.getLastVisiblePosition());
		// Children are numbered from the first visible position, so position 5 with position 3
		// first visible is child 2.
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** What a Demo8Request callback got. */
	protected static class Answer extends Demo8Request.Demo8RequestCallback {
		public Exception e;
		/**
		 * -2 marks that no answer has come yet; get waits until the callback has overwritten it.
		 */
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
	protected static Answer call(Consumer<Answer> request) {
		Answer answer = new Answer();
		// The request must pass this Answer as its callback, or get times out.
		request.accept(answer);
		return answer.get();
	}

	/** A new account made through the code and register endpoints; returns its mobile. */
	protected static String registerAccount(Activity activity, String password) {
		String mobile = newMobile();
		call(a -> Demo8Loading.getInstance().getCode(activity, false, mobile, a));
		// The number was just made, so the first code printed for it is the one just requested.
		String code = sms(mobile, 1);
		// The server receives the MD5 of the password, just as the app sends it.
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
		// The session cookie Demo8Request stored in preferences, or "" when there is none.
		return PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, "");
	}
}
