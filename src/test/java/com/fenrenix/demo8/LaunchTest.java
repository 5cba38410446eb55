/*
 * Starts the app the way the launcher does and follows the screens it opens. launch() builds
 * SplashAct from the manifest's launch intent and returns the intent the splash sends once its
 * wait is over. title() reads the title bar of the home fragment that is showing. Each test starts
 * with fresh app state, so the first launch in a test counts as a first start.
 */
package com.fenrenix.demo8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.activity.splash.GuideActivity;
import com.fenrenix.demo8.ui.activity.splash.SplashAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its launcher: splash, guide on the first start, home with its tabs.
 */
public class LaunchTest extends AppTest {

	/** Starts the manifest's launcher and returns the screen the splash opens after its wait. */
	static Intent launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest, so the test also checks that SplashAct is the
		// launcher activity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(SplashAct.class, launcher).setup().get();
		assertEquals(SplashAct.class.getName(), launcher.getComponent().getClassName());
		assertNotNull(((ImageView) splash.findViewById(R.id.act_splash_image)).getDrawable());
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The splash closes itself when it moves on, leaving nothing to go back to.
		assertTrue(splash.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	static String title(HomeActivity home) {
		// Home keeps its tabs as fragments and hides all but one; the first visible fragment gives
		// the title, and null means none is showing.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return ((TextView) f.getView().findViewById(R.id.tv_common_middle_txt)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void firstStartShowsTheGuideThenHomeAndLaterStartsGoStraightHome() {
		Intent guideIntent = launch();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();

		guide.findViewById(R.id.tv_tohome).performClick();
		// The guide's button opens home directly.
		Intent homeIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), homeIntent.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		assertEquals("每日", title(home));

		// A second launch in the same test skips the guide.
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());

		// Left and back within the wait, or left with Back: home opens once, two seconds after the return.
		Application app = RuntimeEnvironment.getApplication();
		// One splash is left and brought back, and a second is left and destroyed; both are built
		// without the launcher intent.
		Robolectric.buildActivity(SplashAct.class).setup().pause().stop().restart().resume();
		Robolectric.buildActivity(SplashAct.class).setup().pause().stop().destroy();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		shadowOf(app).getNextStartedActivity();
		// After that one start is taken, another 2.5 seconds must pass with nothing else started.
		long later = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void homeTabsSwitchTitleAndColoursAndTheUserTabAsksToRegister() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The label colour of the selected tab; labels of the other tabs take common_choose_line.
		int selected = home.getResources().getColor(R.color.common_left_click);
		TextView everyday = home.findViewById(R.id.tv_home_everyday);
		TextView newest = home.findViewById(R.id.tv_home_new);
		assertTrue(home.findViewById(R.id.iv_home_everyday).isSelected());
		assertEquals(selected, everyday.getCurrentTextColor());

		home.findViewById(R.id.ll_home_new).performClick();
		// Lets the posted fragment change run before the title is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("最新", title(home));
		assertTrue(home.findViewById(R.id.iv_home_new).isSelected());
		assertFalse(home.findViewById(R.id.iv_home_everyday).isSelected());
		assertEquals(selected, newest.getCurrentTextColor());
		assertEquals(home.getResources().getColor(R.color.common_choose_line), everyday.getCurrentTextColor());

		home.findViewById(R.id.ll_home_good).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("专辑", title(home));
		assertTrue(home.findViewById(R.id.iv_home_good).isSelected());

		home.findViewById(R.id.ll_home_user).performClick();
		// While signed out, the user tab sends the user to register, and the selection stays on
		// the previous tab.
		assertEquals(RegisterAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.findViewById(R.id.iv_home_good).isSelected());

		// A first Back only shows the warning and doesn't finish home.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次点击退出..", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());

		// Once logged in as the seed account, the user tab adds a fourth fragment instead of
		// opening the register screen.
		login(home, SEED_MOBILE, SEED_PASSWORD);
		click(home, R.id.ll_home_user);
		assertEquals(4, home.getSupportFragmentManager().getFragments().size());
	}
}
