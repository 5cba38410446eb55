/*
 * Shows a user's profile screen: a header with avatar, nickname and intro, a three-tab bar with
 * like, share and comment counts, and a paged product list for the selected tab. An empty uid
 * means the viewer's own profile, with settings and notice buttons; any other uid shows that user
 * with a back button. Loading runs profile first, then page 1 of the current tab, because product
 * requests send the userid parsed from the profile. The tab bar exists twice, once as a list
 * header and once in the fragment layout shown by the scroll listener, and both copies get the
 * same highlight colors and loaded counts. adapter_state, the_state, list, page, isLoading and
 * isEnd are shared by tab clicks, load-more, network callbacks and a like-update broadcast
 * receiver.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.entity.UserProductEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.user.UserNoticeAct;
import com.fenrenix.demo8.ui.adapter.home.HomeUserAdapter;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.demo8.ui.util.MyShareUtil;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles both tab-bar copies, the avatar and the retry button, because the two copies
 * use the same view ids.
 */
public class HomeUserFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * PHONE and WIFI are page sizes: 10 items are asked for off WiFi and 20 on WiFi, and a reply
	 * shorter than the size marks the list as ended.
	 */
	private static final int PHONE = 10;
	/**
	 * USER_EDIT is the request code for the settings screen; USER_PRAISE, USER_PUBLISH and
	 * USER_DISCUSS name the tabs and map to server type 0, 1 and 2 in getProductData.
	 */
	private static final int USER_DISCUSS = 4103;
	private static final int USER_EDIT = 4100;
	private static final int USER_PRAISE = 4101;
	private static final int USER_PUBLISH = 4102;
	private static final int WIFI = 20;

	/**
	 * Application context set in onCreateView; initWidget inflates the header and footer views
	 * with it, so it must be set first.
	 */
	private Context context;
	private XListView lv_fra_user;
	/**
	 * Layout holding the second tab bar; the scroll listener shows it once the list scrolls past
	 * its headers, and isTop reads its visibility.
	 */
	private RelativeLayout rl_fra_user;
	private View user_headerhead, user_headerchoose, nwfail_footer;
	
	private ImageView iv_frauser_img;

	private Button bn_network_fail;
	private LinearLayout ll_network_fail;
	private TextView tv_network_fail;

	private TextView tv_frauser_nick, tv_frauser_intro;
	private LinearLayout ll_frauser_praise, ll_frauser_publish, ll_frauser_discuss;
	private TextView tv_frauser_praisenum, tv_frauser_publishnum, tv_frauser_discussnum;
	private TextView tv_frauser_praise, tv_frauser_publish, tv_frauser_discuss;
	
	/**
	 * Second copy of the tab bar, looked up from the fragment root rather than from the list
	 * header.
	 */
	private LinearLayout ll_frauser_praise1, ll_frauser_publish1,ll_frauser_discuss1;
	private TextView tv_frauser_praisenum1, tv_frauser_publishnum1, tv_frauser_discussnum1;
	private TextView tv_frauser_praise1, tv_frauser_publish1, tv_frauser_discuss1;
	
	private HomeUserAdapter adapter;
	private BroadcastReceiver mReceiver;
	
	/**
	 * Items of the current tab, handed to the adapter through reData; changeState swaps in a new
	 * list, while page-1 replies and refresh clear it in place.
	 */
	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	private UserEntity userEntity = new UserEntity();
	/**
	 * Tab whose state changeState last applied; -1 means none, so the next changeState always
	 * resets the list and colors.
	 */
	private int the_state = -1;
	/**
	 * Tab whose replies are accepted; it is set before each request so that replies for any other
	 * tab are dropped.
	 */
	private int adapter_state = USER_PRAISE;
	/**
	 * Page size of the latest request, chosen from the network type in getProductData.
	 */
	private int maxNum = PHONE;

	private boolean isLoading = false;// 点击，加载判断
	private boolean isEnd = false;// 列表是否加载完所有
	/**
	 * Set in getProductData from the state constant; this is the number sent to the server.
	 */
	private int type = 0; // 0 喜 1分享 2讨论
	/**
	 * Next page for load-more; starts at 1 and becomes _page + 1 after a non-empty reply, so a
	 * first page of 20 items leaves it at 2.
	 */
	private int page = 1;
	
	/**
	 * Root view kept so the notice button's listener can call showCircle on it.
	 */
	private View view;
	/**
	 * Profile owner's id from the arguments; empty or null selects the viewer's own profile.
	 */
	private String uid;
	
	/**
	 * The uid is stored with putSerializable and read back with getString in initWidget, which
	 * works because the stored object is a String.
	 */
	public static HomeUserFragment getInstance(String uid){
		Lg.d("getInstance_uid", "uid=="+uid);
		HomeUserFragment fra = new HomeUserFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("uid", uid);
		fra.setArguments(bundle);
		return fra;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This keeps like counts in step with changes made on other screens. Broadcasts on
		// "com.fenrenix.praiseUpdate" carry a ProductDetailEntity under "pde", and only the first
		// item with the same id is updated.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					Object extra;
					try {
						// getSerializableExtra can throw when the extra cannot be deserialized, so
						// such a broadcast is dropped.
						extra = intent.getSerializableExtra("pde");
					} catch (RuntimeException e) {
						return;
					}
					// instanceof is false for null, so a broadcast without the extra is dropped
					// here too.
					if(!(extra instanceof ProductDetailEntity)){
						return;
					}
					final ProductDetailEntity pde = (ProductDetailEntity)extra;
					if(list!=null){
						for(int i=0;i<list.size();i++){
							if(pde.id==list.get(i).id){
								list.get(i).likes = pde.likes;
								list.get(i).ilike = pde.ilike;
								// The second argument is 1 on the discussion tab and 0 otherwise,
								// matching what getProductData passes for each tab.
								adapter.reData(list , adapter_state == USER_DISCUSS ? 1 : 0);
								break;
							}
						}
					}
				}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrenix.praiseUpdate");
		// This registration is paired with the unregister call in onDestroy. Both use
		// getActivity(), so the fragment must be attached at both points.
		// Only this app's broadcasts reach it where the system can tell them apart.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}
	
	@Override
	public View onCreateView() {
		// The view is inflated without a parent, so the caller is left to attach it.
		context = getActivity().getApplicationContext();
		view =  View.inflate(context, R.layout.fra_user, null);
		return view;
	}

	@Override
	public void initWidget(View view) {
		// Resetting to -1 makes initData's changeState apply colors and a fresh list to the newly
		// built views even when the tab is unchanged.
		the_state = -1;
		uid = getArguments().getString("uid");
		Lg.d("getInstance_uid", "initWidget=="+"uid=="+uid);
		// Own profile: settings on the left, notices on the right; both listeners cast the host to
		// HomeActivity, so it must be one.
		if(CheckUtil.isEmpty(uid)){
			showLeft(view, LEFT_SET, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
					intent.putExtra(SettingActivity.SET_USER_ENTITY, userEntity);
					// Results come back in onActivityResult under USER_EDIT.
					startActivityForResult(intent,USER_EDIT);
				}
			});
			// The dot is shown while the stored total from MyShareUtil is below HomeActivity's
			// total.
			if(MyShareUtil.getTotal(getActivity())< ((HomeActivity)getActivity()).total)
				showCircle(view, true);
			else
				showCircle(view, false);
			showRight(view, RIGHT_INFO, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the notice screen hides the dot and tells HomeActivity through
					// isNew.
					showCircle(HomeUserFragment.this.view, false);
					((HomeActivity)getActivity()).isNew();
					Intent intent = new Intent(getActivity(), UserNoticeAct.class);
					startActivity(intent);
				}
			});
		}else{
			// Another user's profile: the left button only closes the host activity.
			showLeft(view, LEFT_BACK, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		view.findViewById(R.id.view_common_line).setVisibility(View.GONE);
		rl_fra_user = (RelativeLayout) view.findViewById(R.id.rl_fra_user);
		lv_fra_user = (XListView) view.findViewById(R.id.lv_fra_user);

		//添加头布局
		nwfail_footer = View.inflate(context, R.layout.common_networkfailfooter, null);

		user_headerhead = View.inflate(context, R.layout.fra_homeuser_header, null);
		user_headerchoose = View.inflate(context,R.layout.fra_homeuser_choose, null);
		// All three inflated views are scaled by the same screen width factor before their
		// children are looked up.
		RelayoutViewTool.relayoutViewWithScale(user_headerhead, Demo8.screenWidthScale);
		RelayoutViewTool.relayoutViewWithScale(user_headerchoose, Demo8.screenWidthScale);
		RelayoutViewTool.relayoutViewWithScale(nwfail_footer,Demo8.screenWidthScale);
		ll_network_fail = (LinearLayout) nwfail_footer.findViewById(R.id.ll_network_fail);
		tv_network_fail = (TextView) nwfail_footer.findViewById(R.id.tv_network_fail);
		bn_network_fail = (Button) nwfail_footer.findViewById(R.id.bn_network_fail);

		iv_frauser_img = (ImageView) user_headerhead.findViewById(R.id.iv_frauser_img);
		tv_frauser_nick = (TextView) user_headerhead.findViewById(R.id.tv_frauser_nick);//昵称
		tv_frauser_intro = (TextView) user_headerhead.findViewById(R.id.tv_frauser_intro);//简介
		ll_frauser_praise = (LinearLayout) user_headerchoose.findViewById(R.id.ll_frauser_praise);
		ll_frauser_publish = (LinearLayout) user_headerchoose.findViewById(R.id.ll_frauser_publish);
		ll_frauser_discuss = (LinearLayout) user_headerchoose.findViewById(R.id.ll_frauser_discuss);
		tv_frauser_praisenum = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_praisenum);//喜
		tv_frauser_publishnum = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_publishnum);//分享
		tv_frauser_discussnum = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_discussnum);//评论
		tv_frauser_praise = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_praise);
		tv_frauser_publish = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_publish);
		tv_frauser_discuss = (TextView) user_headerchoose.findViewById(R.id.tv_frauser_discuss);
		
		// These lookups run before the headers are added to the list, so with the same ids they
		// resolve to the copy in the fragment layout, not the header copy.
		ll_frauser_praise1 = (LinearLayout) view.findViewById(R.id.ll_frauser_praise);
		ll_frauser_publish1 = (LinearLayout)  view.findViewById(R.id.ll_frauser_publish);
		ll_frauser_discuss1 = (LinearLayout)  view.findViewById(R.id.ll_frauser_discuss);
		tv_frauser_praisenum1 = (TextView)  view.findViewById(R.id.tv_frauser_praisenum);//喜
		tv_frauser_publishnum1 = (TextView)  view.findViewById(R.id.tv_frauser_publishnum);//分享
		tv_frauser_discussnum1 = (TextView)  view.findViewById(R.id.tv_frauser_discussnum);//评论
		tv_frauser_praise1 = (TextView)  view.findViewById(R.id.tv_frauser_praise);
		tv_frauser_publish1 = (TextView)  view.findViewById(R.id.tv_frauser_publish);
		tv_frauser_discuss1 = (TextView)  view.findViewById(R.id.tv_frauser_discuss);

		//初始化适配器
		adapter = new HomeUserAdapter(getActivity(), new PraiseListener() {
			@Override
			public void doPraise(int position,String id) {
				// A row still shown from before a tab switch has no entry in the new list and is ignored.
				if (position >= list.size()) return;
				// The row's ilike is flipped at once, before the request; setPraise then adjusts
				// likes on success or flips ilike back on failure. Example: ilike 0 becomes 1 and
				// setPraise is called with 1.
				ProductDetailEntity productDetailEntity = list.get(position);
				if(productDetailEntity.ilike==0){
					productDetailEntity.ilike = 1;
					setPraise(productDetailEntity.id+"",productDetailEntity.ilike, position);
				}else{
					productDetailEntity.ilike = 0;
					setPraise(productDetailEntity.id+"",productDetailEntity.ilike, position);
				}
			}
			@Override
			public void doItem(int position) {
				// Position is checked against the current list, which may be shorter than the rows
				// still shown after a tab switch.
				if (list != null &&  position < list.size()) {
					ProductDetailEntity entity = list.get(position);
					// The product id is saved under "ProductId" in preferences as well as passed
					// to the detail screen.
					PreferencesUtil.putPreferences("ProductId", entity.id+"");
					Intent intent = new Intent(context, ProductDetailAct.class);
					intent.putExtra(ProductDetailAct.PRODUCTINTENT, entity.id+"");
					startActivity(intent);
				}
			}
		});
		//为列表添加头尾布局
		lv_fra_user.addHeaderView(user_headerhead,null,false);
		// Headers and footer are added as not selectable and before setAdapter, so they are part
		// of the list from the first bind.
		lv_fra_user.addHeaderView(user_headerchoose,null,false);
		lv_fra_user.addFooterView(nwfail_footer,null,false);

		lv_fra_user.setAdapter(adapter);
		// The footer stays hidden until a load-more actually starts.
		lv_fra_user.showOrHideFooter(false);
	}
	
	/**
	 * islike is 1 to like and 0 to unlike. position is the index in list at tap time; its entity is
	 * taken then, so a reply after a tab switch or refresh updates that entity only.
	 */
	private void setPraise(String id,final int islike, final int position){
		Lg.d("praise_data", "id=="+id+"=="+"islike=="+islike);
		// Success adds or removes one like: with likes 5 and islike 1, a 200 reply leaves ilike 1
		// and likes 6 and redraws the list.
		final ProductDetailEntity entity = list.get(position);
		Demo8Loading.getInstance().doPraise(getActivity(), id, islike, new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,int code, String result) {
				Lg.d("praise_data", "result=="+result+"=="+"code=="+code);
				if(code==200){
					if(islike==1){
						entity.ilike = islike;
						entity.likes = entity.likes+1;
					}else{
						entity.ilike = islike;
						entity.likes = entity.likes-1;
					}
					adapter.reData(list , adapter_state == USER_DISCUSS ? 1 : 0);
				}else{
					// Any code other than 200 puts ilike back to its value before the tap, leaving
					// likes unchanged.
					entity.ilike = islike == 1 ? 0 : 1;
				}
			}
		});
	}
	
	@Override
	public void addListener() {
		lv_fra_user.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Index 2 is where the two header rows have scrolled out, so the second tab bar
				// appears as the header copy leaves.
				if (firstVisibleItem >= 2) {
					rl_fra_user.setVisibility(View.VISIBLE);
				} else {
					rl_fra_user.setVisibility(View.GONE);
				}

			}
		});
		
		lv_fra_user.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// Another page is fetched only while the tab is not ended and no request is in
				// flight; it uses page and adapter_state, so it continues the tab now shown.
				if (!isEnd && !isLoading) {
					lv_fra_user.showOrHideFooter(true);
					getProductData(adapter_state, page);
				} else {
					lv_fra_user.showOrHideFooter(false);
				}
			}
		});

		iv_frauser_img.setOnClickListener(this);
		
		ll_frauser_praise.setOnClickListener(this);
		ll_frauser_publish.setOnClickListener(this);
		ll_frauser_discuss.setOnClickListener(this);
		
		// Both tab bars register the same listener; the shared ids let one switch case serve
		// either copy.
		ll_frauser_praise1.setOnClickListener(this);
		ll_frauser_publish1.setOnClickListener(this);
		ll_frauser_discuss1.setOnClickListener(this);
		
		bn_network_fail.setOnClickListener(this);
	}

	@Override
	public void initData() {
		//判断是否是自己
		if(CheckUtil.isEmpty(uid)){
			getUserData();
		}else{
			getFriendsData(uid);
		}
			// changeState resets the list and colors only when the tab differs from the_state; the
			// profile callback then asks for page 1 of adapter_state.
			changeState(USER_PRAISE);
	}
	
	public void netFailRefresh(final int item){
			// adapter_state is set first so the profile reload's follow-up getProductData asks for
			// this tab.
			adapter_state = item;
			//初始化刷新
			if(CheckUtil.isEmpty(uid)){
				getUserData();
			}else{
				getFriendsData(uid);
			}
			changeState(item);
	}
	
	/**
	 * Called by changeState on a tab switch: clears the loading flags, binds the adapter to the
	 * list again and hides the footer.
	 */
	public void initState(){
		isLoading = false;
		isEnd = false;
		lv_fra_user.setAdapter(adapter);
		lv_fra_user.showOrHideFooter(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bn_network_fail:
			// Retry hides the failure area, waits 200 ms on a background thread, then on the main
			// thread reloads profile and tab from type, which holds the tab of the last request.
			ll_network_fail.setVisibility(View.GONE);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if(type==0){
						netFailRefresh(USER_PRAISE);
					}else if(type==1){
						netFailRefresh(USER_PUBLISH);
					}else if(type==2){
						netFailRefresh(USER_DISCUSS);
					}
				}
			}.execute();
			break;
		case R.id.ll_frauser_praise:
			//喜
			adapter_state = USER_PRAISE;
			// adapter_state is updated before changeState and the request, so a late reply for the
			// old tab fails the state check in getProductData and is ignored.
			changeState(USER_PRAISE);
			// When the second tab bar is showing, jumping to index 2 starts the new tab at its top
			// while keeping that bar visible.
			if(isTop()) lv_fra_user.setSelection(2);
			getProductData(USER_PRAISE,1);
			break;
		case R.id.ll_frauser_publish:
			//分享
			adapter_state = USER_PUBLISH;
			changeState(USER_PUBLISH);
			if(isTop()) lv_fra_user.setSelection(2);
			getProductData(USER_PUBLISH, 1);
			break;
		case R.id.ll_frauser_discuss:
			//评论
			adapter_state = USER_DISCUSS;
			changeState(USER_DISCUSS);
			if(isTop()) lv_fra_user.setSelection(2);
			getProductData(USER_DISCUSS, 1);
			break;
		case R.id.iv_frauser_img:
			// userEntity.avatar is whatever the last profile reply held; before any reply
			// userEntity is a fresh UserEntity.
			DialogUtil.getInstance().showPicDialog(getActivity(), userEntity.avatar);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A repeat tap on the current tab does nothing here, while a new tab gets fresh flags, an
	 * empty list and the highlight colors: the chosen tab's number and label use common_left_click
	 * and the others common_middle_txt, on both tab bars.
	 */
	private void changeState(int state) {
		if(state != the_state){
			initState();
			the_state = state;
			// The adapter keeps the old list until the next reData, which is why doPraise and
			// doItem check position against this list's size.
			list = new ArrayList<ProductDetailEntity>();
			switch (state) {
			case USER_PRAISE:
				// The color changes are posted to run on the UI thread after the current work,
				// always through the header copy's count view.
				tv_frauser_praisenum.post(new Runnable() {
					@Override
					public void run() {
						tv_frauser_praisenum.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_publishnum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discussnum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_praise.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_publish.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discuss.setTextColor(getResources().getColor(R.color.common_middle_txt));

						tv_frauser_praisenum1.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_publishnum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discussnum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_praise1.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_publish1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discuss1.setTextColor(getResources().getColor(R.color.common_middle_txt));
					}
				});
				break;
			case USER_PUBLISH:
				tv_frauser_praisenum.post(new Runnable() {
					@Override
					public void run() {
						tv_frauser_praisenum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publishnum.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_discussnum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_praise.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publish.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_discuss.setTextColor(getResources().getColor(R.color.common_middle_txt));

						tv_frauser_praisenum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publishnum1.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_discussnum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_praise1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publish1.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_discuss1.setTextColor(getResources().getColor(R.color.common_middle_txt));
					}
				});
				break;
			case USER_DISCUSS:
				tv_frauser_praisenum.post(new Runnable() {
					@Override
					public void run() {
						tv_frauser_praisenum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publishnum.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discussnum.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_praise.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publish.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discuss.setTextColor(getResources().getColor(R.color.common_left_click));

						tv_frauser_praisenum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publishnum1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discussnum1.setTextColor(getResources().getColor(R.color.common_left_click));
						tv_frauser_praise1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_publish1.setTextColor(getResources().getColor(R.color.common_middle_txt));
						tv_frauser_discuss1.setTextColor(getResources().getColor(R.color.common_left_click));
					}
				});
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 请求用户个人资料
	 */
	private void getUserData() {
		Demo8Loading.getInstance().getMe(getActivity(),true,new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
										int code, String result) {
				// On error only the header copy's counts are emptied; the failure area and its
				// retry button are shown.
				if (e != null) {
					Lg.d("HomeUserFragment", e.getMessage());
					tv_frauser_praisenum.setText("");
					tv_frauser_publishnum.setText("");
					tv_frauser_discussnum.setText("");
					ll_network_fail.setVisibility(View.VISIBLE);
					tv_network_fail.setText(context.getResources().getText(R.string.network_fail));
					bn_network_fail.setVisibility(View.VISIBLE);
				} else {
					// Both tab bars get the three counts, then page 1 of the current tab loads; it
					// must come after parsing because getProductData sends userEntity.userid.
					userEntity = UserEntity.getUserByJson(result);
					// The drawable is shown as placeholder while the avatar downloads.
					ImageLoading.getInstance().downLoadImage(iv_frauser_img,userEntity.avatar, R.drawable.test_user_notice_img,300,true);
					tv_frauser_nick.setText(userEntity.nickname);
					tv_frauser_intro.setText(userEntity.description);

					tv_frauser_praisenum.setText(userEntity.likes+"");
					tv_frauser_publishnum.setText(userEntity.publishs+"");
					tv_frauser_discussnum.setText(userEntity.comments+"");

					tv_frauser_praisenum1.setText(userEntity.likes+"");
					tv_frauser_publishnum1.setText(userEntity.publishs+"");
					tv_frauser_discussnum1.setText(userEntity.comments+"");
					getProductData(adapter_state, 1);
				}
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SettingActivity.INTENT reloads the profile. Activity.RESULT_OK is handed on to
		// HomeActivity.
		if(requestCode==USER_EDIT){
			if(resultCode==SettingActivity.INTENT) {
				getUserData();
			}else if(resultCode==Activity.RESULT_OK) {
				((HomeActivity) getActivity()).changeState(HomeActivity.HOME_EVERY);
				((HomeActivity) getActivity()).current(0);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	//初始化新,二次加载
	public void refresh(){
			//列表参数
			the_state = -1;
			// Back to the like tab with the_state at -1, so the changeState inside initData
			// applies fully.
			adapter_state = USER_PRAISE;
			maxNum = PHONE;
			isLoading = false;// 点击，加载判断
			isEnd = false;// 列表是否加载完所有
			type = 0; 		// 0 喜 1分享 2讨论
			page = 1;

			// Clearing in place and calling reData empties the rows at once, before new data
			// arrives.
			list.clear();
			adapter.reData(list, 0);
			//去除头布局
			lv_fra_user.removeFooterView(nwfail_footer);
			// Headers and footer are removed and added again in their first order: profile header,
			// tab header, then failure footer.
			lv_fra_user.removeHeaderView(user_headerhead);
			lv_fra_user.removeHeaderView(user_headerchoose);
			//添加头布局
			lv_fra_user.addHeaderView(user_headerhead,null,false);
			lv_fra_user.addHeaderView(user_headerchoose,null,false);
			lv_fra_user.addFooterView(nwfail_footer,null,false);
			//二次初始化加载
			initData();
	}
	

	/**
	 * 请求列表数据，type:
	 * 0、喜
	 * 1、分享
	 * 2、讨论
	 */
	private void getProductData(final int state, final int _page) {
		// Nothing is requested while the fragment has no activity.
		if(getActivity()!=null) {
			// The size is chosen per request: on WiFi 20 items are asked for, otherwise 10.
			if (NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext())) {
				maxNum = WIFI;
			} else {
				maxNum = PHONE;
			}
			if (state == USER_PRAISE) {
				type = 0;
			} else if (state == USER_PUBLISH) {
				type = 1;
			} else if (state == USER_DISCUSS) { //讨论
				type = 2;
			}
			// isLoading stays true until a reply for this tab arrives, blocking load-more
			// meanwhile.
			isLoading = true;
			// The userid comes from the last parsed profile, so this runs from the profile
			// callbacks or after them.
			Demo8Loading.getInstance().getMeProduct(getActivity(),false, type, userEntity.userid+"", _page, maxNum, new Demo8Request.Demo8RequestCallback() {
				@Override
				public void requestCallBack(Exception e, boolean isSameAsCached,
										int code, String result) {
					// A reply for a tab that has since been left belongs to that tab's list.
					if (state != adapter_state) return;
					isLoading = false;
					if (e != null) {
						Lg.d("HomeUserFragment", e.getMessage());
						ll_network_fail.setVisibility(View.VISIBLE);
						tv_network_fail.setText(context.getResources()
								.getText(R.string.network_fail));
						bn_network_fail.setVisibility(View.VISIBLE);
					} else {
						// A successful reply hides the failure area for all three tabs.
						ll_network_fail.setVisibility(View.GONE);
						if (state == USER_PRAISE) {
							UserProductEntity upe = UserProductEntity
									.getUserProductEntity(result);
							isLoading = false;
							// An unparsed or empty reply ends the tab; on page 1 the list is
							// emptied, and with the second bar showing the list jumps to index 3.
							if (CheckUtil.isEmpty(upe)) {
								isEnd = true;
								lv_fra_user.showOrHideFooter(false);
								if (_page == 1) {
									list.clear();
									adapter.reData(list, 0);
								}
								if (isTop())
									lv_fra_user.setSelection(3);
							} else {
								Lg.d("dddddddddddddd", upe.items.size() + "");
								// An empty item list leaves isEnd and the footer as they were.
								if (CheckUtil.isEmpty(upe.items)) {
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
								} else {
									// The size check reads the network type at reply time: on
									// WiFi, 13 items is below 20, so the tab ends and the footer
									// hides; exactly 20 keeps load-more on.
									if (NetWorkUtil.isWifiNetwrokType(context)) {
										if (upe.items.size() < WIFI) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									} else {
										if (upe.items.size() < PHONE) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									}
									// Page 1 replaces the list; later pages append to it.
									if (_page == 1)
										list.clear();
									list.addAll(upe.items);
									if (adapter != null)
										adapter.reData(list, 0);
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
									// page only moves on after items were added.
									if (adapter != null)
										page = _page + 1;
								}
							}
						} else if (state == USER_PUBLISH) {
							// Same handling as the like tab, including index 3 on an empty reply.
							UserProductEntity upe = UserProductEntity
									.getUserProductEntity(result);
							isLoading = false;
							if (CheckUtil.isEmpty(upe)) {
								isEnd = true;
								lv_fra_user.showOrHideFooter(false);
								if (_page == 1) {
									list.clear();
									adapter.reData(list, 0);
								}
								if (isTop())
									lv_fra_user.setSelection(3);
							} else {
								Lg.d("dddddddddddddd", upe.items.size() + "");
								if (CheckUtil.isEmpty(upe.items)) {
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
								} else {
									if (NetWorkUtil.isWifiNetwrokType(context)) {
										if (upe.items.size() < WIFI) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									} else {
										if (upe.items.size() < PHONE) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									}
									if (_page == 1)
										list.clear();
									list.addAll(upe.items);
									if (adapter != null)
										adapter.reData(list, 0);
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
									if (adapter != null)
										page = _page + 1;
								}
							}
						} else if (state == USER_DISCUSS) {
							// Differs from the other tabs in passing 1 to reData and jumping to
							// index 2 on an empty reply.
							UserProductEntity upe = UserProductEntity
									.getUserProductEntity(result);
							isLoading = false;
							if (CheckUtil.isEmpty(upe)) {
								isEnd = true;
								lv_fra_user.showOrHideFooter(false);
								if (_page == 1) {
									list.clear();
									adapter.reData(list, 0);
								}
								if (isTop())
									lv_fra_user.setSelection(2);
							} else {
								Lg.d("dddddddddddddd", upe.items.size() + "");
								if (CheckUtil.isEmpty(upe.items)) {
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
								} else {
									if (NetWorkUtil.isWifiNetwrokType(context)) {
										if (upe.items.size() < WIFI) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									} else {
										if (upe.items.size() < PHONE) {
											isEnd = true;
											lv_fra_user.showOrHideFooter(false);
										} else {
											isEnd = false;
											lv_fra_user.showOrHideFooter(true);
										}
									}
									if (_page == 1)
										list.clear();
									list.addAll(upe.items);
									if (adapter != null)
										adapter.reData(list, 1);
									if (_page == 1 && isTop())
										lv_fra_user.setSelection(2);
									if (adapter != null)
										page = _page + 1;
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * True while the second tab bar is visible, that is, while the scroll listener last saw a
	 * first visible index of 2 or more.
	 */
	private boolean isTop(){
		return rl_fra_user.getVisibility() == View.VISIBLE;
	}

	private void getFriendsData(String userid){
		// Same flow as getUserData but for the given uid; the product list then uses the userid
		// parsed from this reply.
		Demo8Loading.getInstance().getUserFriends(getActivity(),true,userid,new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
									int code, String result) {
				if (e != null) {
					Lg.d("HomeUserFragment", e.getMessage());
					tv_frauser_praisenum.setText("");
					tv_frauser_publishnum.setText("");
					tv_frauser_discussnum.setText("");
					ll_network_fail.setVisibility(View.VISIBLE);
					tv_network_fail.setText(context.getResources()
							.getText(R.string.network_fail));
					bn_network_fail.setVisibility(View.VISIBLE);
				} else {
					// Both tab bars get the counts before page 1 of the current tab is requested.
					userEntity = UserEntity.getUserByJson(result);
					ImageLoading.getInstance().downLoadImage(iv_frauser_img,userEntity.avatar, R.drawable.test_user_notice_img,300,true);
					tv_frauser_nick.setText(userEntity.nickname);
					tv_frauser_intro.setText(userEntity.description);

					tv_frauser_praisenum.setText(userEntity.likes+"");
					tv_frauser_publishnum.setText(userEntity.publishs+"");
					tv_frauser_discussnum.setText(userEntity.comments+"");

					tv_frauser_praisenum1.setText(userEntity.likes+"");
					tv_frauser_publishnum1.setText(userEntity.publishs+"");
					tv_frauser_discussnum1.setText(userEntity.comments+"");
					getProductData(adapter_state, 1);
				}
			}
		});
	}

}
