/*
 * Binds daily product entries to rows of one shared layout, with an optional date header, a
 * divider, a like button and a footer on the last row. reData replaces the items and records two
 * paging flags that only the last row reads. initData sets each part of the row on every call, so
 * a reused row keeps nothing from its previous item. Clicks on the like area and on the content go
 * to the PraiseListener with the row position, and the footer text forwards to HomeFooterListener.
 */
package com.fenrenix.demo8.ui.adapter.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;
import com.fenrenix.library.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeEveryDayAdapter extends LibraryBaseAdapter {

	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	private Activity context;

	private PraiseListener praiseListener;

	/**
	 * When set, the footer on the last row shows the tappable text and hides the spinner; when
	 * clear, it shows the spinner instead.
	 */
	private boolean isMore;
	/**
	 * When set, no footer appears at all, even on the last row.
	 */
	private boolean isEnd;
	private HomeFooterListener homeFooterListener;

	public HomeEveryDayAdapter(Activity activity, PraiseListener praiseListener) {
		this.context = activity;
		this.praiseListener = praiseListener;
	}

	/**
	 * Only this constructor sets the footer listener.
	 */
	public HomeEveryDayAdapter(Activity activity, PraiseListener praiseListener, HomeFooterListener homeFooterListener) {
		this.context = activity;
		this.praiseListener = praiseListener;
		this.homeFooterListener = homeFooterListener;
	}

	/**
	 * Both flags are stored before notifyDataSetChanged, so the redraw of the last row sees them.
	 */
	public void reData(List<ProductDetailEntity> temp, boolean isloadmore, boolean isloadEnd) {
		this.isMore = isloadmore;
		this.isEnd = isloadEnd;
		list.clear();
		list.addAll(temp);
		notifyDataSetChanged();
	}

	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_day, null);
	}

	@Override
	public void initData(int position, View convertView, ViewGroup parent) {
		ProductDetailEntity entity = list.get(position);

		if (convertView != null) {

			LinearLayout ll_adapter_day_content = (LinearLayout) convertView.findViewById(R.id.ll_adapter_day_content);
			LinearLayout ll_home_everyday_date = (LinearLayout) convertView.findViewById(R.id.ll_home_everyday_date);
			TextView tv_home_everyday_date = (TextView) convertView.findViewById(R.id.tv_home_everyday_date);
			LinearLayout ll_adapter_praise = (LinearLayout) convertView.findViewById(R.id.ll_adapter_praise);

			ImageView adapter_day_praise_img = (ImageView) convertView.findViewById(R.id.adapter_day_praise_img);
			TextView adapter_day_praise_number = (TextView) convertView.findViewById(R.id.adapter_day_praise_number);
			TextView adapter_day_title = (TextView) convertView.findViewById(R.id.adapter_day_title);
			ImageView adapter_day_founder = (ImageView) convertView.findViewById(R.id.adapter_day_founder);
			TextView adapter_day_information = (TextView) convertView.findViewById(R.id.adapter_day_information);
			// 尾布局
			RelativeLayout rl_home_footer = (RelativeLayout) convertView.findViewById(R.id.rl_home_footer);
			TextView adapter_day_con = (TextView) convertView.findViewById(R.id.adapter_day_con);
			View line_day_common = convertView.findViewById(R.id.line_day_common);

			TextView tv_common_home_footer = (TextView) convertView.findViewById(R.id.tv_common_home_footer);
			ProgressBar iv_homefooter_loading = (ProgressBar) convertView.findViewById(R.id.iv_homefooter_loading);
			// Example: with 10 items and isEnd false, only position 9 gets the footer. Every other
			// row hides it, which also clears a footer left on a reused row.
			if ((list.size() - 1) == position && !isEnd) {
				rl_home_footer.setVisibility(View.VISIBLE);
				if (isMore) {
					tv_common_home_footer.setVisibility(View.VISIBLE);
					iv_homefooter_loading.setVisibility(View.GONE);
					tv_common_home_footer.setText(context.getResources().getText(R.string.loading_more_info_tomorrow));
				} else {
					tv_common_home_footer.setVisibility(View.GONE);
					iv_homefooter_loading.setVisibility(View.VISIBLE);
				}

			} else {
				rl_home_footer.setVisibility(View.GONE);
			}

			// The divider is hidden when the next item carries a non-empty date, because that row
			// draws its own date header. The last row has no next item and keeps its divider.
			if (((position + 1) < list.size()) && !CheckUtil.isEmpty(list.get(position + 1)) && !CheckUtil.isEmpty(list.get(position + 1).date)) {
				line_day_common.setVisibility(View.GONE);
			} else {
				line_day_common.setVisibility(View.VISIBLE);
			}

			// Position 0 never shows the date header, even when its date is set.
			if (position > 0 && !CheckUtil.isEmpty(list.get(position).date)) {
				ll_home_everyday_date.setVisibility(View.VISIBLE);
				tv_home_everyday_date.setText(entity.date);
			} else {
				ll_home_everyday_date.setVisibility(View.GONE);
			}

			// Only the value 1 marks the item as liked; any other value clears the selected state.
			if (entity.ilike == 1) {
				adapter_day_praise_img.setSelected(true);// 已赞
			} else {
				adapter_day_praise_img.setSelected(false);
			}
			adapter_day_praise_number.setText(Demo8Util.NumIsMore(entity.likes));
			adapter_day_information.setText(Demo8Util.NumIsMore(entity.comments));

			adapter_day_title.setText(entity.title);
			adapter_day_con.setText(entity.intro);

			// 是否为创始人
			if (entity.isfounder == 1) {
				adapter_day_founder.setVisibility(View.VISIBLE);
			} else {
				adapter_day_founder.setVisibility(View.GONE);
			}

			// 赞
			ll_adapter_praise.setTag(position);
			ll_adapter_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// The like reaches the listener only after the login check passes; the string
					// "id" is passed as it stands.
					if (Demo8Util.CheckIsLogin(context)) {
						praiseListener.doPraise(position, "id");
					}
				}
			});

			// item点击
			ll_adapter_day_content.setTag(position);
			ll_adapter_day_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					praiseListener.doItem(position);
				}
			});

			// 尾部点击加载更多
			tv_common_home_footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					homeFooterListener.doLoadMore(true);
				}
			});

		}
	}

	/**
	 * Receives the footer's load request; this adapter always passes true.
	 */
	public interface HomeFooterListener {
		public void doLoadMore(boolean isClick);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ProductDetailEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
