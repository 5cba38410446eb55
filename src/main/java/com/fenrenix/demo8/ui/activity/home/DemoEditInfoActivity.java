/*
 * Edits one user profile field (name, intro or password), chosen by the EDIT_STATE int extra, and
 * submits it through Demo8Loading.getUserUpdate. initHeader stores the mode in state, and
 * initView, checkInfo, doNet and doFinish all branch on it, so initHeader must run before
 * setWidgetState. Text watchers mirror input into fields, show length warnings and keep isNull,
 * which decides whether leaving asks for confirmation. Confirm runs checkInfo and then doNet;
 * after a successful name or intro update, the new text is returned to the caller with result code
 * EDIT_RECODE.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.MD5Util;
import com.fenrenix.library.util.ToastUtil;

/**
 * 编辑信息(用户
 */
public class DemoEditInfoActivity extends BaseActivity {
    /**
     * intent tag 编辑信息
     */
    public static final String EDIT_INFO = "edit_info";
    /**
     * intent tag
     */
    public static final String TYPE = "type";
    /**
     * intent tag
     */
    public static final String EDIT_STATE = "edit_state";
    /**
     * code 编辑姓名(用户
     */
    public static final int EDIT_NAME = 5011;

    /**
     * code 编辑简介(用户
     */
    public static final int EDIT_INTRO = 5012;
    /**
     * code 编辑密码(用户
     */
    public static final int EDIT_PW = 5013;
    /**
     * code 返回编辑的值(用户
     */
    public static final int EDIT_RECODE = 5101;
    // 编辑姓名
    private EditText et_editinfo_name;
    // 编辑简介
    private EditText et_editinfo_intro;
    // 编辑旧密码
    private EditText et_editinfo_oldpw;
    // 编辑新密码
    private EditText et_editinfo_newpw;

    // 错误
    private TextView tv_editinfo_errorinfo;
    // 确定
    private TextView tv_editinfo_sure;
    /**
     * Divider between the two password fields; initView shows it only in password mode.
     */
    private View line_editinfo_password;

    /**
     * Starting value from the EDIT_INFO extra, used to prefill the name or intro field.
     */
    private String info;
    private String name;//姓名
    private String intro;//简介
    /**
     * Both password fields are re-read from the widgets in checkInfo and doFinish, so these do not
     * depend only on the watchers.
     */
    private String old_password;//旧密码
    private String new_password;//新密码

    /**
     * EDIT_NAME, EDIT_INTRO or EDIT_PW, or -1 if the extra is missing; any other value shows no
     * title and no input, and checkInfo passes straight to doNet with every update value null.
     */
    private int state;

