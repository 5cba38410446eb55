/*
 * Receives push broadcasts and turns them into status-bar notifications or screen launches.
 * onReceive dispatches on the action. The close action clears notifications. The message and token
 * actions parse the JSON payload and pass its ex object, ids, title and content to onMessage,
 * which caches the NotificationManager and calls showNotification. The click action opens the
 * product or topic screen directly. showNotification picks one of three PendingIntent builders by
 * what ex holds. The id counter and NotificationManager are static, so every receiver instance in
 * the process shares them, while the parsed ids live on the instance.
 */
package com.fenrenix.demo8.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.DateUtils;
import com.fenrenix.library.util.Lg;

import java.text.SimpleDateFormat;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {
    
    /**
     * Each shown notification takes the current value as its id and advances it, so new
     * notifications stack instead of replacing earlier ones.
     */
    private static int id = 0;
    
    public static String TAG = PushDemoReceiver.class.getSimpleName();

    /**
     * Set lazily by onMessage and null until a message has been shown in this process, so the
     * close action before then cancels nothing.
     */
    static private NotificationManager notificationManager;
    
    /**
     * Action that clears the notifications; onReceive compares the intent's action against it.
     */
    public static final String PUSHMESSAGE_CLOSE = "com.baidu.android.pushservice.action.CLOSE";

    /**
     * Filled from the ex object, where setting product_id clears the topic fields and setting
     * topic_id clears product_id. When ex holds neither key, this instance keeps whatever values
     * it had.
     */
    private String product_id;
    private String topic_id;
    private String topic_name;

    @Override
    public void onReceive(Context context, Intent intent) {


        String action = intent.getAction();
        // 2.receive message
        Lg.d("Receive", "action=====" + action);
        // An intent without extras gets an empty bundle, so the logging loop below runs zero
        // times.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Set<String> keys = bundle.keySet();
        for(String key:keys){
            Lg.d("Receive", "key=="+key+"==value=="+bundle.get(key) );
        }

        // Actions are matched by exact string; one that matches none of the four branches is only
        // logged.
        if (action.equals(PUSHMESSAGE_CLOSE)) {
            // 清除通知栏中的所有通知
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } else if (action.equals("android.mpushservice.action.media.MESSAGE")) {
            // The payload is JSON in "message_string" with "ex", "title" and "content". Without
            // "ex" nothing is shown, and a parse error drops the whole message; a missing payload
            // reads as "null", which the parse drops too.
            try {
                //透传消息的处理  android.mpushservice.action.media.MESSAGE
                String message = String.valueOf(intent.getStringExtra("message_string"));
                
                JSONObject json = new JSONObject(message);
                if (json.has("ex")) {

                    // getJSONObject throws when ex is not a JSON object, which sends control to
                    // the catch and drops the message.
                    JSONObject ex = json.getJSONObject("ex");
                    Lg.d("============", "exexexex" + ex);
                    // product_id is checked first, so an ex holding both keys counts as a product:
                    // {"product_id":"7","topic_id":"3"} sets product_id to "7" and nulls both
                    // topic fields.
                    if (ex.has("product_id")) {
                        product_id = ex.getString("product_id");
                        topic_id = null;
                        topic_name = null;
                        Lg.d("ssssssssssssssss", "hhhhh" + product_id);
                    } else if (ex.has("topic_id")) {
                        topic_id = ex.getString("topic_id");
                        // getString throws when the key is absent, so a topic_id without
                        // topic_name drops the message through the catch.
                        topic_name = ex.getString("topic_name");
                        product_id = null;
                    }

                    // Title and content are both required; if either is missing the exception
                    // skips onMessage and no notification appears.
                    String meTitle = json.getString("title");
                    String meContent = json.getString("content");

                    // ex.toString() becomes "{}" for an empty "ex", which makes the notification
                    // open the home screen.
                    onMessage(context, ex.toString(), product_id ,topic_id ,topic_name , meTitle, meContent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            

        } else if (action.equals("android.mpushservice.action.media.TOKEN")) {
          //android.mpushservice.action.media.TOKEN
            try {
                // Handled exactly like the message action: parse, choose product or topic, then
                // show a notification.
                String message = String.valueOf(intent.getStringExtra("message_string"));
                JSONObject json = new JSONObject(message);

                if (json.has("ex")) {

                    JSONObject ex = json.getJSONObject("ex");
                    Lg.d("============", "exexexex" + ex);
                    if (ex.has("product_id")) {
                        product_id = ex.getString("product_id");
                        topic_id = null;
                        topic_name = null;
                        Lg.d("ssssssssssssssss", "hhhhh" + product_id);
                    } else if (ex.has("topic_id")) {
                        topic_id = ex.getString("topic_id");
                        topic_name = ex.getString("topic_name");
                        product_id = null;
                    }

                    String meTitle = json.getString("title");
                    String meContent = json.getString("content");

                    onMessage(context, ex.toString(), product_id ,topic_id ,topic_name , meTitle, meContent);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        } else if (action.equals("android.mpushservice.action.media.CLICK")) {
            try {
                // A tap broadcast; instead of posting a notification it opens the matching screen
                // at once, with product taking precedence over topic.
                String message = String.valueOf(intent.getStringExtra("message_string"));
                
                //当点击过后，跳转
                JSONObject json = new JSONObject(message);
                if (json.has("ex")) {
                    //点击过后跳转

                    JSONObject ex = json.getJSONObject("ex");
                    Lg.d("exexexex", "hhhhh" + ex);
                    if (ex.has("product_id")) {
                        product_id = ex.getString("product_id");
                        topic_id = null;
                        topic_name = null;
                        Lg.d("ssssssssssssssss", "hhhhh" + product_id);
                    } else if (ex.has("topic_id")) {
                        topic_id = ex.getString("topic_id");
                        topic_name = ex.getString("topic_name");
                        product_id = null;
                    }

                    // The values are unused, but a missing title or content still throws and skips
                    // the navigation below.
                    json.getString("title");
                    json.getString("content");

                    // When CheckUtil.isEmpty holds for both ids, no activity is started.
                    if (!CheckUtil.isEmpty(product_id)) {
                        Intent detailIntent = new Intent(context, ProductDetailAct.class);
                        // ProductDetailAct reads the id under "commentId", the same key toProductDetail
                        // uses.
                        detailIntent.putExtra(ProductDetailAct.PRODUCTINTENT, product_id);
                        // Starting an activity from a receiver's non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK; without it the platform throws.
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(detailIntent);
                    } else if (!CheckUtil.isEmpty(topic_id)) {
                        toTopic(context, topic_id, topic_name);
                        // Opens the topic screen with the id and name under GoodContentAct's extra
                        // keys.
                        Intent detailIntent = new Intent(context, GoodContentAct.class);
                        detailIntent.putExtra(GoodContentAct.CONTENT_ID, topic_id);
                        detailIntent.putExtra(GoodContentAct.TITLE, topic_name);
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(detailIntent);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
        

    }

    /**
     * 处理透传消息
     */
    private void onMessage(Context context, String customContentString, String product_id ,String topic_id  , String topic_name , String title , String content) throws JSONException {
       

        // Caching the manager in the static field here is what later lets the close action cancel
        // notifications.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        showNotification(context, customContentString, product_id , topic_id ,topic_name , title ,content);

    }


    /**
     * 状态栏显示
     */
    private void showNotification(Context context, String message , String product_id  ,String topic_id, String topic_name ,String title , String content ) {
        int icon = R.drawable.icon;
        // Joins title and content with a full-width colon: title "Sale" and content "Today" give
        // "Sale：Today".
        String tickerText = title+"："+content;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);

        notification.defaults |= Notification.DEFAULT_LIGHTS; // 设置默认灯光
        notification.ledARGB = 0xff00ff00;
        notification.ledOnMS = 300; // 亮的时间
        notification.ledOffMS = 1000; // 灭的时间
        // FLAG_AUTO_CANCEL removes the notification once tapped; FLAG_SHOW_LIGHTS is what turns on
        // the LED settings above.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The array alternates off and on durations in milliseconds: no wait, vibrate 100, pause
        // 200, vibrate 300, 600 ms in all.
        long[] vibrate = { 0, 100, 200, 300 }; // 先等待，再依次开、停、开
        notification.vibrate = vibrate;

        // An empty ex arrives as "{}" and opens the home screen; otherwise product, then topic,
        // decides the target, and if neither is set no content intent is attached.
        if (message.equals("{}")) {
            notification.contentIntent = toHome(context);
        } else if (!CheckUtil.isEmpty(product_id)) {
            notification.contentIntent = toProductDetail(context, product_id);
        } else if (!CheckUtil.isEmpty(topic_id)) {
            notification.contentIntent = toTopic(context, topic_id, topic_name);
        }
        
        // The custom layout defines the expanded look; its icon, title, text and time views are
        // filled below.
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.notification_push_layout);
        
        rv.setImageViewResource(R.id.push_image, R.drawable.icon);
        rv.setTextViewText(R.id.push_title, title);
        rv.setTextViewText(R.id.push_text, content);
        // The time pattern passed is HH:mm, 24-hour hours and minutes.
        rv.setTextViewText(R.id.push_title_time, DateUtils.getDateStr(System.currentTimeMillis(), new SimpleDateFormat("HH:mm")));
        notification.contentView = rv;
        // Posts under the current id, then advances it, wrapping from Integer.MAX_VALUE back to 0
        // so the int cannot overflow.
        notificationManager.notify(id, notification);
        id=id==Integer.MAX_VALUE?0:id+1;
    }
    /**
     * tointent中心
     * 
     * @param context
     * @return
     */
    private PendingIntent toHome(Context context) {
        Intent intentMessage = new Intent(context, HomeActivity.class);
        // The data URI carries the current time, so each intent differs from earlier ones under
        // Intent.filterEquals; with request code 0 on every call, this keeps the system from
        // returning an older matching PendingIntent with its old extras.
        Uri uri = Uri.parse("custom://" + (System.currentTimeMillis() + 1));
        intentMessage.setData(uri);
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intentMessage, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    /**
     * to detail
     * 
     * @param context
     * @param product_id
     * @return
     */
    private PendingIntent toProductDetail(Context context, String product_id) {
        Intent intentMessage = new Intent(context, ProductDetailAct.class);
        // Same unique-URI step as toHome, so each product PendingIntent keeps its own product_id.
        Uri uri = Uri.parse("custom://" + (System.currentTimeMillis() + 1));
        intentMessage.setData(uri);
        intentMessage.putExtra(ProductDetailAct.PRODUCTINTENT, product_id);
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intentMessage, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    /**
     * Builds the PendingIntent that opens GoodContentAct with the topic id and name as extras.
     */
    private PendingIntent toTopic(Context context, String topic_id ,String topic_name) {
        Intent intentMessage = new Intent(context, GoodContentAct.class);
        // Same unique-URI step as toHome, keeping each topic's extras separate.
        Uri uri = Uri.parse("custom://" + (System.currentTimeMillis() + 1));
        intentMessage.setData(uri);

        intentMessage.putExtra(GoodContentAct.CONTENT_ID, topic_id);
        intentMessage.putExtra(GoodContentAct.TITLE, topic_name);
        intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intentMessage, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
