/*
 * First step of password recovery: it takes a phone number, checks it with Regular.isMobileNO and
 * opens FindPWCodeAct. The typed number is stored under the "FINDPWPHONE" preference key, which
 * the code and new-password screens read later. A second clickable text opens the email recovery
 * page through an ACTION_VIEW intent. textWatcherAccount enables the button and shows the hint as
 * the text changes.
 */
package com.fenrenix.demo8.ui.activity.findpw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.regular.Regular;
import com.fenrenix.library.util.PreferencesUtil;

/**
 * 功能描述：找回密码<br>
 */
public class FindPWAct extends BaseActivity implements View.OnClickListener {

    private TextView act_find_email;
    private TextView act_find_password_text;
    private EditText act_find_password_edit;
    private Button act_find_password_bn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.common_bk);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_find_password);
    }

    @Override
    protected void initHeader() {
        showTitle(R.string.act_find_password_title);
        showLeft(LEFT_TEXT, getResources().getString(R.string.act_find_password_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initWidget() {
        act_find_email = (TextView) findViewById(R.id.act_find_email);
        act_find_password_text = (TextView) findViewById(R.id.act_find_password_text);
        act_find_password_edit = (EditText)findViewById(R.id.act_find_password_edit);
        act_find_password_bn=(Button)findViewById(R.id.act_find_password_bn);
    }

    @Override
    protected void setWidgetState() {
        act_find_password_bn.setOnClickListener(this);
        act_find_password_edit.addTextChangedListener(textWatcherAccount);
        act_find_email.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The number is stored before the switch, so every click stores it, including the email
        // link and invalid input. Later screens read whatever value was saved last.
        String phone = act_find_password_edit.getText().toString();
        PreferencesUtil.putPreferences("FINDPWPHONE", phone);

        switch (v.getId()) {
            case R.id.act_find_password_bn:
                // An invalid format shows the message and breaks out early, so FindPWCodeAct is
                // only opened for numbers that pass isMobileNO.
                if(!Regular.isMobileNO(phone)){
                    act_find_password_text.setVisibility(View.VISIBLE);
                    act_find_password_text.setText("输入手机号格式不正确");
                    break;
                }

                Intent intent = new Intent(FindPWAct.this,FindPWCodeAct.class);
                startActivity(intent);
                break;
            case R.id.act_find_email:

                String url="http://www.findpw.example/member/index/getpasswd?loginEmail=";
                Intent intent1 = new Intent();
                // ACTION_VIEW with an http Uri lets the system pick an app that can show the page,
                // normally a browser.
                intent1.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent1.setData(content_url);
                startActivity(intent1);

                // The email case has no break of its own and falls through to this empty default.
                default:break;
        }
    }
    TextWatcher textWatcherAccount=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(s)) {
                act_find_password_bn.setEnabled(false);
                act_find_password_bn.setTextColor(getResources().getColor(R.color.act_login_password_text_hint_color));
            }else if(act_find_password_edit.length()>11){
                act_find_password_text.setVisibility(View.VISIBLE);
            } else {
                act_find_password_bn.setEnabled(true);
                act_find_password_bn.setTextColor(getResources().getColor(R.color.white));
                act_find_password_text.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