    // 是否为空
    private boolean isNull = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSystemBar(R.color.common_bk);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_editinfo);
    }

    @Override
    protected void initHeader() {
        // Read here because initView, called later from setWidgetState, switches on it.
        state = getIntent().getIntExtra(DemoEditInfoActivity.EDIT_STATE, -1);

        // The back arrow goes through doFinish so unsaved input triggers the discard prompt.
        showLeft(LEFT_BACK,"",new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFinish();
            }
        });
        switch (state) {
            case EDIT_NAME:
                showTitle("姓名");
                break;
            case EDIT_INTRO:
                showTitle("简介");
                break;
            case EDIT_PW:
                showTitle("修改密码");
                break;
        }
    }

    @Override
    protected void initWidget() {
        info = getIntent().getStringExtra(EDIT_INFO);
        et_editinfo_name = (EditText) findViewById(R.id.et_editinfo_name);
        et_editinfo_intro = (EditText) findViewById(R.id.et_editinfo_intro);
        et_editinfo_oldpw = (EditText) findViewById(R.id.et_editinfo_oldpw);
        et_editinfo_newpw = (EditText) findViewById(R.id.et_editinfo_newpw);
        line_editinfo_password = findViewById(R.id.line_editinfo_password);


        tv_editinfo_errorinfo = (TextView) findViewById(R.id.tv_editinfo_errorinfo);
        tv_editinfo_sure = (TextView) findViewById(R.id.tv_editinfo_sure);

    }

    @Override
    protected void setWidgetState() {
        // Prefill runs before the watchers are attached, so setText there fires no
        // afterTextChanged; isNull stays true until the user types.
        initView();
        // 内容改变的时候是出现错误提示
        et_editinfo_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString();
                // Over 15 characters only shows the warning; checkInfo checks emptiness, not
                // length, so a 16-character name can still be submitted.
                if (s.toString().length() > 15) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("请在15个文字里完成姓名");
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
                // Only the name and intro watchers update isNull; for password mode doFinish
                // computes it from the fields itself.
                if (CheckUtil.isEmpty(s.toString())) {
                    isNull = true;
                } else {
                    isNull = false;
                }
            }
        });
        et_editinfo_intro.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                intro = s.toString();
                // Same pattern as the name watcher with a 20-character limit; all watchers share
                // one error view, so the last edited field decides whether it shows.
                if (s.toString().length() > 20) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("请在20字以内描述简介");
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
                if (CheckUtil.isEmpty(s.toString())) {
                    isNull = true;
                } else {
                    isNull = false;
                }
            }
        });
        et_editinfo_oldpw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                old_password = s.toString();
                // Only the upper bound is checked while typing; the 6-character minimum is
                // enforced in checkInfo.
                if (s.toString().length() > 16) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("密码为6~16位英文字母或数字");
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
            }
        });
        et_editinfo_newpw.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                new_password = s.toString();
                if (s.toString().length() > 16) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("密码为6~16位英文字母或数字");
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
            }
        });
        // 确定的点击
        tv_editinfo_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });

    }

    /**
     * Shows only the inputs for the current mode; name and intro are copied from info by hand
     * because their watchers are not attached yet.
     */
    private void initView() {
        switch (state) {
            case EDIT_NAME:
                if (!CheckUtil.isEmpty(info)) {
                    et_editinfo_name.setText(info);
                    name = info;
                }
                et_editinfo_name.setVisibility(View.VISIBLE);
                break;
            case EDIT_INTRO:
                if (!CheckUtil.isEmpty(info)) {
                    et_editinfo_intro.setText(info);
                    intro = info;
                }
                et_editinfo_intro.setVisibility(View.VISIBLE);
                break;
            case EDIT_PW:
                et_editinfo_oldpw.setVisibility(View.VISIBLE);
                et_editinfo_newpw.setVisibility(View.VISIBLE);
                line_editinfo_password.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 检测输入
     *
     */
    private void checkInfo() {
        // Password values are refreshed from the widgets in every mode; only the EDIT_PW branch
        // uses them.
        old_password = et_editinfo_oldpw.getText().toString();
        new_password = et_editinfo_newpw.getText().toString();
        switch (state) {
            case EDIT_NAME:
                if (CheckUtil.isEmpty(name)) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("姓名为空..");
                    return;
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
                break;
            case EDIT_INTRO:
                if (CheckUtil.isEmpty(intro)) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("简介为空..");
                    return;
                } else {
                    tv_editinfo_errorinfo.setVisibility(View.GONE);
                }
                break;
            case EDIT_PW:
                // Checks run in order and stop at the first failure: empty, then old length, then
                // new length. For example, an old password of 5 characters shows the
                // original-password message, even if the new one is valid.
                if (CheckUtil.isEmpty(old_password)
                        || CheckUtil.isEmpty(new_password)) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("密码为空..");
                    return;
                }
                if (old_password.length() < 6
                        || old_password.length() > 16) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("原始密码有误，请重新输入");
                    return;
                }
                if (new_password.length() < 6
                        || new_password.length() > 16) {
                    tv_editinfo_errorinfo.setVisibility(View.VISIBLE);
                    tv_editinfo_errorinfo.setText("新密码格式有误，请输入6~16位英文字母或数字");
                    return;
                }
                tv_editinfo_errorinfo.setVisibility(View.GONE);
                break;
        }
        // Reached only when the branch for the current mode did not return.
        doNet();
    }

    /**
     * Builds the update with only the current mode's values set and the rest left null, reading
     * from the widgets rather than the mirrored fields.
     */
    private void doNet() {
        String name = null;//姓名
        String intro = null;//简介
        String oldPwStr = null;//旧密码
        String newPwStr = null;//新密码

        switch (state) {
            case EDIT_NAME:
                name = et_editinfo_name.getText().toString();

                break;
            case EDIT_INTRO:
                intro = et_editinfo_intro.getText().toString();
                break;
            case EDIT_PW:
                // Both passwords are sent as MD5Util hashes, never as the typed text.
                oldPwStr = MD5Util.getMD5String(et_editinfo_oldpw.getText().toString());
                newPwStr =MD5Util.getMD5String(et_editinfo_newpw.getText().toString());
                break;
        }

        // On an exception, the message is logged, a failure toast is shown and the screen stays
        // open; otherwise a success toast is shown and the activity finishes.
        Demo8Loading.getInstance().getUserUpdate(this, true, name, intro, oldPwStr, newPwStr, new Demo8Request.Demo8RequestCallback() {
            @Override
            public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
                if (e != null) {
                    Lg.d("settingActivity", e.getMessage());
                    ToastUtil.toast("修改失败");
                } else {
                    ToastUtil.toast("修改成功");

                    // Password mode finishes without setting a result, so only name and intro
                    // edits return a value under SettingActivity.SET_EDIT_INFO.
                    if (state == EDIT_NAME || state == EDIT_INTRO) {
                        Intent intent = new Intent();
                        intent.putExtra(SettingActivity.SET_EDIT_INFO, state == EDIT_NAME ? et_editinfo_name
                                .getText().toString() : et_editinfo_intro.getText().toString());
                        setResult(EDIT_RECODE, intent);
                    }
                    finish();
                }

            }
        });
    }


    /**
     * 返回(有编辑内容时确认是否清除
     */
    private void doFinish() {
        // Password watchers never touch isNull, so it is computed here: a prompt appears if either
        // field has text.
        if (state == EDIT_PW) {
            old_password = et_editinfo_oldpw.getText().toString();
            new_password = et_editinfo_newpw.getText().toString();
            if (CheckUtil.isEmpty(old_password)
                    && CheckUtil.isEmpty(new_password)) {
                isNull = true;
            } else {
                isNull = false;
            }
        }
        // With no input, the screen closes at once; otherwise the left button of the dialog closes
        // it and the right button leaves the user editing.
        if (isNull) {
            finish();
        } else {
            DialogUtil.getInstance().showDialog(this, "", "是否清除编辑的信息", "确定", "取消",
                    new DialogUtil.DialogUtilListener() {
                @Override
                public void leftBtn() {
                    finish();
                }

                @Override
                public void rightBtn() {

                }
            });
        }
    }

}
