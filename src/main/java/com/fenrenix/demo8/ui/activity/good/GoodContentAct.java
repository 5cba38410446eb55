/*
 * Shows one topic and its comments. getData checks the network first, then getGoodDatas loads the
 * topic's items into a list inside a header view. Only after that does getCommentList fetch
 * comments page by page into the outer list, where load-more keeps asking for the next page until
 * a short or empty page sets isEnd. Likes on items and on comments are flipped on the entity
 * before the request is sent, and the callback either adjusts the count or flips them back. A
 * RESULT_OK return for GOODINTENT reloads the comments from page 1.
 */
package com.fenrenix.demo8.ui.activity.good;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailCommentEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.home.IssueCommentActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.adapter.home.HomeEveryDayAdapter;
import com.fenrenix.demo8.ui.adapter.product.ProductDetailCommentAdapter;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one topic: its items sit in a header above a paged comment list, and like counts follow
 * "com.fenrenix.praiseUpdate" broadcasts.
 */
public class GoodContentAct extends BaseActivity implements ProductDetailCommentAdapter.OnStartActivityListener
{
	/**
	 * Request code for the new-comment screen and for intents passed in through OnStartActivity;
	 * onActivityResult reloads comments only for this code.
	 */
	public static final int GOODINTENT = 1;
	
	public static final String CONTENT_ID = "content_id";
	public static final String TITLE = "title";

