/*
 * Second step of phone registration. It shows the number read from preferences, asks the server to
 * send a code as soon as the widgets are set up, and runs a 60-second countdown that keeps the
 * resend button disabled. Typing in the code field toggles the submit button. A submit of exactly
 * six characters sends the phone, the stored password value, the code, a push id and the OS to the
 * register call, and a 200 reply opens FillInfoActivity. The resend path shares the one timer
 * instance, and onDestroy cancels it.
 */
package com.fenrenix.demo8.ui.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

public class RegisterCodeAct extends BaseActivity implements View.OnClickListener,TextWatcher
{
	//定义全局变量
	private TextView act_register_code_phone,act_register_text;
	private EditText act_register_code_edit;
	private Button act_register_code_bn;
	public static final int TIME = 1;
	/**
	 * Created once in initWidget with a 60000 ms span and 1000 ms tick; the resend click restarts
	 * this same instance.
	 */
	private TimeCount time;
	/**
	 * Both are read from preferences with an empty-string default in initWidget, before initData
	 * and getData use phone.
	 */
	private String phone,passwordMD5;
	private Button act_register_code_begin_bn;
	/**
	 * 跳转的key
	 */
	public static final String REGISTERCODE = "phone";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_register_code);
	}
	
	@Override
	protected void initHeader()
	{
		showTitle(R.string.act_register_title);
		showLeft(LEFT_BACK, "", new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initWidget()
	{
		act_register_text = (TextView) findViewById(R.id.act_register_text);
		act_register_code_phone = (TextView) findViewById(R.id.act_register_code_phone);
		act_register_code_edit = (EditText) findViewById(R.id.act_register_code_edit);
		act_register_code_bn = (Button) findViewById(R.id.act_register_code_bn);
		act_register_code_begin_bn = (Button) findViewById(R.id.act_register_code_begin_bn);
		phone = PreferencesUtil.getPreferences("REGISTERPHONE","");
		passwordMD5 = PreferencesUtil.getPreferences("REGISTERPASSWORD", "");
		initData();
		//绑定从网络获取验证码
		getData();
		//默认60秒倒计时
		time = new TimeCount(60000, 1000);
		time.start();
	}

	@Override
	protected void setWidgetState()
	{
		act_register_code_bn.setOnClickListener(this);
		act_register_code_edit.addTextChangedListener(this);
		act_register_code_begin_bn.setOnClickListener(this);
	}
	
	private void initData()
	{
		act_register_code_phone.setText("您的手机号为"+phone+"已发送验证消息，请您输入6位验证码");
	}
	
	private void getData()
	{
		// Only a failure is reported: the callback toasts when an exception arrives and stays
		// silent otherwise, whatever the code.
		Demo8Loading.getInstance().getCode(this, false, phone, new Demo8Request.Demo8RequestCallback()
		{
			
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
					int code, String result) {
				if (e != null) {
					Lg.e("RegisterCodeAct-code", e.getMessage());
					ToastUtil.toast("获取验证码失败");
				}
			}
		});
	}
	
	private void getRegisterData()
	{
		// The code is read from the field at call time, and the push id comes from preferences
		// with an empty default.
		Demo8Loading.getInstance().getRegister(this,false, phone, passwordMD5,act_register_code_edit.getText().toString(), PreferencesUtil.getPreferences(Demo8Cfg.PUSHID, ""), Demo8Cfg.OS, new Demo8Request.Demo8RequestCallback(){

			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached,
					int code, String result) {
				// Only code is checked, not the exception. 200 opens FillInfoActivity without
				// finishing this screen, 400 and 500 get their own messages, and any other value
				// gets the generic failure toast.
				if (code == 200) {
					Intent intent = new Intent(RegisterCodeAct.this,FillInfoActivity.class);
					startActivity(intent);
				}else if (code == 400) {
					Lg.d("RegisterCodeAct-register");
					ToastUtil.toast("账号不正确");
				}else if (code == 500) {
					Lg.d("RegisterCodeAct-register");
					ToastUtil.toast("找不到服务器");
				}else{
					ToastUtil.toast("注册失败");
				}
			}
		});
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.act_register_code_bn:
			//注册接口
			if (act_register_code_edit.length() == 6)//输入框成功
			{
				getRegisterData();
			}
			else//有错误，显示错误控件
			{
				act_register_text.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.act_register_code_begin_bn:
			//重新获取
			getData();
			// The resend button is disabled from the first tick until onFinish, so this restart
			// only happens after a full countdown has run out.
			time.start();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer no longer updates the resend button once the activity
		// is gone.
		time.cancel();
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty input disables submit with the hint color. More than six characters only reveals
		// the error text and leaves the button as it was. One to six hides the error and enables
		// submit in white.
		if (TextUtils.isEmpty(s)) //编辑框无输入内容，禁用按钮
		{
			act_register_code_bn.setEnabled(false);
			act_register_code_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
		}else if (s.length() > 6)
		{
			act_register_text.setVisibility(View.VISIBLE);
		}else
		{
			act_register_text.setVisibility(View.GONE);
			act_register_code_bn.setEnabled(true);
			act_register_code_bn.setTextColor(getResources().getColor(R.color.white));
		}
	}
	

	class TimeCount extends CountDownTimer{

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			act_register_code_begin_bn.setEnabled(false);
			// Remaining seconds use integer division, so 59400 ms left shows as (59s).
			act_register_code_begin_bn.setText("重新获取验证码"+"("+millisUntilFinished/1000+"s)");
			act_register_code_begin_bn.setTextColor(getResources().getColor(R.color.tran_white_ban));
		}

		@Override
		public void onFinish() {
			act_register_code_begin_bn.setText("重新获取验证码");
			act_register_code_begin_bn.setTextColor(getResources().getColor(R.color.white));
			act_register_code_begin_bn.setEnabled(true);
		}
		
	}

}
