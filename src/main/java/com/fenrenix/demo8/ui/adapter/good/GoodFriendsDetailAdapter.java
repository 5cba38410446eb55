/*
 * Binds a list of users to rows that show an avatar, a nickname and a description. resetData
 * replaces the whole held list and asks the view to redraw. getView inflates a fresh row layout,
 * and initData fills a given row from the user at that position. Positions double as item ids.
 */
package com.fenrenix.demo8.ui.adapter.good;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.adapter.LibraryBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodFriendsDetailAdapter extends LibraryBaseAdapter{

	private List<UserEntity> list = new ArrayList<UserEntity>();

	private Context context;

	public GoodFriendsDetailAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Clears before copying so the adapter holds exactly the given users. The argument must not be
	 * null, since ArrayList.addAll throws on null.
	 */
	public void resetData(List<UserEntity> list){
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView() {
		return View.inflate(context, R.layout.adapter_good_friends_detail, null);
	}

	@Override
	public void initData(int position, View convertView, ViewGroup parent) {
		ImageView adapter_friends_detail_icon = (ImageView) convertView.findViewById(R.id.adapter_friends_detail_icon);
		TextView adapter_friends_detail_title = (TextView) convertView.findViewById(R.id.adapter_friends_detail_title);
		TextView adapter_friends_detail_info = (TextView) convertView.findViewById(R.id.adapter_friends_detail_info);
		UserEntity userEntity = getItem(position);
		// Requests the avatar image for the icon, with a placeholder drawable.
		ImageLoading.getInstance().downLoadImage(adapter_friends_detail_icon, userEntity.avatar, R.drawable.test_user_notice_img, 300, true);
		adapter_friends_detail_title.setText(userEntity.nickname);
		adapter_friends_detail_info.setText(userEntity.description);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public UserEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
