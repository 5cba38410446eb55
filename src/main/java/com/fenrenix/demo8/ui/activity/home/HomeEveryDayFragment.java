/*
 * Shows a "每日" product list that is fetched one calendar day at a time, newest day first, with
 * each day itself paged in requests of size rows. getEveryData keeps state across calls in page,
 * total, days, isEnd and this_time. A day is loaded page by page until the running count equals
 * the server's total, then days advances and the next call asks for the day before. The scroll
 * listener keeps fetching until first_num days are in, after which the adapter's footer drives
 * further loading through doLoadMore. Like state is kept in step from the praise button, the
 * detail screen's result and a praiseUpdate broadcast.
 */
package com.fenrenix.demo8.ui.activity.home;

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
import android.widget.LinearLayout;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.EveryDayEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.search.SearchAct;
import com.fenrenix.demo8.ui.adapter.home.HomeEveryDayAdapter;
import com.fenrenix.demo8.ui.util.Demo8Util;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.DateUtils;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日
 */
public class HomeEveryDayFragment extends BaseFragment
{
	/**
	 * Request code for the detail screen; onActivityResult acts only on results that carry it.
	 */
	private static final int HOME_EVERYDAY_REQUEST = 1101;
	private Context        context;
	private View           view;
	private XListView      lv_fra_everyday;
	private HomeEveryDayAdapter adapter;
	private BroadcastReceiver   mReceiver;

