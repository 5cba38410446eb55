/*
 * Base for fragment-hosting activities that gives them the same analytics, push and TestinAgent
 * lifecycle reporting as BaseActivity, without any title-bar helpers.
 */
package com.fenrenix.demo8.ui.activity;

import android.os.Bundle;

import com.fenrenix.library.ui.activity.LibraryBaseFragmentActivity;
import com.fenrenix.push.PushManager;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends LibraryBaseFragmentActivity {

    private int resource = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void setSystemBar(int resource) {
        this.resource = resource;
    }

    @Override
    protected void onResume() {
        // Pairs with onPause; subclass overrides must call super, or the MobclickAgent and
        // PushManager reports go unbalanced.
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
        // 推送统计
        PushManager.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
        // 推送统计
        PushManager.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TestinAgent.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TestinAgent.onStop(this);
    }

}
