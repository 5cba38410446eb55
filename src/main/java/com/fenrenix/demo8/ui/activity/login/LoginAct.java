/*
 * Runs the sign-in screen: the account field is prefilled from the last successful login, and two
 * text watchers switch the field icons and the login button as the user types. Tapping login
 * checks the account format first and the password length second, then sends the account and the
 * MD5 hash of the password through Demo8Loading. An HTTP 200 reply stores the nickname and account
 * in preferences and opens HomeActivity, while other codes show a toast. The other controls open
 * registration, password recovery or the LoginUtil login flow. setWidgetState uses the views that
 * initWidget looks up, so it must run after initWidget.
 */
package com.fenrenix.demo8.ui.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.findpw.FindPWAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.activity.regular.Regular;
import com.fenrenix.demo8.ui.util.LoginUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.PreferencesUtil;
import com.fenrenix.library.util.ToastUtil;

import java.net.HttpURLConnection;

// 登陆界面
public class LoginAct extends BaseActivity implements View.OnClickListener {
    private ImageView act_login_account_img, act_login_password_img;
    private EditText act_login_account_edit, act_login_password_edit;

    private TextView act_login_text, act_login_register_text,
            act_login_forget_text;

    private Button act_login_bn;

    InputMethodManager manager;

    private RelativeLayout weixin_login_layout;
    /**
     * Preference key for the account of the last successful login. It is written only in the HTTP
     * 200 branch of getData and read in initWidget to prefill the account field.
     */
    private static final String LOGINACCOUNT = "login_account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.white);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
    }

    @Override
    protected void initHeader() {
        // The left header button closes the screen without logging in.
        showLeft(LEFT_TEXT,
                getResources().getString(R.string.act_login_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        showBg(true, -1);
    }

    @Override
    protected void initWidget() {
        act_login_text = (TextView) findViewById(R.id.act_login_text);
        act_login_account_img = (ImageView) findViewById(R.id.act_login_account_img);
        act_login_account_edit = (EditText) findViewById(R.id.act_login_account_edit);
        act_login_password_img = (ImageView) findViewById(R.id.act_login_password_img);
        act_login_password_edit = (EditText) findViewById(R.id.act_login_password_edit);
        act_login_bn = (Button) findViewById(R.id.act_login_bn);
        weixin_login_layout = (RelativeLayout) findViewById(R.id.weixin_login_layout);
        act_login_register_text = (TextView) findViewById(R.id.act_login_register_text);
        act_login_forget_text = (TextView) findViewById(R.id.act_login_forget_text);
        // The stored account decides the starting icon: a saved value gives the filled icon, and
        // an empty value gives the plain one.
        if (!TextUtils.isEmpty(PreferencesUtil.getPreferences(LOGINACCOUNT, ""))) {
            act_login_account_edit.setText(PreferencesUtil.getPreferences(LOGINACCOUNT, ""));
            act_login_account_img
                    .setImageResource(R.drawable.act_login_account_input_img);
        } else {
            act_login_account_edit.setText("");
            act_login_account_img.setImageResource(R.drawable.act_login_account_img);
        }
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setWidgetState() {
        act_login_bn.setOnClickListener(this);
        weixin_login_layout.setOnClickListener(this);
        act_login_register_text.setOnClickListener(this);
        act_login_forget_text.setOnClickListener(this);

        // 用户名
        act_login_account_edit.addTextChangedListener(textWatcherAccount);
        // 密码
        act_login_password_edit.addTextChangedListener(textWatcherPassword);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, because this one listener is registered on all four clickable
        // views in setWidgetState.
        switch (v.getId()) {
            case R.id.act_login_bn:
                doLogin();
                break;
            case R.id.weixin_login_layout:
                LoginUtil.getInstance(this).login();
                break;
            case R.id.act_login_register_text:
                Intent regIntent = new Intent(this, RegisterAct.class);
                startActivity(regIntent);
                break;
            case R.id.act_login_forget_text:
                Intent forgetIntent = new Intent(this, FindPWAct.class);
                startActivity(forgetIntent);
                break;
            default:
                break;
        }
    }

    private void doLogin() {
        // The && short-circuits, so dePassword runs only when the account is valid. If both fields
        // are wrong, the label shows only the account error, and no request is sent until both
        // checks pass.
        if (deAccount() && dePassword()) {
            getData();
        }
    }

    private boolean dePassword() {
        boolean valid = false;
        // The check counts characters: a 5-character password is rejected, 6 and 16 pass, and 17
        // is rejected. A failure writes into the same act_login_text label that the account check
        // uses.
        if (act_login_password_edit.length() < 6 || act_login_password_edit.length() > 16) {
            act_login_text.setVisibility(View.VISIBLE);
            act_login_text.setText("密码应为6~16位");
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean deAccount() {
        boolean valid = false;
        // The raw, untrimmed text must match either the mobile pattern or the email pattern in
        // Regular. The same untrimmed text is sent in the request, but a trimmed copy is what gets
        // saved after success.
        if (Regular.isMobileNO(act_login_account_edit.getText().toString())
                || Regular.isEmail(act_login_account_edit.getText().toString())) {
            valid = true;
        } else {
            act_login_text.setVisibility(View.VISIBLE);
            act_login_text.setText("输入账号格式不正确");
        }
        return valid;
    }

    private void toHome() {
        Intent intent = new Intent(this,HomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing HomeActivity in the task is brought forward
        // and the activities above it are removed. finish() then removes this screen as well, so
        // back does not return to the login form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * **********************************************************************
     * ************************** 登陆
     */
    private void getData() {
        // Sends the account, the MD5 hash of the password, the push id stored under
        // Demo8Cfg.PUSHID (an empty string if none is stored) and Demo8Cfg.OS. The result comes
        // back in the callback below.
        Demo8Loading.getInstance().login(
                this,
                true,
                act_login_account_edit.getText().toString(),
                MD5Util.getMD5String(act_login_password_edit.getText().toString()),
                PreferencesUtil.getPreferences(Demo8Cfg.PUSHID, ""), Demo8Cfg.OS,
                new Demo8Request.Demo8RequestCallback() {

                    @Override
                    public void requestCallBack(Exception ex, boolean isSameAsCached, int resultCode,
                                                String data) {
                        // The HTTP status decides the outcome. 400 means wrong credentials and 401
                        // means a verification error, and both log ex's message and show a toast.
                        // 200 means success, and any other code, such as 500, shows the generic
                        // login-failure toast.
                        if (resultCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                            Lg.d("LoginAct", ex.getMessage());
                            ToastUtil.toast("账号和密码不正确");
                        } else if (resultCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            Lg.d("LoginAct", ex.getMessage());
                            ToastUtil.toast("验证错误");
                        } else if (resultCode == HttpURLConnection.HTTP_OK) {
                            // 进入首页
                            PreferencesUtil.putPreferences("MeNickName", UserEntity.getUserByJson(data).nickname);
                            // Together with the nickname parsed from the response on the line
                            // above, this stores the trimmed account so that the next initWidget
                            // call prefills it.
                            PreferencesUtil.putPreferences(LOGINACCOUNT, act_login_account_edit.getText().toString().trim());
                            // Leaves only after both preferences are written, so HomeActivity can
                            // read the nickname.
                            toHome();
                        } else {
                            ToastUtil.toast("登录失败");
                        }
                    }
                });
    }

    /**
     * ****************************************************************************
     * ************************* 监听
     */
    TextWatcher textWatcherAccount = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Lg.d("accountontext" + s);
            // Only the text of this field is checked, so the button's enabled state and colour
            // follow whichever field was edited last. For example, clearing the password after
            // typing an account disables the button until either field changes again.
            if (TextUtils.isEmpty(s)) {
                act_login_account_img
                        .setImageResource(R.drawable.act_login_account_img);
                // A disabled button cannot start doLogin, so an empty account never reaches
                // validation through the button.
                act_login_bn.setEnabled(false);
                act_login_bn.setTextColor(getResources().getColor(
                        R.color.act_login_password_text_hint_color));
            } else {
                act_login_account_img
                        .setImageResource(R.drawable.act_login_account_input_img);
                // Enabling restores the normal text colour set on the line below, the one the
                // hint-colour branch replaced.
                act_login_bn.setEnabled(true);
                act_login_bn.setTextColor(getResources().getColor(
                        R.color.act_login_text_color));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Lg.d("accountbefore" + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Lg.d("accountafter" + s);
        }
    };

    TextWatcher textWatcherPassword = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Lg.d("password");
            // Mirrors the account watcher, using the password icons: an empty field gives the
            // plain icon, a disabled button and hint colour, and any text gives the filled icon
            // and an enabled button.
            if (TextUtils.isEmpty(s)) {
                act_login_password_img
                        .setImageResource(R.drawable.act_login_password_img);
                act_login_bn.setEnabled(false);
                act_login_bn.setTextColor(getResources().getColor(
                        R.color.act_login_password_text_hint_color));
            } else {
                act_login_password_img
                        .setImageResource(R.drawable.act_login_password_input_img);
                act_login_bn.setEnabled(true);
                act_login_bn.setTextColor(getResources().getColor(
                        R.color.act_login_text_color));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            Lg.d("password");
        }

        @Override
        public void afterTextChanged(Editable s) {
            Lg.d("password");
        }
    };
}