	public static HomeEveryDayFragment getInstance()
	{
		return new HomeEveryDayFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finds the loaded row with the broadcast entity's id, copies its likes and ilike, and
		// redraws once at the first match; an extra that fails to read or is not a
		// ProductDetailEntity is ignored.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final Object extra;
				try {
					extra = intent.getSerializableExtra("pde");
				} catch (RuntimeException ex) {
					return;
				}
				if (!(extra instanceof ProductDetailEntity)) {
					return;
				}
				final ProductDetailEntity pde = (ProductDetailEntity) extra;
				if(null != list && null != adapter){
					for(int i=0;i<list.size();i++){
						if(pde.id == list.get(i).id){
							list.get(i).likes = pde.likes;
							list.get(i).ilike = pde.ilike;
							adapter.reData(list, isLoadMore,isAllEnd);
							break;
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenrenix.praiseUpdate");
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
		// Pairs with the registration in onCreate; both go through the host activity.
		if (mReceiver != null)
		{
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	@Override
	public View onCreateView()
	{
		context = getActivity();
		view = View.inflate(context, R.layout.fra_everyday, null);
		return view;
	}

	@Override
	public void initWidget(View view)
	{
		showLeft(view, LEFT_SEARCH, "", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), SearchAct.class);
				startActivity(intent);
			}
		});

		showRight(view, RIGHT_ADD, "", new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Demo8Util.CheckIsLogin(getActivity()))
				{
					Intent intent = new Intent(getActivity(), IssueDemoActivity.class);
					startActivity(intent);
				}
			}
		});

		showTitle(view, "每日");
		ll_network_fail = (LinearLayout) view.findViewById(R.id.ll_network_fail);
		bn_network_fail = (Button) view.findViewById(R.id.bn_network_fail);
		lv_fra_everyday = (XListView) view.findViewById(R.id.lv_fra_everyday);
		lv_fra_everyday.showOrHideFooter(false);

		// Both row callbacks check the position against the list size, so a position that no
		// longer exists does nothing.
		adapter = new HomeEveryDayAdapter(getActivity(), new PraiseListener()
		{
			@Override
			public void doPraise(final int position, String id)
			{
				if (null != list && list.size() > position)
				{
					ProductDetailEntity entity = list.get(position);
					// ilike is flipped here, before the request is sent; setPraise puts the old
					// value back if the server does not answer 200, and changes likes only on 200.
					if (entity.ilike == 0)
					{  // 点赞
						entity.ilike = 1;
						setPraise(entity.id + "", entity.ilike, position);
					}
					else
					{  // 取消点赞
						entity.ilike = 0;
						setPraise(entity.id + "", entity.ilike, position);
					}
				}
			}

			@Override
			public void doItem(int position)
			{
				if (null != list && list.size() > position)
				{
					// Remembered so a PRODUCT_RECODE result from the detail screen can update this same row.
					this_num = position;
					ProductDetailEntity entity = list.get(position);
					PreferencesUtil.putPreferences("ProductId", entity.id+"");
					Intent intent = new Intent(context, ProductDetailAct.class);
					intent.putExtra(ProductDetailAct.PRODUCTINTENT, entity.id + "");
					startActivityForResult(intent, HOME_EVERYDAY_REQUEST);
				}
			}
		}, new HomeEveryDayAdapter.HomeFooterListener()
		{
			@Override
			public void doLoadMore(boolean isLoadMore)
			{
				// The footer passes false when there is nothing to load; only true starts a
				// request, with true passed on as isShowBar.
				if (isLoadMore)
				{
					getData(isLoadMore);
				}
			}
		});
		lv_fra_everyday.setAdapter(adapter);
	}

	@Override
	public void addListener()
	{
		lv_fra_everyday.autoRefresh();
		lv_fra_everyday.setOnRefreshListener(new XListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Restarts the day walk: with isEnd true and days 0, the next getEveryData takes a
				// new current time and asks for page 1 of today. first_num is computed again as 3
				// when isWifiNetwrokType reports true, else 1.
				first_num = NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext()) ? 3 : 1;
				isEnd = true;
				isLoading = false;
				isLoadMore = false;
				page = 1;
				days = 0;
				list.clear();
				getData(true);
			}
		});

		lv_fra_everyday.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// True when the last item is on screen. A request goes out while the current day
				// still has pages (!isEnd) or fewer than first_num days are loaded, and never
				// while one is in flight. Example: with first_num 3, after today's last page (days
				// 1, isEnd true) reaching the bottom still fetches yesterday.
				if ((totalItemCount == firstVisibleItem + visibleItemCount))
				{
					lv_fra_everyday.showOrHideFooter(false);
					Lg.d("======first_num", "first_num==" + first_num + "==isEnd==" + isEnd + "==isLoading==" + isLoading + "==days==" + days);
					if (((!isEnd) || (days < first_num)) && !isLoading)
					{
						getData(false);
					}
				}
			}
		});

		bn_network_fail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// getData shows the panel again if the network is still unavailable.
				ll_network_fail.setVisibility(View.INVISIBLE);
				getData(true);    // 网络连接失败时重新连接
			}
		});
	}

	@Override
	public void initData()
	{
		// A new empty list, so the first load starts from no rows; first_num uses the same rule as
		// onRefresh.
		list = new ArrayList<ProductDetailEntity>();
		first_num = NetWorkUtil.isWifiNetwrokType(getActivity().getApplicationContext()) ? 3 : 1;
		Lg.d("======first_num", "first_num==" + first_num);
		getData(true);
	}

	private List<ProductDetailEntity> list  = new ArrayList<ProductDetailEntity>();
	private boolean isLoading   = false;
	private boolean isEnd       = true;
	private boolean isAllEnd    = false;
	private boolean isLoadMore  = false;
	/**
	 * Base time taken when day 0 is requested; earlier days are counted back from it, so every day
	 * in one walk uses the same base.
	 */
	private long this_time;

	/**
	 * Page size sent with every request.
	 */
	private int size  = 20;
	private int page  = 1;
	private int total = 0;
	private int first_num   = 1; // 首次加载多少天
	private long quest_time = 0; // 请求数据的时间
	private int days = 0;        // 加载了多少天的数据
	/**
	 * Position of the row opened in the detail screen; -1 until a row is opened and after refresh.
	 */
	private int this_num = -1;

	private LinearLayout ll_network_fail;
	private Button       bn_network_fail;

	/**
	 * 加载列表数据
	 */
	private void getEveryData(boolean isShowBar)
	{
		// isEnd true means the previous day is complete or nothing is loaded yet, so this request
		// starts a new day at page 1; otherwise it asks for the next page of the same day.
		// Example: with days 2, quest_time is this_time minus 2 × 86,400,000 ms, the same clock
		// time two days earlier.
		if (isEnd)
		{
			page = 1;
			if(days == 0){
				this_time = System.currentTimeMillis();
				quest_time = this_time;
			}else{
				quest_time = this_time - (1000L*60*60*24*days);
			}
		}
		else
		{
			page++;
		}
		final String date = DateUtils.getDateStr(quest_time,DateUtils.FORMATOR_YMD_1);
		// Set before the call and cleared first in the callback, whatever the outcome, so the
		// scroll listener does not send overlapping requests.
		isLoading = true;
		Lg.d("everyday============date====" + date);
		Demo8Loading.getInstance().getEveryDay(getActivity(), isShowBar, date, page, size, new Demo8Request.Demo8RequestCallback()
		{
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result)
			{
				isLoading = false;
				lv_fra_everyday.stopRefresh();
				Lg.d("everyday============"+ result);
				// A reply that is empty or not 200 leaves days, isEnd and the list unchanged; page
				// keeps the increment made above.
				if (!CheckUtil.isEmpty(result) && code == 200)
				{
					EveryDayEntity entity = EveryDayEntity.getEveryDayEntity(result);
					List<ProductDetailEntity> data = entity.items;


					// 加载列表内容
					if(!isEnd){
						// total counts rows received for the current day across its pages; a new
						// day starts it again from the first page's size.
						total = total + data.size();
					}else{
						// An empty first page is a day without products: it counts as complete
						// below, so the next call asks for the day before.
						if(data.size()>0){
							// 首次加载当天数据
							data.get(0).date = date;
						}
						total = data.size();
					}
					// The day is complete when the running count reaches the server's total for
					// that date. Example: total 45 with size 20 gives counts 20, 40, 45 over three
					// pages; only the third sets isEnd and moves days from 0 to 1.
					if(total==entity.total){
						isEnd = true;
						days++;
					}else{
						isEnd = false;
					}

					// isLoadMore is true only between days, once at least first_num days are
					// loaded; it goes to the adapter with every redraw.
					if(days>=first_num&&isEnd){
						isLoadMore = true;
					}else{
						isLoadMore = false;
					}
					if (!CheckUtil.isEmpty(data))
					{
						list.addAll(data);
						Lg.d("everyday============","list.size===" + list.size()+"==isLoadMore=="+isLoadMore+"==isAllEnd=="+isAllEnd);
					}
					adapter.reData(list, isLoadMore,isAllEnd);
				}else if(e!=null){
					Lg.d("EVERYDAY",e.getMessage());
				}
			}
		});
	}

	/**
	 * 加载列表数据
	 */
	private void getData(boolean isShow)
	{
		// Without a network, an empty list gets the full retry panel, while a list that has rows
		// keeps them and shows a toast.
		if (!NetWorkUtil.networkCanUse(Demo8.context))
		{// 网络连接失败
			if (list.size() <= 0)
			{ // 没有数据加载
				// Waits 200 ms on a background thread, then shows the panel from onPostExecute on
				// the UI thread.
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid)
					{
						super.onPostExecute(aVoid);
						ll_network_fail.setVisibility(View.VISIBLE);
						bn_network_fail.setVisibility(View.VISIBLE);
					}
				}.execute();
			}
			else
			{
				ToastUtil.toast("网络连接失败..");
			}
		}
		else
		{
			ll_network_fail.setVisibility(View.GONE);
			bn_network_fail.setVisibility(View.GONE);
			getEveryData(isShow);
		}
	}

	/**
	 * Called after doPraise has already flipped ilike. On 200 the flag is set to islike and likes
	 * moves by one before a redraw; any other code sets the flag to the opposite of islike,
	 * undoing the flip, and leaves likes alone.
	 */
	private void setPraise(String id, final int islike, final int position)
	{
		// The row is taken when the praise is sent, so a reply after a refresh updates that row only.
		final ProductDetailEntity entity = list.get(position);
		Demo8Loading.getInstance().doPraise(getActivity(), id, islike, new Demo8Request.Demo8RequestCallback()
		{
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result)
			{
				Lg.d("praise_data", "result==" + result + "==code==" + code);
				if(code == 200){
					// The count moves by exactly one in the direction of islike.
					if(islike == 1){
						entity.ilike = islike;
						entity.likes = entity.likes+1;
					}else{
						entity.ilike = islike;
						entity.likes = entity.likes-1;
					}
					adapter.reData(list, isLoadMore,isAllEnd);
				}else{
					entity.ilike = islike == 1 ? 0 : 1;
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies the detail screen's like state to the row at this_num, the position doItem
		// stored; a missing entity or one with id 0 is ignored.
		if (!CheckUtil.isEmpty(getActivity())
				&& requestCode == HOME_EVERYDAY_REQUEST
				&& resultCode == ProductDetailAct.PRODUCT_RECODE) {
			ProductDetailEntity entity = (ProductDetailEntity)data.getSerializableExtra(ProductDetailAct.PRODUCT_ENTITY);
			if(!CheckUtil.isEmpty(entity) && entity.id != 0L){
				list.get(this_num).ilike = entity.ilike;
				list.get(this_num).likes = entity.likes;
				adapter.reData(list, isLoadMore,isAllEnd);
			}
		}
		super.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * Full reset for callers outside this fragment: clears the list and all paging state,
	 * including total, isAllEnd and this_num, which onRefresh leaves alone, then reattaches the
	 * adapter and loads today's first page. first_num keeps its last value.
	 */
	public void refresh()
	{
		isLoading = false;
		isEnd = true;
		isAllEnd = false;
		isLoadMore = false;
		page = 1;
		total = 0;
		days = 0;
		this_num = -1;
		list.clear();
		lv_fra_everyday.setAdapter(adapter);
		getData(true);
	}
}
