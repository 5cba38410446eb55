/*
 * Collects an optional avatar, nickname and short intro after registration. The avatar comes from
 * the camera or a gallery pick, then goes through a crop step, and is uploaded straight away. The
 * shared field imageFileName links each capture or crop request to its later result in
 * onActivityResult. The confirm button sends the name and intro only when at least one is
 * non-empty, then opens the login screen. Skipping goes to the same login screen without saving
 * anything.
 */
package com.fenrenix.demo8.ui.activity.register;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.activity.login.LoginAct;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.demo8.ui.util.PictureUtil;
import com.fenrenix.demo8.ui.util.TheImgUtil;
import com.fenrenix.library.net.FileCallback;
import com.fenrenix.library.net.FileUpLoad;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.ImageUtil;
import com.fenrenix.library.util.IntentUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.ToastUtil;

import java.io.File;
import java.util.Date;

public class FillInfoActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. FILL_PIC and FILL_MAX are the two gallery routes,
	 * FILL_CAMERA is a capture, and FILL_BACK is the result of the crop step.
	 */
	public static final int FILL_PIC = 9101, FILL_MAX = 9102, FILL_CAMERA = 9103, FILL_BACK = 9104;

	private LinearLayout ll_fillinfo_headimg;
	private ImageView iv_fillinfo_headimg;
	private EditText et_fillinfo_name, et_fillinfo_content;
	private TextView tv_fillinfo_error, tv_fillinfo_errorname, tv_fillinfo_sure, tv_fillinfo_jump;

	/**
	 * Each flag is true while its field holds text. Either flag being true is enough to style and
	 * enable the confirm button.
	 */
	private boolean isEditname = false, isEditContent = false;
	/**
	 * Written by createNewUri each time a new target file is made. The camera and crop results
	 * then read it back, so it always points at the most recently created target.
	 */
	private String imageFileName; // 图片文件路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fillinfo);
	}

	// 初始化标题
	@Override
	protected void initHeader() {
		showLeft(LEFT_BACK, "", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showTitle("完善资料");
	}

	// 初始化控件
	@Override
	protected void initWidget() {
		ll_fillinfo_headimg = (LinearLayout) findViewById(R.id.ll_fillinfo_headimg);
		iv_fillinfo_headimg = (ImageView) findViewById(R.id.iv_fillinfo_headimg);
		et_fillinfo_name = (EditText) findViewById(R.id.et_fillinfo_name);
		et_fillinfo_content = (EditText) findViewById(R.id.et_fillinfo_content);
		tv_fillinfo_error = (TextView) findViewById(R.id.tv_fillinfo_error);
		tv_fillinfo_errorname = (TextView) findViewById(R.id.tv_fillinfo_errorname);
		tv_fillinfo_sure = (TextView) findViewById(R.id.tv_fillinfo_sure);
		tv_fillinfo_jump = (TextView) findViewById(R.id.tv_fillinfo_jump);
	}

	// 逻辑相关
	@Override
	protected void setWidgetState() {
		ll_fillinfo_headimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().showPhotoDialog(FillInfoActivity.this, new DialogUtil.DialogUtilPhotoListener() {
					@Override
					public void doCamera() {
						toCameraView(FILL_CAMERA);
					}

					@Override
					public void doPhoto() {
						getHeadFromAlbum();
					}
				});
			}
		});

		tv_fillinfo_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The length warnings shown below do not block this, so a 16-character name is
				// still sent.
				if (isEditname || isEditContent) {
					getData();
				}
			}
		});

		tv_fillinfo_jump.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLogin();
			}
		});

		et_fillinfo_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The flag follows emptiness only, while the warning follows length. A name of 16
				// characters sets the flag and also shows the length warning.
				if (CheckUtil.isEmpty(s.toString())) {
					isEditname = false;
				} else {
					isEditname = true;
				}

				if (s.length() > 15) {
					tv_fillinfo_errorname.setVisibility(View.VISIBLE);
					tv_fillinfo_errorname.setText(getResources().getText(R.string.fillinfo_name_length));
				} else {
					tv_fillinfo_errorname.setVisibility(View.GONE);
				}

				setEditState();
			}
		});

		et_fillinfo_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (CheckUtil.isEmpty(s.toString())) {
					isEditContent = false;
				} else {
					isEditContent = true;
				}

				// The intro limit is 20 characters against 15 for the name. A 21-character intro
				// shows its warning but still counts as edited.
				if (s.length() > 20) {
					tv_fillinfo_error.setVisibility(View.VISIBLE);
					tv_fillinfo_error.setText(getResources().getText(R.string.fillinfo_please_editintro));
				} else {
					tv_fillinfo_error.setVisibility(View.GONE);
				}

				setEditState();
			}
		});
	}

	// 跳转到登录界面
	private void toLogin() {
		// Finishing this activity after starting login keeps the fill-info screen off the back
		// stack.
		Intent intent = new Intent(this, LoginAct.class);
		startActivity(intent);

		finish();
	}

	// 设置编辑状态
	private void setEditState() {
		// Uses the same condition as the confirm click handler, so the button looks active exactly
		// when a click will send the request.
		if (isEditname || isEditContent) {
			tv_fillinfo_sure.setBackgroundResource(R.drawable.common_clickgreen);
			tv_fillinfo_sure.setTextColor(getResources().getColor(R.color.white));
		} else {
			tv_fillinfo_sure.setBackgroundResource(R.drawable.act_register_code_begin);
			tv_fillinfo_sure.setTextColor(getResources().getColor(R.color.fillinfo_sure_no));
		}
	}

	// 网络请求
	private void getData() {
		// Sends the name and intro with two null arguments for the remaining fields. The callback
		// moves on only on code 200. A non-200 reply that carries no exception gets no feedback at
		// all.
		Demo8Loading.getInstance().getUserUpdate(this, false, et_fillinfo_name.getText().toString(), et_fillinfo_content.getText().toString(), null, null, new Demo8Request.Demo8RequestCallback() {
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
				if (code == 200) {
					toLogin();
				} else if (e != null) {
					Lg.d("FillInfoActivity");
					ToastUtil.toast("完善资料失败");
				}
			}
		});
	}

	/*************** 获取头像相关 ********************/

	// 从相册中获取头像
	private void getHeadFromAlbum() {
		// 监听从相册获取头像
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// From KitKat on, the intent is started directly under FILL_MAX so the document-URI check
		// can run. Older versions wrap it in a chooser under FILL_PIC.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, FILL_MAX);
		} else {
			Intent wrapperIntent = Intent.createChooser(intent, null);
			startActivityForResult(wrapperIntent, FILL_PIC);
		}
	}

	private Uri createNewUri() {
		// Without mounted external storage this shows a toast and returns null. imageFileName is
		// then left at its previous value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.demo8");

				// The file name is the current time in milliseconds, so a capture at 12345 ms
				// becomes ".demo8/12345.jpg" under external storage. The directory is created on
				// first use.
				String pathFile = String.valueOf(new Date().getTime()) + ".jpg";
				imageFileName = destDir + "/" + pathFile;
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				File myFile = new File(destDir, pathFile);
				return Uri.fromFile(myFile);
			} catch (ActivityNotFoundException e) {
				ToastUtil.toast("没有找到储存目录..");
			}
		} else {
			ToastUtil.toast("没有储存卡..");
		}

		return null;
	}

	// 启动照相界面
	private void toCameraView(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		// The camera writes the full image to the new file. The intent data is not read for
		// FILL_CAMERA; the result is taken from imageFileName instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createNewUri());
		startActivityForResult(intent, requestCode);
	}

	// 裁剪压缩
	private void toCropPhoto(Uri pic, Uri dest, int w, int code) {
		// IntentUtil builds the crop intent from source to dest at width w. Its result arrives
		// later under the given code.
		Intent intent = IntentUtil.startPhotoZoomIntent(pic, dest, w);
		startActivityForResult(intent, code);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed requests are ignored, so a crop that is abandoned never triggers an
		// upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A gallery pick on an older device goes straight to cropping, into a freshly created
			// target file.
			case FILL_PIC:
				// 裁剪压缩
				toCropPhoto(data.getData(), createNewUri(), 640, FILL_BACK);
				break;
			case FILL_MAX:
				Uri uri_add = data.getData();
				String path_add = "";
				boolean is_add = false;
				// is_add stays false below KitKat, so the path lookup is skipped there.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					is_add = DocumentsContract.isDocumentUri(this, uri_add);
				}

				if (is_add) {
					path_add = PictureUtil.getPath(getApplicationContext(), uri_add);
				}

				// path_add是空的话，就是用的系统相册，普通的都是"/mnt/sdcard/xx"
				if (CheckUtil.isEmpty(path_add)) {
					// Only picks with no resolvable path are cropped. A document URI that
					// PictureUtil resolves to a file path is rejected with a toast.
					toCropPhoto(data.getData(), createNewUri(), 640, FILL_BACK);
				} else {
					ToastUtil.toast("请使用本地相册...");
				}
				break;
			case FILL_BACK:
				// createNewUri ran when the crop was started, so imageFileName holds the cropped
				// file.
				requestUploadImage(imageFileName);
				break;
			case FILL_CAMERA:
				// Writes a copy scaled to 640 into Demo8Cfg.FILE_HOME under a new timestamp name,
				// then uploads the path that TheImgUtil returns.
				String picturePath = TheImgUtil.getTheScaleFile(imageFileName, 640, Demo8Cfg.FILE_HOME + new Date().getTime() + ".jpg");
				requestUploadImage(picturePath);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 上传图片
	private void requestUploadImage(final String path) {
		// The progress bar is shown before the path check. Every branch below therefore has to
		// close it: the empty-path branch, onSuccess and onError.
		startProgressBar(R.string.img_uploading, true, false, null);

		if (CheckUtil.isEmpty(path)) {
			ToastUtil.toast("未找到该图片");
			closeProgressBar();
		} else {
			// Uploads the file to the avatar endpoint under the form name "bin". The image shown
			// on screen is updated only after the server accepts it.
			FileUpLoad.getInstance().upLoadImage(FillInfoActivity.this, Demo8Loading.SERVER_URL_AVATAR, path, "bin", new FileCallback() {

				@Override
				public void onSuccess(int status, String body) {
					Lg.d("----requestUploadImage--onSuccess", "==i==" + status + "==s==" + body);

					closeProgressBar();
					// A reply with a status other than 200 closes the bar silently and leaves the
					// old avatar showing.
					if (status == 200) {
						// Decodes the uploaded file again, scaled by 640, and shows it as a round
						// bitmap.
						Bitmap bitmap = ImageUtil.convertBitmap(path, 640.0F);
						iv_fillinfo_headimg.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
					}
				}

				@Override
				public void onProgress(long total, long current) {
				}

				@Override
				public void onError(Exception e) {
					// Shows the toast before closing the bar and logging the exception text.
					ToastUtil.toast("上传失败..");
					closeProgressBar();
					Lg.e("----requestUploadImage--onError", e.toString());
				}
			});
		}
	}
}
