/*
 * Shows a paged list of topics under a header image. Each page is fetched through Demo8Loading and
 * appended to one list, which the adapter is given again after every reply. initWidget starts
 * SplashAsyn, which shows the header saved in Db4o and then calls getSplash to fetch a fresh one,
 * store it and load its image. initData, load-more, the retry button and refresh() all go through
 * getData, which either shows the offline state or calls getTopics for the current page. page,
 * pagesize, isEnd and list are shared by these callbacks, and refresh() resets them.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.db.Db4o;
import com.fenrenix.demo8.entity.GoodEntity;
import com.fenrenix.demo8.entity.SplashEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.good.GoodContentAct;
import com.fenrenix.demo8.ui.activity.regular.Regular;
import com.fenrenix.demo8.ui.activity.search.SearchAct;
import com.fenrenix.demo8.ui.adapter.home.HomeGoodAdapter;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeGoodFragment extends BaseFragment implements View.OnClickListener {
    private Context context;
    private View view;
    private XListView fra_good_listview;
    private ImageView fra_good_header_img;
    /**
     * Holds every topic loaded so far, across all pages. Only refresh() empties it, and getData
     * uses its size to choose between the retry panel and a toast.
     */
    private List<GoodEntity> list = new ArrayList<GoodEntity>();
    private HomeGoodAdapter homeGoodAdapter;
    /**
     * Replaced first by the entry cached in Db4o and then by the network reply. The header click
     * reads only its first topic.
     */
    private SplashEntity splashEntity = new SplashEntity();
    /**
     * The next page to request: starts at 1 and is advanced only when a page with topics arrives.
     * refresh() puts it back to 1.
     */
    private int page = 1;//页面加载跳数
    /**
     * Set before the first page is requested, 20 on Wi-Fi and 10 otherwise, and kept for the pages
     * that follow it.
     */
    private int pagesize = 10;//每页条数
    /**
     * Set when a page comes back shorter than pagesize or empty. While it is true, load-more sends
     * nothing; refresh() clears it.
     */
    private boolean isEnd = false;
    private LinearLayout ll_network_fail;
    private Button bn_network_fail;

    public static HomeGoodFragment getInstance() {
        return new HomeGoodFragment();
    }

    @Override
    public View onCreateView() {
        // The application context is kept so that inflating does not hold a reference to the
        // activity.
        context = getActivity().getApplicationContext();
        view = View.inflate(context, R.layout.fra_good, null);
        return view;
    }

    @Override
    public void initWidget(View view) {
        // The task's onPostExecute runs on the main thread after initWidget has returned, so
        // fra_good_header_img, assigned further down, is already set when the cached image is
        // loaded into it.
        new SplashAsyn().execute();
        ll_network_fail = (LinearLayout) view.findViewById(R.id.ll_network_fail);
        bn_network_fail = (Button) view.findViewById(R.id.bn_network_fail);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.fra_good_header, null);
        // Scales the header to the screen width in the same way as the other relayouted views.
        RelayoutViewTool.relayoutViewWithScale(headerView, Demo8.screenWidthScale);
        showTitle(view, "\u4e13\u8f91");
        showLeft(view, LEFT_SEARCH, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转搜索页面
                Intent intent = new Intent(getActivity(), SearchAct.class);
                startActivity(intent);
            }
        });
        showRight(view, RIGHT_ADD, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录检测
                if (Demo8Util.CheckIsLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), IssueDemoActivity.class);
                    startActivity(intent);
                }
            }
        });
        fra_good_header_img = (ImageView) headerView.findViewById(R.id.fra_good_header_img);
        fra_good_listview = (XListView) view.findViewById(R.id.fra_good_listview);
        // The header takes the first position in the list, so it sits above the first topic.
        fra_good_listview.addHeaderView(headerView);
        // The footer stays hidden until getTopics starts a request.
        fra_good_listview.showOrHideFooter(false);
        homeGoodAdapter = new HomeGoodAdapter(getActivity());
        fra_good_listview.setAdapter(homeGoodAdapter);
    }

    @Override
    public void addListener() {
        fra_good_header_img.setOnClickListener(this);
        fra_good_listview.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After the last page, reaching the bottom no longer sends a request.
                if (!isEnd) {
                    //不显示进度条
                    getData(false);
                }
            }
        });
        bn_network_fail.setOnClickListener(this);

    }

    @Override
    public void initData() {
        getData(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_network_fail:
                // The retry button hides the offline panel and asks again for the current page,
                // showing the progress bar.
                ll_network_fail.setVisibility(View.INVISIBLE);
                getData(true);
                break;
            case R.id.fra_good_header_img:
                //加载头部广告详情
                if (splashEntity != null && splashEntity.topic.size() > 0 && !CheckUtil.isEmpty(splashEntity)) {
                    if (!CheckUtil.isEmpty(splashEntity.topic.get(0).url)) {
                        if (Regular.isUrl(splashEntity.topic.get(0).url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(splashEntity.topic.get(0).url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), GoodContentAct.class);
                            intent.putExtra(GoodContentAct.TITLE, splashEntity.topic.get(0).text);
                            intent.putExtra(GoodContentAct.CONTENT_ID, splashEntity.topic.get(0).url);
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    //获取专辑数据
    private void getTopics(boolean isShowBar) {
        // The footer is shown for the whole request. The reply hides it only when the last page is
        // reached.
        fra_good_listview.showOrHideFooter(true);
        Demo8Loading.getInstance().getTopicsData(getActivity(), isShowBar, page, pagesize, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("home_goods", "result==" + result + "==code==" + code);
                // An empty result or a code other than 200 leaves list, page and isEnd unchanged,
                // so the next load-more asks for the same page again.
                if (!CheckUtil.isEmpty(result) && code == 200) {
                    List<GoodEntity> temp = new GoodEntity().getTopicEntities(result);
                    if (temp.size() > 0) {
                        // Example: with pagesize 20, a reply of 13 topics sets isEnd and hides the
                        // footer. The 13 topics are still appended and page still advances.
                        if (temp.size() < pagesize) {
                            isEnd = true;
                            fra_good_listview.stopLoadMore();
                            fra_good_listview.showOrHideFooter(false);
                        }
                        list.addAll(temp);
                        page++;
                    } else {
                        fra_good_listview.stopLoadMore();
                        fra_good_listview.showOrHideFooter(false);
                        isEnd = true;
                    }
                    // The adapter is handed the whole accumulated list, not only the new page.
                    homeGoodAdapter.resetData(list);
                }
            }
        });
    }

    private void getData(boolean isShow) {
        // Offline with nothing loaded, the retry panel appears after a 200 ms wait. Offline with
        // topics already shown, only a toast appears and the list stays.
        if (!NetWorkUtil.networkCanUse(Demo8.context)) {
            if (list.size() <= 0) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The wait runs on a background thread, and the panel is made visible
                            // in onPostExecute on the main thread.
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
            // The page size is chosen only for the first page: 20 on Wi-Fi, 10 otherwise. Later
            // pages keep it, so the short-page test in getTopics compares against the size the
            // paging began with.
            if (page == 1) pagesize = (NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext()) ? 20 : 10);
            ll_network_fail.setVisibility(View.GONE);
            bn_network_fail.setVisibility(View.GONE);
            getTopics(isShow);
        }
    }
    //获取开机画面
    private void getSplash() {
        // Asks without a progress bar. A successful reply replaces splashEntity even when the
        // header image from the cache is already showing.
        Demo8Loading.getInstance().getSplashData(getActivity(), false, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("splash", "result==" + result + "==code==" + code);
                if (!CheckUtil.isEmpty(result) && code == 200) {
                    // Stored under Demo8Cfg.SPLASH_DATA so that SplashAsyn can show it on the next start
                    // before the network answers.
                    SplashEntity entity = SplashEntity.getSplashEntity(result);
                    Db4o.put(Demo8Cfg.SPLASH_DATA, entity);
                    splashEntity = entity;
                    // The image is loaded only when the reply has at least one topic with a
                    // non-empty thumb, using common_bk_logb as the placeholder and 640 as the
                    // width argument.
                    if (!CheckUtil.isEmpty(splashEntity.topic) && !CheckUtil.isEmpty(splashEntity.topic.get(0).thumb) ) {
                        ImageLoading.getInstance().downLoadImage(fra_good_header_img,
                                splashEntity.topic.get(0).thumb,
                                R.drawable.common_bk_logb,
                                640);
                    }
                }
            }
        });
    }

    /**
     * Reads the saved splash entry off the main thread. If it has topics, its first thumb is shown
     * at once. getSplash is then called whether or not anything was cached.
     */
    class SplashAsyn extends AsyncTask<Void, Void, SplashEntity> {

        @Override
        protected SplashEntity doInBackground(Void... params) {
            // Whatever is stored under SPLASH_DATA is cast to SplashEntity. getSplash writes
            // entries of that type under this key.
            return (SplashEntity) Db4o.get(Demo8Cfg.SPLASH_DATA);
        }

        @Override
        protected void onPostExecute(SplashEntity sEntity) {
            if (!CheckUtil.isEmpty(sEntity) && !CheckUtil.isEmpty(sEntity.topic)) {
                splashEntity = sEntity;
                ImageLoading.getInstance().downLoadImage(fra_good_header_img,
                        splashEntity.topic.get(0).thumb,
                        R.drawable.common_bk_logb,
                        640);
            }
            getSplash();
        }
    }

    //列表刷新
    public void refresh() {
        // Clearing the list, putting page back to 1 and clearing isEnd makes the next reply start
        // a new list. Setting the adapter again rebinds the list view before page 1 is requested
        // with the progress bar.
        list.clear();
        page = 1;
        isEnd = false;
        fra_good_listview.setAdapter(homeGoodAdapter);
        getData(true);
    }
}
