/*
 * Gives fragments the same title-bar helpers as BaseActivity, but each method takes the root View
 * to search instead of using the activity's content view. Callers must pass a view that has
 * already been inflated and contains the bar ids, for example the view built in onCreateView, or
 * findViewById returns null and the call throws. The set is smaller than BaseActivity's: there is
 * no cancel state, no resource-id title and no background helper, and there are no lifecycle
 * reporting hooks.
 */
package com.fenrenix.demo8.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.library.ui.activity.LibraryBaseFrament;
import com.fenrenix.library.util.CheckUtil;

public abstract class BaseFragment extends LibraryBaseFrament {
    /**
     * There is no 1005 constant here, so a value of 1005 passed to showLeft matches no case.
     */
    protected static final int LEFT_BACK = 1001;// left-1001-back
    protected static final int LEFT_SET = 1002;// left-1002-set
    protected static final int LEFT_SEARCH = 1003;// left-1003-search
    protected static final int LEFT_TEXT = 1004;// left-1004-text

    protected static final int RIGHT_ADD = 2001;// right-2001-add
    protected static final int RIGHT_INFO = 2002;// right-2002-info
    protected static final int RIGHT_SHARE = 2003;// right-2003-share
    protected static final int RIGHT_TEXT = 2004;// right-2004-text

    /**
     * 设置左边
     *
     * @param view
     * @param state
     * @param info
     * @param listener
     */
    @SuppressWarnings("ResourceType")
    protected void showLeft(View view, int state, String info, View.OnClickListener listener) {
        // Every lookup goes through the given view, so a view from another fragment or layout
        // would change that layout's bar instead. The listener is set on the whole left container.
        LinearLayout ll_common_left = (LinearLayout) view.findViewById(R.id.ll_common_left);
        ImageView iv_common_left_back = (ImageView) view.findViewById(R.id.iv_common_left_back);
        ImageView iv_common_left_setting = (ImageView) view.findViewById(R.id.iv_common_left_setting);
        ImageView iv_common_left_search = (ImageView) view.findViewById(R.id.iv_common_left_search);
        TextView tv_left_txt = (TextView) view.findViewById(R.id.tv_left_txt);

        // Only the chosen element becomes VISIBLE, and earlier ones stay visible. For example,
        // LEFT_SEARCH after LEFT_BACK shows both icons; an unmatched state attaches only the
        // listener.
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
                tv_left_txt.setText(CheckUtil.isEmpty(info) ? "" : info);
                break;
        }
        ll_common_left.setOnClickListener(listener);
    }

    /**
     * 设置右边
     *
     * @param view
     * @param state
     * @param info
     * @param listener
     */
    @SuppressWarnings("ResourceType")
    protected void showRight(View view, int state, String info, View.OnClickListener listener) {
        RelativeLayout rl_common_right = (RelativeLayout) view.findViewById(R.id.rl_common_right);
        ImageView iv_common_right_add = (ImageView) view.findViewById(R.id.iv_common_right_add);
        ImageView iv_common_right_info = (ImageView) view.findViewById(R.id.iv_common_right_info);
        ImageView iv_common_right_share = (ImageView) view.findViewById(R.id.iv_common_right_share);
        TextView tv_common_right_txt = (TextView) view.findViewById(R.id.tv_common_right_txt);

        // A right-side state turns its element on and never off; info is read only for RIGHT_TEXT,
        // and other values such as 1001 leave the views unchanged.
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
     * @param view
     * @param isShow
     */
    protected void showCircle(View view, boolean isShow) {
        // GONE, rather than INVISIBLE, lets the dot take no space when it is hidden.
        ImageView iv_common_right_circle = (ImageView) view.findViewById(R.id.iv_common_right_circle);
        if (isShow) {
            iv_common_right_circle.setVisibility(View.VISIBLE);
        } else {
            iv_common_right_circle.setVisibility(View.GONE);
        }
    }

    /**
     * 设置中间标题
     *
     * @param view
     * @param title
     */
    protected void showTitle(View view, String title) {
        // The title view is made VISIBLE even when the text is empty, which leaves a blank but
        // visible middle label.
        TextView tv_common_middle_txt = (TextView) view.findViewById(R.id.tv_common_middle_txt);
        tv_common_middle_txt.setVisibility(View.VISIBLE);
        tv_common_middle_txt.setText(CheckUtil.isEmpty(title) ? "" : title);
    }

    /**
     * 设置中间的左右切换
     *
     * @param view
     * @param left
     * @param right
     * @param left_listener
     * @param right_listener
     */
    protected void showChoose(View view, String left, String right, View.OnClickListener left_listener, View.OnClickListener right_listener) {
        LinearLayout ll_middle_choose = (LinearLayout) view.findViewById(R.id.ll_middle_choose);
        TextView tv_common_leftclick_txt = (TextView) view.findViewById(R.id.tv_common_leftclick_txt);
        TextView tv_common_rightclick_txt = (TextView) view.findViewById(R.id.tv_common_rightclick_txt);
        // init
        ll_middle_choose.setVisibility(View.VISIBLE);
        // The toggle starts on the left tab on every call. The given listeners are the only click
        // handlers, so they must call changeChoose(view, ...) themselves to move the selection.
        changeChoose(view, true);
        tv_common_leftclick_txt.setText(CheckUtil.isEmpty(left) ? "" : left);
        tv_common_rightclick_txt.setText(CheckUtil.isEmpty(right) ? "" : right);
        tv_common_leftclick_txt.setOnClickListener(left_listener);
        tv_common_rightclick_txt.setOnClickListener(right_listener);
    }

    /**
     * 改变切换,true左
     *
     * @param view
     */
    protected void changeChoose(View view, boolean isLeft) {
        TextView tv_common_leftclick_txt = (TextView) view.findViewById(R.id.tv_common_leftclick_txt);
        TextView tv_common_rightclick_txt = (TextView) view.findViewById(R.id.tv_common_rightclick_txt);
        // The selected tab gets common_left_text and the other tab white; isLeft false swaps both
        // the selected flags and the colours.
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
     * @param view
     * @param listener
     */
    protected void showSearch(View view, View.OnClickListener listener) {
        LinearLayout ll_common_left = (LinearLayout) view.findViewById(R.id.ll_common_left);
        LinearLayout ll_middle_layout = (LinearLayout) view.findViewById(R.id.ll_middle_layout);
        LinearLayout ll_common_search = (LinearLayout) view.findViewById(R.id.ll_common_search);
        ImageView iv_common_search = (ImageView) view.findViewById(R.id.iv_common_search);
        // init
        ll_common_left.setVisibility(View.GONE);
        ll_middle_layout.setVisibility(View.GONE);
        ll_common_search.setVisibility(View.VISIBLE);
        iv_common_search.setOnClickListener(listener);
    }

}
