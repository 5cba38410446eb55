/*
 * Shows a paged list of comment notices. initData and the retry button load page 1, and scrolling
 * to the end loads page unless isEnd is set. Each response shows the failure panel on an
 * exception, or the "no list" panel for an empty body or an empty first page. Otherwise its items
 * are appended to list and the whole list is given to the adapter. page advances only after a
 * successful append, and a page shorter than size sets isEnd to stop further loads.
 */
package com.fenrenix.demo8.ui.activity.user;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.NoticeEntity;
import com.fenrenix.demo8.entity.UserAllNoticeEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.adapter.user.UserNoticeAdapter;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */
public class UserNoticeCommentFragment extends BaseFragment {
    private View view;
    private Context context;
    private Button bn_network_fail;
    private LinearLayout ll_network_fail;
    private TextView tv_network_fail;
    private XListView fra_user_notice_comment_listview;
    /**
     * Holds the items of all loaded pages in order; it is cleared only when a page 1 response
     * arrives.
     */
    private List<NoticeEntity> list = new ArrayList<>();
    private UserNoticeAdapter userNoticeAdapter;
    /**
     * Set once a response has fewer than size items; after that, load-more only hides the footer.
     */
    private boolean isEnd = false;
    private int size = 20;
    /**
     * The next page to request, starting at 1. It is updated only in the response callback.
     */
    private int page = 1;
    public final static int TYPE = 2;
    /**
     * This field is static, so each construction through getInstance overwrites the single value
     * shared by all instances.
     */
    private static int type;

    public UserNoticeCommentFragment() {
    }

    public UserNoticeCommentFragment(int _type) {
        type = _type;
    }

    public static UserNoticeCommentFragment getInstance(int _type) {
        return new UserNoticeCommentFragment(_type);
    }

    @Override
    public View onCreateView() {
        // The view is inflated with the application context and no parent; getActivity must be
        // non-null at this point.
        context = getActivity().getApplicationContext();
        view = View.inflate(context, R.layout.fra_user_notice_comment, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        fra_user_notice_comment_listview = (XListView) view.findViewById(R.id.fra_user_notice_comment_listview);
        ll_network_fail = (LinearLayout) view.findViewById(R.id.ll_network_fail);
        bn_network_fail = (Button) view.findViewById(R.id.bn_network_fail);
        tv_network_fail = (TextView) view.findViewById(R.id.tv_network_fail);
        // The footer stays hidden until the first page shows whether more items exist.
        fra_user_notice_comment_listview.showOrHideFooter(false);
        userNoticeAdapter = new UserNoticeAdapter(getActivity());
        fra_user_notice_comment_listview.setAdapter(userNoticeAdapter);

    }

    @Override
    public void addListener() {
        fra_user_notice_comment_listview.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
            public void onLoadMore() {
                if (!isEnd) {
                    fra_user_notice_comment_listview.showOrHideFooter(true);
                    getData(page);
                } else {
                    fra_user_notice_comment_listview.showOrHideFooter(false);
                }
            }
        });
        bn_network_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always starts again at page 1, so a successful retry replaces list rather
                // than appending to it.
                getData(1);
            }
        });
    }

    @Override
    public void initData() {
        getData(1);
    }

    private void getData(final int _page) {
        Demo8Loading.getInstance().getNoticeComment(getActivity(), true, _page, size, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                if (e != null) {
                    // Any exception from the request shows the panel with the retry button visible
                    // and hides the list.
                    Lg.d("UserNoticeCommentFragment");
                    fra_user_notice_comment_listview.setVisibility(View.GONE);
                    ll_network_fail.setVisibility(View.VISIBLE);
                    bn_network_fail.setVisibility(View.VISIBLE);
                    tv_network_fail.setText("获取失败");
                } else {
                    // The body is parsed before the emptiness check below, so getNotice also
                    // receives an empty body.
                    UserAllNoticeEntity userAllNoticeEntity = UserAllNoticeEntity.getNotice(result);
                    // An empty body and an empty first page both lead to the same "no list" text; an
                    // empty later page only ends the list.
                    if (CheckUtil.isEmpty(result)) {
                        // For an empty body, the retry button's visibility is left as it was.
                        fra_user_notice_comment_listview.setVisibility(View.GONE);
                        ll_network_fail.setVisibility(View.VISIBLE);
                        tv_network_fail.setText("无相关列表");
                    }else {
                        if (CheckUtil.isEmpty(userAllNoticeEntity.items) && _page == 1) {
                            fra_user_notice_comment_listview.setVisibility(View.GONE);
                            ll_network_fail.setVisibility(View.VISIBLE);
                            tv_network_fail.setText("无相关列表");
                        } else {
                            fra_user_notice_comment_listview.setVisibility(View.VISIBLE);
                            ll_network_fail.setVisibility(View.GONE);
                            // Example with size 20: 20 items keeps isEnd false and shows the
                            // footer; 5 items sets isEnd true. An empty later page also lands here
                            // and sets isEnd true without adding items.
                            if (userAllNoticeEntity.items.size() < size) {
                                isEnd = true;
                                fra_user_notice_comment_listview.showOrHideFooter(false);
                            } else {
                                isEnd = false;
                                fra_user_notice_comment_listview.showOrHideFooter(true);
                            }
                            if (_page == 1) {
                                // Clearing on page 1 lets a retry or reload replace the list
                                // rather than duplicate it.
                                list.clear();
                            }
                            list.addAll(userAllNoticeEntity.items);
                            if (userNoticeAdapter != null) {
                                userNoticeAdapter.resetData(list);
                                // Example: after page 2 succeeds, page becomes 3 for the next
                                // load-more.
                                page = _page + 1;
                            }
                        }
                    }

                }
            }
        });
    }

}
