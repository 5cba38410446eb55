/*
 * Main screen with four bottom tabs, each backed by a fragment in the fl_home_layout container. A
 * tab click calls changeState to highlight its icon and label, then current to add the fragment on
 * first use, show it, hide the others and refresh it when needed. On start, like and comment
 * notice totals are fetched one after the other. A red dot marks the user tab when their sum
 * exceeds the total saved by isNew. Back must be pressed twice within two seconds to exit.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserAllNoticeEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragmentActivity;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.MyShareUtil;
import com.fenrenix.library.util.ToastUtil;
import com.fenrenix.push.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * code 每日
     */
    public static final int HOME_EVERY = 1111;
    /**
     * code 最新
     */
    public static final int HOME_NEW = 1112;

    /**
     * code 推荐
     */
    public static final int HOME_GOOD = 1113;
    /**
     * code 用户界面
     */
    public static final int HOME_USER = 1114;

    // 每日界面layout
    private LinearLayout ll_home_everyday;
    // 最新界面layout
    private LinearLayout ll_home_new;
    // 推荐界面layout
    private LinearLayout ll_home_good;
    // 用户界面
    private LinearLayout ll_home_user;

    /**
     * Icons toggled with setSelected by changeState; exactly one is selected after any change.
     */
    private ImageView iv_home_everyday;
    private ImageView iv_home_new;
    private ImageView iv_home_good;
    private ImageView iv_home_user;
    //用户界面提醒
    private ImageView iv_home_user_red;

    private TextView tv_home_everyday;
    private TextView tv_home_new;
    private TextView tv_home_good;
    private TextView tv_home_user;

    // 选中
    private int select_num = -1;

    /**
     * Fixed order: 0 everyday, 1 new, 2 good, 3 user; current casts by index, so the order must
     * match onClick.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Used only for the first commit in initWidget; current and showTab open their own
     * transactions.
     */
    private FragmentTransaction fragmentTransaction;

    // 上次按返回键的时间
    private long back_time;
    // 选中项
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.common_bk);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
    }

    @Override
    protected void initHeader() {
    }

    @Override
    protected void initWidget() {
        // Reset so the changeState call below is never skipped by its same-state check.
        select_num = -1;

        ll_home_everyday = (LinearLayout) findViewById(R.id.ll_home_everyday);
        iv_home_everyday = (ImageView) findViewById(R.id.iv_home_everyday);
        tv_home_everyday = (TextView) findViewById(R.id.tv_home_everyday);

        ll_home_new = (LinearLayout) findViewById(R.id.ll_home_new);
        iv_home_new = (ImageView) findViewById(R.id.iv_home_new);
        tv_home_new = (TextView) findViewById(R.id.tv_home_new);

        ll_home_good = (LinearLayout) findViewById(R.id.ll_home_good);
        iv_home_good = (ImageView) findViewById(R.id.iv_home_good);
        tv_home_good = (TextView) findViewById(R.id.tv_home_good);

        ll_home_user = (LinearLayout) findViewById(R.id.ll_home_user);
        iv_home_user = (ImageView) findViewById(R.id.iv_home_user);
        iv_home_user_red = (ImageView) findViewById(R.id.iv_home_user_red);
        tv_home_user = (TextView) findViewById(R.id.tv_home_user);
        PushManager.update(this, true);

        // Highlights the first tab to match fragment 0, which is added below, and currentTab's
        // initial 0.
        changeState(HOME_EVERY);

        // 获取消息数量
        getLikeData(1);
        // fragment
        fragmentManager = getSupportFragmentManager();
        // Only the first fragment is added at startup; the others are added by current on their
        // first visit.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragments.add(HomeEveryDayFragment.getInstance());
        fragments.add(HomeNewFragment.getInstance());
        fragments.add(HomeGoodFragment.getInstance());
        fragments.add(HomeUserFragment.getInstance(""));
        fragmentTransaction.add(R.id.fl_home_layout, fragments.get(0));
        fragmentTransaction.commit();


    }

    /**
     * 选中页
     */
    public void current(int index) {
        // index must be 0 to 3 or fragments.get throws.
        Fragment fragment = fragments.get(index);
        FragmentTransaction fragmentTransaction = obtainFragmentTransaction();
        if (!fragment.isAdded()) {
            switch (index) {
                case 0:
                    fragmentTransaction.add(R.id.fl_home_layout, fragments.get(index));
                    break;
                case 1:
                    fragmentTransaction.add(R.id.fl_home_layout, fragments.get(index));
                    break;
                case 2:
                    fragmentTransaction.add(R.id.fl_home_layout, fragments.get(index));
                    break;
                case 3:
                    fragmentTransaction.add(R.id.fl_home_layout, fragments.get(index));
                    break;
            }
        }
        showTab(index);
        // Tapping the tab already shown refreshes its fragment. For example, with currentTab 1,
        // tapping "new" calls HomeNewFragment.refresh.
        if (index == currentTab) {
            if (index == 0) {
                ((HomeEveryDayFragment) fragments.get(index)).refresh();
            }
            if (index == 1) {
                ((HomeNewFragment) fragments.get(index)).refresh();
            }
            if (index == 2) {
                ((HomeGoodFragment) fragments.get(index)).refresh();
            }
            if (index == 3) {
                ((HomeUserFragment) fragments.get(index)).refresh();
            }
        }
        // Switching to the user tab from another tab also refreshes it when the fragment is
        // already added, so a first visit does not refresh it here.
        if (index == 3 && currentTab != 3 && fragments.get(index).isAdded()) {
            ((HomeUserFragment) fragments.get(index)).refresh();
        }
        fragmentTransaction.commit();
        // Updated last so the checks above compare against the previously shown tab.
        currentTab = index;
    }

    /**
     * Commits a separate show or hide transaction for every fragment, including fragments not yet
     * added.
     */
    private void showTab(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction fragmentTransaction = obtainFragmentTransaction();
            if (index == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
    }

    private FragmentTransaction obtainFragmentTransaction() {
        return getSupportFragmentManager().beginTransaction();
    }


    @Override
    protected void setWidgetState() {
        ll_home_everyday.setOnClickListener(this);
        ll_home_new.setOnClickListener(this);
        ll_home_good.setOnClickListener(this);
        ll_home_user.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_home_everyday:
                changeState(HOME_EVERY);
                current(0);
                break;
            case R.id.ll_home_new:
                changeState(HOME_NEW);
                current(1);
                break;
            case R.id.ll_home_good:
                changeState(HOME_GOOD);
                current(2);
                break;
            case R.id.ll_home_user:
                // The user tab opens only when CheckIsLogin returns true; otherwise neither the
                // highlight nor the fragment changes.
                if (Demo8Util.CheckIsLogin(this)) {
                    changeState(HOME_USER);
                    current(3);
                }
                break;
        }
    }

    /**
     * 改变选中状态
     */
    public void changeState(int state) {
        // A repeated state returns early, so the views are touched only on a real change.
        if (state == select_num) {
            return;
        }
        select_num = state;
        switch (state) {
            case HomeActivity.HOME_EVERY:
                iv_home_everyday.setSelected(true);
                iv_home_new.setSelected(false);
                iv_home_good.setSelected(false);
                iv_home_user.setSelected(false);


                // The chosen tab's label gets common_left_click and the other three get
                // common_choose_line; each case follows this pattern.
                tv_home_everyday.setTextColor(getResources().getColor(R.color.common_left_click));
                tv_home_new.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_good.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_user.setTextColor(getResources().getColor(R.color.common_choose_line));
                break;
            case HomeActivity.HOME_NEW:
                iv_home_everyday.setSelected(false);
                iv_home_new.setSelected(true);
                iv_home_good.setSelected(false);
                iv_home_user.setSelected(false);


                tv_home_everyday.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_new.setTextColor(getResources().getColor(R.color.common_left_click));
                tv_home_good.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_user.setTextColor(getResources().getColor(R.color.common_choose_line));
                break;
            case HomeActivity.HOME_GOOD:
                iv_home_everyday.setSelected(false);
                iv_home_new.setSelected(false);
                iv_home_good.setSelected(true);
                iv_home_user.setSelected(false);

                tv_home_everyday.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_new.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_good.setTextColor(getResources().getColor(R.color.common_left_click));
                tv_home_user.setTextColor(getResources().getColor(R.color.common_choose_line));
                break;
            case HomeActivity.HOME_USER:
                iv_home_everyday.setSelected(false);
                iv_home_new.setSelected(false);
                iv_home_good.setSelected(false);
                iv_home_user.setSelected(true);

                tv_home_everyday.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_new.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_good.setTextColor(getResources().getColor(R.color.common_choose_line));
                tv_home_user.setTextColor(getResources().getColor(R.color.common_left_click));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // back_time starts at 0, so the first press always toasts. A press at 10000 ms records
            // the time; a second press at 11500 ms (1500 ms later) exits, while one at 12500 ms
            // toasts again and resets the time.
            if (System.currentTimeMillis() - back_time > 2000) {
                back_time = System.currentTimeMillis();
                ToastUtil.toast("再次点击退出..");
            } else {
                finish();
                System.exit(0);
            }
            // The back key is always consumed here, so the default back handling never runs for
            // it.
            isDown = true;
        } else {
            isDown = super.onKeyDown(keyCode, event);
        }
        return isDown;
    }


    private int likeSize;//点赞数量
    private int commentSize;//评论数量
    /**
     * Sum of the last fetched like and comment totals; isNew stores it as the seen count.
     */
    public int total;//判断用消息数量

    /**
     * 获取主页点赞消息
     */
    private void getLikeData(int _page) {
        // _page is ignored and the literals 1 and 20 are always sent. On failure the chain stops
        // silently and the comment request is never made.
        Demo8Loading.getInstance().getNoticeLikes(this, true, 1, 20, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                if (e == null) {
                    UserAllNoticeEntity notice = UserAllNoticeEntity.getNotice(result);
                    likeSize = notice.total;
                    getCommentData(1);
                }
            }
        });
    }

    /**
     * 获取主页评论消息
     */
    private void getCommentData(int _page) {
        Demo8Loading.getInstance().getNoticeComment(this, true, 1, 20, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                if (e == null) {
                    UserAllNoticeEntity notice = UserAllNoticeEntity.getNotice(result);
                    commentSize = notice.total;
                    total = likeSize + commentSize;
                    // The dot shows only when the new sum exceeds the saved one. For example, with
                    // 5 saved, 3 likes and 4 comments give 7, so the dot shows; a sum of 5 or less
                    // hides it.
                    if (MyShareUtil.getTotal(HomeActivity.this) < total) {
                        iv_home_user_red.setVisibility(View.VISIBLE);
                    }
                    else {
                        iv_home_user_red.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 查看消息后
     */
    public void isNew() {
        // Saving total means only growth beyond this count shows the dot again; before both
        // requests succeed, total is still 0.
        iv_home_user_red.setVisibility(View.GONE);
        MyShareUtil.saveTotal(this, total);
    }
}
