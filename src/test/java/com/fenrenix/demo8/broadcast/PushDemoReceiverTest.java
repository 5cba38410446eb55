/*
 * Drives the app's push receiver with broadcasts that carry a JSON payload in the "message_string"
 * extra, then checks what the receiver produces. Each MESSAGE or TOKEN broadcast should post one
 * notification, each CLICK should start an activity, and CLOSE should remove the posted
 * notifications. Every test goes through push and then reads the outcome from the Robolectric
 * shadows of the notification manager or the application. The helpers text and target open up a
 * posted notification: text inflates its custom layout to read one field, and target recovers the
 * intent its content PendingIntent would launch.
 */
package com.fenrenix.demo8.broadcast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push broadcasts as the push service sends them, through the manifest's receiver. */
public class PushDemoReceiverTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void push(String action, String message) {
		// setPackage limits delivery to this app, so the receiver declared in its manifest gets
		// the broadcast; the payload, which may be null, travels as the "message_string" extra.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("message_string", message));
		waitFor(() -> true);
	}

	private static String text(Notification n, int id) {
		// contentView is a RemoteViews; apply inflates it into real views under a throwaway
		// FrameLayout parent, so a TextView in the notification's layout can be read.
		View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private Intent target(Notification n) {
		// The shadow keeps the Intent the PendingIntent was built from, which is the screen a tap
		// on the notification would open.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void messagesPostOneNotificationEachOpeningTheirTarget() {
		// These three payloads cover the three targets: product_id, topic_id with topic_name, and
		// an empty ex object. The second arrives under the TOKEN action and still posts a
		// notification.
		push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"新品\",\"content\":\"看看\",\"ex\":{\"product_id\":\"3\"}}");
		push("android.mpushservice.action.media.TOKEN", "{\"title\":\"专辑\",\"content\":\"上新\",\"ex\":{\"topic_id\":\"2\",\"topic_name\":\"设计\"}}");
		push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"你好\",\"content\":\"欢迎\",\"ex\":{}}");
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		// Posted order matches send order, so indices 0, 1 and 2 line up with the three pushes
		// above.
		assertEquals(3, posted.size());

		Notification product = posted.get(0);
		// The ticker joins title and content with a full-width colon: title 新品 and content 看看 give
		// 新品：看看.
		assertEquals("新品：看看", product.tickerText.toString());
		assertEquals("新品", text(product, R.id.push_title));
		assertEquals("看看", text(product, R.id.push_text));
		// The time field shows the current hour and minute and is compared against a clock read
		// after the post, so a minute boundary falling between the two would make them differ.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(product, R.id.push_title_time));
		assertEquals(ProductDetailAct.class.getName(), target(product).getComponent().getClassName());
		// The product_id from ex is passed on under the extra name "commentId", here "3".
		assertEquals("3", target(product).getStringExtra("commentId"));

		assertEquals(GoodContentAct.class.getName(), target(posted.get(1)).getComponent().getClassName());
		// topic_id becomes content_id and topic_name becomes title for the topic screen.
		assertEquals("2", target(posted.get(1)).getStringExtra("content_id"));
		assertEquals("设计", target(posted.get(1)).getStringExtra("title"));
		// An empty ex object opens the home screen.
		assertEquals(HomeActivity.class.getName(), target(posted.get(2)).getComponent().getClassName());
	}

	@Test
	public void messagesWithoutExOrMalformedAreDropped() {
		// Each of these is expected to post nothing: a payload with no ex object, text that is not
		// JSON, a null payload, and a topic_id without a topic_name.
		push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"t\",\"content\":\"c\"}");
		push("android.mpushservice.action.media.MESSAGE", "{not json");
		push("android.mpushservice.action.media.MESSAGE", null);
		push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"t\",\"content\":\"c\",\"ex\":{\"topic_id\":\"2\"}}");
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void clickOpensTheProductOrTheTopic() {
		push("android.mpushservice.action.media.CLICK", "{\"title\":\"t\",\"content\":\"c\",\"ex\":{\"product_id\":\"5\"}}");
		Intent product = shadowOf(app).getNextStartedActivity();
		assertEquals(ProductDetailAct.class.getName(), product.getComponent().getClassName());
		assertEquals("5", product.getStringExtra("commentId"));

		push("android.mpushservice.action.media.CLICK", "{\"title\":\"t\",\"content\":\"c\",\"ex\":{\"topic_id\":\"4\",\"topic_name\":\"工具\"}}");
		Intent topic = shadowOf(app).getNextStartedActivity();
		assertEquals(GoodContentAct.class.getName(), topic.getComponent().getClassName());
		assertEquals("4", topic.getStringExtra("content_id"));
		assertEquals("工具", topic.getStringExtra("title"));
	}

	@Test
	public void closeClearsThePostedNotificationsWithOrWithoutExtras() {
		// The same setup runs twice, once with an empty close payload and once with a null one;
		// each round posts two notifications and expects CLOSE to remove both.
		for (String close : new String[]{"", null}) {
			push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"a\",\"content\":\"b\",\"ex\":{\"product_id\":\"1\"}}");
			push("android.mpushservice.action.media.MESSAGE", "{\"title\":\"c\",\"content\":\"d\",\"ex\":{\"product_id\":\"2\"}}");
			assertEquals(2, shadowOf(notifications).size());
			push("com.baidu.android.pushservice.action.CLOSE", close);
			assertEquals(0, shadowOf(notifications).size());
		}
		// This CLOSE has no extras at all and no assertion follows, so the test only requires that
		// handling it does not fail.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.CLOSE").setPackage(app.getPackageName()));
		waitFor(() -> true);
	}
}
