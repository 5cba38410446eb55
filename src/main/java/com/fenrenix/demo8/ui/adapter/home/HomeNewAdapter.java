/*
 * Binds the newest product entries to the same row layout as the daily list, showing a relative
 * send time instead of the talk area. reData replaces the items. initData sets the liked state,
 * founder badge, like count, age text, title and intro on each call. It routes like taps through
 * the PraiseListener after a login check. getSendTime turns a stored timestamp into a whole number
 * of days, hours or minutes.
 */
package com.fenrenix.demo8.ui.adapter.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeNewAdapter extends LibraryBaseAdapter {

	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	private Activity context;

	private PraiseListener praiseListener;

	public HomeNewAdapter(Activity activity, PraiseListener praiseListener) {
		this.context = activity;
		this.praiseListener = praiseListener;
	}

	/**
	 * Clears, then copies, so the adapter keeps its own list object while the caller's list stays
	 * separate.
	 */
	public void reData(List<ProductDetailEntity> temps) {
		this.list.clear();
		this.list.addAll(temps);
		notifyDataSetChanged();
	}

	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_day, null);
	}

	@Override
	public void initData(int position, View convertView, ViewGroup parent) {
		ProductDetailEntity productDetailEntity = list.get(position);

		if (convertView != null) {
			LinearLayout adapter_day_talk_layout = (LinearLayout) convertView.findViewById(R.id.adapter_day_talk_layout);
			LinearLayout ll_adapter_praise = (LinearLayout) convertView.findViewById(R.id.ll_adapter_praise);
			ImageView adapter_day_praise_img = (ImageView) convertView.findViewById(R.id.adapter_day_praise_img);
			TextView adapter_day_praise_number = (TextView) convertView.findViewById(R.id.adapter_day_praise_number);
			TextView adapter_day_title = (TextView) convertView.findViewById(R.id.adapter_day_title);
			ImageView adapter_day_founder = (ImageView) convertView.findViewById(R.id.adapter_day_founder);

			TextView adapter_day_con = (TextView) convertView.findViewById(R.id.adapter_day_con);
			TextView tv_adapter_day_date = (TextView) convertView.findViewById(R.id.tv_adapter_day_date);

			// Both visibilities are set on every bind, so this list never relies on the layout's
			// own defaults.
			adapter_day_talk_layout.setVisibility(View.GONE);
			tv_adapter_day_date.setVisibility(View.VISIBLE);

			if (productDetailEntity.ilike == 1) {
				adapter_day_praise_img.setSelected(true);// 已赞
			} else {
				adapter_day_praise_img.setSelected(false);
			}

			if (productDetailEntity.isfounder == 1) {
				adapter_day_founder.setVisibility(View.VISIBLE);
			} else {
				adapter_day_founder.setVisibility(View.GONE);
			}
			adapter_day_praise_number.setText(Demo8Util.NumIsMore(productDetailEntity.likes));
			tv_adapter_day_date.setText(getSendTime(productDetailEntity.inputtime));
			adapter_day_title.setText(productDetailEntity.title);
			adapter_day_con.setText(productDetailEntity.intro);

			// 赞
			ll_adapter_praise.setTag(position);
			// Unlike the daily list, no item click is set here. Only the like area responds, and
			// only for a logged-in user.
			ll_adapter_praise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					if (Demo8Util.CheckIsLogin(context)) {
						praiseListener.doPraise(position, "id");
					}
				}
			});

		}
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

	/**
	 * Takes a timestamp in seconds, since it is compared with the current time divided by 1000.
	 * Integer division truncates: 90000 seconds ago gives 1天 (days), 7200 gives 2小时 (hours), and
	 * 150 gives 2分钟 (minutes).
	 */
	private String getSendTime(long date) {
		String the_time = "";
		long nowTime = (new Date()).getTime() / 1000;
		if (nowTime - date >= 24 * 3600) {
			the_time = (nowTime - date) / (24 * 3600) + "天";
		} else if (nowTime - date >= 3600) {
			the_time = (nowTime - date) / 3600 + "小时";
		} else {
			long minutes = (nowTime - date) / 60;
			// Under a minute, including a timestamp in the future, shows 1 minute rather than 0 or
			// a negative count.
			minutes = minutes <= 0 ? 1 : minutes;
			the_time = minutes +"分钟";
		}
		return the_time;

	}

}
