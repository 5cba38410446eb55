/*
 * Builds the app's custom dialogs from layouts scaled by the screen-width factor: a two-button
 * message dialog, a camera or album picker, a share sheet, a full-picture viewer and a prompt that
 * closes itself. It is a lazily created singleton. Each builder inflates its layout, gets the
 * Dialog from UIDialogUtil and stores that Dialog as the tag of each clickable view; the click
 * listeners read it back, run the caller's callback and then dismiss. Only the prompt keeps state
 * across calls: showPrompt puts the dialog in a field, a background thread waits two seconds and
 * posts it to handler, and handler dismisses it.
 */
package com.fenrenix.demo8.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.ProductDetailEntity;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.ui.util.RelayoutViewTool;
import com.fenrenix.library.ui.util.UIDialogUtil;
import com.fenrenix.library.util.CheckUtil;

/**
 * 描述： 自定义对话框工具
 */


public class DialogUtil {
	
	/**
	 * Created on the first getInstance call; because handler is an instance field, that first call
	 * also decides which thread's Looper handles prompt dismissal.
	 */
	private static DialogUtil instance;
	
	/**
	 * Holds only the prompt most recently built by showPrompt, until its timed message arrives.
	 * Each timed message carries and dismisses its own prompt.
	 */
	Dialog promptDialog;
	
	/**
	 * Marks the timer messages so that handleMessage acts only on them.
	 */
	private final int MESSAGE_WHAT = 101;
	
	private DialogUtil() {
	}
	
	/**
	 * synchronized stops two threads from each creating an instance on the first call.
	 */
	public synchronized static DialogUtil getInstance() {

		if (instance == null) {
			instance = new DialogUtil();
		}
		return instance;
	}
	
	/**
	 * 自定义对话框
	 * 
	 * @param title      Dialog大标题名称
	 * @param msg        Dialog填充文字
	 * @param leftButton 左边按钮名称
	 * @param rightButton 右边按钮名称
	 */
	public void showDialog(final Activity mContext, 
			String title, 
			String msg, 
			String leftButton, String rightButton, 
			final DialogUtilListener dialogListener) {
		
		// A null activity makes this a no-op, so nothing is built; the other builders follow the
		// same rule.
		if (mContext != null) {
			View view = View.inflate(mContext, R.layout.dialog_util_layout, null);
			RelayoutViewTool.relayoutViewWithScale(view, Demo8.screenWidthScale);

			final Dialog dialog = UIDialogUtil.getInstance().buildDialog(mContext, view, false);

			LinearLayout util_dialog_title_layout = (LinearLayout) view.findViewById(R.id.util_dialog_title_layout);
			// Dialog大标题
			TextView util_dialog_title = (TextView) view.findViewById(R.id.util_dialog_title);
			// 左边按钮
			TextView tv_dialog_login_after = (TextView) view.findViewById(R.id.tv_dialog_login_after);
			// 右边按钮
			TextView tv_dialog_login_setting = (TextView) view.findViewById(R.id.tv_dialog_login_setting);
			// 分隔线
			View v_dialog_login = view.findViewById(R.id.v_dialog_login);
			// Dialog 文字内容
			TextView util_dialog_msg = (TextView) view.findViewById(R.id.util_dialog_msg);

			// An empty title hides the whole title bar rather than leaving a blank line.
			if (!CheckUtil.isEmpty(title)) {
				util_dialog_title_layout.setVisibility(View.VISIBLE);
				util_dialog_title.setText(title);
			} else {
				util_dialog_title_layout.setVisibility(View.GONE);
			}

			// A button is made visible only when it is given text; with empty text it keeps
			// whatever visibility the layout declares.
			if (!CheckUtil.isEmpty(leftButton)) {
				tv_dialog_login_after.setText(leftButton);
				
				tv_dialog_login_after.setVisibility(View.VISIBLE);
			}

			if (!CheckUtil.isEmpty(rightButton)) {
				tv_dialog_login_setting.setText(rightButton);
				
				tv_dialog_login_setting.setVisibility(View.VISIBLE);
			}
			
			// The divider shows only when both buttons are shown, so a single button has no
			// separator beside it.
			if (!CheckUtil.isEmpty(leftButton) && !CheckUtil.isEmpty(rightButton)) {
				v_dialog_login.setVisibility(View.VISIBLE);
			}else {
				v_dialog_login.setVisibility(View.GONE);
			}
			
			util_dialog_msg.setText(msg);

			View.OnClickListener click1 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The caller's callback runs before the dismiss, and dialogListener must be
					// non-null once a button that has text is tapped.
					Dialog dialog = (Dialog) v.getTag();
					
					dialogListener.leftBtn();
					
					dialog.dismiss();
				}
			};
			
