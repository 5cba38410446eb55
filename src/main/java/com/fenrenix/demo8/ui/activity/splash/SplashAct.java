/*
 * onCreate decodes a bundled image and starts the splash data request, which runs in parallel with
 * the timed wait and does not affect where the app navigates. Each onStart starts a new thread
 * that sleeps for 2000 ms and then posts a message carrying the thread itself. The main-thread
 * handler acts on that message only if the thread is still the one held in timer. A successful
 * response is parsed into splashEntity and written to Db4o by SplashAsyn off the main thread. An
 * interrupted wait opens a dialog whose OK button closes the activity.
 */
package com.fenrenix.demo8.ui.activity.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.db.Db4o;
import com.fenrenix.demo8.entity.SplashEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the bundled splash image and fetches the splash data, then opens the guide on the first
 * start and the home screen after, after a fixed 2000 ms delay.
 */
public class SplashAct extends BaseActivity {

    private static final String TAG = SplashAct.class.getSimpleName();

    private final int MESSAGE_WHAT_OK = 100;
    private final int MESSAGE_WHAT = 101;
    private Drawable image_splash = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.white);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_splash);

        // The path is relative to the APK's assets folder, which AssetManager.open reads from.
        String splashPath = "splash/splash.png";

        InputStream is = null;
        try {
            AssetManager am = getAssets();

            is = am.open(splashPath);

            // If opening or decoding fails, image_splash stays null and the ImageView below gets a
            // null drawable, so no image is shown. The catch takes any Exception, not just
            // IOException.
            image_splash = Drawable.createFromStream(is, "Splash");

        } catch (Exception e1) {
            Log.e(TAG, "Load splash failed!", e1);
        } finally {
            // The stream is closed in finally even when decoding threw; a failing close is only
            // printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        ImageView imageView = (ImageView) findViewById(R.id.act_splash_image);
        imageView.setImageDrawable(image_splash);

        // The request is not awaited: navigation depends only on the timer, so a slow or failed
        // response never holds the splash screen.
        getSplash();

    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void initWidget() {
    }

    @Override
    protected void setWidgetState() {
    }

    /**
     * The wait of the latest start; onStop drops it, so only a wait the splash stayed shown for
     * opens the next screen.
     */
    private Thread timer;

    @Override
    protected void onStart() {
        // A new thread is created for each onStart, so coming back after onStop starts a fresh
        // 2000 ms wait rather than resuming the old one.
        timer = new Thread() {
            public void run() {
                try {
                    sleep(2000L);

                    // Passing the thread itself as obj lets the handler check which wait finished.
                    // sendMessage sets the handler as the message target.
                    handler.sendMessage(Message.obtain(null, MESSAGE_WHAT_OK, this));

                } catch (InterruptedException e) {
                    // An interrupt becomes message 101 with a text, which shows a dialog instead
                    // of navigating.
                    Message msg = new Message();
                    msg.what = MESSAGE_WHAT;
                    msg.obj = "initialization failure";
                    handler.sendMessage(msg);
                }

            }
        };
        timer.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The old thread keeps running and still posts its message. Example: stop at 1500 ms,
        // restart at 3000 ms. The old post at 2000 ms carries a thread that is not timer, so it is
        // ignored; only the new thread's post at 5000 ms navigates.
        timer = null;
        super.onStop();
    }


    /**
     * Built without a Looper argument, the handler binds to the thread constructing the activity
     * (the main thread), so starting activities and showing dialogs in handleMessage is allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_WHAT_OK:
                    // The comparison is by reference; a message from any earlier thread, or one
                    // arriving while timer is null, is dropped.
                    if (msg.obj == timer) {
                        toGuideOrHome();
                    }

                    break;
                case MESSAGE_WHAT:
                    // obj here is the text set in the interrupt branch of the timer thread.
                    String message = msg.obj.toString();
                    showSetNetWorkDialog(message);
                    break;
            }
        }

    };


    private void showSetNetWorkDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Message");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK only closes the splash; nothing else is opened.
                SplashAct.this.finish();
            }
        });
        builder.create().show();
    }

    private SplashEntity splashEntity;
    private boolean isData;
    private boolean isTime;

    public void toGuideOrHome() {
        // The default of true means that when nothing is stored yet, as on a fresh install, the
        // guide opens. GuideActivity writes false.
        boolean isFirstStart = PreferencesUtil.getPreferences(Demo8Cfg.KEY_ISFIRST_START, true);
        Intent intent = new Intent(SplashAct.this, isFirstStart ? GuideActivity.class : HomeActivity.class);
        startActivity(intent);
        // Finishing keeps the splash out of the back stack of the next screen.
        finish();
    }

    /**
     * 获取闪屏
     */
    private void getSplash() {
        Demo8Loading.getInstance().getSplashData(this, false, new Demo8Request.Demo8RequestCallback() {
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("splash", "result==" + result + "==code==" + code);
                // Only a non-empty body with code 200 is parsed and cached. Any other outcome,
                // including an exception, is logged and otherwise ignored.
                if (!CheckUtil.isEmpty(result) && code == 200) {
                    splashEntity = SplashEntity.getSplashEntity(result);
                    // splashEntity is read from the field when doInBackground runs, not captured
                    // at this point.
                    new SplashAsyn().execute();
                }
            }

        }); // getSplash
    }

    /**
     * 缓存闪屏数据
     */
    class SplashAsyn extends AsyncTask<Void, Void, Void> {
        /**
         * Db4o write runs on a background thread under the key Demo8Cfg.SPLASH_DATA.
         */
        @Override
        protected Void doInBackground(Void... params) {

            Db4o.put(Demo8Cfg.SPLASH_DATA, splashEntity);
            return null;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so isData is already true
            // when the Db4o write starts.
            isData = true;
            super.onPreExecute();
        }
    }

}
