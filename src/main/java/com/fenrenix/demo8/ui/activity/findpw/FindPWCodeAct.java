/*
 * Middle step of password recovery: it requests a verification code for the phone stored under
 * "FINDPWPHONE", shows a 60-second countdown on the resend button, and accepts a 6-character code.
 * An accepted code is stored under "FINDPWCODE" before FindNewPWAct is opened. getData runs once
 * when the widgets are set up and again on every resend click, each time paired with a fresh start
 * of the shared TimeCount. TimeCount keeps the resend button disabled during the countdown and
 * enables it at the end. onDestroy cancels the timer.
 */
package com.fenrenix.demo8.ui.activity.findpw;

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

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

/**
 * 功能描述：输入验证吗<br>
 */
public class FindPWCodeAct extends BaseActivity implements View.OnClickListener, TextWatcher {
    private TextView act_find_password_code_text;
    private TextView act_find_password_code_phone;
    private Button act_find_passwordr_code_bn;
    private Button act_find_password_code_begin_bn;
    private EditText act_find_password_code_edit;
    public static final int MESSAGE = 1;
    public static final String FINDPWCODE = "phone";
    /**
     * One countdown shared by initWidget, the resend click and onDestroy; it is created once and
     * restarted rather than replaced.
     */
    private TimeCount time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.common_bk);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_password_code);


    }

    @Override
    protected void initHeader() {
        showTitle(R.string.act_find_password_title);
        showLeft(LEFT_BACK, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        act_find_password_code_text = (TextView) findViewById(R.id.act_find_password_code_text);
        act_find_password_code_phone = (TextView) findViewById(R.id.act_find_password_code_phone);
        act_find_password_code_edit = (EditText) findViewById(R.id.act_find_password_code_edit);
        act_find_passwordr_code_bn = (Button) findViewById(R.id.act_find_passwordr_code_bn);
        act_find_password_code_begin_bn = (Button) findViewById(R.id.act_find_password_code_begin_bn);
        // 60000 ms in total with 1000 ms ticks gives about one onTick per second. The first code
        // request goes out as soon as the screen is built.
        time = new TimeCount(60000, 1000);
        time.start();
        getData();


    }
    @Override
    protected void setWidgetState() {
        act_find_passwordr_code_bn.setOnClickListener(this);
        act_find_password_code_begin_bn.setOnClickListener(this);
        // The shown number is whatever FindPWAct last stored; the default is the empty string.
        act_find_password_code_phone.setText("您的手机号为" + PreferencesUtil.getPreferences("FINDPWPHONE", "") + "已发送验证消息，请您输入6位验证码");
        act_find_password_code_edit.addTextChangedListener(this);//添加TextWatcher监听器

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_find_passwordr_code_bn:
                // Exactly 6 characters are required, so 5 or 7 characters show the hint. The code
                // is not checked here; it only travels on to the getFoundPw request in
                // FindNewPWAct.
                if(act_find_password_code_edit.length() != 6){
                    act_find_password_code_text.setVisibility(View.VISIBLE);
                }else {
                    PreferencesUtil.putPreferences("FINDPWCODE", act_find_password_code_edit.getText().toString());

                    Intent intent = new Intent(FindPWCodeAct.this, FindNewPWAct.class);
                    startActivity(intent);
                }
                break;

            case R.id.act_find_password_code_begin_bn:
                // onTick keeps this button disabled until onFinish, so this case runs only after a
                // countdown has ended. Calling start again begins a new 60-second run.
                getData();
                time.start(); // 开始计时
                break;

            default:
                break;
        }
    }
    private void getData() {
        Demo8Loading.getInstance().getCode(this, true, PreferencesUtil.getPreferences("FINDPWPHONE", ""), new Demo8Request.Demo8RequestCallback() {
                    @Override
                    public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {


                        // Only a failure is reported. On success nothing changes, because the
                        // countdown was started alongside the request.
                        if (e != null) {
                            Lg.d("FindPWCode");
                            ToastUtil.toast("获取验证码失败");
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the pending ticks, so onTick and onFinish never touch the views of a
        // destroyed activity.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            act_find_passwordr_code_bn.setEnabled(false);
            act_find_passwordr_code_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
        }else if(act_find_password_code_edit.length()>6){
            act_find_password_code_text.setVisibility(View.VISIBLE);
        } else {
            act_find_password_code_text.setVisibility(View.GONE);
            act_find_passwordr_code_bn.setEnabled(true);
            act_find_passwordr_code_bn.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * An inner class, so the callbacks can reach the activity's resend button and resources
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        /**
         * Re-enables the button with normal text colour; this is the only place the countdown
         * makes resending possible again.
         */
        public void onFinish() {//计时完毕时触发

            act_find_password_code_begin_bn.setText("重新获取验证码");
            act_find_password_code_begin_bn.setTextColor(getResources().getColor(R.color.white));
            act_find_password_code_begin_bn.setEnabled(true);

        }

        public void onTick(long millisUntilFinished) {//计时过程显示

            act_find_password_code_begin_bn.setEnabled(false);
            // Integer division truncates: 59400 ms left shows "(59s)".
            act_find_password_code_begin_bn.setText("重新获取验证码(" + millisUntilFinished / 1000 + "s)");
            act_find_password_code_begin_bn.setTextColor(getResources().getColor(R.color.tran_white_ban));
        }
    }

}
