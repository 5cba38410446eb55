/*
 * Binds product comments, each with its nested replies, into a list view: resetData copies the
 * entries and notifies, getView inflates adapter_product_detail, and initData fills it for one
 * position. Each comment row shows avatar, name, author description, vote icon, like count and
 * message, plus one reply view per child inside an inner layout. A toggle button flips the
 * entity's isMore flag to expand or collapse long reply lists. Praise and reply taps first check
 * for a stored cookie under Demo8Request.KEY_SET_COOKIE and open RegisterAct when it is empty.
 * Otherwise praise goes to the PraiseListener and the reply Intent to the OnStartActivityListener,
 * while avatar taps open the author's home page and long presses copy text.
 */
package com.fenrenix.demo8.ui.adapter.product;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailCommentEntity;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.home.IssueCommentActivity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailFragment;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.Library;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：产品详情评论列表（含回复）
 */
public class ProductDetailCommentAdapter extends LibraryBaseAdapter {

    /**
     * Category codes sent to IssueCommentActivity; CATEGORYPRODUCT also selects ProductId as the
     * preference key for the reply target.
     */
    public final static int CATEGORYPRODUCT = 1;//单品
    public final static int CATEGORYGOOD = 2;//好货
    public final int hasGood = 0;
    public final int noHasGood = 1;

    private Context context;
    private List<ProductDetailCommentEntity> list = new ArrayList<ProductDetailCommentEntity>();
    /**
     * Fixed at construction; sets the COMMENT_CATEGORY extra and decides whether ProductId or
     * goodId is read on reply.
     */
    private int cmtCategory;// 评论类别

    private PraiseListener praiseListener;
    /**
     * These three views are held in fields and reassigned on every initData, so after binding they
     * refer to the row bound last.
     */
    private TextView adapter_product_detail_content;
    private Button adapter_product_detail_more_bn;
    private LinearLayout adapter_product_detail_list_lay;
    /**
     * May be null, in which case a reply tap builds the Intent but starts nothing.
     */
    private OnStartActivityListener listener;

    public ProductDetailCommentAdapter(int cmtCategory, Context context, OnStartActivityListener listener, PraiseListener praiseListener) {
        this.cmtCategory = cmtCategory;
        this.context = context;
        this.praiseListener = praiseListener;
        this.listener = listener;
    }

    /**
     * Replacing the entries also discards any isMore state toggled on the previous ones.
     */
    public void resetData(List<ProductDetailCommentEntity> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return View.inflate(context, R.layout.adapter_product_detail, null);
    }

