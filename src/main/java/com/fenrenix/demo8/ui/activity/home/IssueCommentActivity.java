/*
 * Collects a comment typed into one text field and posts it through Demo8Loading.getComments,
 * using the category, uid, thread id and parent id passed in the launching Intent. initHeader
 * reads the extras and wires the cancel and send labels. initWidget finds the field and shows an
 * @nick hint. setWidgetState adds a watcher that enables sending and recolors the send label. A
 * successful post returns RESULT_OK to the caller and closes the screen.
 */
package com.fenrenix.demo8.ui.activity.home;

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
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.ToastUtil;

/**
 * 发表评论
 * 
 */
public class IssueCommentActivity extends BaseActivity
{
	public static final int	ISSUECOMMENT	= 1;

	public static final String COMMENT_NICK = "comment_nick";

	public static final String COMMENT_UID = "comment_uid";

	public static final String COMMENT_THREAD_ID = "thread_id";

	public static final String COMMENT_PARENT_ID = "parent_id";

	public static final String COMMENT_CATEGORY = "comment_category";

	private TextView tv_common_right_txt;

	private EditText et_issuecomment;

	/**
	 * True only while the field holds text that CheckUtil.isEmpty does not treat as empty; doSend
	 * does nothing while it is false, so tapping send on an empty field is silently ignored.
	 */
	private boolean isSend = false;

	private String info;
	private String uid;
	private String nick;
	private int cmtCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_issuecomment);
	}

	@Override
	protected void initHeader()
	{
		// Category defaults to 0 when the extra is absent. nick is read here and initWidget uses
		// it for the hint, so the hint appears only if this method runs first.
		cmtCategory = getIntent().getIntExtra(COMMENT_CATEGORY,0);
		uid = getIntent().getStringExtra(COMMENT_UID);
		nick = getIntent().getStringExtra(COMMENT_NICK);

		tv_common_right_txt = (TextView) findViewById(R.id.tv_common_right_txt);
		tv_common_right_txt.setTextColor(getResources().getColor(R.color.home_user_line_choose));

		showLeft(
				LEFT_TEXT,
				"取消",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						finish();
					}
				});
		showTitle("发表评论");
		showRight(
				RIGHT_TEXT,
				"发送",
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						doSend();
					}
				});
	}

	@Override
	protected void initWidget()
	{
		et_issuecomment = (EditText) findViewById(R.id.et_issuecomment);
		if (!CheckUtil.isEmpty(nick))
		{
			et_issuecomment.setHint("@" + nick);
		}
	}

	@Override
	protected void setWidgetState()
	{
		et_issuecomment.addTextChangedListener(new TextWatcher()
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
				info = s.toString();
				// Each edit recomputes the flag from the whole text, so deleting back to empty
				// turns sending off and restores the grayed label color set in initHeader.
				if (!CheckUtil.isEmpty(s.toString()))
				{
					isSend = true;
					tv_common_right_txt.setTextColor(getResources().getColor(R.color.act_login_reg_for_view_color));
				} else
				{
					isSend = false;
					tv_common_right_txt.setTextColor(getResources().getColor(R.color.home_user_line_choose));
				}
			}
		});
	}

	private void doSend()
	{
		if (isSend)
		{
			// The uid, thread id and parent id are read again from the Intent with empty-string
			// defaults rather than taken from the fields, and the comment text is read from the
			// field at the moment of sending.
			Demo8Loading.getInstance().getComments(cmtCategory, this, true, getExtra(COMMENT_UID, ""), getExtra(COMMENT_THREAD_ID, ""), getExtra(COMMENT_PARENT_ID, ""), "android", et_issuecomment.getText().toString(), new Demo8Request.Demo8RequestCallback()
			{

				@Override
				public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result)
				{
					// Only a non-null exception counts as failure; the response code is not
					// checked, so any reply without an exception is reported as success.
					if (e != null)
					{
						Lg.d("IssueCommentActivity", e.getMessage());
						ToastUtil.toast("评论失败");
					} else
					{
						ToastUtil.toast("评论成功");
						setResult(RESULT_OK);
						finish();
					}
				}
			});
		}
	}
}
