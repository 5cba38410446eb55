/*
 * Phone-number registration screen: it takes a phone number and a password, checks them, and asks
 * the server whether the number is free. Two text watchers and a focus listener keep the prompt
 * line and the next button in step with the input. Final validation runs only on click. A free
 * number has its phone and the MD5 of the password stored in preferences before RegisterCodeAct
 * opens.
 */
package com.fenrenix.demo8.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.login.LoginAct;
import com.fenrenix.demo8.ui.activity.regular.Regular;
import com.fenrenix.demo8.ui.util.LoginUtil;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

/**
 * @desc 注册页
 */
public class RegisterAct extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Shared prompt line: the focus listener, the watchers and the click checks all overwrite its
	 * text and colour.
	 */
	private TextView act_register_peompt_text;
	private EditText act_register_account_edit;
	private EditText act_register_password_edit;
	private Button act_register_bn;
	private RelativeLayout weixin_register_layout;
	private TextView loginText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_phone);
	}
    
	@Override
	protected void initHeader() {
		showLeft(LEFT_CANCLE, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showBg(true, -1);
	}

	@Override
	protected void initWidget() {
		act_register_peompt_text = (TextView) findViewById(R.id.act_register_peompt_text);
		act_register_account_edit = (EditText) findViewById(R.id.act_register_account_edit);
		act_register_password_edit = (EditText) findViewById(R.id.act_register_password_edit);
		weixin_register_layout = (RelativeLayout) findViewById(R.id.weixin_register_layout);
		loginText = (TextView) findViewById(R.id.act_login);
		act_register_bn = (Button) findViewById(R.id.act_register_bn);
	}

	@Override
	protected void setWidgetState() {
		act_register_bn.setOnClickListener(this);
		weixin_register_layout.setOnClickListener(this);
		loginText.setOnClickListener(this);

		act_register_account_edit.setOnFocusChangeListener(this);
		act_register_password_edit.setOnFocusChangeListener(this);
		act_register_account_edit.addTextChangedListener(textWatcherAccount);
		act_register_password_edit.addTextChangedListener(textWatcherPassword);
	}

	/**
	 * Account rules: empty input disables the button. Up to 11 characters uses the normal colour
	 * and enables it. Longer input turns the prompt red but leaves the button as it was. Both
	 * watchers drive the same button, so the field edited last decides its state.
	 */
	TextWatcher textWatcherAccount = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(s)) {
				act_register_bn.setEnabled(false);
				act_register_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
			} else {
				if (s.length() > 11) {
					act_register_peompt_text.setText(R.string.act_register_account_prompt);
					act_register_peompt_text.setTextColor(getResources().getColor(R.color.fillinfo_error_info));
				} else {
					act_register_peompt_text.setText(R.string.act_register_account_prompt);
					act_register_peompt_text.setTextColor(getResources().getColor(R.color.act_register_prompt_text_color));
					act_register_bn.setEnabled(true);
					act_register_bn.setTextColor(getResources().getColor(R.color.act_register_next_text_color));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher textWatcherPassword = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (TextUtils.isEmpty(s)) {
				act_register_bn.setEnabled(false);
				act_register_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
			} else {
				// A password longer than 16 characters changes nothing here. onClick applies the
				// full 6 to 16 range.
				if (s.length() <= 16) {
					act_register_bn.setEnabled(true);
					act_register_bn.setTextColor(getResources().getColor(R.color.act_register_next_text_color));
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onClick(View v) {

		String phoneStr = act_register_account_edit.getText().toString();

		switch (v.getId()) {
		case R.id.act_register_bn:
			// The phone format is checked first, then the password length. A valid number with a
			// 5-character password shows the password prompt in red; 6 characters lets the server
			// check go ahead.
			if (!Regular.isMobileNO(phoneStr)) {
				act_register_peompt_text.setText("账号格式不正确");
				act_register_peompt_text.setTextColor(getResources().getColor(R.color.fillinfo_error_info));
			}else if(act_register_password_edit.length() >= 6 && act_register_password_edit.length() <= 16){
				getCheckMobile(act_register_account_edit.getText().toString());
			}else {
				act_register_peompt_text.setText(R.string.act_register_password_prompt);
				act_register_peompt_text.setTextColor(getResources().getColor(R.color.fillinfo_error_info));
			}
			break;
		case R.id.weixin_register_layout:
			// Starts whatever flow LoginUtil.login provides. No result from it is handled on this
			// screen.
			LoginUtil.getInstance(this).login();
			break;
		case R.id.act_login:
			// Opens login without finishing, so back returns to this screen.
			Intent intent = new Intent(this,LoginAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getCheckMobile(String mobile) {
		
		// The request carries the number read at click time. The callback re-reads both fields
		// when the reply arrives, so edits made in between are what gets stored.
		Demo8Loading.getInstance().getCheckMobile(this, false, mobile, new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {

				if (code == 200) {
					PreferencesUtil.putPreferences("REGISTERPHONE", act_register_account_edit.getText().toString());
					String passwordMD5 = MD5Util.getMD5String(act_register_password_edit.getText().toString());
					// Only the MD5 of the password goes into preferences. RegisterCodeAct is
					// started without finishing this screen.
					PreferencesUtil.putPreferences("REGISTERPASSWORD", passwordMD5);
					
					Intent intent = new Intent(RegisterAct.this, RegisterCodeAct.class);
					startActivity(intent);
				} else if(code == 400){
					ToastUtil.toast("手机号已注册");
				} else {
					ToastUtil.toast("注册失败");
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus. It resets the prompt text but not its colour, so
		// red text from an earlier error stays red.
		switch (v.getId()) {
		case R.id.act_register_account_edit:
			act_register_peompt_text.setText(R.string.act_register_account_prompt);
			break;

		case R.id.act_register_password_edit:
			act_register_peompt_text.setText(R.string.act_register_password_prompt);
			break;
		default:
			break;
		}
	}
}
