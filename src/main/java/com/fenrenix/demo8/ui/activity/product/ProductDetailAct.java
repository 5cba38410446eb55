/*
 * Shows one product's details under two radio tabs that swap a fragment in a single container: the
 * info tab holds ProductDetailFragment for the id from the intent, and the web tab holds
 * ProductDetailWebFragment. The id is also stored in preferences. The entity field starts empty
 * and is replaced through setEntity, and the share button and the returned result both depend on
 * it. Both the back button and the hardware back key go through doFinish, which returns the entity
 * to the caller only from the info tab.
 */
package com.fenrenix.demo8.ui.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.BaseFragmentActivity;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;

/**
 * 课时详情页面
 */
public class ProductDetailAct extends BaseFragmentActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Intent extra key that initWidget reads the product id from.
	 */
	public static final String PRODUCTINTENT = "commentId";
	// 返回的state改变
	public static final int PRODUCT_INFO = 5011;
	public static final int PRODUCT_WEB = 5012;
	/**
	 * Result code that doFinish passes to setResult, with the entity stored under PRODUCT_ENTITY.
	 */
	public static final int PRODUCT_RECODE = 5101;

	private LinearLayout act_product_detail_share_bn,
			act_product_detail_back_bn;

	private RadioGroup act_product_detai_radioGroup;

	private RadioButton act_product_detai_bn, act_product_detai_web_bn;

	// fragment切换
	private BaseFragment baseFragment;

	private String id;

	public static final String PRODUCT_ENTITY = "product_entity";

	/**
	 * Tracks the visible tab. doFinish only returns the entity while this is PRODUCT_INFO.
	 */
	private int state = PRODUCT_INFO;

	// 记录详情
	private ProductDetailEntity entity = new ProductDetailEntity();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_products_detail_home);
	}

	@Override
	protected void initHeader() {

	}

	@Override
	protected void initWidget() {
		// The value under "productId" is only logged. The id actually used comes from
		// PRODUCTINTENT on the line below.
		String iid = getExtra("productId", "");
		Lg.d("sss"+iid);
		id = getIntent().getStringExtra(PRODUCTINTENT);
		PreferencesUtil.putPreferences("ProductId", id);
		act_product_detail_share_bn = (LinearLayout) findViewById(R.id.act_product_detail_share_bn);
		act_product_detail_back_bn = (LinearLayout) findViewById(R.id.act_product_detail_back_bn);

		act_product_detai_radioGroup = (RadioGroup) findViewById(R.id.act_product_detai_radioGroup);
		act_product_detai_web_bn = (RadioButton) findViewById(R.id.act_product_detai_web_bn);
		act_product_detai_bn = (RadioButton) findViewById(R.id.act_product_detai_bn);

		// Shows the info fragment before any tab change, because the radio listener is not
		// registered yet.
		baseFragment = ProductDetailFragment.getInstance(id);
		changeState();
	}

	@Override
	protected void setWidgetState() {
		act_product_detail_back_bn.setOnClickListener(this);
		act_product_detail_share_bn.setOnClickListener(this);

		act_product_detai_radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * Checks the web tab from code. Once setWidgetState has registered the group listener, this
	 * fires onCheckedChanged, which loads the web fragment.
	 */
	public void changeCheck() {
		act_product_detai_bn.setChecked(false);
		act_product_detai_web_bn.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_product_detail_back_bn:
				doFinish();
				break;
			case R.id.act_product_detail_share_bn:
				// Sharing is skipped while the entity is empty by CheckUtil's test.
				if(!CheckUtil.isEmpty(entity)) {
					DialogUtil.getInstance().showShareDialog(ProductDetailAct.this, entity);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.act_product_detai_bn:
				state = PRODUCT_INFO;
				// Every tab switch builds a new fragment instance, so the info fragment is
				// recreated each time the user returns to it.
				baseFragment = ProductDetailFragment.getInstance(id);
				changeState();
				break;
			case R.id.act_product_detai_web_bn:
				state = PRODUCT_WEB;
				baseFragment = ProductDetailWebFragment.getInstance();
				changeState();
				break;
			default:
				break;
		}
	}

	public void setEntity(ProductDetailEntity entity) {
		this.entity = entity;
	}

	private void doFinish() {
		// An entity is returned only on the info tab, when it is non-empty and has a nonzero id.
		// For example, an id of 0 sets no result, while an id of 42 sets PRODUCT_RECODE with the
		// entity. The screen finishes in every case.
		if (state == PRODUCT_INFO && !CheckUtil.isEmpty(entity)) {
			if(entity.id!=0) {
				Intent intent_finish = new Intent();
				intent_finish.putExtra(PRODUCT_ENTITY, entity);
				setResult(PRODUCT_RECODE, intent_finish);
			}
		}
		finish();
	}

	/**
	 * 改变模式
	 */
	private void changeState() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Each switch is added to the back stack. The back key is intercepted in onKeyDown, so it
		// finishes the activity rather than popping these entries.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.act_product_detail_fl_layout,
				baseFragment);
		// commitAllowingStateLoss lets the swap go through even after the activity's state has
		// been saved, but the change can be lost if that state is later restored.
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first key-down event, so holding the key calls doFinish once. Returning
		// true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			doFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