    @Override
    public void initData(final int position, View view, ViewGroup viewGroup) {
        TextView fra_product_detail_replynum;
        ImageView adapter_product_detail_icon;
        TextView adapter_product_detail_name;
        TextView adapter_product_detail_info;
        LinearLayout adapter_product_detail_praise;
        ImageView adapter_product_detail_good_img;
        TextView adapter_product_detail_good_number;
        TextView adapter_product_detail_reply_bn;// 回复


        fra_product_detail_replynum = (TextView) view.findViewById(R.id.fra_product_detail_replynum);
        adapter_product_detail_icon = (ImageView) view.findViewById(R.id.adapter_product_detail_icon);
        adapter_product_detail_name = (TextView) view.findViewById(R.id.adapter_product_detail_name);
        adapter_product_detail_info = (TextView) view.findViewById(R.id.adapter_product_detail_info);
        adapter_product_detail_praise = (LinearLayout) view.findViewById(R.id.adapter_product_detail_praise);
        adapter_product_detail_good_img = (ImageView) view.findViewById(R.id.adapter_product_detail_good_img);
        adapter_product_detail_good_number = (TextView) view.findViewById(R.id.adapter_product_detail_good_number);
        adapter_product_detail_content = (TextView) view.findViewById(R.id.adapter_product_detail_content);
        adapter_product_detail_more_bn = (Button) view.findViewById(R.id.adapter_product_detail_more_bn);
        adapter_product_detail_list_lay = (LinearLayout) view.findViewById(R.id.adapter_product_detail_list_lay);
        adapter_product_detail_reply_bn = (TextView) view.findViewById(R.id.adapter_product_detail_reply_bn);
        LinearLayout adapter_product_detail_height = (LinearLayout) view.findViewById(R.id.adapter_product_detail_height);// 底部高度内容

        // Only the last row shows the bottom spacer; with 5 comments, positions 0 to 3 hide it and
        // position 4 shows it.
        if (position < list.size() - 1) {
            adapter_product_detail_height.setVisibility(View.GONE);
        } else {
            adapter_product_detail_height.setVisibility(View.VISIBLE);
        }

        // Here getItem returns the entity at the position, so position must be within the list.
        final ProductDetailCommentEntity productDetailCommentEntity = getItem(position);

        // 头像
        ImageLoading.getInstance().downLoadImage(adapter_product_detail_icon, productDetailCommentEntity.author_avatar, R.drawable.test_user_notice_img, 300, true);
        adapter_product_detail_name.setText(productDetailCommentEntity.author_name);
        // 简介
        adapter_product_detail_info.setText(productDetailCommentEntity.author.description);
        // 点赞状态及点赞数
        switch (productDetailCommentEntity.vote) {
            // Vote 0 and 1 pick different praise drawables; any other value leaves the icon as it
            // was.
            case 0:
                adapter_product_detail_good_img.setImageResource(R.drawable.adapter_day_praise);
                break;
            case 1:
                adapter_product_detail_good_img.setImageResource(R.drawable.adapter_day_normal_praise);
                break;
        }

        // Same rule as the like count elsewhere: 1200 shows as 1200+, 999 as 999.
        if (productDetailCommentEntity.likes > 999) {
            adapter_product_detail_good_number.setText(productDetailCommentEntity.likes + "+");
        } else {
            adapter_product_detail_good_number.setText(productDetailCommentEntity.likes + "");
        }

        adapter_product_detail_content.setText(productDetailCommentEntity.message);
        adapter_product_detail_content.setTag(position);
        // Copies this comment's message; returning false leaves the long press unconsumed.
        adapter_product_detail_content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(list.get((Integer) v.getTag()).message);
                ToastUtil.toast("文字已复制到剪贴板");
                return false;
            }
        });

        // Expanded (isMore) shows the reply list with 收起. Collapsed with more than 10 replies
        // hides the list behind 更多. With 10 or fewer the button is hidden and the list shows only
        // if replies exist, so 11 replies start hidden while 10 show directly.
        if (productDetailCommentEntity.isMore) {
            adapter_product_detail_more_bn.setVisibility(View.VISIBLE);
            adapter_product_detail_more_bn.setText("收起");
            adapter_product_detail_list_lay.setVisibility(View.VISIBLE);
        } else {
            if (productDetailCommentEntity.childData.size() > 10) {
                adapter_product_detail_more_bn.setVisibility(View.VISIBLE);
                adapter_product_detail_more_bn.setText("更多");
                adapter_product_detail_list_lay.setVisibility(View.GONE);
            } else {
                if (CheckUtil.isEmpty(productDetailCommentEntity.childData)) {
                    adapter_product_detail_list_lay.setVisibility(View.GONE);
                } else {
                    adapter_product_detail_list_lay.setVisibility(View.VISIBLE);
                }
                adapter_product_detail_more_bn.setVisibility(View.GONE);
            }
        }
        adapter_product_detail_more_bn.setTag(position);
        adapter_product_detail_more_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the entity, so the state survives rebinds until resetData
                // replaces the entries.
                list.get((Integer) v.getTag()).isMore = !list.get((Integer) v.getTag()).isMore;
                notifyDataSetChanged();
            }
        });
        adapter_product_detail_icon.setTag(position);
        adapter_product_detail_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentUser = new Intent(context, UserHomeActivity.class);
                // author_id is passed to UserHomeActivity as a string extra.
                intentUser.putExtra(UserHomeActivity.USERHOME_UID, "" + list.get((Integer) v.getTag()).author_id);
                context.startActivity(intentUser);
            }
        });

        // 点赞
        adapter_product_detail_praise.setTag(position);
        adapter_product_detail_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // An empty stored cookie counts as logged out and sends the user to RegisterAct
                // instead of praising.
                if (CheckUtil.isEmpty(PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, ""))) {
                    setIntentLogin();
                } else {
                    praiseListener.doPraise(position, "id");
                }
            }
        });

        // 回复
        adapter_product_detail_reply_bn.setTag(position);
        adapter_product_detail_reply_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CheckUtil.isEmpty(PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, ""))) {
                    setIntentLogin();
                } else {
                    // The Intent carries the category, this comment's author as the nickname, the
                    // target id, and this comment's thread_id and post_id as string extras under
                    // the thread and parent keys.
                    Intent intent = new Intent(context, IssueCommentActivity.class);
                    intent.putExtra(IssueCommentActivity.COMMENT_CATEGORY, cmtCategory);
                    intent.putExtra(IssueCommentActivity.COMMENT_NICK, list.get((Integer) v.getTag()).author_name);
                    // The target id comes from preferences, not from the row: ProductId for single
                    // products, goodId otherwise.
                    if (cmtCategory == CATEGORYPRODUCT) {
                        intent.putExtra(IssueCommentActivity.COMMENT_UID, PreferencesUtil.getPreferences("ProductId", ""));
                    } else {
                        intent.putExtra(IssueCommentActivity.COMMENT_UID, PreferencesUtil.getPreferences("goodId", ""));
                    }
                    intent.putExtra(IssueCommentActivity.COMMENT_THREAD_ID, list.get((Integer) v.getTag()).thread_id + "");
                    intent.putExtra(IssueCommentActivity.COMMENT_PARENT_ID, list.get((Integer) v.getTag()).post_id + "");
                    // Launching is left to the listener; with none set the tap does nothing.
                    if (listener != null) {
                        listener.OnStartActivity(intent);
                    }
                }
            }
        });

        // The count label has a leading space, so 3 replies give " 3条回复". Each bind of a row with
        // replies also writes its count under ProductDetailFragment.COMMENTS, so the stored value
        // comes from the last such row bound.
        if (productDetailCommentEntity.childData.size() == 0) {
            fra_product_detail_replynum.setVisibility(View.GONE);
        } else {
            fra_product_detail_replynum.setVisibility(View.VISIBLE);
            fra_product_detail_replynum.setText(" " + productDetailCommentEntity.childData.size() + "条回复");
            PreferencesUtil.putPreferences(ProductDetailFragment.COMMENTS, productDetailCommentEntity.childData.size() + "");
        }
        // The inner layout is emptied first so rebinding the same view does not stack duplicate
        // replies; every reply is inflated even when collapsed, and only the container's
        // visibility differs.
        if (!CheckUtil.isEmpty(productDetailCommentEntity.childData)) {
            adapter_product_detail_list_lay.removeAllViews();
            for (int s = 0; s < productDetailCommentEntity.childData.size(); s++) {
                View viewReply = View.inflate(context, R.layout.adapter_product_detail_reply, null);
                // Each inflated reply view is rescaled by Library.screenWidthScale through
                // RelayoutViewTool before it is added.
                RelayoutViewTool.relayoutViewWithScale(viewReply, Library.screenWidthScale);
                TextView replyName = (TextView) viewReply.findViewById(R.id.adapter_product_detail_reply_title);
                TextView replyContent = (TextView) viewReply.findViewById(R.id.adapter_product_detail_reply_con);
                View adapter_product_detail_reply_view = viewReply.findViewById(R.id.adapter_product_detail_reply_view);
                replyName.setText(productDetailCommentEntity.childData.get(s).author_name);
                // The tag is the reply's index in childData; the long-press handler reads that
                // index from the captured parent entity.
                replyContent.setTag(s);
                replyContent.setText(productDetailCommentEntity.childData.get(s).message);
                // A divider appears between replies but not after the last; with 3 replies,
                // indices 0 and 1 show it and index 2 hides it.
                if (s < productDetailCommentEntity.childData.size() - 1) {
                    adapter_product_detail_reply_view.setVisibility(View.VISIBLE);
                } else {
                    adapter_product_detail_reply_view.setVisibility(View.GONE);
                }
                adapter_product_detail_list_lay.addView(viewReply);

                replyContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(productDetailCommentEntity.childData.get((Integer) v.getTag()).message);
                        ToastUtil.toast("文字已复制到剪贴板");
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Opens RegisterAct from the adapter's context when praise or reply finds no stored cookie.
     */
    private void setIntentLogin() {
        Intent intent = new Intent(context, RegisterAct.class);
        context.startActivity(intent);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductDetailCommentEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the listener given to the constructor.
     */
    public void setOnStartActivityListener(OnStartActivityListener listener) {
        this.listener = listener;
    }

    /**
     * 描述：启动Activity
     */
    public interface OnStartActivityListener {
        /**
         * Receives the reply Intent built in initData.
         */
        public void OnStartActivity(Intent intent);
    }
}
