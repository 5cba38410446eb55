/*
 * Checks two behaviours on a bare Activity: Demo8Util's login check with and without a stored
 * cookie, and DialogUtil's prompts closing on a timer.
 */
package com.fenrenix.demo8;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.library.util.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Demo8UtilTest {

	@Test
	public void checkIsLoginSendsSignedOutUserToRegisterAndLetsSignedInThrough() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		assertFalse(Demo8Util.CheckIsLogin(activity));
		// getNextStartedActivity consumes the intent, so the later assertNull sees only what the
		// second check started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterAct.class.getName(), next.getComponent().getClassName());

		// With a cookie stored, the check passes and starts no screen.
		PreferencesUtil.putPreferences("key-set-cookie", "sid=abc");
		assertTrue(Demo8Util.CheckIsLogin(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void promptsShownTogetherGoAfterTwoSecondsEach() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil.getInstance().showPrompt(activity);
		Dialog first = ShadowDialog.getLatestDialog();
		// A second prompt shown while the first is still up; both must close on their own, not
		// only the latest.
		DialogUtil.getInstance().showPrompt(activity);
		Dialog second = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits real time beyond the two seconds each prompt lasts, then idles so whatever has
		// come due runs.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(first.isShowing());
		assertFalse(second.isShowing());
	}
}
