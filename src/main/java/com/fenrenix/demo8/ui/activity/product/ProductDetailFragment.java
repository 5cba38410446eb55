/*
 * Shows one product's detail as a fragment: a header with the author, title, intro, like count and
 * a grid of liker avatars, above a paged list of comments. initData calls getProductData, which
 * fills the header from the reply, stores the comment count and website in preferences, and then
 * calls getCommentList(1). getCommentList reads that stored count back to choose a page size, and
 * load-more continues from the page field. Likes on the product and on comments are flipped
 * locally before the request and turned back when the reply code is not 200. A RESULT_OK return
 * from a comment screen or an adapter-started screen reloads the product and, through it, the
 * first comment page.
 */
package com.fenrenix.demo8.ui.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailCommentEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.good.GoodFriendsDetailAct;
import com.fenrenix.demo8.ui.activity.home.IssueCommentActivity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.adapter.product.ProductDetailCommentAdapter;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends BaseFragment implements View.OnClickListener, ProductDetailCommentAdapter.OnStartActivityListener {
    /**
     * Preference key under which getProductData stores the product's comment count as text;
     * getCommentList reads it back to decide whether to request and how many rows to ask for.
     */
    public static final String COMMENTS = "comments";
    /**
     * Intent extra key that setMoreIntent uses to pass the product id to GoodFriendsDetailAct.
     */
    public static final String PRODUCTID = "id";
    private Context context;
    private XListView fra_product_detail_listview;
    private ProductDetailCommentAdapter adapter;

    /**
     * Request codes for startActivityForResult. onActivityResult treats both the same way and
     * reloads the product on RESULT_OK. PRODUCTINTENT is also passed to the adapter's constructor.
     */
    public static final int PRODUCTADAPTER = 0;
    public static final int PRODUCTINTENT = 1;

    /**
     * Comment rows handed to the adapter. Page 1 replaces its content and later pages append to
     * it. The praise callbacks index into it by row position.
     */
    private List<ProductDetailCommentEntity> list = new ArrayList<ProductDetailCommentEntity>();
    /**
     * Starts as an empty entity, so click handlers that read it before the first reply get
     * defaults instead of null. Each getProductData reply replaces it.
     */
    private ProductDetailEntity product = new ProductDetailEntity();

    //Header
    private ImageView fra_product_detail_icon;
    private TextView fra_product_detail_title;
    private TextView fra_product_detail_info;
    private LinearLayout fra_product_detail_fri_icon_list;
    private View fra_product_detail_fri_icon_list_view;
    private LinearLayout ll_adapter_day_content;
    private LinearLayout ll_adapter_praise;

    private ImageView adapter_day_praise_img;
    private TextView adapter_day_praise_number;
    private TextView adapter_day_title;
    private ImageView adapter_day_founder;
    private TextView adapter_day_con;
    private LinearLayout adapter_day_talk_layout;
    private LinearLayout fra_product_detail_user_lay;
    //------

    private ImageView fra_product_detail_comment_bn;

    /**
     * Next comment page for load-more to request. It moves to one past the last page that returned
     * rows.
     */
    private int page = 1;
    /**
     * Set once a page returns no rows or fewer than maxNum, which stops load-more from sending
     * further requests.
     */
    private boolean isEnd = false;

    private String id;
    /**
     * Page size, used both in the request and to judge whether more pages remain. Every
     * getCommentList call that finds a usable count sets it again.
     */
    private int maxNum = 10;

    private Button bn_network_fail;
    private LinearLayout ll_network_fail;
    private TextView tv_network_fail;
    /**
     * Fragment that changeState puts into the activity's container; it is assigned just before
     * changeState is called.
     */
    private BaseFragment baseFragment;

    /**
     * Puts the product id in the arguments under "uid", which onCreateView reads back. Create the
     * fragment through this factory so that getArguments is not null.
     */
    public static ProductDetailFragment getInstance(String id) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("uid", id);
        productDetailFragment.setArguments(bundle);
        return productDetailFragment;
    }

    @Override
    public View onCreateView() {
        // Keeps the application context; initWidget inflates with it and setPraise sends its
        // broadcast through it.
        context = getActivity().getApplicationContext();
        id = getArguments().getString("uid");
        return View.inflate(context, R.layout.fra_product_detail, null);
    }

    @Override
    public void initWidget(View containerView) {
        // The header holds the product summary and liker avatars. It is scaled to the screen width
        // and added to the list so it scrolls with the comments. The footer stays hidden until a
        // comment page shows that more may exist.
        View headerView = View.inflate(context, R.layout.fra_product_detail_header, null);
        RelayoutViewTool.relayoutViewWithScale(headerView, Demo8.screenWidthScale);
        fra_product_detail_listview = (XListView) containerView.findViewById(R.id.fra_product_detail_listview);
        fra_product_detail_listview.addHeaderView(headerView);
        fra_product_detail_listview.showOrHideFooter(false);

        fra_product_detail_icon = (ImageView) headerView.findViewById(R.id.fra_product_detail_icon);
        fra_product_detail_title = (TextView) headerView.findViewById(R.id.fra_product_detail_title);
        fra_product_detail_info = (TextView) headerView.findViewById(R.id.fra_product_detail_info);
        fra_product_detail_fri_icon_list = (LinearLayout) headerView.findViewById(R.id.fra_product_detail_fri_icon_list);
        fra_product_detail_fri_icon_list_view = headerView.findViewById(R.id.fra_product_detail_fri_icon_list_view);
        ll_adapter_day_content = (LinearLayout) headerView.findViewById(R.id.ll_adapter_day_content);
        ll_adapter_praise = (LinearLayout) headerView.findViewById(R.id.ll_adapter_praise);
        adapter_day_praise_img = (ImageView) headerView.findViewById(R.id.adapter_day_praise_img);
        adapter_day_praise_number = (TextView) headerView.findViewById(R.id.adapter_day_praise_number);
        adapter_day_title = (TextView) headerView.findViewById(R.id.adapter_day_title);
        adapter_day_founder = (ImageView) headerView.findViewById(R.id.adapter_day_founder);
        adapter_day_con = (TextView) headerView.findViewById(R.id.adapter_day_con);
        adapter_day_talk_layout = (LinearLayout) headerView.findViewById(R.id.adapter_day_talk_layout);
        fra_product_detail_user_lay = (LinearLayout) headerView.findViewById(R.id.fra_product_detail_user_lay);

        fra_product_detail_comment_bn = (ImageView) containerView.findViewById(R.id.fra_product_detail_comment_bn);
        ll_network_fail = (LinearLayout) containerView.findViewById(R.id.ll_network_fail);
        tv_network_fail = (TextView) containerView.findViewById(R.id.tv_network_fail);
        bn_network_fail = (Button) containerView.findViewById(R.id.bn_network_fail);

        // The host activity is cast to ProductDetailAct, so this fragment must live in that
        // activity. Praise taps on a comment row arrive in doPraise.
        adapter = new ProductDetailCommentAdapter(PRODUCTINTENT, (ProductDetailAct) this.getActivity(), this, new PraiseListener() {
            @Override
            public void doPraise(int position, String id) {

                // position is the row in the comment list. The vote is flipped here before the
                // request; setCommentPraise sets it again and changes the like count only on a 200
                // reply.
                ProductDetailCommentEntity praise = list.get(position);

                if (praise.vote == 0) {
                    praise.vote = 1;
                    setCommentPraise(praise.post_id + "", praise.vote, position);
                } else {
                    praise.vote = 0;
                    setCommentPraise(praise.post_id + "", praise.vote, position);
                }
            }

            // Left empty, so plain row taps do nothing in this fragment.
            @Override
            public void doItem(int position) {

            }
        });

        fra_product_detail_listview.setAdapter(adapter);
    }

    @Override
    public void addListener() {
        fra_product_detail_comment_bn.setOnClickListener(this);
        ll_adapter_day_content.setOnClickListener(this);
        fra_product_detail_user_lay.setOnClickListener(this);
        ll_adapter_praise.setOnClickListener(this);
        bn_network_fail.setOnClickListener(this);

        // Load-more requests the next page only while isEnd is false. After the last short page
        // has arrived it just keeps the footer hidden.
        fra_product_detail_listview.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isEnd) {
                    getCommentList(page);
                    // The footer is shown while the request runs; getCommentList's callback hides
                    // it again when the page turns out to be the last.
                    fra_product_detail_listview.showOrHideFooter(true);
                } else {
                    fra_product_detail_listview.showOrHideFooter(false);
                }
            }
        });
    }

    @Override
    public void initData() {
        getProductData();
    }


    //产品
    private void getProductData() {
        Demo8Loading.getInstance().getProduct(getActivity(), false, this.id, new Demo8Request.Demo8RequestCallback() {

            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                // A reply that arrives after the fragment has left its activity changes no views.
                if (getActivity() != null) {
                    // A failed request hides the list and shows the failure layout with its retry
                    // button; onClick runs this method again from that button.
                    if (e != null) {
                        Lg.d("ProductDetailFragment", e.getMessage());
                        fra_product_detail_listview.setVisibility(View.GONE);
                        ll_network_fail.setVisibility(View.VISIBLE);
                        bn_network_fail.setVisibility(View.VISIBLE);
                    } else {
                        product = ProductDetailEntity.getProductEntity(result);
                        // A reply that parses to an empty product shows the failure layout with a
                        // no-content message instead of the list. This branch does not change the
                        // retry button's visibility.
                        if (CheckUtil.isEmpty(product)) {

                            fra_product_detail_listview.setVisibility(View.GONE);
                            ll_network_fail.setVisibility(View.VISIBLE);
                            tv_network_fail.setText("没有内容");

                        } else {

                            fra_product_detail_listview.setVisibility(View.VISIBLE);
                            ll_network_fail.setVisibility(View.GONE);

                            ((ProductDetailAct) getActivity()).setEntity(product);

                            //Header
                            ImageLoading.getInstance().downLoadImage(fra_product_detail_icon, product.author.avatar, R.drawable.test_user_notice_img, 300, true);
                            fra_product_detail_title.setText(product.author.nickname);
                            fra_product_detail_info.setText(product.author.description);

                            if (product.website != null && product.website.length() > 0) {

                                String http = product.website.split("://")[0];
                                if (http.equals("http") || http.equals("https")) {
                                    PreferencesUtil.putPreferences(Demo8Cfg.WEB_URL, product.website);
                                } else {
                                    String url = "http://" + product.website;

                                    Lg.d("==============", "url" + url);
                                    PreferencesUtil.putPreferences(Demo8Cfg.WEB_URL, url);

                                }

                            }

                            // This must be written before getCommentList(1) below, which reads it.
                            // A null comments2 is stored as the text "null".
                            PreferencesUtil.putPreferences(COMMENTS, product.comments2 + "");

                            // ilike 1 shows the normal-praise image and 0 the praise image; any
                            // other value leaves the image as it is.
                            switch (product.ilike) {
                                case 0:
                                    adapter_day_praise_img.setImageResource(R.drawable.adapter_day_praise);
                                    break;
                                case 1:
                                    adapter_day_praise_img.setImageResource(R.drawable.adapter_day_normal_praise);
                                    break;
                            }

                            // Only isfounder 1 reveals the founder badge. Other values leave the
                            // view's visibility as the layout set it.
                            switch (product.isfounder) {
                                case 1:
                                    adapter_day_founder.setVisibility(View.VISIBLE);
                                    adapter_day_founder.setImageResource(R.drawable.adapter_day_founder);
                                    break;
                            }

                            // Counts above 999 show the real count followed by "+", so 1500
                            // becomes "1500+", not a capped "999+".
                            if (product.likes > 999) {
                                adapter_day_praise_number.setText(product.likes + "+");
                            } else {
                                adapter_day_praise_number.setText(product.likes + "");
                            }

                            adapter_day_title.setText(product.title);
                            adapter_day_title.setTextColor(context.getResources().getColor(R.color.common_left_text));
                            adapter_day_con.setText(product.intro);
                            adapter_day_talk_layout.setVisibility(View.GONE);


                            // An empty like list hides the avatar row and its divider, but
                            // showImageNew still runs with the same list.
                            if (CheckUtil.isEmpty(product.likesData)) {
                                fra_product_detail_fri_icon_list.setVisibility(View.GONE);
                                fra_product_detail_fri_icon_list_view.setVisibility(View.GONE);
                            }

                            // 7 is the number of cells per avatar row. When product.likesData
                            // holds more than 13 users, showImageNew shortens it in place.
                            showImageNew(product.likesData, 7);

                            // Comments are requested only after a non-empty product, so a failed
                            // or empty product never loads them.
                            getCommentList(1);
                        }
                    }
                }
            }
        });
    }

    //评论
    private void getCommentList(final int _page) {

        // This is the count saved by getProductData. With the empty default, the request is
        // skipped when nothing has been stored.
        String comments = PreferencesUtil.getPreferences(COMMENTS, "");

        // getProductData writes COMMENTS as comments2 concatenated with "", so a null count
        // arrives here as "null". That value, "0", an empty string and a single blank all skip the
        // request and just hide the footer.
        if (!comments.equals("0") && !comments.equals("") && !comments.equals(" ") && !comments.equals("null")) {
            // Past the check above, the stored text must be a decimal integer or parseInt throws.
            // On Wi-Fi the page size is the whole count; otherwise it is 10. Example on mobile: 37
            // comments arrive as pages of 10, 10, 10 and 7, and the last, short page sets isEnd.
            int c = Integer.parseInt(comments);
            maxNum = NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext()) ? c : 10;//获得当前对象的所有评论;

            Demo8Loading.getInstance().getCommentsList(1, this.getActivity(), true, id, _page, maxNum, new Demo8Request.Demo8RequestCallback() {
                @Override
                public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                    // When e is set nothing changes: isEnd, page and the footer keep their values,
                    // so the next load-more asks for the same page again.
                    if (e == null) {
                        List<ProductDetailCommentEntity> commentEntities = ProductDetailCommentEntity.getCommentEntities(result);
                        //无数据
                        if (CheckUtil.isEmpty(commentEntities) || commentEntities.size() == 0) {
                            isEnd = true;
                            fra_product_detail_listview.showOrHideFooter(false);
                        } else {
                            //有数据
                            if (commentEntities.size() >= maxNum) {
                                isEnd = false;
                                fra_product_detail_listview.showOrHideFooter(true);
                            } else {
                                isEnd = true;
                                fra_product_detail_listview.showOrHideFooter(false);
                            }
                            // Page 1 replaces the rows, which covers a reload after posting a
                            // comment or a retry; later pages append.
                            if (_page == 1) {
                                list.clear();
                            }

                            list.addAll(commentEntities);
                            if (adapter != null) {
                                adapter.resetData(list);
                                // page moves on only here, after a page has returned rows.
                                page = _page + 1;
                            }
                        }
                    }
                }
            });
        } else {
            // With no usable count, no request is made and the footer is hidden; any rows already
            // in the list stay.
            fra_product_detail_listview.showOrHideFooter(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Calls ProductDetailAct.changeCheck, then puts ProductDetailWebFragment into the
            // activity's container in place of this fragment.
            case R.id.ll_adapter_day_content:
                ((ProductDetailAct) this.getActivity()).changeCheck();
                baseFragment = ProductDetailWebFragment.getInstance();
                changeState();
                break;
            case R.id.ll_adapter_praise:
                // An empty stored cookie sends the user to RegisterAct instead of praising. ilike
                // is flipped before the request, and setPraise turns it back when the reply is not
                // 200.
                if (CheckUtil.isEmpty(PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, ""))) {
                    setIntentLogin();
                } else {
                    if (product.ilike == 0) {
                        product.ilike = 1;
                        setPraise(product.id + "", product.ilike);
                    } else {
                        product.ilike = 0;
                        setPraise(product.id + "", product.ilike);
                    }
                }
                break;
            case R.id.bn_network_fail:
                // The failure layout becomes invisible at once. An AsyncTask then waits 200 ms off
                // the main thread and calls getProductData from onPostExecute, which runs on the
                // main thread.
                ll_network_fail.setVisibility(View.INVISIBLE);

                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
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
                        getProductData();
                    }
                }.execute();

                break;
            case R.id.fra_product_detail_comment_bn:
                // Uses the same cookie check as the praise case. The comment screen receives
                // category 1, this product's id, its thread id and parent id "0". Because it is
                // started with PRODUCTINTENT, a RESULT_OK return reloads the product and its
                // comments.
                if (CheckUtil.isEmpty(PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, ""))) {
                    setIntentLogin();
                } else {
                    Intent intent = new Intent(this.getActivity(), IssueCommentActivity.class);
                    intent.putExtra(IssueCommentActivity.COMMENT_CATEGORY, 1);
                    intent.putExtra(IssueCommentActivity.COMMENT_UID, id);
                    intent.putExtra(IssueCommentActivity.COMMENT_THREAD_ID, product.thread_id + "");
                    intent.putExtra(IssueCommentActivity.COMMENT_PARENT_ID, "0");

                    startActivityForResult(intent, PRODUCTINTENT);
                }
                break;
            // The header's user area opens the product author's home page.
            case R.id.fra_product_detail_user_lay:
                setIntent();
                break;
            default:
                break;
        }
    }


    /**
     * Used by every action that needs the stored cookie when none is present.
     */
    private void setIntentLogin() {
        Intent intent = new Intent(getActivity(), RegisterAct.class);
        this.getActivity().startActivity(intent);
    }


    /**
     * Sends the product praise. On 200 the count moves by one in the chosen direction and the icon
     * changes. A "com.fenrenix.praiseUpdate" broadcast then carries the updated product under
     * "pde". Any other code turns ilike back.
     */
    private void setPraise(String id, final int islike) {

        Lg.d("praise_data", "id==" + id + "==islike==" + islike);

        Demo8Loading.getInstance().doPraise(getActivity(), id, islike, new Demo8Request.Demo8RequestCallback() {

            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("praise_data", "result==" + result + "==code==" + code);
                switch (code) {
                    case 200:

                        // The count is written here as a plain number, without the "+" form used
                        // when the product loads. Example: likes 5 with islike 1 shows 6 and the
                        // normal-praise image.
                        if (islike == 1) {
                            product.ilike = islike;
                            product.likes++;
                            adapter_day_praise_number.setText(product.likes + "");
                            adapter_day_praise_img.setImageResource(R.drawable.adapter_day_normal_praise);
                        } else {
                            product.ilike = islike;
                            product.likes--;
                            adapter_day_praise_number.setText(product.likes + "");
                            adapter_day_praise_img.setImageResource(R.drawable.adapter_day_praise);
                        }

                        // Sent only on success, carrying the product after the change.
                        Intent intent = new Intent("com.fenrenix.praiseUpdate");
                        intent.putExtra("pde", product);
                        context.sendBroadcast(intent);
                        break;
                    default:
                        // Sets ilike to the opposite of the value sent, which undoes the flip made
                        // in onClick; likes and the image were never changed.
                        product.ilike = islike == 1 ? 0 : 1;
                        break;
                }
            }
        });
    }

    /**
     * position indexes the comment list as it was when the praise was tapped. On 200 that entry's
     * vote and likes are updated and the adapter is refreshed; any other code turns the vote back
     * and shows a failure toast.
     */
    private void setCommentPraise(String post_id, final int vote, final int position) {

        Lg.d("praise_data", "id==" + post_id + "==islike==" + vote);

        Demo8Loading.getInstance().doCommentPraise(getActivity(), post_id, vote, new Demo8Request.Demo8RequestCallback() {

            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                Lg.d("praise_data", "result==" + result + "==code==" + code);
                switch (code) {
                    case 200:
                        // position is read against the current list, so it must still point at the
                        // tapped row when the reply arrives.
                        ProductDetailCommentEntity commentEntity = list.get(position);
                        if (vote == 1) {
                            commentEntity.vote = vote;
                            commentEntity.likes++;
                        } else {
                            commentEntity.vote = vote;
                            commentEntity.likes--;
                        }
                        // The same object is stored back, and resetData redraws the rows with the
                        // new vote and count.
                        list.set(position, commentEntity);
                        adapter.resetData(list);
                        break;
                    default:
                        // Undoes the flip made in doPraise and shows a failure toast; likes were
                        // not changed.
                        list.get(position).vote = vote == 1 ? 0 : 1;
                        ToastUtil.toast("点赞失败");
                        break;
                }
            }
        });
    }

    //显示好友头想
    private void showImageNew(final List<UserEntity> list, int maxNum) {
        // sum is the full count, taken before any trimming and shown as "999+" above 999. It
        // appears in the last, "more" cell.
        String sum = "";
        if (list.size() > 999) {
            sum = "999+";
        } else {
            sum = list.size() + "";
        }

        // Clearing first keeps repeated loads, from a retry or a return from another screen, from
        // stacking rows.
        fra_product_detail_fri_icon_list.removeAllViews();

        // Fewer than maxNum users gives one row of maxNum cells. Example with 3 users and maxNum
        // 7: cells 0 to 2 show avatars and open those users, cells 3 to 5 stay blank with no click
        // handler, and cell 6 shows "3" and opens the full liker list.
        if (list.size() < maxNum) {

            LinearLayout lly_content1 = new LinearLayout(getActivity());
            lly_content1.setOrientation(LinearLayout.HORIZONTAL);
            lly_content1.removeAllViews();

            for (int i = 0; i < maxNum; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fra_product_detail_fri_icon_img, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_product_friends_image);
                TextView textView = (TextView) view.findViewById(R.id.item_product_friends_text);
                final RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.relativelayout);
                itemView.setTag(i);

                // The "more" cell sits at the fixed index 6, which is the last cell because the
                // call in getProductData passes maxNum 7.
                if (i == 6) {
                    textView.setText(sum);
                    textView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.drawable.demo_detail_more_bg);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMoreIntent();
                        }
                    });
                } else {
                    if (i < list.size()) {

                        textView.setVisibility(View.GONE);
                        textView.setText("");
                        ImageLoading.getInstance().downLoadImage(imageView, list.get(i).avatar, R.drawable.test_user_notice_img, 300, true);
                        itemView.setTag(i);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is the index into list, which is the product's
                                // likesData.
                                int position = (Integer) v.getTag();
                                setUserIntent(list.get(position).userid + "");
                            }
                        });
                    }
                }
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lly_content1.addView(view, params1);
            }


            RelayoutViewTool.relayoutViewWithScale(lly_content1, Demo8.screenWidthScale);

            fra_product_detail_fri_icon_list.addView(lly_content1);
        } else {

            // With maxNum users or more, two rows are built. In a longer list every entry from
            // index 13 on is removed, since the loop bound (maxNum - 1) * 2 is 12 for maxNum 7.
            // The removal changes product.likesData itself.
            int maxSize = 13;

            if (list.size() > maxSize) {
                for (int i = list.size() - 1; i > (maxNum - 1) * 2; i--) {
                    list.remove(i);
                }
            }

            LinearLayout lly_content1 = new LinearLayout(getActivity());
            lly_content1.setOrientation(LinearLayout.HORIZONTAL);
            //如果图片大于7张，将以7张小图片进行布局
            lly_content1.removeAllViews();

            // The first row fills all maxNum cells from indexes 0 to 6, which exist because the
            // list has at least maxNum entries.
            for (int i = 0; i < maxNum; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fra_product_detail_fri_icon_img, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.item_product_friends_image);

                ImageLoading.getInstance().downLoadImage(imageView, list.get(i).avatar, R.drawable.test_user_notice_img, 300, true);
                final RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.relativelayout);
                itemView.setTag(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        setUserIntent(list.get(position).userid + "");
                    }
                });
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lly_content1.addView(view, params1);
            }

            LinearLayout lly_content2 = new LinearLayout(getActivity());
            lly_content2.setOrientation(LinearLayout.HORIZONTAL);
            //如果图片大于7张，将以7张小图片进行布局
            lly_content2.removeAllViews();

            // The second row covers indexes maxNum to maxSize, seven cells, and index 13 is the
            // "more" cell. Example with 9 users: avatars at 7 and 8, blank cells 9 to 12 and "9"
            // in the last cell. With 20 users: avatars at 7 to 12 and "20".
            for (int i = maxNum; i < (maxSize + 1); i++) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.fra_product_detail_fri_icon_img, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_product_friends_image);
                TextView textView = (TextView) view.findViewById(R.id.item_product_friends_text);
                final RelativeLayout itemView = (RelativeLayout) view.findViewById(R.id.relativelayout);
                itemView.setTag(i);

                if (i == maxSize) {
                    textView.setText(sum);
                    textView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(R.drawable.demo_detail_more_bg);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setMoreIntent();
                        }
                    });
                } else {
                    if (i < list.size()) {
                        textView.setText("");
                        textView.setVisibility(View.GONE);
                        ImageLoading.getInstance().downLoadImage(imageView, list.get(i).avatar, R.drawable.test_user_notice_img, 300, true);
                        itemView.setTag(i);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (Integer) v.getTag();
                                setUserIntent(list.get(position).userid + "");
                            }
                        });
                    }
                }
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lly_content2.addView(view, params1);
            }
            // Both rows are scaled to the screen width before they are added.
            RelayoutViewTool.relayoutViewWithScale(lly_content1, Demo8.screenWidthScale);
            RelayoutViewTool.relayoutViewWithScale(lly_content2, Demo8.screenWidthScale);

            fra_product_detail_fri_icon_list.addView(lly_content1);
            fra_product_detail_fri_icon_list.addView(lly_content2);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancel, leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ProductDetailFragment.PRODUCTADAPTER:
                case ProductDetailFragment.PRODUCTINTENT:
                    getProductData();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * addToBackStack lets Back bring this fragment back into act_product_detail_fl_layout after
     * the replace.
     */
    private void changeState() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.act_product_detail_fl_layout, baseFragment);
        transaction.commit();
    }

    //进入用户详情
    private void setIntent() {
        // Uses the product's author_id, so it works only after a product has loaded.
        Intent intentUser = new Intent(getActivity(), UserHomeActivity.class);
        intentUser.putExtra(UserHomeActivity.USERHOME_UID, product.author_id + "");
        startActivity(intentUser);
    }

    private void setUserIntent(String userId) {
        Intent intentUser = new Intent(getActivity(), UserHomeActivity.class);
        intentUser.putExtra(UserHomeActivity.USERHOME_UID, userId);
        startActivity(intentUser);
    }

    /**
     * Passes this fragment's product id, as read from its arguments.
     */
    private void setMoreIntent() {
        Intent intentUser = new Intent(getActivity(), GoodFriendsDetailAct.class);
        intentUser.putExtra(PRODUCTID, id);
        startActivity(intentUser);
    }

    /**
     * Screens started by the adapter use PRODUCTINTENT, so their RESULT_OK return also reloads the
     * product.
     */
    @Override
    public void OnStartActivity(Intent intent) {

        startActivityForResult(intent, PRODUCTINTENT);
    }
}
