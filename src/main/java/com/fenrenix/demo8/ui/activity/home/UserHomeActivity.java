/*
 * Hosts a user's home page in a single fragment. initWidget reads the uid from the USERHOME_UID
 * extra, builds HomeUserFragment for it, and puts it into fl_userhome. A first press of the back
 * key finishes the whole activity instead of popping the fragment.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.BaseFragmentActivity;

/**   
 * 个人主页
 */
public class UserHomeActivity extends BaseFragmentActivity {

	/**
	 * uid
	 */
	public static final String	USERHOME_UID	= "userhome_uid";
	/**
	 * 碎片
	 */
	private BaseFragment		baseFragment	= null;

	/**
	 * uid
	 */
	private String				uid				= "";

	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userhome);
	}

	@Override
	protected void initHeader() {
	}

	@Override
	protected void initWidget() {
		// Overwrites the "" default; if the extra is missing, a null uid is passed to the fragment
		// as is.
		uid = getIntent().getStringExtra(USERHOME_UID);
		baseFragment = HomeUserFragment.getInstance(uid);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();// 开启一个Fragment事务
		// The transaction is put on the back stack, but onKeyDown finishes the activity on the
		// first back press, so the back key never pops this entry.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(R.id.fl_userhome, baseFragment);
		fragmentTransaction.commit();// 提交修改
	}

	@Override
	protected void setWidgetState() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown;
		// Only the first back event (repeat count 0) finishes the activity; repeats from a held
		// key and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isDown = true;
		} else {
			isDown = super.onKeyDown(keyCode, event);
		}
		return isDown;
	}
}
