/*
 * Exercises the user tab through Robolectric against the test server: the user page with its
 * profile header and three lists paged by a load-more footer and mirrored by a sticky tab bar,
 * settings for avatar, name, intro and password, feedback, log out, and the notices screen with
 * its red dots. Accounts, products, likes and comments are first made through Demo8Loading with a
 * plain Activity as context, each call awaited through call and its code checked. Since
 * Robolectric starts no activity by itself, the tests build each started activity with next and
 * pass results back with receiveResult. Server outages set with unreachable(true) are always
 * undone in a finally block.
 */
package com.fenrenix.demo8.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.ui.activity.home.DemoEditInfoActivity;
import com.fenrenix.demo8.ui.activity.home.FeedBackActivity;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.home.HomeUserFragment;
import com.fenrenix.demo8.ui.activity.home.SettingActivity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.activity.user.UserNoticeAct;
import com.fenrenix.demo8.ui.util.MyShareUtil;
import com.fenrenix.library.net.LibraryHttp;
import com.fenrenix.library.util.MD5Util;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab: user page, settings with profile edits, feedback and log out, notices and their red dot. */
public class UserTest extends AppTest {

	/**
	 * JUnit makes a new instance per test, so both fields are fresh for each test; the activity
	 * only serves as the context for API calls and logins.
	 */
	private final Demo8Loading api = Demo8Loading.getInstance();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Owner publishes P; fan (小B, signed in at the end) publishes Q, likes P and comments on it n times. */
	private String[] ownerFanAndProduct(int n) {
		String owner = registerAccount(activity, "secret1"), fan = registerAccount(activity, "secret1");
		login(activity, owner, "secret1");
		String p = publish("P" + owner);
		login(activity, fan, "secret1");
		publish("Q" + fan);
		assertEquals(200, call(a -> api.getUserUpdate(activity, false, "小B", "爱评论", null, null, a)).code);
		assertEquals(200, call(a -> api.doPraise(activity, p, 1, a)).code);
		for (int i = 1; i <= n; i++) {
			// A fresh local per round, because the lambda below can only capture an effectively
			// final value.
			String message = "评论" + i;
			assertEquals(200, call(a -> api.getComments(1, activity, false, p, p, "0", "android", message, a)).code);
		}
		return new String[]{owner, fan, p};
	}

	private String publish(String title) {
		// The product id is read from the "id" field of the JSON result.
		Answer answer = call(a -> api.doIssueProduct(activity, title, "intro", "", 0, a));
		assertEquals(200, answer.code);
		return JsonParser.parseString(answer.result).getAsJsonObject().get("id").getAsString();
	}