	private HomeEveryDayAdapter homeEveryDayAdapter;
	/**
	 * Replaced as a whole by each successful topic load; positions here match homeEveryDayAdapter
	 * rows, which doPraise, doItem and setPraise rely on.
	 */
	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	/**
	 * Pages of comments accumulate here; the list is cleared only when page 1 arrives.
	 */
	private List<ProductDetailCommentEntity> commentList = new ArrayList<ProductDetailCommentEntity>();
	private ProductDetailCommentAdapter adapter;
	private View goodHeaderView;
	/**
	 * Topic id from the CONTENT_ID extra, used for the detail request, the comment request and as
	 * COMMENT_UID.
	 */
	private String topid;
	private LinearLayout goodHeaderLinearLayout;
	private LinearLayout ll_network_fail;
	private Button bn_network_fail;// 网络请求失败按钮
	private BroadcastReceiver mReceiver;
	private XListView act_good_content_listview,act_good_comment_listview;
	private ImageView act_good_comment_bn;
	/**
	 * Next page to request; it moves to _page + 1 only after a non-empty page has been appended.
	 */
	private int page=1;
	private boolean isEnd=false;// 是否到底了
	/**
	 * Recomputed before every comment request, so the isEnd test compares each page against the
	 * size that was actually asked for.
	 */
	private int maxNum=10;//返回数据的最大条数
	/**
	 * Taken from the first item's thread_id; it stays null until a topic with at least one item
	 * has loaded.
	 */
	private String threadId;//帖子Id
	/**
	 * Used when opening product detail; onActivityResult takes no action for it.
	 */
	private final static int GOOD_CONTENT_REQUEST = 7101;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_good_content);
        // The broadcast carries the updated entity under "pde"; the first item with the same id
        // takes its likes and ilike, and the list is redrawn. Broadcasts without one are dropped.
        mReceiver = new BroadcastReceiver() {
    		@Override
    		public void onReceive(Context context, Intent intent) {
    			ProductDetailEntity pde = (ProductDetailEntity) intent.getSerializableExtra("pde");
    			if (pde != null && list != null) {
    				for(int i=0;i < list.size();i++){
    					if(pde.id == list.get(i).id){
    						list.get(i).likes = pde.likes;
    						list.get(i).ilike = pde.ilike;
    						// Only the first item with a matching id is updated.
    						homeEveryDayAdapter.reData(list, false, true);
    						break;
    					}
    				}
    			}

    		}
    	};
    	IntentFilter filter = new IntentFilter();
    	filter.addAction("com.fenrenix.praiseUpdate");
    	// Registered in onCreate and unregistered in onDestroy; the two must stay paired, since
    	// unregistering a receiver that was never registered throws. Only this app's broadcasts
    	// reach it where the system can tell them apart.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(mReceiver, filter);
    	}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void initHeader()
	{
		showTitle(getExtra(TITLE, ""));
		showLeft(LEFT_BACK, "", new View.OnClickListener(){@Override public void onClick(View v){finish();}});
	}

	@Override
	protected void initWidget()
	{
		topid = getExtra(CONTENT_ID, "");
		// The topic id is also saved in preferences under "goodId", besides being kept in topid.
		PreferencesUtil.putPreferences("goodId", topid);
		// The header is inflated without a parent and scaled by the screen width scale, then added
		// as the comment list's header so the items scroll together with the comments.
		goodHeaderView=View.inflate(GoodContentAct.this, R.layout.act_good_header, null);
		RelayoutViewTool.relayoutViewWithScale(goodHeaderView, Demo8.screenWidthScale);
		
		ll_network_fail=(LinearLayout) findViewById(R.id.ll_network_fail);
		bn_network_fail=(Button) findViewById(R.id.bn_network_fail);
		
		act_good_content_listview=(XListView) goodHeaderView.findViewById(R.id.act_good_content_listview);
		goodHeaderLinearLayout=(LinearLayout) goodHeaderView.findViewById(R.id.act_good_header_ll);
		act_good_comment_bn=(ImageView) findViewById(R.id.act_good_comment_bn);
		act_good_comment_listview=(XListView) findViewById(R.id.act_good_comment_listview);
		act_good_comment_listview.addHeaderView(goodHeaderView);
		
		adapter = new ProductDetailCommentAdapter(2,GoodContentAct.this,GoodContentAct.this, new PraiseListener() {
			
			@Override
			public void doPraise(int position, String id) {
				// Flips vote on the entity before the request is sent; for example, vote 0 becomes
				// 1 and a request with vote 1 goes out, and setCommentPraise adds one like on code
				// 200 or sets the vote back to 0 otherwise.
				ProductDetailCommentEntity praise = commentList.get(position);
				if(praise.vote == 0){
					praise.vote = 1;
					GoodContentAct.this.setCommentPraise(praise.post_id + "",praise.vote,position);
				}else{
					praise.vote = 0;
					GoodContentAct.this.setCommentPraise(praise.post_id + "",praise.vote,position);
				}
			}

			@Override
			public void doItem(int position) {
			}
		});
		
		homeEveryDayAdapter=new HomeEveryDayAdapter(this , new PraiseListener() {
			@Override
			public void doPraise(int position, String id) {
				// Same optimistic flip for item likes, with setPraise confirming or undoing it.
				ProductDetailEntity entity = list.get(position);
				if(entity.ilike == 0){
					entity.ilike = 1;
					GoodContentAct.this.setPraise(entity.id + "", entity.ilike,position);
				}else{
					entity.ilike = 0;
					GoodContentAct.this.setPraise(entity.id + "", entity.ilike,position);
				}
			}

			@Override
			public void doItem(int position) {
				// Opens product detail for the tapped item, passing its id both in preferences
				// under "ProductId" and as an extra.
				if(!CheckUtil.isEmpty(list)){
					Intent intent=new Intent(GoodContentAct.this, ProductDetailAct.class);
					PreferencesUtil.putPreferences("ProductId", list.get(position).id + "");
					intent.putExtra(ProductDetailAct.PRODUCTINTENT, list.get(position).id + "");
					startActivityForResult(intent, GOOD_CONTENT_REQUEST);
				}
			}
		});
		act_good_content_listview.setAdapter(homeEveryDayAdapter);
		// The inner item list does not page, so its footer stays hidden.
		act_good_content_listview.showOrHideFooter(false);
		act_good_comment_listview.setAdapter(adapter);
	}

	@Override
	protected void setWidgetState()
	{
		initData();
		bn_network_fail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the failure panel, then getData checks the network again and either loads
				// or shows the panel once more.
				ll_network_fail.setVisibility(View.INVISIBLE);
				getData();
			}
		});
		
		act_good_comment_bn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 评论
				if(CheckUtil.isEmpty(PreferencesUtil.getPreferences(Demo8Request.KEY_SET_COOKIE, ""))){
					setIntentLogin();
				}else{
					Intent intent = new Intent(getApplicationContext(),IssueCommentActivity.class);
			        intent.putExtra(IssueCommentActivity.COMMENT_CATEGORY,2);
			        intent.putExtra(IssueCommentActivity.COMMENT_UID, topid);
			        intent.putExtra(IssueCommentActivity.COMMENT_THREAD_ID, threadId);
			        intent.putExtra(IssueCommentActivity.COMMENT_PARENT_ID, "0");
			        startActivityForResult(intent, GOODINTENT);	
				}
			}
		});
		
		act_good_comment_listview.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener(){
			@Override
			public void onLoadMore() {
				// When isEnd is already set, no request is made and the footer is just hidden.
				if (!isEnd) {
					getCommentList(page);
				} else {
					act_good_comment_listview.showOrHideFooter(false);
				}
			}
		});
	}
	
	

	private void setIntentLogin() {
		Intent intent = new Intent(getApplicationContext(), RegisterAct.class);
		startActivity(intent);
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		getData();
	}

	private void getCommentDatas() {
		getCommentList(1);
	}

	//点赞
	private void setCommentPraise(String post_id,final int vote,final int position) {
		Lg.d("praise_data", "id=="+post_id+"==islike=="+vote);
		Demo8Loading.getInstance().doCommentPraise(GoodContentAct.this, post_id, vote,
				new Demo8Request.Demo8RequestCallback() {

					@Override
					public void requestCallBack(Exception e,
							boolean isSameAsCached, int code, String result) {
						Lg.d("praise_data", "result=="+result+"==code=="+code);
						if(code == 200){
							// On code 200, likes go up for vote 1 and down for vote 0; any other
							// code shows a toast and turns the vote back.
							ProductDetailCommentEntity commentEntity = commentList.get(position);
							if(vote == 1){
								commentEntity.vote = vote;
								commentEntity.likes++;
							}else{
								commentEntity.vote = vote;
								commentEntity.likes--;
							}
							// The same object is set back in place, and resetData redraws the list
							// with the new vote and count.
							commentList.set(position, commentEntity);
							adapter.resetData(commentList);
						}else{
							commentList.get(position).vote = vote == 1 ? 0 : 1;
							ToastUtil.toast("点赞失败");
						}
					}
				});
	}

	private void getGoodDatas() {
		Demo8Loading.getInstance().getTopicDetail(GoodContentAct.this, topid, new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
				Lg.d("GoodDatas", "result=="+result+"=="+"code=="+code+"==topid=="+topid);
				// On an empty result or a non-200 code nothing changes: no failure panel appears
				// and comments are not requested.
				if (!CheckUtil.isEmpty(result)&&code==200) {
					list = ProductDetailEntity.getProductEntities(result);
					if (list != null) {
						// 按条目数动态设置头部view的高度
						if(list.size() > 0){
						    threadId=list.get(0).thread_id+"";	
						}
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) goodHeaderLinearLayout.getLayoutParams();
						// The header gets 194 scaled units per item; for example, 3 items at scale
						// 1.5 give 3*194*1.5 = 873 px, and an empty topic gives height 0.
						params.height = (int) (list.size()*194*Demo8.screenWidthScale);
						goodHeaderLinearLayout.setLayoutParams(params);
						homeEveryDayAdapter.reData(list, false, true);
						// Comments are requested only after the topic items load, so threadId is
						// set before the first page of comments appears.
						getCommentDatas();
					}
				}
			}
		});
	}
	private void getData() {
		// Without a network, a toast is enough if items are already on screen; otherwise the
		// failure panel is shown.
		if (!NetWorkUtil.networkCanUse(Demo8.context)) {
			if (list.size() > 0) {
				ToastUtil.toast("网络连接失败..");
			} else {
				// Waits 200 ms on a background thread, then shows the panel on the UI thread in
				// onPostExecute.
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

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						ll_network_fail.setVisibility(View.VISIBLE);
						bn_network_fail.setVisibility(View.VISIBLE);
					}
				}.execute();
			}
		} else {
			ll_network_fail.setVisibility(View.GONE);
			bn_network_fail.setVisibility(View.GONE);
			getGoodDatas();
		}
	}
	
	//好货评论列表
	private void getCommentList(final int _page) {
		// wifi下每页加载20条，否则10条
		this.maxNum= NetWorkUtil.isWifiNetwrokType(getApplicationContext()) ? 20 : 10;
		// Requests page _page with maxNum rows for topid.
		Demo8Loading.getInstance().getCommentsList(2,this,false, topid, _page, maxNum, new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,int code, String result) {
				// On an error nothing changes, so page and isEnd keep their values and the next
				// load-more asks for the same page again.
				if (e == null ) {
					List<ProductDetailCommentEntity> commentEntities = ProductDetailCommentEntity.getCommentEntities(result);
					if (CheckUtil.isEmpty(commentEntities) || commentEntities.size()==0) {//应答实体为空
						isEnd = true;
						act_good_comment_listview.showOrHideFooter(false);
					} else {
						// 少于预定条数则为到底了。
						if(commentEntities.size()<maxNum){
							isEnd = true;
							act_good_comment_listview.showOrHideFooter(false);
						}else{
							isEnd = false;
							act_good_comment_listview.showOrHideFooter(true);
						}
						
						// Page 1 replaces the old rows, so a reload after posting a comment does
						// not duplicate them.
						if (_page == 1) {
							commentList.clear();
						 }
						commentList.addAll(commentEntities);
						if(adapter!=null){
							adapter.resetData(commentList);
							// The page only advances when the adapter exists.
							page = _page + 1;
						}
					}
				}
			}
		});
	}
	//喜欢
		private void setPraise(String id,final int islike,final int position) {
			Lg.d("praise_data", "id=="+id+"==islike=="+islike);
			Demo8Loading.getInstance().doPraise(GoodContentAct.this, id, islike,
					new Demo8Request.Demo8RequestCallback() {

						@Override
						public void requestCallBack(Exception e,
								boolean isSameAsCached, int code, String result) {
							Lg.d("praise_data", "result=="+result+"==code=="+code);
							// On any code other than 200, ilike is turned back and no message
							// appears.
							if(code == 200){
								// For example, likes 5 with islike 1 becomes 6 and ilike 1; islike
								// 0 makes it 4.
								ProductDetailEntity entity = list.get(position);
								if(islike == 1){
									entity.ilike = islike;
									entity.likes++;
								}else{
									entity.ilike = islike;
									entity.likes--;
								}
								list.set(position, entity);
								homeEveryDayAdapter.reData(list, false, true);
								
							}else{
								list.get(position).ilike = islike == 1 ? 0 : 1;
							}
						}
					});
		}

	// ----------------------------------------system callback----------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent noteIntent){
		super.onActivityResult(requestCode, resultCode, noteIntent);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case GOODINTENT:
				// isEnd and page are reset so the reload is not blocked, and page 1 clears
				// commentList before the new rows are added.
				page=1;
				isEnd=false;
				getCommentDatas();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void OnStartActivity(Intent intent) {
		// Intents from the comment adapter open with GOODINTENT, so a RESULT_OK return reloads the
		// comments.
		startActivityForResult(intent, GOODINTENT);
	}
}
