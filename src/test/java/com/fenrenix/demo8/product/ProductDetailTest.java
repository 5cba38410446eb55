/*
 * Drives the product detail screen, and the screens it leads to, against the API server: comments
 * and replies, likes, sharing, the likers list, user pages, the web tab, push clicks and
 * publishing. Setup goes through the API (user, publish, comment), while the checks go through the
 * UI. open reaches a product from the newest tab the way a user would, and it leaves home,
 * homeList, detailIntent and detailController set, so tests that read those fields must call it
 * first. Results between activities are delivered by hand with receiveResult, and send drives the
 * comment form to a finished, successful state.
 */
package com.fenrenix.demo8.product;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.EveryDayEntity;
import com.fenrenix.demo8.entity.ProductDetailCommentEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.demo8.ui.activity.good.GoodFriendsDetailAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.home.IssueCommentActivity;
import com.fenrenix.demo8.ui.activity.home.IssueDemoActivity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.adapter.product.ProductDetailCommentAdapter;
import com.fenrenix.library.net.LibraryHttp;
import com.fenrenix.library.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Product detail, comments, likes, sharing, likers, user pages and publishing through their screens. */
public class ProductDetailTest extends AppTest {

	private final Demo8Loading api = Demo8Loading.getInstance();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * These four fields are set by open and read afterwards: the home screen and the list the
	 * product was opened from, the intent that opened the detail, and the controller that can take
	 * the detail through its lifecycle.
	 */
	private HomeActivity home;
	private ListView homeList;
	private Intent detailIntent;
	private ActivityController<ProductDetailAct> detailController;

	/** Signs in a new account named nick. */
	private void user(String nick) {
		// Each call registers and logs in a new account, replacing the session. It also sets the
		// intro to nick + "的简介", which the user page checks later expect.
		String mobile = registerAccount(activity, "secret1");
		login(activity, mobile, "secret1");
		assertEquals(200, call(a -> api.getUserUpdate(activity, false, nick, nick + "的简介", null, null, a)).code);
	}

	/** A founder's DEMO published by the signed-in user through the API; returns its id. */
	private String publish(String title) {
		assertEquals(200, call(a -> api.doIssueProduct(activity, title, title + "的介绍", site(title), 1, a)).code);
		// Reads back the newest product (page 1, size 1) and checks its title, so no other product
		// may be published between the two calls.
		ProductDetailEntity p = EveryDayEntity.getEveryDayEntity(call(a -> api.getNew(activity, false, "inputtime", 1, 1, a)).result).items.get(0);
		assertEquals(title, p.title);
		return p.id + "";
	}

	private static String site(String title) {
		return title.toLowerCase() + ".example/app";
	}

	/** A comment (parent "0") or reply by the signed-in user through the API; returns its post id. */
	private String comment(String product, String parent, String text) {
		// Category 1, with the product id passed twice. The parent "0" makes a top-level comment;
		// a post id as parent makes a reply to that post.
		Answer answer = call(a -> api.getComments(1, activity, false, product, product, parent, "android", text, a));
		assertEquals(200, answer.code);
		return ProductDetailCommentEntity.getCommentEntity(answer.result).post_id + "";
	}

