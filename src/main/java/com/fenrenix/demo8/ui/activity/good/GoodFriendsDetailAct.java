/*
 * Lists the users who liked an item. initWidget sets up the list and calls initData, which
 * requests the likes for the PRODUCTID extra and puts the parsed users into the adapter. On an
 * error, a failure panel appears, and its button calls initData again. Tapping a row opens that
 * user's home page.
 */
package com.fenrenix.demo8.ui.activity.good;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.GoodFriendsDetailEntity;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.home.UserHomeActivity;
import com.fenrenix.demo8.ui.adapter.good.GoodFriendsDetailAdapter;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.Lg;

import java.util.ArrayList;
import java.util.List;

/**
 * 大家都赞，赞过人员列表
 */
public class GoodFriendsDetailAct extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String PRODUCTID = "id";
	private TextView tv_network_fail;
	private LinearLayout ll_network_fail;
	private Button bn_network_fail;// 网络请求失败按钮
	private XListView act_good_friends_detail_listview;
	private GoodFriendsDetailAdapter adapter;
	// 存储大家都赞的实体列表
	private List<GoodFriendsDetailEntity> list = new ArrayList<GoodFriendsDetailEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_title_bg);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_good_friends_detail);
	}

	@Override
	protected void initHeader() {
		showTitle(R.string.good_friends_detail_title);
		showLeft(LEFT_BACK, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initWidget() {
		act_good_friends_detail_listview=(XListView) findViewById(R.id.act_good_friends_detail_listview);
		ll_network_fail = (LinearLayout) findViewById(R.id.ll_network_fail);
		tv_network_fail = (TextView) findViewById(R.id.tv_network_fail);
		bn_network_fail = (Button) findViewById(R.id.bn_network_fail);
		// The list does not page, so its footer stays hidden.
		act_good_friends_detail_listview.showOrHideFooter(false);
		adapter=new GoodFriendsDetailAdapter(GoodFriendsDetailAct.this);
		act_good_friends_detail_listview.setAdapter(adapter);
		// The first request starts as soon as the widgets are set up.
		initData();
	}

	@Override
	protected void setWidgetState() {
		act_good_friends_detail_listview.setOnItemClickListener(this);
		bn_network_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 网络异常则重新请求接口
				initData();
			}
		});
	}

	private void initData() {
		// The item id comes from the PRODUCTID extra, which defaults to an empty string.
		Demo8Loading.getInstance().getLikes(GoodFriendsDetailAct.this, true, getExtra(PRODUCTID, ""),new Demo8Request.Demo8RequestCallback() {
					@Override
					public void requestCallBack(Exception e,boolean isSameAsCached, int code, String result) {
						// On error, the failure panel shows with its retry button, and the
						// adapter keeps its earlier rows; a later answer hides the panel.
						if (e != null) {
							Lg.d("GoodFriendsDetailAct", e.getMessage());
							ll_network_fail.setVisibility(View.VISIBLE);
							bn_network_fail.setVisibility(View.VISIBLE);
						} else {
							ll_network_fail.setVisibility(View.GONE);
							// This local list shadows the field, so only the adapter holds the
							// loaded users.
							List<UserEntity> list=UserEntity.getUserListByJson(result);
							adapter.resetData(list);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions are one ahead of adapter items: position 1 reads item 0.
		UserEntity userEntity=adapter.getItem(position-1);
		//跳到用户主页
		Intent intentUser=new Intent(GoodFriendsDetailAct.this, UserHomeActivity.class);
		// The user id is passed to the home page as a string.
		intentUser.putExtra(UserHomeActivity.USERHOME_UID, userEntity.userid+"");
		startActivity(intentUser);
	}
}
