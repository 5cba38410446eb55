/*
 * Keyword search over products with paged results, a like toggle on each row, and a detail screen.
 * Pressing the keyboard's search action clears list and resets paging, getData checks
 * connectivity, and getNet requests one page and appends it to list, which is handed to the
 * adapter after each reply. Load-more advances page until a short or empty page sets isEnd. Likes
 * flip the entity before the request and settle or revert in the callback, and a row opened in the
 * detail screen is replaced by the entity it returns.
 */
package com.fenrenix.demo8.ui.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.EveryDayEntity;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.product.ProductDetailAct;
import com.fenrenix.demo8.ui.adapter.search.SearchResultAdapter;
import com.fenrenix.demo8.ui.util.PraiseListener;
import com.fenrenix.library.ui.util.widget.XListView;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.NetWorkUtil;
import com.fenrenix.library.util.ToastUtil;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchAct extends BaseActivity implements TextView.OnEditorActionListener
												,View.OnClickListener
{
	private EditText act_search_edit;
	private TextView act_search_cancel_bn;
	private XListView act_search_listview;
	private SearchResultAdapter searchResultAdapter;
	private static final int SEARCH_REQUEST = 6101;
	/**
	 * Backing list for the adapter. Click, like and result positions all index into it, and it
	 * grows page by page until a new search clears it.
	 */
	private List<ProductDetailEntity> list = new ArrayList<ProductDetailEntity>();
	//网络失败/无结果提示
	private LinearLayout ll_network_fail;
	private TextView tv_network_fail;
	private Button bn_network_fail;
	
	/**
	 * Set when a page comes back with fewer than pagesize items or none; while it is true,
	 * load-more does nothing, and only a new search clears it.
	 */
	private boolean isEnd;
	private boolean isLoading;
	
	/**
	 * 1-based page number sent with each request; load-more raises it before fetching.
	 */
	private int page = 1;
	private int pagesize = 10;
	
	/**
	 * Keyword of the last fetch; load-more reuses it, so edits made in the field after submitting
	 * do not affect later pages.
	 */
	private String keyword;
	
	/**
	 * Index into list of the row last opened, kept for onActivityResult; it stays -1 until a row
	 * is clicked.
	 */
	private int this_num = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);
		TestinAgent.init(this);

	}

	@Override
	protected void initHeader()
	{
	}

	@Override
	protected void initWidget()
	{
		act_search_edit = (EditText) findViewById(R.id.act_search_edit);
		act_search_cancel_bn = (TextView) findViewById(R.id.act_search_cancel_bn);
		act_search_listview = (XListView) findViewById(R.id.act_search_listview);
		ll_network_fail = (LinearLayout) findViewById(R.id.ll_network_fail);
		tv_network_fail = (TextView) findViewById(R.id.tv_network_fail);
		bn_network_fail = (Button) findViewById(R.id.bn_network_fail);
		searchResultAdapter = new SearchResultAdapter(this,new PraiseListener() {
			
			@Override
			public void doPraise(int position, String id) {
				ProductDetailEntity productDetailEntity = list.get(position);
				// The flag is flipped here, before the request, and setPraise sends the new value
				// and undoes the flip if the request fails.
				if (productDetailEntity.ilike == 0) {
					productDetailEntity.ilike = 1;
					setPraise(productDetailEntity.id+"", productDetailEntity.ilike, position);
				}else
				{
					productDetailEntity.ilike = 0;
					setPraise(productDetailEntity.id+"", productDetailEntity.ilike, position);
				}
			}
			
			@Override
			public void doItem(int position) {
				
			}
		});
		act_search_listview.setAdapter(searchResultAdapter);
	}

	@Override
	protected void setWidgetState()
	{
		bn_network_fail.setOnClickListener(this);
		act_search_edit.setOnEditorActionListener(this);
		act_search_cancel_bn.setOnClickListener(this);
		act_search_listview.setOnLoadMoreListener(true,new XListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Once isEnd is set, nothing is fetched; otherwise the next page is requested with
				// the saved keyword.
				if (!isEnd)
				{
					page++;
					getNet(keyword);
				}
			}
		});
		act_search_listview.showOrHideFooter(false);
		act_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one more than the list index, so a click at position 3
				// opens list.get(2).
				this_num = position - 1;
				ProductDetailEntity entity = list.get(this_num);
				Intent intent = new Intent(SearchAct.this,ProductDetailAct.class);
				intent.putExtra(ProductDetailAct.PRODUCTINTENT, entity.id + "");
				startActivityForResult(intent, SEARCH_REQUEST);
			}
		});
	}

	
	 @Override
	 public boolean onEditorAction(TextView v, int actionId, KeyEvent event)	 {
	  boolean handled = false;
	  // Only the search action is consumed; any other editor action returns false and keeps its
	  // default handling.
	  if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	   // 隐藏软键盘
	   InputMethodManager imm = (InputMethodManager) act_search_edit.getContext().getSystemService(
	     Context.INPUT_METHOD_SERVICE);
	   imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	   // A new search starts over: rows, end flag and page are reset before the first page is
	   // fetched.
	   list.clear();
	   isEnd = false;
	   isLoading = false;
	   page = 1;
	   keyword = act_search_edit.getText().toString().trim();
	   searchResultAdapter.setSearchText(keyword);
	   getData();
	   handled = true;
	  }
	  return handled;
	}
	

	private void setPraise(String id,final int islike,final int position)
	{
		Lg.d("praise_data", "id=="+id+"==islike=="+islike);
		Demo8Loading.getInstance().doPraise(this,id, islike, new Demo8Request.Demo8RequestCallback() {
			
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
					int code, String result) {
				Lg.d("praise_data", "result=="+result+"==code=="+code);
				// On success the count follows the new flag, e.g. 5 likes with ilike now 1 becomes
				// 6. On any other code, the flip made in doPraise is undone and likes stays as it
				// was.
				if (code == 200) {
					ProductDetailEntity entity = list.get(position);
					if (islike == 1) {
						entity.ilike = islike;
						entity.likes++;
					}else
					{
						entity.ilike = islike;
						entity.likes--;
					}
					list.set(position, entity);
					searchResultAdapter.resetData(list);
				}else {
					list.get(position).ilike = islike == 1 ? 0 : 1;
				}
			}
		});
	}
	
	private void getData()
	{
		
		keyword = act_search_edit.getText().toString().trim();
		
		// When offline with nothing shown, the failure layout and retry button appear. When
		// offline with rows already loaded, only a toast appears, so the rows stay visible.
		if (!NetWorkUtil.networkCanUse(Demo8.context)) {
			if (list.size() <= 0) {
				ll_network_fail.setVisibility(View.VISIBLE);
				bn_network_fail.setVisibility(View.VISIBLE);
			}else {
				ToastUtil.toast("网络连接失败..");
			}
		}else {
			bn_network_fail.setVisibility(View.GONE);
			ll_network_fail.setVisibility(View.GONE);
			getNet(keyword);
		}

	}

	/* (non Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_search_cancel_bn:
			finish();
			break;
		case R.id.bn_network_fail://网络连接
			// Retry fetches the current page again, using the keyword now in the field.
			getData();
			break;
		default:
			break;
		}
	}
	
	
	
	private void getNet(String keyword)
	{
		Demo8Loading.getInstance().getSearchData(this,false, keyword, page, pagesize, new Demo8Request.Demo8RequestCallback() {
			
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
					int code, String result) {
				Lg.d("search_data==", "result=="+result+"==code=="+code);
				// The refresh indicator is stopped whatever the outcome, and the adapter is reset
				// with list at the end of every reply.
				act_search_listview.stopRefresh();
				if (!CheckUtil.isEmpty(result) && code == 200) {
					EveryDayEntity everyDayEntity = EveryDayEntity.getEveryDayEntity(result);
					List<ProductDetailEntity> temp = everyDayEntity.items;
					if (!CheckUtil.isEmpty(temp) && temp.size() > 0) {
						ll_network_fail.setVisibility(View.GONE);
						// A short page marks the end: 7 items with pagesize 10 means no further
						// load-more, though those items are still appended.
						if (temp.size() < pagesize) {
							isEnd = true;
						}
						list.addAll(temp);
					}else {
						// An empty page shows the no-results text only when nothing was found
						// before, and ends paging either way.
						if (list.size() <= 0) {
							ll_network_fail.setVisibility(View.VISIBLE);
							tv_network_fail.setText("搜索无结果");
						}
						isEnd = true;
					}
				}else if (page > 1) {
					// A failed later page is asked for again on the next load-more.
					page--;
				}
				searchResultAdapter.resetData(list);
			}
		});
	}
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PRODUCT_RECODE is the result code this screen accepts from the detail screen. this_num is the
		// position recorded when the item was opened. The returned entity replaces that row only
		// when it is present and its id is non-zero.
		if (requestCode == SEARCH_REQUEST  && resultCode == ProductDetailAct.PRODUCT_RECODE)
		{
			ProductDetailEntity entity = (ProductDetailEntity) data.getSerializableExtra(ProductDetailAct.PRODUCT_ENTITY);
			if (!CheckUtil.isEmpty(entity) && entity.id != 0)
			{
				list.set(this_num, entity);
				searchResultAdapter.resetData(list);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