	private static HomeActivity meTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.ll_home_user);
		return home;
	}

	private static View page(HomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeUserFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no user page");
	}

	/**
	 * Builds a fresh row view from the list's adapter, whose positions count header and footer
	 * views: here 1 is the profile header, 2 the tab bar and 3 the first data row.
	 */
	private static View at(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static int rows(ListView list) {
		// Counts only the data rows of the wrapped adapter, leaving out headers and footers; it
		// needs the list to have at least one header or footer, or the cast fails.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void scrollToEnd(ListView list) {
		// Selects the last data row, before the footers, and idles the looper so the list's scroll
		// handling runs and asks for the next page.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The notices list shows over its hidden failure panel, and stays so when the page after its end comes empty. */
	private static void shownToTheEnd(ListView list) {
		// panel is the failure panel beside the list in its parent; more is the first child of the
		// last footer, the load-more indicator.
		View panel = ((View) list.getParent()).findViewById(R.id.ll_network_fail), more = ((ViewGroup) at(list, list.getCount() - 1)).getChildAt(0);
		int n = rows(list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
		scrollToEnd(list);
		// The wait ends either when the indicator hides or when the list itself hides, so the
		// asserts below can tell which one happened.
		waitFor(() -> more.getVisibility() == View.GONE || list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
		// An unchanged row count shows the empty page added nothing.
		assertEquals(n, rows(list));
	}

	@Test
	public void userPageShowsProfileAndItsThreeListsPagedWithStickyTabsAndRetriesWhenUnreachable() throws IOException {
		// 21 comments page as 10, 10 and 1 rows.
		String[] u = ownerFanAndProduct(21);
		HomeActivity home;
		unreachable(true);
		// The page is opened while the server is cut off so its first load fails and its footer
		// shows the failure panel.
		try {
			home = meTab();
			View footer = page(home).findViewById(R.id.ll_network_fail);
			waitFor(() -> footer != null && footer.getVisibility() == View.VISIBLE);
		} finally {
			unreachable(false);
		}
		View v = page(home);
		ListView list = v.findViewById(R.id.lv_fra_user);
		View header = at(list, 1), tabs = at(list, 2), sticky = v.findViewById(R.id.rl_fra_user);
		View failure = at(list, list.getCount() - 1);
		assertEquals(home.getString(R.string.network_fail), text(failure, R.id.tv_network_fail));
		failure.findViewById(R.id.bn_network_fail).performClick();
		// After retry the header shows the fan's profile and the likes list has its one row, P.
		waitFor(() -> "小B".equals(text(header, R.id.tv_frauser_nick)) && rows(list) == 1);
		assertEquals("爱评论", text(header, R.id.tv_frauser_intro));
		assertEquals("1 1 21", text(tabs, R.id.tv_frauser_praisenum) + " " + text(tabs, R.id.tv_frauser_publishnum) + " " + text(tabs, R.id.tv_frauser_discussnum));
		View row = at(list, 3);
		assertEquals("P" + u[0], text(row, R.id.adapter_day_title));
		row.findViewById(R.id.ll_adapter_day_content).performClick();
		assertEquals(u[2], next(ProductDetailAct.class).getIntent().getStringExtra("commentId"));

		header.findViewById(R.id.iv_frauser_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_pic).performClick();

		// The like is sent on LibraryHttp.EXECUTOR; the loop parks 10 ms per round until a task
		// has completed since the click and none is active, so its response cannot land after the
		// tab switch.
		ThreadPoolExecutor http = (ThreadPoolExecutor) LibraryHttp.EXECUTOR;
		long sent = http.getCompletedTaskCount();
		at(list, 3).findViewById(R.id.ll_adapter_praise).performClick();
		while (http.getActiveCount() > 0 || http.getCompletedTaskCount() == sent) {
			LockSupport.parkNanos(10000000);
		}
		tabs.findViewById(R.id.ll_frauser_discuss).performClick();
		at(list, 3).findViewById(R.id.ll_adapter_praise).performClick();
		waitFor(() -> rows(list) == 10);
		// The in-list tab bar and the sticky copy must both show the comments tab as selected.
		int selected = home.getResources().getColor(R.color.common_left_click), other = home.getResources().getColor(R.color.common_middle_txt);
		for (View bar : new View[]{tabs, sticky}) {
			assertEquals(selected, ((TextView) bar.findViewById(R.id.tv_frauser_discuss)).getCurrentTextColor());
			assertEquals(other, ((TextView) bar.findViewById(R.id.tv_frauser_praise)).getCurrentTextColor());
		}
		// Comments come newest first, so the top row is the 21st one.
		assertEquals("评论21", text(at(list, 3), R.id.tv_user_comment_product_con));
		scrollToEnd(list);
		assertEquals(View.VISIBLE, sticky.getVisibility());
		// The first scroll loads the second page (20 rows), the next one the single last comment
		// (21).
		waitFor(() -> rows(list) == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 21);
		// The second-to-last position holds the load-more indicator, hidden once the end is
		// reached.
		assertEquals(View.GONE, ((ViewGroup) at(list, list.getCount() - 2)).getChildAt(0).getVisibility());
		// Position 23 is 3 + 20, the 21st data row, that is the oldest comment, which also opens
		// P.
		at(list, 23).findViewById(R.id.fra_user_comment_product).performClick();
		assertEquals(u[2], next(ProductDetailAct.class).getIntent().getStringExtra("commentId"));

		sticky.findViewById(R.id.ll_frauser_publish).performClick();
		waitFor(() -> rows(list) == 1 && ("Q" + u[1]).equals(text(at(list, 3), R.id.adapter_day_title)));
		assertEquals(selected, ((TextView) tabs.findViewById(R.id.tv_frauser_publish)).getCurrentTextColor());
	}

	@Test
	public void settingsChangeAvatarNicknameIntroAndPasswordOpenFeedbackAndLogOut() throws IOException {
		// External storage is marked mounted so the camera option can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mobile = registerAccount(activity, "secret1");
		login(activity, mobile, "secret1");
		HomeActivity home = meTab();
		View v = page(home);
		ListView list = v.findViewById(R.id.lv_fra_user);
		View header = at(list, 1);
		// Waits for the profile to load, shown by the like count becoming 0.
		waitFor(() -> "0".equals(text(at(list, 2), R.id.tv_frauser_praisenum)));
		v.findViewById(R.id.ll_common_left).performClick();
		// The intent is only peeked so it can be passed back with the settings result later; next
		// then consumes it.
		Intent toSettings = shadowOf(home).peekNextStartedActivity();
		SettingActivity settings = next(SettingActivity.class);

		click(settings, R.id.ll_setting_headimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.util_dialog_camera).performClick();
		Intent camera = shadowOf(settings).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 800 by 600 image is written where the camera would save; the shown avatar must come
		// out 480 by 480.
		image(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800, 600);
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView avatar = settings.findViewById(R.id.iv_setting_headimg);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable().getIntrinsicWidth() == 480);
		assertEquals(480, avatar.getDrawable().getIntrinsicHeight());
		assertTrue(me(settings).avatar.startsWith(Demo8Loading.SERVER_URL + "/files/avatar-"));

		// Per field: the empty-input error, an input one character over the limit (16 for the
		// name, 21 for the intro), its error, and the value finally saved.
		String[][] edits = {{"姓名为空..", "一二三四五六七八九十一二三四五六", "请在15个文字里完成姓名", "新名字"},
				{"简介为空..", "一二三四五六七八九十一二三四五六七八九十一", "请在20字以内描述简介", "新简介"}};
		// Per field: the settings row that opens the editor, the editor's input and the settings
		// label that must show the result.
		int[][] ids = {{R.id.ll_setting_name, R.id.et_editinfo_name, R.id.tv_setting_name}, {R.id.ll_setting_intro, R.id.et_editinfo_intro, R.id.tv_setting_intro}};
		for (int i = 0; i < 2; i++) {
			click(settings, ids[i][0]);
			Intent toEdit = shadowOf(settings).peekNextStartedActivity();
			DemoEditInfoActivity edit = next(DemoEditInfoActivity.class);
			type(edit, ids[i][1], "");
			click(edit, R.id.tv_editinfo_sure);
			assertEquals(edits[i][0], text(edit, R.id.tv_editinfo_errorinfo));
			type(edit, ids[i][1], edits[i][1]);
			// The length error appears on typing alone, without pressing confirm.
			assertEquals(edits[i][2], text(edit, R.id.tv_editinfo_errorinfo));
			click(edit, R.id.ll_common_left);
			assertEquals("是否清除编辑的信息", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.util_dialog_msg)).getText().toString());
			// The dialog's tv_dialog_login_setting choice keeps the editor open, as the next line
			// checks.
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_login_setting).performClick();
			assertFalse(edit.isFinishing());
			type(edit, ids[i][1], edits[i][3]);
			click(edit, R.id.tv_editinfo_sure);
			waitFor(edit::isFinishing);
			// The editor's result is passed back by hand so settings can show the new value.
			shadowOf(settings).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
			assertEquals(edits[i][3], text(settings, ids[i][2]));
		}

		click(settings, R.id.ll_setting_revisepw);
		DemoEditInfoActivity pw = next(DemoEditInfoActivity.class);
		type(pw, R.id.et_editinfo_oldpw, "secret1");
		// A 5-character new password is rejected on screen before any request.
		type(pw, R.id.et_editinfo_newpw, "12345");
		click(pw, R.id.tv_editinfo_sure);
		assertEquals("新密码格式有误，请输入6~16位英文字母或数字", text(pw, R.id.tv_editinfo_errorinfo));
		type(pw, R.id.et_editinfo_oldpw, "secret9");
		type(pw, R.id.et_editinfo_newpw, "secret2");
		click(pw, R.id.tv_editinfo_sure);
		toast("修改失败");
		// Only the old password is retyped; the new field still holds secret2, which the end of
		// the test logs in with.
		type(pw, R.id.et_editinfo_oldpw, "secret1");
		click(pw, R.id.tv_editinfo_sure);
		toast("修改成功");
		assertTrue(pw.isFinishing());

		click(settings, R.id.ll_setting_freedback);
		WebView web = next(FeedBackActivity.class).findViewById(R.id.webview);
		assertEquals(Demo8Cfg.USER_FEEDBACK_URL, shadowOf(web).getLastLoadedUrl());

		click(settings, R.id.ll_common_left);
		// Handing the settings result to home must refresh the header with the new name and intro.
		shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		waitFor(() -> "新名字".equals(text(header, R.id.tv_frauser_nick)) && "新简介".equals(text(header, R.id.tv_frauser_intro)));

		v.findViewById(R.id.ll_common_left).performClick();
		settings = next(SettingActivity.class);
		click(settings, R.id.tv_setting_exit);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_setting_exit).getVisibility());
		click(settings, R.id.tv_setting_exitlogin);
		toast("已退出登录");
		// After logging out no cookie is left.
		assertEquals("", cookie());
		shadowOf(home).receiveResult(toSettings, shadowOf(settings).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.iv_home_everyday).isSelected());
		// Signed out, the user tab leads to RegisterAct.
		click(home, R.id.ll_home_user);
		next(RegisterAct.class);

		// The old password no longer logs in, while the changed one does.
		assertNotEquals(200, call(a -> api.login(activity, false, mobile, MD5Util.getMD5String("secret1"), "", "android", a)).code);
		login(activity, mobile, "secret2");
	}

	@Test
	public void noticesOfOthersLikesAndCommentsArePagedRetriedAndOpeningThemClearsTheRedDot() throws IOException {
		// The owner gets 1 + 19 likes and 40 comments, 60 notices in all, the total stored below.
		String[] u = ownerFanAndProduct(40);
		login(activity, u[0], "secret1");
		List<String> more = new ArrayList<>();
		for (int i = 0; i < 19; i++) {
			more.add(publish("R" + i));
		}
		login(activity, u[1], "secret1");
		for (String p : more) {
			assertEquals(200, call(a -> api.doPraise(activity, p, 1, a)).code);
		}
		login(activity, u[0], "secret1");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View red = home.findViewById(R.id.iv_home_user_red);
		waitFor(() -> red.getVisibility() == View.VISIBLE);
		click(home, R.id.ll_home_user);
		View v = page(home);
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_common_right_circle).getVisibility());
		// Opening notices must clear both the page's dot and the home tab's dot and store the
		// total of 60.
		v.findViewById(R.id.rl_common_right).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.iv_common_right_circle).getVisibility());
		assertEquals(View.GONE, red.getVisibility());
		assertEquals(60, MyShareUtil.getTotal(home));

		UserNoticeAct notices;
		// The notices screen is opened with the server cut off so its first load shows the failure
		// text.
		unreachable(true);
		try {
			notices = next(UserNoticeAct.class);
			waitFor(() -> "获取失败".equals(text(notices, R.id.tv_network_fail)));
		} finally {
			unreachable(false);
		}
		ListView likes = notices.findViewById(R.id.fra_user_notice_agree_listview);
		click(notices, R.id.bn_network_fail);
		waitFor(() -> rows(likes) == 20);
		shownToTheEnd(likes);
		// Position 20 is the last of the 20 like rows, the earliest like, which is on P.
		View row = at(likes, 20);
		assertEquals("赞同 P" + u[0], text(row, R.id.adapter_user_notice_info_type) + " " + text(row, R.id.adapter_user_notice_title));
		row.findViewById(R.id.adapter_user_notice_lay).performClick();
		assertEquals(u[2], next(ProductDetailAct.class).getIntent().getStringExtra("commentId"));
		row.findViewById(R.id.adapter_user_notice_icon).performClick();
		UserHomeActivity other = next(UserHomeActivity.class);
		View otherPage = other.getSupportFragmentManager().getFragments().get(0).getView();
		waitFor(() -> "小B".equals(text(at(otherPage.findViewById(R.id.lv_fra_user), 1), R.id.tv_frauser_nick)));
		assertEquals(View.VISIBLE, otherPage.findViewById(R.id.iv_common_left_back).getVisibility());
		assertEquals(View.GONE, otherPage.findViewById(R.id.iv_common_left_setting).getVisibility());
		otherPage.findViewById(R.id.ll_common_left).performClick();
		assertTrue(other.isFinishing());
		// The socket is bound but never answered, and https requests are routed to it as a proxy,
		// so the user page's load hangs; the activity is destroyed while that request is pending.
		try (ServerSocket hang = new ServerSocket(0)) {
			System.setProperty("https.proxyHost", "localhost");
			System.setProperty("https.proxyPort", String.valueOf(hang.getLocalPort()));
			Robolectric.buildActivity(UserHomeActivity.class, new Intent().putExtra(UserHomeActivity.USERHOME_UID, "1")).setup().destroy();
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// Closing the socket ends the hung request; the wait lets it finish before the next step.
		waitFor(() -> ((ThreadPoolExecutor) LibraryHttp.EXECUTOR).getActiveCount() == 0);

		ListView comments;
		// Switching to the comments tab while the server is cut off must hide the comments list.
		unreachable(true);
		try {
			click(notices, R.id.act_user_notice_comment_bn);
			comments = notices.findViewById(R.id.fra_user_notice_comment_listview);
			waitFor(() -> comments.getVisibility() == View.GONE);
		} finally {
			unreachable(false);
		}
		click(notices, R.id.bn_network_fail);
		waitFor(() -> rows(comments) == 20);
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals("评论了我赞同的 ", text(at(comments, 1), R.id.adapter_user_notice_info_type));
		scrollToEnd(comments);
		// 40 comment notices fill two pages of 20; shownToTheEnd then checks the empty third page.
		waitFor(() -> rows(comments) == 40);
		shownToTheEnd(comments);
		click(notices, R.id.act_user_notice_back_bn);
		assertTrue(notices.isFinishing());
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A new home screen reads the same total of 60, so the red dot stays hidden.
		waitFor(() -> again.total == 60);
		assertEquals(View.GONE, again.findViewById(R.id.iv_home_user_red).getVisibility());

		login(activity, u[1], "secret1");
		// The fan has no notices, so the empty-list text shows; recreate rebuilds the screen after
		// switching to the comments tab.
		ActivityController<UserNoticeAct> none = Robolectric.buildActivity(UserNoticeAct.class).setup();
		waitFor(() -> "没有相关列表".equals(text(none.get(), R.id.tv_network_fail)));
		click(none.get(), R.id.act_user_notice_comment_bn);
		none.recreate();
	}
}
