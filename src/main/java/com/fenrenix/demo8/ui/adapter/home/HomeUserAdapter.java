/*
 * Binds a list of product entries in one of two display modes, chosen by the type passed to
 * reData. Type 0 shows a daily recommendation row with praise state, founder badge, like and
 * comment counts. Type 1 shows a commented-product row with title, relative time and message.
 * reData replaces the whole list and the mode together and then notifies; getView inflates the
 * adapter_day layout that initData fills for one position. Mode 0 taps go back to the
 * PraiseListener with the row position, while mode 1 taps store the content id under ProductId in
 * preferences and open ProductDetailAct.
 */
package com.fenrenix.demo8.ui.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：每日推荐及我评论的产品列表adapter
 */
public class HomeUserAdapter extends LibraryBaseAdapter {

    /**
     * Activity used to inflate rows, to check login state and to start ProductDetailAct.
     */
    private Activity context;
    private PraiseListener praiseListener; // 点赞事件

    /**
     * One mode for every row, set only by reData; a value other than 0 or 1 matches no case, so
     * initData then sets no visibility or text.
     */
    private int type; // 0:每日推荐;1:我评论的产品
    /**
     * Adapter-owned list that reData copies entries into, so later adds or removes on the caller's
     * list do not show until reData runs again.
     */
    private List<ProductDetailEntity> list = new ArrayList<>();

    public HomeUserAdapter(Activity context, PraiseListener praiseListener) {
        this.context = context;
        this.praiseListener = praiseListener;
    }