	private static void signOut() {
		// Clears both the stored cookie preference and the in-memory cookie store, so neither API
		// calls nor screens opened afterwards carry the session.
		PreferencesUtil.putPreferences(Demo8Request.KEY_SET_COOKIE, "");
		LibraryHttp.COOKIES.getCookieStore().removeAll();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int drawable(View root, int id) {
		// Returns the resource id the ImageView's drawable was created from, which tells the liked
		// and unliked icons apart.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View shown(FragmentActivity a) {
		// After idling, returns the view of the first fragment that is not hidden, which is the
		// visible home tab; returns null when every fragment is hidden.
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				return f.getView();
			}
		}
		return null;
	}

	private static int position(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			// Positions also count rows ahead of the items; the instanceof check skips those rows.
			// Returns -1 when the title is missing.
			if (o instanceof ProductDetailEntity && title.equals(((ProductDetailEntity) o).title)) {
				return i;
			}
		}
		return -1;
	}

	/** The list of a home tab once it shows the product titled title. */
	private static ListView homeList(FragmentActivity home, String title) {
		ListView list = shown(home).findViewById(R.id.lv_fra_everyday);
		// The wait needs the title at a position above 0; the lists carry one row ahead of their
		// items.
		waitFor(() -> position(list, title) > 0);
		return list;
	}

	/** Opens the product from the newest tab, as a user does, and waits for its detail. */
	private ProductDetailAct open(String title) {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.ll_home_new).performClick();
		homeList = homeList(home, title);
		// A null view is passed because the row may not be built yet; the click only needs the
		// position.
		homeList.performItemClick(null, position(homeList, title), 0);
		detailIntent = shadowOf(home).getNextStartedActivity();
		// The controller is kept so a test can pause, stop and destroy the detail later.
		detailController = Robolectric.buildActivity(ProductDetailAct.class, detailIntent).setup();
		ProductDetailAct detail = detailController.get();
		waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.adapter_day_title)));
		return detail;
	}

	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Sends text from the comment form the intent opens (nothing is sent while it is empty). */
	private static void send(Intent form, String text) {
		IssueCommentActivity c = Robolectric.buildActivity(IssueCommentActivity.class, form).setup().get();
		// With the field still empty, pressing send must open no dialog: the latest dialog is the
		// same object before and after the press.
		Dialog before = ShadowDialog.getLatestDialog();
		c.findViewById(R.id.rl_common_right).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		((EditText) c.findViewById(R.id.et_issuecomment)).setText(text);
		// Once text is typed, the send label takes the act_login_reg_for_view_color color.
		assertEquals(c.getResources().getColor(R.color.act_login_reg_for_view_color), ((TextView) c.findViewById(R.id.tv_common_right_txt)).getCurrentTextColor());
		c.findViewById(R.id.rl_common_right).performClick();
		waitFor(c::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The form finishes with RESULT_OK; delivering that result to the screen that opened the
		// form is left to the caller.
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
	}

	@Test
	public void detailShowsAuthorProductLikersAndCommentsPagedOffWifiWithTheirReplies() {
		user("作者甲");
		String title = "DEMO-" + newMobile();
		String id = publish(title);
		// Fourteen other users each like the product and comment on it, so the count is 14 and
		// comments 评论0 to 评论13 exist. The last of those users then adds 评论14 and 11 replies to it.
		for (int i = 0; i < 14; i++) {
			user("赞者" + i);
			assertEquals(200, call(a -> api.doPraise(activity, id, 1, a)).code);
			comment(id, "0", "评论" + i);
		}
		String last = comment(id, "0", "评论14");
		for (int i = 0; i < 11; i++) {
			comment(id, last, "回复" + i);
		}
		// Signed out and on a mobile network: the screen shows the not-liked icon, and comments
		// arrive a page at a time.
		signOut();
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		ProductDetailAct detail = open(title);
		View root = detail.getWindow().getDecorView();
		assertEquals("作者甲", text(root, R.id.fra_product_detail_title));
		assertEquals("作者甲的简介", text(root, R.id.fra_product_detail_info));
		assertEquals(title + "的介绍", text(root, R.id.adapter_day_con));
		assertEquals(View.VISIBLE, root.findViewById(R.id.adapter_day_founder).getVisibility());
		// The like count matches the 14 likers, and the icon is the unliked one because no one is
		// signed in.
		assertEquals("14", text(root, R.id.adapter_day_praise_number));
		assertEquals(R.drawable.adapter_day_praise, drawable(root, R.id.adapter_day_praise_img));

		ViewGroup likers = root.findViewById(R.id.fra_product_detail_fri_icon_list);
		int avatars = 0;
		String count = null;
		// The likers grid is made of rows of tiles. The tile whose count text is visible holds the
		// total, and tiles with a click listener are avatars; with 14 likers the grid shows 13
		// avatars plus a count tile reading 14.
		for (int r = 0; r < likers.getChildCount(); r++) {
			ViewGroup tiles = (ViewGroup) likers.getChildAt(r);
			for (int t = 0; t < tiles.getChildCount(); t++) {
				View tile = tiles.getChildAt(t);
				if (tile.findViewById(R.id.item_product_friends_text).getVisibility() == View.VISIBLE) {
					count = text(tile, R.id.item_product_friends_text);
				} else if (tile.findViewById(R.id.relativelayout).hasOnClickListeners()) {
					avatars++;
				}
			}
		}
		assertEquals(13, avatars);
		assertEquals("14", count);

		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		ProductDetailCommentAdapter comments = adapter(list);
		// Ten comments come first, newest first. Selecting a row near the end loads the remaining
		// five, ending with the oldest.
		waitFor(() -> comments.getCount() == 10);
		assertEquals("评论14", comments.getItem(0).message);
		list.setSelection(list.getCount() - 2);
		waitFor(() -> comments.getCount() == 15);
		assertEquals("评论0", comments.getItem(14).message);

		// Replies start folded behind the 更多 button. After a press the row is fetched again and
		// shows all 11 replies in order, with the 收起 label.
		View more = row(list, 0).findViewById(R.id.adapter_product_detail_more_bn);
		assertEquals("更多", ((TextView) more).getText().toString());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.adapter_product_detail_list_lay).getVisibility());
		more.performClick();
		View row = row(list, 0);
		ViewGroup replies = row.findViewById(R.id.adapter_product_detail_list_lay);
		assertEquals("收起", text(row, R.id.adapter_product_detail_more_bn));
		assertEquals(View.VISIBLE, replies.getVisibility());
		assertEquals(11, replies.getChildCount());
		assertEquals("回复10", text(replies.getChildAt(10), R.id.adapter_product_detail_reply_con));

		// An id the test expects no product to have; the screen must say 没有内容 in its failure view.
		Intent none = new Intent(RuntimeEnvironment.getApplication(), ProductDetailAct.class).putExtra(ProductDetailAct.PRODUCTINTENT, "999999");
		ProductDetailAct missing = Robolectric.buildActivity(ProductDetailAct.class, none).setup().get();
		waitFor(() -> "没有内容".equals(text(missing.getWindow().getDecorView(), R.id.tv_network_fail)));
	}

	@Test
	public void likingTheProductOrACommentSignedOutOpensRegisterSignedInCountsOnTheServer() {
		user("作者乙");
		String title = "DEMO-" + newMobile();
		String id = publish(title);
		comment(id, "0", "好评");
		signOut();
		ProductDetailAct detail = open(title);
		View root = detail.getWindow().getDecorView();
		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		ProductDetailCommentAdapter comments = adapter(list);
		waitFor(() -> comments.getCount() == 1);

		// While signed out, both the product's like button and the comment's like button send the
		// user to registration.
		root.findViewById(R.id.ll_adapter_praise).performClick();
		assertEquals(RegisterAct.class.getName(), next(detail));
		row(list, 0).findViewById(R.id.adapter_product_detail_praise).performClick();
		assertEquals(RegisterAct.class.getName(), next(detail));

		// Signing in a new account while the detail stays open is enough for the next taps to
		// count. The icon resource switches to adapter_day_normal_praise for a liked item.
		user("赞者乙");
		root.findViewById(R.id.ll_adapter_praise).performClick();
		waitFor(() -> "1".equals(text(root, R.id.adapter_day_praise_number)));
		assertEquals(R.drawable.adapter_day_normal_praise, drawable(root, R.id.adapter_day_praise_img));
		row(list, 0).findViewById(R.id.adapter_product_detail_praise).performClick();
		waitFor(() -> comments.getItem(0).likes == 1);
		assertEquals("1", text(row(list, 0), R.id.adapter_product_detail_good_number));
		assertEquals(R.drawable.adapter_day_normal_praise, drawable(row(list, 0), R.id.adapter_product_detail_good_img));
		// The server confirms both likes: ilike is 1 for the product and vote is 1 for the
		// comment.
		assertEquals(1, ProductDetailEntity.getProductEntity(call(a -> api.getProduct(activity, false, id, a)).result).ilike);
		assertEquals(1, ProductDetailCommentEntity.getCommentEntities(call(a -> api.getCommentsList(1, activity, false, id, 1, 10, a)).result).get(0).vote);

		// The home list opened by open is still alive, and its entity already counts the like.
		ProductDetailEntity listed = (ProductDetailEntity) homeList.getItemAtPosition(position(homeList, title));
		assertEquals(1, listed.likes);
		// The unlike's answer comes after the detail is gone and still reaches the list.
		root.findViewById(R.id.ll_adapter_praise).performClick();
		detailController.pause().stop().destroy();
		waitFor(() -> listed.likes == 0);
	}

	@Test
	public void aCommentAndAReplySentFromTheDetailShowInItsListAndBackReturnsTheProduct() {
		user("作者丙");
		String title = "DEMO-" + newMobile();
		publish(title);
		ProductDetailAct detail = open(title);
		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		ProductDetailCommentAdapter comments = adapter(list);

		// The comment button opens the form. Its result is delivered back by hand, after which the
		// list shows the new comment.
		detail.findViewById(R.id.fra_product_detail_comment_bn).performClick();
		Intent form = shadowOf(detail).getNextStartedActivity();
		send(form, "第一条评论");
		shadowOf(detail).receiveResult(form, Activity.RESULT_OK, null);
		waitFor(() -> comments.getCount() == 1 && "第一条评论".equals(comments.getItem(0).message));

		row(list, 0).findViewById(R.id.adapter_product_detail_reply_bn).performClick();
		Intent reply = shadowOf(detail).getNextStartedActivity();
		// The reply form carries the nick of the comment's author, here the signed-in author.
		assertEquals("作者丙", reply.getStringExtra(IssueCommentActivity.COMMENT_NICK));
		send(reply, "一条回复");
		shadowOf(detail).receiveResult(reply, Activity.RESULT_OK, null);
		waitFor(() -> comments.getCount() == 1 && comments.getItem(0).childData.size() == 1);
		ViewGroup replies = row(list, 0).findViewById(R.id.adapter_product_detail_list_lay);
		assertEquals("一条回复", text(replies.getChildAt(0), R.id.adapter_product_detail_reply_con));

		// Before the result arrives, the home list entry still has 0 comments. The back button
		// finishes with PRODUCT_RECODE, and delivering its intent to home sets the count to 2: the
		// comment plus the reply.
		int row = position(homeList, title);
		assertEquals(0, ((ProductDetailEntity) homeList.getItemAtPosition(row)).comments);
		detail.findViewById(R.id.act_product_detail_back_bn).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(ProductDetailAct.PRODUCT_RECODE, shadowOf(detail).getResultCode());
		shadowOf(home).receiveResult(detailIntent, ProductDetailAct.PRODUCT_RECODE, shadowOf(detail).getResultIntent());
		assertEquals(2, ((ProductDetailEntity) homeList.getItemAtPosition(row)).comments);
	}

	@Test
	public void aReplyOnAProductOpenedByAPushClickLandsOnThatProduct() {
		user("推送读者");
		String first = "DEMO-" + newMobile();
		publish(first);
		String pushed = publish("DEMO-" + newMobile());
		comment(pushed, "0", "推送评论");
		// The first product is open when the push click arrives, so a reply must go to the pushed
		// product, not to the one already shown.
		open(first);
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("android.mpushservice.action.media.CLICK").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"title\":\"t\",\"content\":\"c\",\"ex\":{\"product_id\":\"" + pushed + "\"}}"));
		ProductDetailAct detail = next(ProductDetailAct.class);
		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		waitFor(() -> adapter(list).getCount() == 1);
		row(list, 0).findViewById(R.id.adapter_product_detail_reply_bn).performClick();
		send(shadowOf(detail).getNextStartedActivity(), "推送回复");
		// Checked on the server: the pushed product's first comment now has the reply as its first
		// child.
		ProductDetailCommentEntity comment = ProductDetailCommentEntity.getCommentEntities(call(a -> api.getCommentsList(1, activity, false, pushed, 1, 10, a)).result).get(0);
		assertEquals("推送回复", comment.childData.get(0).message);
	}

	@Test
	public void aTopicCommentAndAReplyToItLandInThatTopic() {
		user("话题评论人");
		// Opens topic 3 directly with the title 专辑; its product list must have loaded before
		// commenting.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodContentAct.class)
				.putExtra(GoodContentAct.CONTENT_ID, "3").putExtra(GoodContentAct.TITLE, "专辑");
		GoodContentAct topic = Robolectric.buildActivity(GoodContentAct.class, intent).setup().get();
		ListView topicProducts = topic.findViewById(R.id.act_good_content_listview);
		waitFor(() -> topicProducts.getAdapter().getCount() > 2);
		ListView list = topic.findViewById(R.id.act_good_comment_listview);
		ProductDetailCommentAdapter comments = adapter(list);
		String text = "专辑评论" + newMobile();

		topic.findViewById(R.id.act_good_comment_bn).performClick();
		Intent form = shadowOf(topic).getNextStartedActivity();
		// The topic's comment form is tagged CATEGORYGOOD, so the comment lands on the topic and
		// not on a product.
		assertEquals(ProductDetailCommentAdapter.CATEGORYGOOD, form.getIntExtra(IssueCommentActivity.COMMENT_CATEGORY, 0));
		send(form, text);
		shadowOf(topic).receiveResult(form, Activity.RESULT_OK, null);
		waitFor(() -> comments.getCount() > 0 && text.equals(comments.getItem(0).message));

		row(list, 0).findViewById(R.id.adapter_product_detail_reply_bn).performClick();
		Intent reply = shadowOf(topic).getNextStartedActivity();
		send(reply, "专辑回复");
		shadowOf(topic).receiveResult(reply, Activity.RESULT_OK, null);
		waitFor(() -> comments.getItem(0).childData.size() == 1);
		// The top-level comment stays first and unchanged after the reply is added to it.
		assertEquals(text, comments.getItem(0).message);
		ViewGroup replies = row(list, 0).findViewById(R.id.adapter_product_detail_list_lay);
		assertEquals("专辑回复", text(replies.getChildAt(0), R.id.adapter_product_detail_reply_con));
	}

	@Test
	public void longPressingACommentOrAReplyCopiesItsText() {
		user("复制者");
		String title = "DEMO-" + newMobile();
		String id = publish(title);
		// The inner call creates the comment and returns its post id, which the outer call uses as
		// the reply's parent.
		comment(id, comment(id, "0", "可复制的评论"), "可复制的回复");
		ProductDetailAct detail = open(title);
		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		waitFor(() -> adapter(list).getCount() == 1);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);

		// A long press on the comment body copies its text and shows the 文字已复制到剪贴板 toast. A long
		// press on the reply copies the reply.
		row(list, 0).findViewById(R.id.adapter_product_detail_content).performLongClick();
		assertEquals("文字已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		assertEquals("可复制的评论", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		ViewGroup replies = row(list, 0).findViewById(R.id.adapter_product_detail_list_lay);
		replies.getChildAt(0).findViewById(R.id.adapter_product_detail_reply_con).performLongClick();
		assertEquals("可复制的回复", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void theWebTabShowsTheWebsiteWithHttpAddedWhenMissing() {
		user("网页作者");
		String title = "HDEMO-" + newMobile();
		publish(title);
		ProductDetailAct detail = open(title);
		detail.findViewById(R.id.act_product_detai_web_bn).performClick();
		// Idling lets the tab switch finish before the checked state and the loaded URL are read.
		idle();
		assertTrue(((RadioButton) detail.findViewById(R.id.act_product_detai_web_bn)).isChecked());
		WebView web = detail.findViewById(R.id.fra_product_detail_web);
		assertEquals("http://" + site(title), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theCountTileListsTheLikersAndAuthorLikerAndCommenterOpenTheirPages() throws IOException {
		user("作者丁");
		String title = "DEMO-" + newMobile();
		String id = publish(title);
		user("赞者丁");
		assertEquals(200, call(a -> api.doPraise(activity, id, 1, a)).code);
		user("评者丁");
		comment(id, "0", "评论丁");
		ProductDetailAct detail = open(title);
		View root = detail.getWindow().getDecorView();
		ListView list = detail.findViewById(R.id.fra_product_detail_listview);
		waitFor(() -> adapter(list).getCount() == 1);

		ViewGroup tiles = (ViewGroup) ((ViewGroup) root.findViewById(R.id.fra_product_detail_fri_icon_list)).getChildAt(0);
		// The seventh tile of the first row is pressed as the count tile, which opens the full
		// likers list.
		tiles.getChildAt(6).findViewById(R.id.relativelayout).performClick();
		GoodFriendsDetailAct likers;
		View failure;
		// The likers screen is built and loaded while AppTest's unreachable mode is on, and it
		// must show its failure panel. The finally block turns the mode off even if the wait
		// fails, so the retry below runs normally.
		unreachable(true);
		try {
			likers = Robolectric.buildActivity(GoodFriendsDetailAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
			failure = likers.findViewById(R.id.ll_network_fail);
			waitFor(() -> failure.getVisibility() == View.VISIBLE);
		} finally {
			unreachable(false);
		}
		ListView likerList = likers.findViewById(R.id.act_good_friends_detail_listview);
		assertTrue(likers.findViewById(R.id.bn_network_fail).isShown());
		// Retrying with the server reachable fills the list and hides the panel.
		likers.findViewById(R.id.bn_network_fail).performClick();
		waitFor(() -> likerList.getAdapter().getCount() > 2);
		assertEquals(View.GONE, failure.getVisibility());
		likerList.setSelection(1);
		idle();
		// Child indices count from the first visible row, so adapter position 1 maps to child 1
		// minus getFirstVisiblePosition.
		assertEquals("赞者丁", text(likerList.getChildAt(1 - likerList.getFirstVisiblePosition()), R.id.adapter_friends_detail_title));
		likerList.performItemClick(null, 1, 0);
		Intent likerPage = shadowOf(likers).getNextStartedActivity();

		root.findViewById(R.id.fra_product_detail_user_lay).performClick();
		Intent authorPage = shadowOf(detail).getNextStartedActivity();
		row(list, 0).findViewById(R.id.adapter_product_detail_icon).performClick();
		Intent commenterPage = shadowOf(detail).getNextStartedActivity();

		// Each of the three intents opens a user page, which must show the nick and intro that
		// user set for that account.
		String[] names = {"赞者丁", "作者丁", "评者丁"};
		Intent[] pages = {likerPage, authorPage, commenterPage};
		for (int i = 0; i < 3; i++) {
			String name = names[i];
			UserHomeActivity page = Robolectric.buildActivity(UserHomeActivity.class, pages[i]).setup().get();
			waitFor(() -> name.equals(text(page.getWindow().getDecorView(), R.id.tv_frauser_nick)));
			assertEquals(name + "的简介", text(page.getWindow().getDecorView(), R.id.tv_frauser_intro));
		}
	}

	@Test
	public void shareSendsTheProductByEachTargetAndCloseClosesTheSheet() {
		user("分享者");
		String title = "DEMO-" + newMobile();
		publish(title);
		ProductDetailAct detail = open(title);
		String url = "http://" + site(title);
		int[] targets = {R.id.ll_share_weixin, R.id.ll_share_sina, R.id.ll_share_email, R.id.ll_share_url,
				R.id.ll_share_web, R.id.ll_share_info, R.id.tv_share_closed};
		Intent[] sent = new Intent[targets.length];
		// One pass per sheet target: open the sheet, press the target, expect the sheet dismissed,
		// and record the next started activity, which is null when the target starts none.
		for (int i = 0; i < targets.length; i++) {
			detail.findViewById(R.id.act_product_detail_share_bn).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			assertTrue(sheet.isShowing());
			sheet.findViewById(targets[i]).performClick();
			assertFalse(sheet.isShowing());
			sent[i] = shadowOf(detail).getNextStartedActivity();
		}
		// The first two targets send to fixed packages; email uses mailto with the title as the
		// subject.
		assertEquals(Intent.ACTION_SEND, sent[0].getAction());
		assertEquals("com.tencent.mm", sent[0].getPackage());
		assertEquals(Intent.ACTION_SEND, sent[1].getAction());
		assertEquals("com.sina.weibo", sent[1].getPackage());
		assertEquals(Intent.ACTION_SENDTO, sent[2].getAction());
		assertEquals("mailto:", sent[2].getDataString());
		assertEquals(title, sent[2].getStringExtra(Intent.EXTRA_SUBJECT));
		String text = title + "\n" + title + "的介绍\n" + url;
		for (int i = 0; i < 3; i++) {
			assertEquals(text, sent[i].getStringExtra(Intent.EXTRA_TEXT));
		}
		// Copying the link starts nothing; it shows a toast and puts the link on the clipboard.
		assertNull(sent[3]);
		assertTrue(ShadowToast.showedToast("链接已复制到剪贴板"));
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(Intent.ACTION_VIEW, sent[4].getAction());
		assertEquals(url, sent[4].getDataString());
		// The info target opens an SMS with the same text in sms_body; close starts nothing.
		assertEquals(Intent.ACTION_SENDTO, sent[5].getAction());
		assertEquals("smsto:", sent[5].getDataString());
		assertEquals(text, sent[5].getStringExtra("sms_body"));
		assertNull(sent[6]);
	}

	@Test
	public void publishingNeedsNameLinkAndIntroShowsInTodaysListAndARepeatIsRefused() {
		user("发布者");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The right header button of the visible tab opens the publish form.
		shown(home).findViewById(R.id.rl_common_right).performClick();
		Intent form = shadowOf(home).getNextStartedActivity();
		assertEquals(IssueDemoActivity.class.getName(), form.getComponent().getClassName());
		String title = "DEMO-" + newMobile();

		IssueDemoActivity demo = Robolectric.buildActivity(IssueDemoActivity.class, form).setup().get();
		TextView publish = demo.findViewById(R.id.tv_common_right_txt);
		((EditText) demo.findViewById(R.id.et_act_issue_name)).setText(title);
		((EditText) demo.findViewById(R.id.et_act_issue_url)).setText(site(title));
		// With a name and link but no intro, the publish label keeps the home_user_line_choose
		// color, and a press opens no dialog.
		assertEquals(demo.getResources().getColor(R.color.home_user_line_choose), publish.getCurrentTextColor());
		Dialog before = ShadowDialog.getLatestDialog();
		demo.findViewById(R.id.rl_common_right).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		((EditText) demo.findViewById(R.id.et_act_issue_intro)).setText("一句介绍");
		// Filling the intro switches the label to common_left_text; the founder toggle is pressed
		// before publishing.
		assertEquals(demo.getResources().getColor(R.color.common_left_text), publish.getCurrentTextColor());
		demo.findViewById(R.id.iv_act_issue_founder).performClick();
		demo.findViewById(R.id.rl_common_right).performClick();
		waitFor(demo::isFinishing);
		assertEquals("您提交的项目我们会尽快审核", ShadowToast.getTextOfLatestToast());

		// A new home screen shows the product in its today list, with the intro and the founder
		// flag set.
		ListView today = homeList(Robolectric.buildActivity(HomeActivity.class).setup().get(), title);
		ProductDetailEntity product = (ProductDetailEntity) today.getItemAtPosition(position(today, title));
		assertEquals("一句介绍", product.intro);
		assertEquals(1, product.isfounder);

		// The same form is filled again with the title lowercased and another link, and the test
		// expects it to be refused with 该DEMO已存在 while staying open. So a lowercased name counts
		// as the same DEMO.
		IssueDemoActivity again = Robolectric.buildActivity(IssueDemoActivity.class, form).setup().get();
		((EditText) again.findViewById(R.id.et_act_issue_name)).setText(title.toLowerCase());
		((EditText) again.findViewById(R.id.et_act_issue_url)).setText("other.example");
		((EditText) again.findViewById(R.id.et_act_issue_intro)).setText("再来一次");
		again.findViewById(R.id.rl_common_right).performClick();
		waitFor(() -> "该DEMO已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());

		// Leaving asks 是否清除编辑的信息, and only the confirming button finishes the form.
		again.findViewById(R.id.ll_common_left).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否清除编辑的信息", text(ask.getWindow().getDecorView(), R.id.util_dialog_msg));
		assertFalse(again.isFinishing());
		ask.findViewById(R.id.tv_dialog_login_after).performClick();
		assertTrue(again.isFinishing());
	}
}
