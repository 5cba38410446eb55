/*
 * Binds search results into rows, each showing a product's title with the first match of the
 * search text in colour, its like and comment counts, a founder badge and an intro. Callers set
 * the search text first, then hand over results through resetData, which copies them into the
 * adapter's own list and refreshes. getView supplies a row view and initData fills it for one
 * position. A tap on the like area passes the login check before reaching PraiseListener. A tap on
 * the content area stores the product id in preferences and opens the product detail screen.
 */
package com.fenrenix.demo8.ui.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.fenrenix.library.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends LibraryBaseAdapter {

	private Activity context;
	/**
	 * The adapter keeps its own copy of the results; resetData replaces the contents of this list,
	 * not the reference, so it never holds the caller's list.
	 */
	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	
	/**
	 * Must be set before any row is bound, because initData calls title.indexOf on it, which
	 * throws NullPointerException when it is null.
	 */
	private String searchText;
	
	private PraiseListener praiseListener;
	
	public SearchResultAdapter(Activity context, PraiseListener praiseListener) {
		this.context = context;
		this.praiseListener = praiseListener;
	}
	
	/**
	 * 获取需要搜索的文字
	 */
	public void setSearchText(String searchString){
		searchText = searchString;
	}

	public void resetData(List<ProductDetailEntity> temp) {
		list.clear();
		// Clearing before addAll makes this a full replacement, not an append; an empty list
		// leaves zero rows.
		list.addAll(temp);
		notifyDataSetChanged();
	}
	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_day, null);
	}

	@Override
	public void initData(final int position, View convertView, ViewGroup parent) {
		//每日精选数据
		LinearLayout ll_adapter_day_content = (LinearLayout) convertView.findViewById(R.id.ll_adapter_day_content);
		//点赞区域
		LinearLayout ll_adapter_praise = (LinearLayout) convertView.findViewById(R.id.ll_adapter_praise);
		//赞按钮
		ImageView adapter_day_praise_img = (ImageView) convertView.findViewById(R.id.adapter_day_praise_img);
		//赞的数量
		TextView adapter_day_praise_number = (TextView) convertView.findViewById(R.id.adapter_day_praise_number);
		//品牌名称
		TextView adapter_day_title = (TextView) convertView.findViewById(R.id.adapter_day_title);
		//是否是创始人
		ImageView adapter_day_founder = (ImageView) convertView.findViewById(R.id.adapter_day_founder);
		//评论数量
		TextView adapter_day_information = (TextView) convertView.findViewById(R.id.adapter_day_information);
		//品牌简介
		TextView adapter_day_con = (TextView) convertView.findViewById(R.id.adapter_day_con);

		// 获取到本条数据
		ProductDetailEntity entity = getItem(position);

		// 是否是创始人
		if (entity.isfounder == 1){
			adapter_day_praise_img.setSelected(true);
		}else{
			adapter_day_praise_img.setSelected(false);
		}

		// The position is stored on the view and read back at click time, so a reused row view
		// reports the position it was last bound to.
		ll_adapter_praise.setTag(position);
		ll_adapter_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// When not logged in, CheckIsLogin opens the register screen itself and the praise
				// callback is skipped.
				if (Demo8Util.CheckIsLogin(context)) {
					praiseListener.doPraise(position, "id");
				}
			}
		});
		// 是否获赞
		if (entity.ilike == 1) {
			adapter_day_praise_img.setSelected(true);
		}else{
			adapter_day_praise_img.setSelected(false);
		}
		
		// 点赞数量
		adapter_day_praise_number.setText(Demo8Util.NumIsMore(entity.likes));

		// 是否是创始人
		if (entity.isfounder == 1) {
			adapter_day_founder.setVisibility(View.VISIBLE);
		} else {
			adapter_day_founder.setVisibility(View.GONE);
		}

		// 评论数量
		adapter_day_information.setText(Demo8Util.NumIsMore(entity.comments));

		//  文字颜色修改
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.common_left_click));

		SpannableStringBuilder builder = new SpannableStringBuilder(
				entity.title);
		 // 获取文字  并改变位置
		int start = entity.title.indexOf(searchText);

		if (start != -1) {
			builder.setSpan(redSpan, start, start+searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			adapter_day_title.setText(builder);
		}else{
			adapter_day_title.setText(entity.title);
		}
		// 品牌简介
	    adapter_day_con.setText(entity.intro);          
		// 点击进入详情
		ll_adapter_day_content.setTag(position);
		ll_adapter_day_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int temp = (Integer) v.getTag();
				// The entity is looked up again from the tagged position rather than captured, so
				// it matches whatever row this view now shows.
				ProductDetailEntity entity = getItem(temp);

				// 将当前id存储 用来点赞和吐槽时使用
				PreferencesUtil.putPreferences("ProductId", entity.id + "");

				Intent intent = new Intent(context, ProductDetailAct.class);
				intent.putExtra(ProductDetailAct.PRODUCTINTENT, entity.id + "");
				context.startActivity(intent);
			}
		});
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
		// The id is just the position, so it changes whenever resetData reorders or replaces the
		// list.
		return position;
	}

}
