/*
 * Base for screens with the shared title bar. The lifecycle overrides report resume and pause to
 * MobclickAgent and PushManager, and start and stop to TestinAgent. The show* helpers look up the
 * bar's views by id on every call and cache nothing, so the current content view must contain
 * those ids or findViewById returns null and the call throws. Most helpers only turn elements on:
 * showCircle and showSearch are the only ones that set views GONE.
 */
package com.fenrenix.demo8.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.library.ui.activity.LibraryBaseActivity;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.push.PushManager;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends LibraryBaseActivity {

    /**
     * Left states use the 1001–1005 range and right states use 2001–2004, so a constant from the
     * wrong side matches no case in showLeft or showRight.
     */
    protected static final int LEFT_BACK = 1001;// left-1001-back
    protected static final int LEFT_SET = 1002;// left-1002-set
    protected static final int LEFT_SEARCH = 1003;// left-1003-search
    protected static final int LEFT_TEXT = 1004;// left-1004-text
    protected static final int LEFT_CANCLE = 1005;// left-1005-cancle

    protected static final int RIGHT_ADD = 2001;// right-2001-add
    protected static final int RIGHT_INFO = 2002;// right-2002-info
    protected static final int RIGHT_SHARE = 2003;// right-2003-share
    protected static final int RIGHT_TEXT = 2004;// right-2004-text

    private int resource = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only records the value in the resource field; showBg takes its own resource argument and
     * does not read this field.
     */
    protected void setSystemBar(int resource) {
        this.resource = resource;
    }

    @Override
    protected void onResume() {
        // Paired with onPause, so a subclass that overrides either one without calling super
        // leaves MobclickAgent and PushManager with an unbalanced resume/pause.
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
        // TestinAgent is tied to the start/stop span rather than the resume/pause span used above,
        // and its two calls must stay paired in the same way.
        TestinAgent.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TestinAgent.onStop(this);
    }

    /**
     * 设置左边
     *
     * @param state
     * @param info
     * @param listener
     */
    @SuppressWarnings("ResourceType")
    protected void showLeft(int state, String info, View.OnClickListener listener) {
        // The listener goes on the whole ll_common_left container, not on the icon that is shown,
        // so a tap anywhere in the left area fires it; a null listener clears any earlier one.
        LinearLayout ll_common_left = (LinearLayout) findViewById(R.id.ll_common_left);
        ImageView iv_common_left_back = (ImageView) findViewById(R.id.iv_common_left_back);
        ImageView iv_common_left_setting = (ImageView) findViewById(R.id.iv_common_left_setting);
        ImageView iv_common_left_search = (ImageView) findViewById(R.id.iv_common_left_search);
        ImageView iv_common_left_cancle = (ImageView) findViewById(R.id.iv_common_left_cancle);
        TextView tv_left_txt = (TextView) findViewById(R.id.tv_left_txt);

        // Only the element for the given state is made VISIBLE and none is hidden, so LEFT_BACK
        // followed by LEFT_SET leaves both icons showing. An unknown state such as RIGHT_ADD
        // (2001) matches nothing, and only the listener is attached.
        switch (state) {
            case LEFT_BACK:
                iv_common_left_back.setVisibility(View.VISIBLE);
                break;

            case LEFT_SET:
                iv_common_left_setting.setVisibility(View.VISIBLE);
                break;

            case LEFT_SEARCH:
                iv_common_left_search.setVisibility(View.VISIBLE);
                break;

            case LEFT_TEXT:
                tv_left_txt.setVisibility(View.VISIBLE);
                // info is read only in this case and the icon states ignore it; text that
                // CheckUtil.isEmpty reports as empty is set as an empty string.
                tv_left_txt.setText(CheckUtil.isEmpty(info) ? "" : info);
                break;
            case LEFT_CANCLE:
                iv_common_left_cancle.setVisibility(View.VISIBLE);
                break;
        }
        ll_common_left.setOnClickListener(listener);
    }

    /**
     * 设置右边
     *
     * @param state
     * @param info
     * @param listener
     */
    @SuppressWarnings("ResourceType")
    protected void showRight(int state, String info, View.OnClickListener listener) {
        // Works like showLeft on the right side: the listener covers all of rl_common_right and
        // the chosen element is turned on but never off. A value such as LEFT_TEXT (1004) leaves
        // every element as it was.
        RelativeLayout rl_common_right = (RelativeLayout) findViewById(R.id.rl_common_right);
        ImageView iv_common_right_add = (ImageView) findViewById(R.id.iv_common_right_add);
        ImageView iv_common_right_info = (ImageView) findViewById(R.id.iv_common_right_info);
        ImageView iv_common_right_share = (ImageView) findViewById(R.id.iv_common_right_share);
        TextView tv_common_right_txt = (TextView) findViewById(R.id.tv_common_right_txt);

        switch (state) {
            case RIGHT_ADD:
                iv_common_right_add.setVisibility(View.VISIBLE);
                break;

            case RIGHT_INFO:
                iv_common_right_info.setVisibility(View.VISIBLE);
                break;

            case RIGHT_SHARE:
                iv_common_right_share.setVisibility(View.VISIBLE);
                break;

            case RIGHT_TEXT:
                tv_common_right_txt.setVisibility(View.VISIBLE);
                tv_common_right_txt.setText(CheckUtil.isEmpty(info) ? "" : info);
                break;
        }
        rl_common_right.setOnClickListener(listener);
    }

    /**
     * 是否显示消息小点
     *
     * @param isShow
     */
    protected void showCircle(boolean isShow) {
        ImageView iv_common_right_circle = (ImageView) findViewById(R.id.iv_common_right_circle);
        if (isShow) {
            iv_common_right_circle.setVisibility(View.VISIBLE);
        } else {
            iv_common_right_circle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置中间标题
     *
     * @param title
     */
    protected void showTitle(String title) {
        TextView tv_common_middle_txt = (TextView) findViewById(R.id.tv_common_middle_txt);
        tv_common_middle_txt.setVisibility(View.VISIBLE);
        tv_common_middle_txt.setText(CheckUtil.isEmpty(title) ? "" : title);
    }

    /**
     * 设置中间标题
     *
     * @param title
     */
    protected void showTitle(int title) {
        TextView tv_common_middle_txt = (TextView) findViewById(R.id.tv_common_middle_txt);
        tv_common_middle_txt.setVisibility(View.VISIBLE);
        // TextView.setText(int) treats title as a string resource id, so a value that is not one
        // throws Resources.NotFoundException.
        tv_common_middle_txt.setText(title);
    }

    /**
     * 设置中间的左右切换
     *
     * @param left
     * @param right
     * @param left_listener
     * @param right_listener
     */
    protected void showChoose(String left, String right, View.OnClickListener left_listener, View.OnClickListener right_listener) {
        LinearLayout ll_middle_choose = (LinearLayout) findViewById(R.id.ll_middle_choose);
        TextView tv_common_leftclick_txt = (TextView) findViewById(R.id.tv_common_leftclick_txt);
        TextView tv_common_rightclick_txt = (TextView) findViewById(R.id.tv_common_rightclick_txt);
        // init
        ll_middle_choose.setVisibility(View.VISIBLE);
        // Each call resets the toggle to the left tab. Clicks do not flip the selection by
        // themselves, so the supplied listeners must call changeChoose to move it.
        changeChoose(true);
        tv_common_leftclick_txt.setText(CheckUtil.isEmpty(left) ? "" : left);
        tv_common_rightclick_txt.setText(CheckUtil.isEmpty(right) ? "" : right);
        tv_common_leftclick_txt.setOnClickListener(left_listener);
        tv_common_rightclick_txt.setOnClickListener(right_listener);
    }

    /**
     * 改变切换,true左
     */
    protected void changeChoose(boolean isLeft) {
        TextView tv_common_leftclick_txt = (TextView) findViewById(R.id.tv_common_leftclick_txt);
        TextView tv_common_rightclick_txt = (TextView) findViewById(R.id.tv_common_rightclick_txt);
        // Selected state and text colour change together: with isLeft false, the right tab is
        // selected in common_left_text and the left tab turns white.
        if (isLeft) {
            tv_common_leftclick_txt.setSelected(true);
            tv_common_rightclick_txt.setSelected(false);
            tv_common_leftclick_txt.setTextColor(getResources().getColor(R.color.common_left_text));
            tv_common_rightclick_txt.setTextColor(getResources().getColor(R.color.white));
        } else {
            tv_common_leftclick_txt.setSelected(false);
            tv_common_rightclick_txt.setSelected(true);
            tv_common_leftclick_txt.setTextColor(getResources().getColor(R.color.white));
            tv_common_rightclick_txt.setTextColor(getResources().getColor(R.color.common_left_text));
        }
    }

    /**
     * 切换显示搜索界面
     *
     * @param listener
     */
    protected void showSearch(View.OnClickListener listener) {
        LinearLayout ll_common_left = (LinearLayout) findViewById(R.id.ll_common_left);
        LinearLayout ll_middle_layout = (LinearLayout) findViewById(R.id.ll_middle_layout);
        LinearLayout ll_common_search = (LinearLayout) findViewById(R.id.ll_common_search);
        ImageView iv_common_search = (ImageView) findViewById(R.id.iv_common_search);
        // init
        ll_common_left.setVisibility(View.GONE);
        ll_middle_layout.setVisibility(View.GONE);
        ll_common_search.setVisibility(View.VISIBLE);
        iv_common_search.setOnClickListener(listener);
    }

    /**
     * 设置标题栏背景，isLogin为true时背景和分隔线均为白色
     *
     * @param isLogin
     * @param resource
     */
    protected void showBg(boolean isLogin, int resource) {
        LinearLayout ll_common_bg = (LinearLayout) findViewById(R.id.ll_common_bg);
        View view_common_line = findViewById(R.id.view_common_line);
        // In the login style both the bar and the divider turn white and the resource argument is
        // ignored; otherwise only the bar takes resource and the divider keeps its current
        // background.
        if (isLogin) {
            ll_common_bg.setBackgroundResource(R.color.white);
            view_common_line.setBackgroundResource(R.color.white);
        } else {
            ll_common_bg.setBackgroundResource(resource);
        }
    }

}
