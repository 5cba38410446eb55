/*
 * Drives the home screen's topics tab through Robolectric against the test server: the tab's
 * failure panel and retry, paging of its list, where its header image leads, and a topic's content
 * screen with products, paged comments, new comments and likes. The tests share the data stored
 * under "splash_data" through Db4o, so they seed it or read it directly instead of going through
 * the screens. Each test builds its own activities, and started activities are rebuilt from the
 * started intent because Robolectric launches none by itself.
 */
package com.fenrenix.demo8.topics;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.db.Db4o;
import com.fenrenix.demo8.entity.GoodEntity;
import com.fenrenix.demo8.entity.ProductDetailCommentEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.entity.SplashEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.home.HomeGoodFragment;
import com.fenrenix.demo8.ui.activity.home.IssueCommentActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The topics tab, its header and a topic's content, against the API server replacement. */
public class TopicsTest extends AppTest {

	/**
	 * Runs after every test, failed ones included, so the server cut off by unreachable(true) is
	 * back for the next test.
	 */
	@After
	public void serverBack() throws IOException {
		unreachable(false);
	}

	/** Opens the topics tab of home and returns its view. */
	static View topics(HomeActivity home) {
		// The click only posts the fragment transaction; idling the main looper commits it so the
		// fragment and its view exist before the search.
		home.findViewById(R.id.ll_home_good).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Other tabs' fragments may be held too, so only the first HomeGoodFragment found is used.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeGoodFragment) {
				return f.getView();
			}
		}
		// A missing topics fragment fails the test here rather than as a null view later.
		throw new AssertionError();
	}

	/** Splash data as an earlier run stored it. */
	static SplashEntity splash(String text, String url) {
		// The JSON is concatenated without escaping, so text and url must hold no quotes or
		// backslashes; splash("a", "b") parses {"topic":[{"text":"a","url":"b"}]}.
		return SplashEntity.getSplashEntity("{\"topic\":[{\"text\":\"" + text + "\",\"url\":\"" + url + "\"}]}");
	}

	@Test
	public void topicsTabStoresTheSplashPagesToAShortPageAndRetries() {
		// An empty topic list is seeded so the test can see it replaced even though the list
		// itself fails to load.
		Db4o.put("splash_data", SplashEntity.getSplashEntity("{\"topic\":[]}"));
		network(-1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = topics(home);
		waitFor(() -> tab.findViewById(R.id.ll_network_fail).isShown());
		// Polls storage until the first stored topic's url is "1", showing the header data was
		// saved while the tab shows its failure panel.
		waitFor(() -> "1".equals(((SplashEntity) Db4o.get("splash_data")).topic.get(0).url));
		assertEquals("效率工具合集", ((SplashEntity) Db4o.get("splash_data")).topic.get(0).text);

		network(ConnectivityManager.TYPE_MOBILE);
		tab.findViewById(R.id.bn_network_fail).performClick();
		ListView lv = tab.findViewById(R.id.fra_good_listview);
		ListAdapter a = adapter(lv);
		// Retry with a mobile connection must fill the first page with 5 rows and hide the failure
		// panel.
		waitFor(() -> a.getCount() == 5);
		assertFalse(tab.findViewById(R.id.ll_network_fail).isShown());
		assertEquals("效率工具合集", text(row(lv, 0), R.id.adapter_good_title1));
		// Building the last row is what asks for the next page, so the count grows to 6.
		row(lv, 4);
		waitFor(() -> a.getCount() == 6);
		// getItem is indexed by item, not by row: the adapter has 6 rows but item 11 is read.
		assertEquals("本周新品", ((GoodEntity) a.getItem(11)).title);
		// The last position of the ListView's own adapter is the load-more footer; its first child
		// gone means no further page is coming.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		assertEquals(View.GONE, ((ViewGroup) footer).getChildAt(0).getVisibility());
	}

	@Test
	public void headerOpensItsTopicOrFromStorageWithoutTheServerItsWebAddress() throws IOException {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View tab = topics(home);
		// The header is only clicked once its topic data is stored, otherwise the click would have
		// nothing to open.
		waitFor(() -> Db4o.get("splash_data") != null);
		tab.findViewById(R.id.fra_good_header_img).performClick();
		Intent topic = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodContentAct.class.getName(), topic.getComponent().getClassName());
		assertEquals("1", topic.getStringExtra("content_id"));
		assertEquals("效率工具合集", topic.getStringExtra("title"));

		// A topic whose url is a web address is stored; with the server cut off and no network,
		// the new activity can only use this stored entry.
		Db4o.put("splash_data", splash("新闻", "https://www.example.org/news"));
		unreachable(true);
		network(-1);
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View offline = topics(again);
		waitFor(() -> offline.findViewById(R.id.ll_network_fail).isShown());
		offline.findViewById(R.id.fra_good_header_img).performClick();
		Intent browser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.org/news", browser.getDataString());
	}

	@Test
	public void topicContentListsProductsAbovePagedCommentsAndTakesCommentsAndLikes() {
		network(ConnectivityManager.TYPE_MOBILE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login(home, registerAccount(home, "secret1"), "secret1");
		// Eleven comments on topic "2" make its comment list one item longer than the 10-item
		// first page.
		for (int i = 0; i < 11; i++) {
			String message = "earlier " + i;
			assertEquals(200, call(c -> Demo8Loading.getInstance().getComments(2, home, false, "2", "", "0", "android", message, c)).code);
		}
		View tab = topics(home);
		ListView topics = tab.findViewById(R.id.fra_good_listview);
		waitFor(() -> topics.getAdapter().getCount() > 2);
		row(topics, 0).findViewById(R.id.adapter_good_layout2).performClick();
		// The content screen is built from the intent the row click started, since nothing
		// launches it in Robolectric.
		GoodContentAct good = Robolectric.buildActivity(GoodContentAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("设计师必备", ((TextView) good.findViewById(R.id.tv_common_middle_txt)).getText().toString());
		ListView products = good.findViewById(R.id.act_good_content_listview);
		ListView comments = good.findViewById(R.id.act_good_comment_listview);
		ListAdapter c = adapter(comments);
		waitFor(() -> adapter(products).getCount() == 2 && c.getCount() == 10);
		View product = row(products, 0);
		assertEquals("配色盘 Palette", text(product, R.id.adapter_day_title));
		// The expected like count is read before the click: the shown number plus one.
		String liked = String.valueOf(Integer.parseInt(text(product, R.id.adapter_day_praise_number)) + 1);
		product.findViewById(R.id.ll_adapter_praise).performClick();
		waitFor(() -> liked.equals(text(row(products, 0), R.id.adapter_day_praise_number)));
		ProductDetailEntity update = new ProductDetailEntity();
		update.id = ((ProductDetailEntity) adapter(products).getItem(0)).id;
		update.likes = 99;
		// A broadcast without the "pde" extra comes first and must change nothing; the second
		// carries the product's id with 99 likes, which the list must show.
		good.sendBroadcast(new Intent("com.fenrenix.praiseUpdate"));
		good.sendBroadcast(new Intent("com.fenrenix.praiseUpdate").putExtra("pde", update));
		waitFor(() -> "99".equals(text(row(products, 0), R.id.adapter_day_praise_number)));
		row(products, 0).findViewById(R.id.ll_adapter_day_content).performClick();
		assertEquals("3", shadowOf(good).getNextStartedActivity().getStringExtra("commentId"));
		// Building row 9, the last of the first page, loads the eleventh comment.
		row(comments, 9);
		waitFor(() -> c.getCount() > 10);

		good.findViewById(R.id.act_good_comment_bn).performClick();
		Intent write = shadowOf(good).getNextStartedActivity();
		IssueCommentActivity issue = Robolectric.buildActivity(IssueCommentActivity.class, write).setup().get();
		((EditText) issue.findViewById(R.id.et_issuecomment)).setText("配色很准");
		issue.findViewById(R.id.rl_common_right).performClick();
		waitFor(issue::isFinishing);
		// The comment screen's result is handed back by hand; the list is expected to reload to a
		// first page of 10 with the new comment on top.
		shadowOf(good).receiveResult(write, shadowOf(issue).getResultCode(), null);
		waitFor(() -> c.getCount() == 10 && "配色很准".equals(text(row(comments, 0), R.id.adapter_product_detail_content)));

		row(comments, 0).findViewById(R.id.adapter_product_detail_praise).performClick();
		waitFor(() -> "1".equals(text(row(comments, 0), R.id.adapter_product_detail_good_number)));
		// Reads page 1 with size 1 straight from the API to confirm the server stored the like on
		// the newest comment.
		ProductDetailCommentEntity mine = ProductDetailCommentEntity.getCommentEntities(
				call(a -> Demo8Loading.getInstance().getCommentsList(2, home, false, "2", 1, 1, a)).result).get(0);
		assertEquals("配色很准", mine.message);
		assertEquals(1, mine.vote);
	}
}
