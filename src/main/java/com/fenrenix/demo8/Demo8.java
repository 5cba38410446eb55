/*
 * Application entry point that sets the app up when its process starts. It starts the push
 * service, applies the one debug flag to logging, toasts, push and the analytics SDK, and opens
 * the database. It then launches the push services and receivers, and last it stores the push id
 * in preferences. The push service starts before the id is read, and a database init failure is
 * only printed, so the rest of the setup still runs.
 */
package com.fenrenix.demo8;

import android.content.Intent;

import com.fenrenix.demo8.broadcast.PushDemoReceiver;
import com.fenrenix.demo8.db.Db4o;
import com.fenrenix.library.Library;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;
import com.fenrenix.push.PushManager;
import com.fenrenix.push.service.PushService;
import com.fenrenix.push.service.PushServiceReceiver;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * Demo8的Application
 */
public class Demo8 extends Library {

    @Override
    public void onCreate() {
        super.onCreate();

        // 推送 Start push service
        startPush();

        // Log日志打印
        Lg.setDebugMode(Demo8Cfg.IS_ON_DEBUG);

        ToastUtil.setDebugMode(Demo8Cfg.IS_ON_DEBUG);

        // 数据统计
        MobclickAgent.setDebugMode(Demo8Cfg.IS_ON_DEBUG);

        // start db
        try {
            Db4o.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 配置服务
        startService();

        // 获取推送信息
        getPushId();
    }

    private void startService() {
        startService(new Intent(this, PushService.class));

        startService(new Intent(this, PushServiceReceiver.class));

        // start demo push
        startService(new Intent(this, PushDemoReceiver.class));
    }

    // start Push
    private void startPush() {
        PushManager.setDebugMode(Demo8Cfg.IS_ON_DEBUG);
        PushManager.startPushService(getApplicationContext());
    }

    // 获得推送Id
    private void getPushId() {
        // Read after startPush has run, then saved under Demo8Cfg's "pushId" key for later lookup.
        String pushId = PushManager.getPushId(getApplicationContext());
        PreferencesUtil.putPreferences(Demo8Cfg.PUSHID, pushId);

        Lg.d("pppppppppppppppppppp", pushId);
    }
}
