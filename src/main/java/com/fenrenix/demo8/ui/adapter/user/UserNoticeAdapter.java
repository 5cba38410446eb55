/*
 * Shows a user's notices as rows with the author's avatar, an action phrase chosen by notice type,
 * the note text and a relative age. resetData copies the given notices into the adapter's own
 * list, and initData fills one row per position and wires two taps. The avatar opens the author's
 * home screen. The row body marks the notice read, records it and the product id in preferences,
 * and opens that product's detail screen. Both taps find their notice through the position stored
 * as the view's tag.
 */
package com.fenrenix.demo8.ui.adapter.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.NoticeEntity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述： 用户通知适配器
 */

public class UserNoticeAdapter extends LibraryBaseAdapter {

	/**
	 * Owned list that resetData clears and refills; the click listeners read from it at tap time,
	 * not from the entity that was bound.
	 */
	private List<NoticeEntity> userNoticeEntityList = new ArrayList<NoticeEntity>();
	private Activity context;

	public UserNoticeAdapter(Activity context){
		this.context = context;
	}

	public void resetData(List<NoticeEntity> userNoticeEntityList) {
		this.userNoticeEntityList.clear();
		this.userNoticeEntityList.addAll(userNoticeEntityList);
		notifyDataSetChanged();
	}

	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_user_notice, null);
	}

	@Override
	public void initData(int position, View view, ViewGroup viewGroup) {
		ImageView adapter_user_notice_icon = (ImageView) view.findViewById(R.id.adapter_user_notice_icon);
		TextView adapter_user_notice_type = (TextView) view.findViewById(R.id.adapter_user_notice_type);
		TextView adapter_user_notice_info_type = (TextView) view.findViewById(R.id.adapter_user_notice_info_type);
		TextView adapter_user_notice_title = (TextView) view.findViewById(R.id.adapter_user_notice_title);
		TextView adapter_user_notice_time = (TextView) view.findViewById(R.id.adapter_user_notice_time);
		RelativeLayout adapter_user_notice_lay = (RelativeLayout) view.findViewById(R.id.adapter_user_notice_lay);

		// 获取本体对象
		final NoticeEntity userNoticeEntity = getItem(position);

		// 头像
		ImageLoading.getInstance().downLoadImage(adapter_user_notice_icon, userNoticeEntity.author_avatar, R.drawable.test_user_notice_img, 300, true);
		// 动作
		if (userNoticeEntity.type.equals("digg")) {
			// Any type other than these three shows no action text.
			adapter_user_notice_info_type.setText("赞同");
		} else if (userNoticeEntity.type.equals("comments")){
			adapter_user_notice_info_type.setText("评论了我赞同的 ");
		}else if (userNoticeEntity.type.equals("commentvote")){
			adapter_user_notice_info_type.setText("赞同了我评论的 ");
		}else {
			adapter_user_notice_info_type.setText("");
		}
		// 品牌
		adapter_user_notice_title.setText(userNoticeEntity.note);
		// 时间
		adapter_user_notice_time.setText(getSendTime(userNoticeEntity.inputtime));
		// The avatar and the row body both carry the position, which is read back on click to look
		// up the notice in the current list.
		adapter_user_notice_icon.setTag(position);
		adapter_user_notice_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(context, UserHomeActivity.class);
				intent.putExtra(UserHomeActivity.USERHOME_UID, userNoticeEntityList.get((Integer) v.getTag()).author_id+"");
				context.startActivity(intent);
			}
		});

		adapter_user_notice_lay.setTag(position);
		adapter_user_notice_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the notice's new flag in the adapter's list so later binds see it as
				// read; the same value, 0, is then saved under isnewItem.
				userNoticeEntityList.get((Integer) v.getTag()).isnew = 0;
				
				// 记录isnew 是否显示红点
				PreferencesUtil.putPreferences("isnewItem", userNoticeEntityList.get((Integer) v.getTag()).isnew);
				
				// 记录上条评论的品牌id
				PreferencesUtil.putPreferences("ProductId", userNoticeEntityList.get((Integer) v.getTag()).product_id + "");
				
				Intent intent = new Intent(context, ProductDetailAct.class);
				intent.putExtra(ProductDetailAct.PRODUCTINTENT, userNoticeEntityList.get((Integer) v.getTag()).product_id + "");
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return userNoticeEntityList.size();
	}

	@Override
	public NoticeEntity getItem(int position) {
		return userNoticeEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 设置发送时间
	 */
	private String getSendTime(long time) {
		String the_time;
		// Milliseconds are divided by 1000, so time must be in seconds since the epoch.
		long nowTime = (new Date().getTime())/1000;
		
		Lg.d("当前时间是="+"nowTime="+(nowTime)+"=="+"差值=="+(nowTime-time));
		
		// Ages of a day or more show whole days, so a difference of 90000 seconds gives 1天.
		if (nowTime-time >= 24*60*60) {
			the_time = (nowTime-time)/(24*60*60) + "天";
		} else if (nowTime - time < 60 * 60) {
			// Under an hour shows minutes with a floor of 1: a difference of 30 seconds gives 0,
			// shown as 1分钟. A time in the future gives a negative difference, lands here too and
			// also shows 1分钟.
			long temp = ((nowTime - time) / 60);
			the_time =  (temp > 0 ? temp : 1) + "分钟";
		} else {
			// The remaining range, from one hour up to a day, shows whole hours, so 7200 seconds
			// gives 2小时.
			the_time =  (nowTime - time) / (60*60) + "小时";
		}

		return the_time;
	}
}
