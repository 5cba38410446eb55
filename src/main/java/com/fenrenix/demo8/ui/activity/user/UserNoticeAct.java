/*
 * Shows the likes and the comments notice lists in one frame, switching between them with a radio
 * group. The constructor prepares a likes fragment, initWidget puts it in the frame, and each
 * radio change builds a fresh fragment and swaps it in through changeState. Both the back button
 * and the back key finish the activity.
 */
package com.fenrenix.demo8.ui.activity.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseFragment;
import com.fenrenix.demo8.ui.activity.BaseFragmentActivity;

public class UserNoticeAct extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private RadioButton act_user_notice_agree_bn;//点赞
	private RadioButton act_user_notice_comment_bn;//评论
	private LinearLayout act_user_notice_back_bn;
	private ImageView act_user_notice_back;
	private FrameLayout act_user_notice_fl_layout;
	private RadioGroup act_user_notice_radioGroup;
	private BaseFragment baseFragment;
	

	/**
	 * The first fragment is created at construction, before any view exists, so changeState in
	 * initWidget has something to show.
	 */
	public UserNoticeAct() {
		baseFragment = UserNoticeAgreeFragment.getInstance(UserNoticeAgreeFragment.TYPE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_notice);
	}

	@Override
	protected void initHeader() {
		
	}

	@Override
	protected void initWidget() {
		act_user_notice_back_bn = (LinearLayout) findViewById(R.id.act_user_notice_back_bn);
		act_user_notice_back = (ImageView) findViewById(R.id.act_user_notice_back);
		act_user_notice_radioGroup = (RadioGroup) findViewById(R.id.act_user_notice_radioGroup);
		act_user_notice_agree_bn = (RadioButton) findViewById(R.id.act_user_notice_agree_bn);
		act_user_notice_comment_bn = (RadioButton) findViewById(R.id.act_user_notice_comment_bn);
		act_user_notice_fl_layout = (FrameLayout) findViewById(R.id.act_user_notice_fl_layout);
		// The first likes fragment is shown here, so this call needs the widgets found above and
		// baseFragment from the constructor.
		changeState();
	}

	@Override
	protected void setWidgetState() {
		act_user_notice_back_bn.setOnClickListener(this);
		act_user_notice_radioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_user_notice_back_bn:
			finish();
			break;


		default:
			break;
		}

	}


	
	/**
	 * 状态的控制
	 */
	private void changeState() {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction beginTransaction = manager.beginTransaction();
		// Each swap is added to the back stack, but onKeyDown finishes the activity on back
		// instead of popping these entries.
		beginTransaction.addToBackStack(null);
		// replace removes whatever fragment the frame holds and adds the current baseFragment.
		beginTransaction.replace(R.id.act_user_notice_fl_layout, baseFragment);
		beginTransaction.commit();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first back press finishes the activity; repeated key events and all other keys
		// go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.act_user_notice_agree_bn:
			// A new fragment is built on every switch, so the list shown before is not reused; the
			// new instance starts with an empty list and page 1.
			baseFragment = UserNoticeAgreeFragment.getInstance(UserNoticeAgreeFragment.TYPE);
			changeState();
			break;
		case R.id.act_user_notice_comment_bn:
			baseFragment = UserNoticeCommentFragment.getInstance(UserNoticeCommentFragment.TYPE);
			changeState();
			break;
		default:
			break;
		}
		
	}
}
