/*
 * Final step of password recovery: it takes the new password, checks its length, hashes it with
 * MD5 and sends it along with the phone number and verification code that the earlier screens
 * stored under the "FINDPWPHONE" and "FINDPWCODE" preference keys. The TextWatcher methods switch
 * the submit button and the hint line as the user types. onClick runs the final 6–16 length check
 * before getFoundData sends the request. A callback without an exception opens LoginAct.
 */
package com.fenrenix.demo8.ui.activity.findpw;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenrenix.demo8.ui.activity.login.LoginAct;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

/**
 * 功能描述：设置新密码<br>
 */
public class FindNewPWAct extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView act_find_new_password_text;
    private EditText act_find_new_password_edit;
    private Button  act_find_new_password_bn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.common_bk);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_new_password);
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
        act_find_new_password_text = (TextView) findViewById(R.id.act_find_new_password_text);
        act_find_new_password_edit = (EditText) findViewById(R.id.act_find_new_password_edit);
        act_find_new_password_bn = (Button) findViewById(R.id.act_find_new_password_bn);

    }

    @Override
    protected void setWidgetState() {
        act_find_new_password_edit.addTextChangedListener(this);//添加TextWatcher监听器
        act_find_new_password_bn.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_find_new_password_bn:

                // The watcher only reacts to lengths above 16, so short input is caught here: 5
                // characters shows the hint and sends nothing, while 6 or 16 characters go on to
                // getFoundData.
                if(act_find_new_password_edit.length()<6||act_find_new_password_edit.length()>16){

                    act_find_new_password_text.setVisibility(View.VISIBLE);
                }else {


                    getFoundData();

                }


                break;

            default:
                break;
        }
    }



    private void getFoundData() {

        // Only the digest string returned by MD5Util is sent, never the typed text itself.
        String passwordMD5 = MD5Util.getMD5String(act_find_new_password_edit.getText().toString());

        Lg.d("ssssssss",PreferencesUtil.getPreferences("FINDPWPHONE",""));



        // Phone and code are read back from preferences written by FindPWAct and FindPWCodeAct; a
        // missing entry is sent as the empty default. The stored push id and Demo8Cfg.OS are
        // passed along as well.
        Demo8Loading.getInstance().getFoundPw(this, true, PreferencesUtil.getPreferences("FINDPWPHONE", ""), passwordMD5,
                PreferencesUtil.getPreferences("FINDPWCODE",""),PreferencesUtil.getPreferences(Demo8Cfg.PUSHID, ""),Demo8Cfg.OS, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                // Any exception counts as failure and the user stays on this screen. Otherwise
                // code and result are not inspected and LoginAct is opened; finish is not called,
                // so this activity stays on the back stack.
                if (e != null) {
                    Lg.d("FindNewPWAct");
                    ToastUtil.toast("登录失败");
                } else {
                    Intent intent = new Intent(FindNewPWAct.this, LoginAct.class);
                    startActivity(intent);

                }

            }
        });
            }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


        // Empty text disables the button and greys its label. More than 16 characters only shows
        // the hint and leaves the button as it was, which is why onClick repeats the length check.
        if (TextUtils.isEmpty(s)) {
            act_find_new_password_bn.setEnabled(false);
            act_find_new_password_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
        }else if(s.length()>16){
            act_find_new_password_text.setVisibility(View.VISIBLE);


        } else {
            act_find_new_password_text.setVisibility(View.GONE);
            act_find_new_password_bn.setEnabled(true);
            act_find_new_password_bn.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
