/*
 * Lets the user publish a demo by filling in name, link and introduction fields and optionally
 * marking themselves as founder. Each field's watcher hides that field's error line, records
 * whether the field is non-empty and calls changeState to recolor the publish label. Publishing
 * needs all three flags. It then runs doCheck, which copies the inputs into the shared entity
 * through getEntity before doIssue posts them with Demo8Loading.doIssueProduct. Cancelling with
 * any text entered asks for confirmation through a dialog instead of closing at once.
 */
package com.fenrenix.demo8.ui.activity.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.ToastUtil;

public class IssueDemoActivity extends BaseActivity
{

	private TextView tv_common_right_txt;

	private EditText et_act_issue_name, et_act_issue_url, et_act_issue_intro;

	private ImageView iv_act_issue_founder;

	/**
	 * isName, isUrl and isIntro track whether each field currently has text; together they decide
	 * the publish label color, whether a publish tap proceeds and whether cancel prompts first.
	 */
	private boolean isUrl = false, isIntro = false, isName = false, isFounder = false;
	private int isfounder = 0;

	//	isfounder 是否是创始人 1=是，0=否

	private ProductDetailEntity entity = new ProductDetailEntity();

	private View issue_error_line1, issue_error_line2, issue_error_line3;

	private TextView tv_isuueinfo_error1, tv_isuueinfo_error2, tv_isuueinfo_error3;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setSystemBar(R.color.act_register_bg);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_issuedemo8);
	}

	@Override
	protected void initHeader()
	{
		tv_common_right_txt = (TextView) findViewById(R.id.tv_common_right_txt);
		tv_common_right_txt.setTextColor(getResources().getColor(R.color.home_user_line_choose));

		showLeft(
				LEFT_TEXT,
				"取消",
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The founder toggle is not counted, so with all three fields empty cancel
						// closes directly even if founder is selected.
						if (isUrl || isIntro || isName)
						{
							showDialog();
						}else{
							finish();
						}
					}
				});
		showTitle("发布DEMO");
		showRight(
				RIGHT_TEXT,
				"发布",
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Taps while any field is empty are ignored without a message; only the
						// grayed label from changeState signals this.
						if (isName && isIntro && isUrl)
						{
							doCheck();

						}
					}
				});
	}

	@Override
	protected void initWidget()
	{
		et_act_issue_name = (EditText) findViewById(R.id.et_act_issue_name);
		et_act_issue_url = (EditText) findViewById(R.id.et_act_issue_url);
		et_act_issue_intro = (EditText) findViewById(R.id.et_act_issue_intro);
		iv_act_issue_founder = (ImageView) findViewById(R.id.iv_act_issue_founder);
		issue_error_line1 = findViewById(R.id.issue_error_line1);
		tv_isuueinfo_error1 = (TextView) findViewById(R.id.tv_isuueinfo_error1);

		issue_error_line2 = findViewById(R.id.issue_error_line2);
		tv_isuueinfo_error2 = (TextView) findViewById(R.id.tv_isuueinfo_error2);

		issue_error_line3 = findViewById(R.id.issue_error_line3);
		tv_isuueinfo_error3 = (TextView) findViewById(R.id.tv_isuueinfo_error3);
	}

	@Override
	protected void setWidgetState()
	{
		et_act_issue_name.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit clears this field's error line and error text, whether or not the new
				// text is empty.
				issue_error_line1.setVisibility(View.GONE);
				tv_isuueinfo_error1.setVisibility(View.GONE);

				if (CheckUtil.isEmpty(s.toString()))
				{
					isName = false;

				} else
				{
					isName = true;
				}
				changeState();
			}
		});
		et_act_issue_url.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				issue_error_line2.setVisibility(View.GONE);
				tv_isuueinfo_error2.setVisibility(View.GONE);

				if (CheckUtil.isEmpty(s.toString()))
				{
					isUrl = false;

				} else
				{
					isUrl = true;
				}
				changeState();
			}
		});
		et_act_issue_intro.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				issue_error_line3.setVisibility(View.GONE);
				tv_isuueinfo_error3.setVisibility(View.GONE);

				if (CheckUtil.isEmpty(s.toString()))
				{
					isIntro = false;

				} else
				{
					isIntro = true;
				}
				changeState();
			}
		});

		iv_act_issue_founder.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The view's selected state and isfounder are flipped together, so getEntity,
				// which reads the selected state, and doIssue, which sends isfounder, see the same
				// choice.
				if (iv_act_issue_founder.isSelected())
				{
					iv_act_issue_founder.setSelected(false);
					isfounder = 0;
				} else
				{
					iv_act_issue_founder.setSelected(true);
					isfounder = 1;
				}
			}
		});
	}

	private void changeState()
	{
		// Uses the same three flags as the publish handler, so the label color matches whether a
		// publish tap will be acted on.
		if (isName && isUrl && isIntro)
		{
			tv_common_right_txt.setTextColor(getResources().getColor(R.color.common_left_text));
		} else
		{
			tv_common_right_txt.setTextColor(getResources().getColor(R.color.home_user_line_choose));
		}
	}

	private void getEntity()
	{
		String name = et_act_issue_name.getText().toString();
		String url = et_act_issue_url.getText().toString();
		String intro = et_act_issue_intro.getText().toString();
		if (iv_act_issue_founder.isSelected())
		{
			entity.isfounder = 1;
		} else
		{
			entity.isfounder = 0;
		}
		// Fills entity field by field and stops at the first empty input with a toast, leaving
		// earlier fields set. For example, a name with an empty link sets title, shows the link
		// toast and leaves website unchanged. The entity is reused across taps, so values from an
		// earlier attempt persist.
		if (CheckUtil.isEmpty(name))
		{
			ToastUtil.toast("名称为空..");
		} else
		{
			entity.title = name;
			if (CheckUtil.isEmpty(url))
			{
				ToastUtil.toast("链接为空..");
			} else
			{
				entity.website = url;
				if(CheckUtil.isEmpty(intro)){
					ToastUtil.toast("内容为空..");
				}else{
					entity.intro = intro;
					Lg.d("demo8_entity", "gson==" + new Gson().toJson(entity, ProductDetailEntity.class));
				}

			}
		}

	}

	private void doCheck()
	{
		getEntity();
		if (!CheckUtil.isEmpty(entity))
		{
			doIssue();
		}
	}

	private boolean checkUrl()
	{
		// Trims before testing, unlike the field watchers, so only the trimmed text decides the
		// result.
		String url = et_act_issue_url.getText().toString().trim();
		Lg.d("string_lower", "toLowerCase==" + url);

		if (CheckUtil.isEmpty(url))
		{
			return false;

		} else
		{
			return true;
		}
	}

	private void doIssue()
	{
		// Sends the title, intro and website stored on entity rather than the live field text,
		// together with the isfounder field.
		Demo8Loading.getInstance().doIssueProduct(this, entity.title, entity.intro, entity.website, isfounder, new Demo8Request.Demo8RequestCallback()
		{

			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result)
			{
				Lg.d("issue_data", "result==" + result + "==code==" + code);
				// Only 200 closes the screen; 401 and 402 show their own toasts, and any other
				// code or an exception produces no message and keeps the form open.
				if(code==200){
					ToastUtil.toast("您提交的项目我们会尽快审核");
					finish();
				}else if(code==401){
					ToastUtil.toast("产品模型不存在");
				}else if(code==402){
					ToastUtil.toast("该DEMO已存在");
				}
			}
		});
	}
	
	private void showDialog(){
		DialogUtil.getInstance().showDialog(this, "", "是否清除编辑的信息", "确定", "取消", new DialogUtil.DialogUtilListener()
		{
			
			@Override
			public void rightBtn()
			{
								
			}
			
			@Override
			public void leftBtn()
			{
				// leftBtn closes the activity, dropping the entered text; rightBtn leaves the form
				// as it is.
				finish();
			}
		});
	}
}
