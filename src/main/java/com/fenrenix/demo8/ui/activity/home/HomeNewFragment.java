/*
 * Shows the newest products one page at a time, requested with "inputtime", in a list shared by
 * the adapter callbacks, the scroll and footer listeners and the reply handlers. getData checks
 * the network and calls getNews. Its reply appends the page, advances page, and then either shows
 * the tap-to-load footer or marks the end. A like tap flips ilike on the row at once; setPraise
 * then adjusts likes, or restores ilike, depending on the reply. Rows are also updated by praise
 * broadcasts received between onCreate and onDestroy, and by ProductDetailAct's result for the row
 * last tapped.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.EveryDayEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.search.SearchAct;
import com.fenrenix.demo8.ui.adapter.home.HomeNewAdapter;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeNewFragment extends BaseFragment {

    /**
     * Request code for ProductDetailAct. Only results carrying it, together with result code PRODUCT_RECODE,
     * are written back to the list.
     */
    private static final int HOME_NEW_REQUEST = 2101;
    private XListView lv_fra_everyday;
    private Context context;
    private View view;
    private HomeNewAdapter adapter;
    /**
     * initData replaces this list. Pull-to-refresh and refresh() clear it in place. Indexes into
     * it match adapter positions, because the adapter is handed this list after each change.
     */
    private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
    private int pagesize = 10;//每页条数
    /**
     * The next page to request. It advances only when a reply with code 200 and a non-empty result
     * arrives, and it is also what stale replies are checked against.
     */
    private int page = 1;//页面加载跳数
    /**
     * Once set, reaching the bottom no longer shows the tap-to-load text. Pull-to-refresh and
     * refresh() clear it.
     */
    private boolean isEnd;//是否是最后
    /**
     * True from the moment getNews sends a request until a reply for that same page arrives. While
     * it is true, scrolling to the bottom does not show the tap-to-load text.
     */
    private boolean isLoading;
    private View home_footer;
    private TextView tv_common_home_footer;
    private ProgressBar iv_homefooter_loading;
    private RelativeLayout rl_home_footer;
    private LinearLayout ll_network_fail;
    private Button bn_network_fail;
    /**
     * Index in list of the row last opened in ProductDetailAct, or -1 when none. onActivityResult
     * replaces that row.
     */
    private int this_num = -1;

    public static HomeNewFragment getInstance() {
        return new HomeNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Matches rows by id and copies only likes and ilike. The loop stops at the first
                // match; a broadcast without a product is dropped.
                ProductDetailEntity pde = (ProductDetailEntity) intent.getSerializableExtra("pde");
                if (pde != null && list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        if (pde.id == list.get(i).id) {
                            list.get(i).likes = pde.likes;
                            list.get(i).ilike = pde.ilike;
                            // The adapter is refreshed only when a matching row was found.
                            adapter.reData(list);
                            return;
                        }
                    }

                }

            }
        };
        IntentFilter filter = new IntentFilter();
        // The action string must match the one the praise broadcasts are sent with, or onReceive
        // never runs.
        filter.addAction("com.fenrenix.praiseUpdate");
        // Registered in onCreate and unregistered in onDestroy on the activity. Both calls must
        // stay paired.
        // Only this app's broadcasts reach it where the system can tell them apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Assigned in onCreate before it is registered. onDestroy relies on it being set.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate on the same activity.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public View onCreateView() {
        context = getActivity().getApplicationContext();
        view = View.inflate(context, R.layout.fra_everyday, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        showLeft(view, LEFT_SEARCH, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到搜索页面
                Intent intent = new Intent(getActivity(), SearchAct.class);
                startActivity(intent);
            }
        });
        showRight(view, RIGHT_ADD, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Demo8Util.CheckIsLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), IssueDemoActivity.class);
                    startActivity(intent);
                }
            }
        });
        showTitle(view, "\u6700\u65b0");
        ll_network_fail = (LinearLayout) view.findViewById(R.id.ll_network_fail);
        bn_network_fail = (Button) view.findViewById(R.id.bn_network_fail);
        lv_fra_everyday = (XListView) view.findViewById(R.id.lv_fra_everyday);
        // The footer holds a tap-to-load text and a progress bar. getNews and the scroll listener
        // switch between the two.
        home_footer = View.inflate(context, R.layout.common_home_footer, null);
        RelayoutViewTool.relayoutViewWithScale(home_footer, Demo8.screenWidthScale);
        rl_home_footer = (RelativeLayout) home_footer.findViewById(R.id.rl_home_footer);
        tv_common_home_footer = (TextView) home_footer.findViewById(R.id.tv_common_home_footer);
        iv_homefooter_loading = (ProgressBar) home_footer.findViewById(R.id.iv_homefooter_loading);
        tv_common_home_footer.setText(getResources().getText(R.string.loading_more_info));
        // Passing false as the last argument makes the footer not selectable, so a tap on it does
        // not reach the item click listener.
        lv_fra_everyday.addFooterView(home_footer, null, false);
        home_footer.setVisibility(View.GONE);
        lv_fra_everyday.showOrHideFooter(false);
        // Example of a like tap: a row with ilike 0 and likes 5 gets ilike 1 at once and is sent
        // with 1. A 200 reply makes likes 6; any other code sets ilike back to 0.
        adapter = new HomeNewAdapter(getActivity(), new PraiseListener() {
            @Override
            public void doPraise(int position, String id) {
                // A row still shown from before a refresh has no entry in the emptied list and
                // is ignored.
                if (position >= list.size()) return;
                ProductDetailEntity productDetailEntity = list.get(position);
                if (productDetailEntity.ilike == 0) {
                    productDetailEntity.ilike = 1;
                    setPraise(productDetailEntity.id + "", productDetailEntity.ilike, position);
                } else {
                    productDetailEntity.ilike = 0;
                    setPraise(productDetailEntity.id + "", productDetailEntity.ilike, position);
                }
            }

            @Override
            public void doItem(int position) {
            }
        });
        lv_fra_everyday.setAdapter(adapter);
    }

    @Override
    public void addListener() {
        // Pull-to-refresh clears the list and asks for page 1 with the progress bar. Clearing
        // isLoading lets the footer text show again if the earlier request never returned.
        lv_fra_everyday.setOnRefreshListener(new XListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isEnd = false;
                isLoading = false;
                list.clear();
                //下拉刷新
                page = 1;
                getData(true);
            }
        });
        //条目点击事件处理
        lv_fra_everyday.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count one row before the first product, so position 1 is list index 0
                // and position 0 is ignored.
                if (position > 0) {
                    this_num = position - 1;
                    ProductDetailEntity productDetailEntity = adapter.getItem(this_num);
                    // The id is saved under "ProductId" in preferences and also passed in the
                    // intent.
                    PreferencesUtil.putPreferences("ProductId", productDetailEntity.id + "");
                    Intent intent = new Intent(context, ProductDetailAct.class);
                    intent.putExtra(ProductDetailAct.PRODUCTINTENT, productDetailEntity.id + "");
                    // Started for a result so that onActivityResult can replace the row at
                    // this_num with the product as it was left.
                    startActivityForResult(intent, HOME_NEW_REQUEST);
                }
            }
        });
        //底部刷新更多
        tv_common_home_footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap swaps the text for the progress bar and loads the next page without the
                // progress dialog.
                tv_common_home_footer.setVisibility(View.GONE);
                iv_homefooter_loading.setVisibility(View.VISIBLE);
                //加载更多
                getData(false);
            }
        });
        lv_fra_everyday.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当可视GOOD数目+可视第一个GOOD编号==GOODS总数目==>到了底部
                if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                    if (!isLoading) {
                        if (!isEnd) {
                            tv_common_home_footer.setVisibility(View.VISIBLE);
                            iv_homefooter_loading.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        bn_network_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the offline panel and asks for the current page again.
                ll_network_fail.setVisibility(View.GONE);
                getData(true);
            }
        });
    }

    @Override
    public void initData() {
        // A fresh list is made before the first request, so nothing from an earlier use of this
        // fragment is appended to.
        list = new ArrayList<ProductDetailEntity>();
        getData(true);
    }

    private void getData(boolean isShow) {
        // Offline with nothing loaded, the retry panel appears after a 200 ms wait on a background
        // thread. Offline with products already shown, only a toast appears.
        if (!NetWorkUtil.networkCanUse(Demo8.context)) {
            if (list.size() <= 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        ll_network_fail.setVisibility(View.VISIBLE);
                        bn_network_fail.setVisibility(View.VISIBLE);
                    }
                }.execute();
            } else {
                ToastUtil.toast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25..");
            }
        } else {
            // Page size is chosen from the connection type for the first page, 20 on Wi-Fi and 10
            // otherwise, and kept for the pages that follow it.
            if (page == 1) pagesize = (NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext()) ? 20 : 10);
            ll_network_fail.setVisibility(View.GONE);
            bn_network_fail.setVisibility(View.GONE);
            // getNews marks the request as running before it is sent.
            getNews(isShow);
        }
    }


    private void getNews(boolean isShowBar) {
        isLoading = true;
        Lg.d("new_data", "request=page=" + page + "==page==" + pagesize);
        // The page being asked for is captured so the reply can be matched against page when it
        // arrives.
        final int _page = page;
        Demo8Loading.getInstance().getNew(getActivity(), isShowBar, "inputtime", page, pagesize, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                // A reply for a page asked for before a refresh belongs to the old list.
                if (_page != page) return;
                // isLoading is cleared and the pull-to-refresh header stopped only for a reply to
                // the current page.
                isLoading = false;
                lv_fra_everyday.stopRefresh();
                Lg.d("new_data", "result==" + result + "==isSameAsCached==" + isSameAsCached + "==code==" + code);
                // On an exception, a non-200 code or an empty result, page stays the same, so a
                // later tap on the footer text asks for the same page.
                if (e == null) {
                    if (!CheckUtil.isEmpty(result) && code == 200) {
                        page++;//页面加载跳数++
                        EveryDayEntity entity = EveryDayEntity.getEveryDayEntity(result);
                        List<ProductDetailEntity> data = entity.items;
                        list.addAll(data);
                        // Loading is finished when any of these holds: all entity.total items are
                        // loaded and the page just loaded was entity.pages (page is already past it),
                        // fewer items than one page are held in total, or nothing is held.
                        if ((list.size() == entity.total && page > entity.pages) || list.size() < pagesize
                                || list.size() == 0) {//页数加载完了
                            //隐藏底部按钮
                            home_footer.setVisibility(View.GONE);
                            rl_home_footer.setVisibility(View.GONE);
                            // Example with pagesize 10, total 25 and pages 3: after the third
                            // reply list holds 25 and page is 4, so loading ends. A first reply of
                            // 7 items ends it at once, since 7 is below 10.
                            isEnd = true;
                        } else {
                            // More pages remain, so the footer is shown with its tap text rather
                            // than the progress bar.
                            home_footer.setVisibility(View.VISIBLE);
                            rl_home_footer.setVisibility(View.VISIBLE);
                            tv_common_home_footer.setVisibility(View.VISIBLE);
                            iv_homefooter_loading.setVisibility(View.GONE);
                        }
                        adapter.reData(list);
                    }
                }
            }

        });
    }

    /**
     * Called after doPraise has already flipped ilike, so islike is the new state being sent.
     */
    private void setPraise(String id, int islike, final int position) {
        Lg.d("praise_data", "id==" + id + "==islike==" + islike);
        // The row is taken when the praise is sent, so a reply after a refresh updates that row only.
        final ProductDetailEntity entity = list.get(position);
        Demo8Loading.getInstance().doPraise(getActivity(), id, islike, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("praise_data", "result==" + result + "==code==" + code);
                // On 200, likes moves by one in the direction of islike. On any other code, ilike
                // is set back to its value before the tap, and likes is left alone.
                if (code == 200) {
                    if (islike == 1) {
                        entity.ilike = islike;
                        entity.likes += 1;
                    } else {
                        entity.ilike = islike;
                        entity.likes -= 1;
                    }
                    adapter.reData(list);
                } else {
                    entity.ilike = islike == 1 ? 0 : 1;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //判断当前是否仍附加在Activity上
        if (!CheckUtil.isEmpty(getActivity())) {
            if (requestCode == HOME_NEW_REQUEST) {//请求码
                if (resultCode == ProductDetailAct.PRODUCT_RECODE) {//结果码
                    ProductDetailEntity entity = (ProductDetailEntity) data.getSerializableExtra(ProductDetailAct.PRODUCT_ENTITY);
                    // The returned product must be non-empty with a non-zero id, and a row must
                    // have been tapped. The whole row at this_num is then replaced with it.
                    if (!CheckUtil.isEmpty(entity) && entity.id != 0 && this_num != -1) {
                        list.set(this_num, entity);
                        adapter.reData(list);
                    }
                }
            }
        }
        // The superclass is called after the row has been updated, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //刷新数据
    public void refresh() {
        // Resets paging, the tapped row and the end flag, rebinds the adapter and requests page 1
        // with the progress bar.
        list.clear();
        page = 1;
        this_num = -1;
        isEnd = false;
        lv_fra_everyday.setAdapter(adapter);
        getData(true);
    }
}