			View.OnClickListener click2 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					dialogListener.rightBtn();
					
					dialog.dismiss();
				}
			};

			// The tags must be set before any click can arrive, because every listener casts
			// getTag to Dialog.
			tv_dialog_login_after.setTag(dialog);
			tv_dialog_login_setting.setTag(dialog);

			tv_dialog_login_after.setOnClickListener(click1);
			tv_dialog_login_setting.setOnClickListener(click2);
			
		}
	}
	/**
	 * 回调函数
	 */
	public interface DialogUtilListener {
		/**
		 * 左边按钮事件
		 */
		void leftBtn();
		/**
		 * 右边按钮事件
		 */
		void rightBtn();
	}
	
	
	/**
	 * 照相、选择、取消对话框
	 */
	public void showPhotoDialog(final Activity mContext,
			final DialogUtilPhotoListener dialogListener) {

		if (mContext != null) {
			View view = View.inflate(mContext,R.layout.dialog_photo, null);
			RelayoutViewTool.relayoutViewWithScale(view, Demo8.screenWidthScale);

			final Dialog dialog = UIDialogUtil.getInstance().buildDialog(
					mContext, view, Gravity.BOTTOM, R.style.dialog_style, true);
			// Tapping outside closes the picker without calling either callback, the same as the
			// cancel button.
			dialog.setCanceledOnTouchOutside(true);

			TextView util_dialog_camera = (TextView) view.findViewById(R.id.util_dialog_camera);
			TextView util_dialog_photo = (TextView) view.findViewById(R.id.util_dialog_photo);
			TextView util_dialog_cncle = (TextView) view.findViewById(R.id.util_dialog_cncle);

			// 相机
			View.OnClickListener click1 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					dialogListener.doCamera();
					
					dialog.dismiss();
				}
			};
			// 相册
			View.OnClickListener click2 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					dialogListener.doPhoto();
					
					dialog.dismiss();
				}
			};
			// 取消
			View.OnClickListener click3 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel only closes the picker and calls neither doCamera nor doPhoto.
					Dialog dialog = (Dialog) v.getTag();
					
					dialog.dismiss();
				}
			};
			
			util_dialog_camera.setTag(dialog);
			util_dialog_photo.setTag(dialog);
			util_dialog_cncle.setTag(dialog);
			
			util_dialog_camera.setOnClickListener(click1);
			util_dialog_photo.setOnClickListener(click2);
			util_dialog_cncle.setOnClickListener(click3);
		}
		
	}

	/**
	 * 回调函数  相机or相册
	 */
	public interface DialogUtilPhotoListener {
		/**
		 * 相机
		 */
		void doCamera();
		/**
		 * 相册
		 */
		void doPhoto();
		
	}
	
	/**
	 * 分享对话框
	 * @param mContext
	 * @param entity
	 */
	public void showShareDialog(final Activity mContext, final ProductDetailEntity entity) {
		
		if (mContext != null) {
			View view = View.inflate(mContext, R.layout.act_share, null);
			RelayoutViewTool.relayoutViewWithScale(view, Demo8.screenWidthScale);
			// 显示dialog 且点击按钮消失
			final Dialog dialog = UIDialogUtil.getInstance().buildDialog(mContext, view, Gravity.BOTTOM, R.style.dialog_style, true);
			
			// 关闭
			TextView tv_share_close = (TextView) view.findViewById(R.id.tv_share_closed);
			// 微信好友
			LinearLayout ll_share_weixin = (LinearLayout) view.findViewById(R.id.ll_share_weixin);
			// 新浪微博
			LinearLayout ll_share_sina = (LinearLayout) view.findViewById(R.id.ll_share_sina);
			// eamil
			LinearLayout ll_share_email = (LinearLayout) view.findViewById(R.id.ll_share_email);
			// URL
			LinearLayout ll_share_url = (LinearLayout) view.findViewById(R.id.ll_share_url);
			// 微信朋友圈
			LinearLayout ll_share_web = (LinearLayout) view.findViewById(R.id.ll_share_web);
			// 更多资讯
			LinearLayout ll_share_info = (LinearLayout) view.findViewById(R.id.ll_share_info);

			// 微信好友
			View.OnClickListener click1 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					// Each share option hands the product entity to ShareUtil with its own channel
					// code and then dismisses the sheet.
					ShareUtil.getInstance(mContext).toShare(10010, entity);
					
					dialog.dismiss();
				}
			};
			// 新浪微博
			View.OnClickListener click2 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					ShareUtil.getInstance(mContext).toShare(10011, entity);
					
					dialog.dismiss();
				}
			};
			// EMAIL
			View.OnClickListener click3 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					ShareUtil.getInstance(mContext).toShare(10012, entity);
					
					dialog.dismiss();
				}
			};
			// URL
			View.OnClickListener click4 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					ShareUtil.getInstance(mContext).toShare(10013, entity);
					
					dialog.dismiss();
				}
			};
			// 微信朋友圈
			View.OnClickListener click5 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					ShareUtil.getInstance(mContext).toShare(10014, entity);
					
					dialog.dismiss();
				}
			};
			// 更多资讯share
			View.OnClickListener click6 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					ShareUtil.getInstance(mContext).toShare(10015, entity);
					
					dialog.dismiss();
				}
			};
			// 取消按钮
			View.OnClickListener click7 = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Close only dismisses the sheet, and nothing is shared.
					Dialog dialog = (Dialog) v.getTag();
					
					dialog.dismiss();
				}
			};
			
			ll_share_weixin.setTag(dialog);
			ll_share_sina.setTag(dialog);
			ll_share_email.setTag(dialog);
			ll_share_url.setTag(dialog);
			ll_share_web.setTag(dialog);
			ll_share_info.setTag(dialog);
			tv_share_close.setTag(dialog);
			
			ll_share_weixin.setOnClickListener(click1);
			ll_share_sina.setOnClickListener(click2);
			ll_share_email.setOnClickListener(click3);
			ll_share_url.setOnClickListener(click4);
			ll_share_web.setOnClickListener(click5);
			ll_share_info.setOnClickListener(click6);
			tv_share_close.setOnClickListener(click7);
		}
	}
	
	/**
	 * 展示图片
	 * @param mContext
	 * @param url
	 */
	public void showPicDialog(final Activity mContext, String url) {
		if (mContext != null) {
			View view = View.inflate(mContext, R.layout.common_dialog_pic, null);
			RelayoutViewTool.relayoutViewWithScale(view, Demo8.screenWidthScale);

			final Dialog dialog = UIDialogUtil.getInstance().buildDialog(mContext, view, false);

			LinearLayout ll_dialog_pic = (LinearLayout) view.findViewById(R.id.ll_dialog_pic);
			ImageView iv_dialog_pic = (ImageView) view.findViewById(R.id.iv_dialog_pic);
			
			// Loads the picture with a placeholder image; a tap anywhere on the picture's
			// container closes the dialog.
			ImageLoading.getInstance().downLoadImage(iv_dialog_pic, url, R.drawable.test_user_notice_img, 640);

			// 显示dialog 且点击按钮消失
			View.OnClickListener click = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog dialog = (Dialog) v.getTag();
					
					dialog.dismiss();
				}
			};
			
			ll_dialog_pic.setTag(dialog);
			
			ll_dialog_pic.setOnClickListener(click);
			
		}
	}
	
	/**
	 * 提示框
	 * @param mContext
	 */
	public void showPrompt(final Activity mContext) {
		if (mContext != null) {
			View view = View.inflate(mContext, R.layout.prompt, null);
			RelayoutViewTool.relayoutViewWithScale(view, Demo8.screenWidthScale);
			
			// Kept in a field until its timer's message comes back two seconds later.
			promptDialog = UIDialogUtil.getInstance().buildDialog(mContext, view,false);
			
			// 显示两秒钟消失
			dismissAfterTwoSeconds();
		}
	}
	
	
	/**
	 * 两秒钟提示框消失
	 */
	private void dismissAfterTwoSeconds() {
		// The dialog is captured now, so a later showPrompt that replaces the field does not
		// change which prompt this timer closes.
		final Dialog dialog = promptDialog;
		// The sleep runs on a separate thread so the caller's thread is not blocked; the result
		// goes back through handler, which does the dismissing.
		new Thread() {
			public void run() {
				try {
					// If the thread is interrupted during the sleep, no message is sent and this
					// prompt stays open.
					Thread.sleep(2000);
					Message msg = new Message();
					msg.what = MESSAGE_WHAT;
					msg.obj = dialog;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
				}
			}
		}.start();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that created
	 * this DialogUtil. getInstance must first be called on a thread that has a Looper, normally
	 * the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_WHAT:
				// Dismisses the prompt that started this timer, unless its activity has left and
				// taken the prompt's window with it; the field lets the activity go.
				Dialog dialog = (Dialog) msg.obj;
				if (dialog == promptDialog) {
					promptDialog = null;
				}
				if (dialog.getWindow().getDecorView().getWindowToken() != null) {
					dialog.dismiss();
				}
				break;
			}
			// Every message, matched or not, is also passed to the base Handler's handleMessage.
			super.handleMessage(msg);
		};
	};
	
}
