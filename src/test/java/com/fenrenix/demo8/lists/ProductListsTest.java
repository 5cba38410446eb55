/*
 * Runs the home screen's daily and newest lists and the search screen against the API server,
 * driving them through clicks, selections and synthetic drag gestures the way a user would. Static
 * helpers find a tab's ListView, compute expected day strings, collect the day headers an adapter
 * carries and synthesize a pull-down drag; the tests combine them with AppTest's waitFor, row and
 * network helpers. Each test first sets the network type and builds a fresh HomeActivity, then
 * waits on adapter contents because loads finish asynchronously. The likes test also checks that a
 * change made in one list or in the detail screen shows up in the other list and on the server.
 */
package com.fenrenix.demo8.lists;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.EveryDayEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.search.SearchAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.home.HomeEveryDayFragment;
import com.fenrenix.demo8.ui.activity.home.HomeNewFragment;
import com.fenrenix.library.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product lists of the home screen and search, against the API server replacement. */
public class ProductListsTest extends AppTest {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product a
	 * long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	static ListView list(HomeActivity home, Class<? extends Fragment> tab) {
		// Idling the main looper first lets pending fragment transactions commit, so getFragments
		// includes the tab that was just created or switched to.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f)) {
				return f.getView().findViewById(R.id.lv_fra_everyday);
			}
		}
		// Fails the test, with the tab class as the message, when no fragment of that type is
		// attached.
		throw new AssertionError(tab);
	}

	static String day(int back) {
		// Formats the time that lies back days before now, using the DateUtils format the headers
		// are compared against; back = 2 subtracts 172,800,000 ms.
		return DateUtils.getDateStr(System.currentTimeMillis() - back * DAY, DateUtils.FORMATOR_YMD_1);
	}

	/** The day headers the list's items carry, in order. */
	static List<String> days(ListAdapter a) {
		List<String> days = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Only items that start a day carry a non-null date, so this collects one entry per
			// day header, in list order.
			String d = ((ProductDetailEntity) a.getItem(i)).date;
			if (d != null) {
				days.add(d);
			}
		}
		return days;
	}

	/**
	 * Synthesizes a vertical drag down the middle of v: a DOWN at y = 10, five MOVE events 20 ms
	 * apart, and an UP at 120 ms. With dy = 400 the moves land at y = 90, 170, 250, 330 and 410.
	 */
	static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10 + dy, 0));
	}

	@Test
	public void everyDayShowsTodayThenEarlierDaysAndRefreshes() {
		network(ConnectivityManager.TYPE_WIFI);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView lv = list(home, HomeEveryDayFragment.class);
		ListAdapter a = adapter(lv);
		// The list fills asynchronously, so nothing is read until the adapter has items; the first
		// item must head today's group.
		waitFor(() -> a.getCount() > 0);
		assertEquals(day(0), ((ProductDetailEntity) a.getItem(0)).date);

		// The wait ends when the footer in the last row is on screen. By then exactly three days
		// are expected: today, yesterday and the day before.
		waitFor(() -> row(lv, a.getCount() - 1).findViewById(R.id.tv_common_home_footer).isShown());
		TextView more = row(lv, a.getCount() - 1).findViewById(R.id.tv_common_home_footer);
		assertEquals(Arrays.asList(day(0), day(1), day(2)), days(a));
		assertEquals("点击查看前一天", more.getText().toString());
		// Scans forward from index 1 to the next item with a date, which is yesterday's header
		// row; its header view must be visible and hold that day's string.
		int yesterday = 1;
		while (((ProductDetailEntity) a.getItem(yesterday)).date == null) {
			yesterday++;
		}
		TextView header = row(lv, yesterday).findViewById(R.id.tv_home_everyday_date);
		assertTrue(header.isShown());
		assertEquals(day(1), header.getText().toString());

		// Each press of the footer adds one earlier day, so the fourth header is three days back.
		more.performClick();
		waitFor(() -> days(a).size() == 4);
		assertEquals(day(3), days(a).get(3));

		// With the network set to -1, a pull-down must bring up the failure panel instead of new
		// data.
		network(-1);
		// Scrolls back to the top and waits for it before dragging, so the drag starts with the
		// list's first rows in view.
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() <= 1);
		drag(lv, 400);
		View panel = home.findViewById(R.id.ll_network_fail);
		waitFor(() -> panel.isShown());
		network(ConnectivityManager.TYPE_WIFI);
		home.findViewById(R.id.bn_network_fail).performClick();
		// Retrying with the network back reloads from scratch: only today's header is left and the
		// panel hides.
		waitFor(() -> days(a).size() == 1);
		assertFalse(panel.isShown());
		assertEquals(day(0), ((ProductDetailEntity) a.getItem(0)).date);
	}

	@Test
	public void newestPagesToItsEndRefreshesAndOpensTheDetail() {
		network(ConnectivityManager.TYPE_MOBILE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Switches to the newest tab before its list is looked up.
		home.findViewById(R.id.ll_home_new).performClick();
		ListView lv = list(home, HomeNewFragment.class);
		ListAdapter a = adapter(lv);
		// The last position of the ListView's own adapter is the footer. This view is taken once,
		// and its visibility is checked as pages load.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		waitFor(() -> a.getCount() == 10);
		// The expected total comes from the API itself: newest by inputtime, page 1 of size 10. It
		// must exceed one page so the paging loop runs at least once.
		int total = EveryDayEntity.getEveryDayEntity(call(c -> Demo8Loading.getInstance().getNew(home, false, "inputtime", 1, 10, c)).result).total;
		assertTrue(total > 10);
		// Presses the footer until it hides; each round waits for the count to grow past the count
		// before that press.
		while (footer.getVisibility() == View.VISIBLE) {
			int shown = a.getCount();
			footer.findViewById(R.id.tv_common_home_footer).performClick();
			waitFor(() -> a.getCount() > shown);
		}
		assertEquals(total, a.getCount());
		// Items must be ordered by inputtime, newest first; equal neighbours are allowed.
		for (int i = 1; i < total; i++) {
			assertTrue(((ProductDetailEntity) a.getItem(i - 1)).inputtime >= ((ProductDetailEntity) a.getItem(i)).inputtime);
		}

		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() <= 1);
		// A pull-down refresh drops back to the first page of 10 and shows the footer again.
		drag(lv, 400);
		waitFor(() -> a.getCount() == 10);
		assertEquals(View.VISIBLE, footer.getVisibility());

		ProductDetailEntity first = (ProductDetailEntity) a.getItem(0);
		// Position 1 is passed for adapter item 0, so the ListView holds one row ahead of the
		// items. The started intent carries the product id as "commentId".
		lv.performItemClick(row(lv, 0), 1, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(first.id + "", detail.getStringExtra("commentId"));
		ProductDetailAct act = Robolectric.buildActivity(ProductDetailAct.class, detail).setup().get();
		// The detail loads the product by that id, and its title must match the list item.
		waitFor(() -> first.title.equals(((TextView) act.findViewById(R.id.adapter_day_title)).getText().toString()));
	}

	static String likes(View row) {
		return ((TextView) row.findViewById(R.id.adapter_day_praise_number)).getText().toString();
	}

	/**
	 * Linear search for an item by id with no bound check, so the id must be in the adapter.
	 */
	static int indexOf(ListAdapter a, long id) {
		int i = 0;
		while (((ProductDetailEntity) a.getItem(i)).id != id) {
			i++;
		}
		return i;
	}

	@Test
	public void likesFromARowReachTheServerAndTheDetailsUnlikeReachesEveryList() {
		network(ConnectivityManager.TYPE_MOBILE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Liking needs a signed-in user, so a fresh account is registered and logged in first.
		login(home, registerAccount(home, "secret1"), "secret1");
		home.findViewById(R.id.ll_home_new).performClick();
		ListView newest = list(home, HomeNewFragment.class);
		ListAdapter a = adapter(newest);
		waitFor(() -> a.getCount() > 0);
		ProductDetailEntity p = (ProductDetailEntity) a.getItem(0);
		// l is the like count before any tap; before and after are the strings for l and l + 1 as
		// the rows display them.
		int l = p.likes;
		String before = String.valueOf(l), after = String.valueOf(l + 1);

		View praise = row(newest, 0).findViewById(R.id.ll_adapter_praise);
		// The first tap, made with the network up, likes the product. The second tap comes after
		// the network is set to -1 and is expected to leave p.likes at l + 1 while the tab shows
		// its failure panel.
		praise.performClick();
		network(-1);
		home.findViewById(R.id.ll_home_new).performClick();
		praise.performClick();
		// The failure panel and retry button of this tab are looked up under the list's parent
		// view.
		View panel = (View) newest.getParent();
		waitFor(() -> p.likes == l + 1 && panel.findViewById(R.id.ll_network_fail).isShown());
		network(ConnectivityManager.TYPE_MOBILE);
		panel.findViewById(R.id.bn_network_fail).performClick();
		// After the retry the list holds new entity objects, so item 0 differing from p shows that
		// a reload happened. The new row must show l + 1 and a selected like icon, which come from
		// the server.
		waitFor(() -> a.getCount() > 0 && a.getItem(0) != p && after.equals(likes(row(newest, 0))));
		assertTrue(row(newest, 0).findViewById(R.id.adapter_day_praise_img).isSelected());

		// The daily tab must show the same product with the like already counted and its icon
		// selected.
		home.findViewById(R.id.ll_home_everyday).performClick();
		home.findViewById(R.id.ll_home_everyday).performClick();
		ListView everyday = list(home, HomeEveryDayFragment.class);
		ListAdapter e = adapter(everyday);
		waitFor(() -> e.getCount() > 0 && after.equals(likes(row(everyday, indexOf(e, p.id)))));
		assertTrue(row(everyday, indexOf(e, p.id)).findViewById(R.id.adapter_day_praise_img).isSelected());
		home.sendBroadcast(new Intent("com.fenrenix.praiseUpdate"));

		home.findViewById(R.id.ll_home_new).performClick();
		newest.performItemClick(row(newest, 0), 1, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ProductDetailAct detail = Robolectric.buildActivity(ProductDetailAct.class, intent).setup().get();
		TextView count = detail.findViewById(R.id.adapter_day_praise_number);
		waitFor(() -> after.equals(count.getText().toString()));
		// Unliking inside the detail drops its count back to l.
		detail.findViewById(R.id.ll_adapter_praise).performClick();
		waitFor(() -> before.equals(count.getText().toString()));
		// Back finishes the detail. Its result code and intent are then delivered to home by hand
		// with receiveResult, as Robolectric does not pass results between activities on its own.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		shadowOf(home).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The delivered result alone must update the newest row: no reload happens between the
		// delivery and these checks.
		assertEquals(before, likes(row(newest, 0)));
		assertFalse(row(newest, 0).findViewById(R.id.adapter_day_praise_img).isSelected());

		home.findViewById(R.id.ll_home_everyday).performClick();
		// The daily tab shows the unlike too, again without a reload.
		assertEquals(before, likes(row(everyday, indexOf(e, p.id))));
		assertFalse(row(everyday, indexOf(e, p.id)).findViewById(R.id.adapter_day_praise_img).isSelected());
		// The like, go offline and retry sequence now runs from the daily tab. The online tap
		// likes; the tap after the network drop is expected to leave q.likes at l + 1; the retry
		// reloads new entities that show the like, which one more tap then removes.
		ProductDetailEntity q = (ProductDetailEntity) e.getItem(indexOf(e, p.id));
		row(everyday, indexOf(e, p.id)).findViewById(R.id.ll_adapter_praise).performClick();
		network(-1);
		home.findViewById(R.id.ll_home_everyday).performClick();
		waitFor(() -> q.likes == l + 1 && home.findViewById(R.id.ll_network_fail).isShown());
		network(ConnectivityManager.TYPE_MOBILE);
		home.findViewById(R.id.bn_network_fail).performClick();
		waitFor(() -> e.getCount() > 0 && e.getItem(indexOf(e, p.id)) != q && after.equals(likes(row(everyday, indexOf(e, p.id)))));
		row(everyday, indexOf(e, p.id)).findViewById(R.id.ll_adapter_praise).performClick();
		waitFor(() -> before.equals(likes(row(everyday, indexOf(e, p.id)))));
		assertFalse(row(everyday, indexOf(e, p.id)).findViewById(R.id.adapter_day_praise_img).isSelected());

		// The server has the last word: after the final unlike it reports ilike 0 and a count back
		// at l.
		ProductDetailEntity server = ProductDetailEntity.getProductEntity(call(c -> Demo8Loading.getInstance().getProduct(home, false, p.id + "", c)).result);
		assertEquals(0, server.ilike);
		assertEquals(l, server.likes);
	}

	@Test
	public void searchPagesHighlightsOpensAResultAndSaysOnlyWhenNothingMatches() {
		network(ConnectivityManager.TYPE_MOBILE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		login(home, registerAccount(home, "secret1"), "secret1");
		// A search word unique to this run: the fresh number from newMobile with its first three
		// characters dropped, prefixed with kw.
		String word = "kw" + newMobile().substring(3);
		// Publishes 11 products whose titles all contain word; the first 10 also contain word +
		// "x". For i = 3 the title is "Demo 3 " + word + "x", and for i = 11 there is no x.
		for (int i = 1; i <= 11; i++) {
			String title = "Demo " + i + " " + word + (i <= 10 ? "x" : "");
			assertEquals(200, call(c -> Demo8Loading.getInstance().doIssueProduct(home, title, "made for " + word, "", 0, c)).code);
		}

		// The left button of the home header opens search.
		home.findViewById(R.id.ll_common_left).performClick();
		SearchAct search = Robolectric.buildActivity(SearchAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
		EditText edit = search.findViewById(R.id.act_search_edit);
		ListView lv = search.findViewById(R.id.act_search_listview);
		ListAdapter a = adapter(lv);
		edit.requestFocus();
		shadowOf(search).setCurrentFocus(edit);
		edit.setText(word);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Results come 10 per page. Building row 9, the last one, is what makes the list load the
		// next page, and that page holds the eleventh match.
		waitFor(() -> a.getCount() == 10);
		row(lv, 9);
		waitFor(() -> a.getCount() == 11);

		TextView title = row(lv, 0).findViewById(R.id.adapter_day_title);
		Spanned text = (Spanned) title.getText();
		// The first span found is the highlight. It must cover exactly the first occurrence of
		// word in the title and use the common_left_click color.
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(text.toString().indexOf(word), text.getSpanStart(span));
		assertEquals(text.toString().indexOf(word) + word.length(), text.getSpanEnd(span));
		assertEquals(search.getResources().getColor(R.color.common_left_click), span.getForegroundColor());

		// A tap on the row's content area opens the detail of that result. Further down, a tap on
		// the row itself, at position 2 for item 1, does the same.
		row(lv, 0).findViewById(R.id.ll_adapter_day_content).performClick();
		ProductDetailAct detail = Robolectric.buildActivity(ProductDetailAct.class, shadowOf(search).getNextStartedActivity()).setup().get();
		waitFor(() -> text.toString().equals(((TextView) detail.findViewById(R.id.adapter_day_title)).getText().toString()));

		String second = ((ProductDetailEntity) a.getItem(1)).title;
		lv.performItemClick(row(lv, 1), 2, 0);
		ProductDetailAct tapped = Robolectric.buildActivity(ProductDetailAct.class, shadowOf(search).getNextStartedActivity()).setup().get();
		waitFor(() -> second.equals(text(tapped.getWindow().getDecorView(), R.id.adapter_day_title)));

		// word + "x" matches exactly 10 titles, which is one full page.
		edit.setText(word + "x");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> a.getCount() == 10);
		// Counts adapter change notifications from here on, so the test can tell when the attempt
		// to load a second page has been answered.
		int[] changes = {0};
		a.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		row(lv, 9);
		waitFor(() -> changes[0] > 0);
		TextView panel = search.findViewById(R.id.tv_network_fail);
		assertFalse(panel.isShown());
		// An empty next page leaves the list at 10 and shows no failure panel.
		assertEquals(10, a.getCount());

		// A term no title contains leaves the list empty and shows the panel with the text 搜索无结果.
		edit.setText("nobody" + word);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> panel.isShown() && "搜索无结果".equals(panel.getText().toString()));
		assertEquals(0, a.getCount());
	}
}