    /**
     * Sets the mode and the entries together, then notifies so visible rows rebind with the new
     * type; an empty temps list leaves zero rows, and a null one throws at addAll.
     */
    public void reData(List<ProductDetailEntity> temps, int type) {
        this.type = type;
        list.clear();
        list.addAll(temps);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without calling notifyDataSetChanged, so the list view only reflects it
     * after a later notify such as the one in reData.
     */
    public void clear() {
        list.removeAll(list);
    }

    @Override
    public View getView() {
        return View.inflate(context, R.layout.adapter_day, null);
    }

    @Override
    public void initData(final int position, View view, ViewGroup viewGroup) {
        // A null view is skipped and nothing is bound.
        if (view != null) {
            // 我评论的产品
            LinearLayout fra_user_comment_product = (LinearLayout) view.findViewById(R.id.fra_user_comment_product);
            TextView tv_user_comment_product_title = (TextView) view.findViewById(R.id.tv_user_comment_product_title);
            TextView tv_user_comment_product_time = (TextView) view.findViewById(R.id.tv_user_comment_product_time);
            TextView tv_user_comment_product_con = (TextView) view.findViewById(R.id.tv_user_comment_product_con);

            // 推荐
            LinearLayout ll_home_everyday_lay = (LinearLayout) view.findViewById(R.id.ll_home_everyday_lay);
            LinearLayout ll_adapter_day_content = (LinearLayout) view.findViewById(R.id.ll_adapter_day_content);
            LinearLayout adapter_day_talk_layout = (LinearLayout) view.findViewById(R.id.adapter_day_talk_layout);
            LinearLayout ll_adapter_praise = (LinearLayout) view.findViewById(R.id.ll_adapter_praise);
            ImageView adapter_day_praise_img = (ImageView) view.findViewById(R.id.adapter_day_praise_img);
            TextView adapter_day_praise_number = (TextView) view.findViewById(R.id.adapter_day_praise_number);

            TextView adapter_day_title = (TextView) view.findViewById(R.id.adapter_day_title);
            ImageView adapter_day_founder = (ImageView) view.findViewById(R.id.adapter_day_founder); // 创始人标志
            TextView adapter_day_con = (TextView) view.findViewById(R.id.adapter_day_con);
            TextView adapter_day_information = (TextView) view.findViewById(R.id.adapter_day_information);

            TextView tv_adapter_day_date = (TextView) view.findViewById(R.id.tv_adapter_day_date);
            // Read before the switch, so position must be within the list size in either mode.
            ProductDetailEntity entity = list.get(position);

            switch (type) {
                case 0:
                    // 每日推荐
                    if (!CheckUtil.isEmpty(entity)) {
                        fra_user_comment_product.setVisibility(View.GONE);
                        ll_home_everyday_lay.setVisibility(View.VISIBLE);
                        adapter_day_talk_layout.setVisibility(View.VISIBLE);
                        tv_adapter_day_date.setVisibility(View.GONE);
                        if (entity.ilike == 1) {
                            adapter_day_praise_img.setSelected(true);
                        } else {
                            adapter_day_praise_img.setSelected(false);
                        }
                        if (entity.isfounder == 1) {
                            adapter_day_founder.setVisibility(View.VISIBLE);
                        } else {
                            adapter_day_founder.setVisibility(View.GONE);
                        }
                        // Counts above 999 keep the exact number and append a plus: 1500 likes
                        // shows as 1500+, while 999 shows as 999.
                        if (entity.likes > 999) {
                            adapter_day_praise_number.setText(entity.likes + "+");
                        } else {
                            adapter_day_praise_number.setText(entity.likes + "");
                        }
                        if (entity.comments > 999) {
                            adapter_day_information.setText(entity.comments + "");
                        } else {
                            adapter_day_information.setText(entity.comments + "");
                        }
                        adapter_day_title.setText(entity.title);
                        adapter_day_con.setText(entity.intro);

                        // The handler reads the position back from the tag; tag and listener are
                        // both reset on every bind, so a reused view reports its current row.
                        ll_adapter_praise.setTag(position);
                        ll_adapter_praise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (Integer) v.getTag();
                                // Praise is forwarded only when Demo8Util.CheckIsLogin returns
                                // true, with the literal "id" as the second argument.
                                if (Demo8Util.CheckIsLogin(context)) {
                                    praiseListener.doPraise(position, "id");
                                }
                            }
                        });

                        ll_adapter_day_content.setTag(position);
                        ll_adapter_day_content.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (Integer) v.getTag();
                                // Content taps reach the listener without any login check.
                                praiseListener.doItem(position);
                            }
                        });
                    }

                    break;
                case 1:
                    // Visibility is switched before the empty check, so the commented-product
                    // block shows even for an empty entity.
                    ll_home_everyday_lay.setVisibility(View.GONE);
                    fra_user_comment_product.setVisibility(View.VISIBLE);
                    // 我评论的产品
                    if (!CheckUtil.isEmpty(entity)) {
                        tv_user_comment_product_title.setText(entity.title);
                        // created_at is handled by getSendTime as a timestamp in seconds.
                        tv_user_comment_product_time.setText(getSendTime(entity.created_at));
                        tv_user_comment_product_con.setText(entity.message);

                        fra_user_comment_product.setTag(position);
                        fra_user_comment_product.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (Integer) v.getTag();
                                // The content id is stored under ProductId, the key
                                // ProductDetailCommentAdapter reads when replying to a single
                                // product, and is also passed as the PRODUCTINTENT string extra.
                                PreferencesUtil.putPreferences("ProductId", String.valueOf(list.get(position).content_id));
                                Intent intent = new Intent(context, ProductDetailAct.class);
                                intent.putExtra(ProductDetailAct.PRODUCTINTENT, String.valueOf(list.get(position).content_id));
                                context.startActivity(intent);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the entity.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Formats the age of a seconds timestamp in truncated days, hours or minutes. For example,
     * 90000 seconds ago gives 1天, 7200 gives 2小时, and 30 gives 0 minutes, which is raised to 1分钟.
     * A future date gives a negative difference that lands in the minutes branch and also becomes
     * 1分钟.
     */
    private String getSendTime(long date) {
        long nowTime = System.currentTimeMillis() / 1000;
        String the_time = "";
        if (nowTime - date >= 24 * 60 * 60) {
            the_time = (nowTime - date) / (24 * 60 * 60) + "天";
        } else if (nowTime - date < 60 * 60) {
            long minutes = (nowTime - date) / 60 <= 0 ? 1 : (nowTime - date) / 60;
            the_time = (minutes) + "分钟";
        } else {
            the_time = (nowTime - date) / (60 * 60) + "小时";
        }
        return the_time;
    }
}
