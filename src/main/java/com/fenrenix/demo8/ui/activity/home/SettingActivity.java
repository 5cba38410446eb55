/*
 * Shows the signed-in user's settings screen, where the user can change the avatar, nickname and
 * signature, open the password and feedback screens, or log out. The user entity comes in as an
 * intent extra and fills the labels. A new avatar comes from the album or the camera. Album images
 * are cropped first, while camera images are scaled. The result is uploaded and then drawn as a
 * round image. imageFileName is shared state: createNewUri sets it, and the SET_CAMERA and
 * SET_BACK result branches read it back. isChange is set by a successful upload or a returned
 * edit, and leaving via the header back button then reports result code INTENT to the caller.
 */
package com.fenrenix.demo8.ui.activity.home;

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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrenix.demo8.Demo8Cfg;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.BaseActivity;
import com.fenrenix.demo8.ui.util.DialogUtil;
import com.fenrenix.demo8.ui.util.PictureUtil;
import com.fenrenix.demo8.ui.util.TheImgUtil;
import com.fenrenix.library.net.FileCallback;
import com.fenrenix.library.net.FileUpLoad;
import com.fenrenix.library.net.ImageLoading;
import com.fenrenix.library.util.CheckUtil;
import com.fenrenix.library.util.ImageUtil;
import com.fenrenix.library.util.IntentUtil;
import com.fenrenix.library.util.Lg;
import com.fenrenix.library.util.ToastUtil;

import java.io.File;
import java.util.Date;

/**   
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 有修改时的返回码
	 */
	public static final int			INTENT				= 5100;
	
	/**
	 * 昵称
	 */
	public static final int			SET_NAME			= 5105;

	/**
	 * 用户实体信息
	 */
	public static final String		SET_USER_ENTITY		= "set_user_entity";

	/**
	 * 修改结果的键
	 */
	public static final String		SET_EDIT_INFO		= "set_edit_info";
	/**
	 * 相册方式修改头像
	 */
	public static final int			SET_PIC				= 5101;
	/**
	 * android19获取
	 */
	public static final int			SET_MAX				= 5102;
	/**
	 * 拍照方式修改头像
	 */
	public static final int			SET_CAMERA			= 5103;
	/**
	 * 返回设置之后的裁剪
	 */
	public static final int			SET_BACK			= 5104;
	/**
	 * 设置个性签名
	 */
	public static final int			SET_INTRO			= 5016;
	/**
	 * 昵称
	 */
	private TextView				tv_setting_name;
	/**
	 * 个性签名
	 */
	private TextView				tv_setting_intro;
	/**
	 * 头像
	 */
	private LinearLayout			ll_setting_headimg;
	/**
	 * Avatar view; after a successful upload it gets a round bitmap decoded from the local file,
	 * not one downloaded again.
	 */
	private ImageView				iv_setting_headimg;
	/**
	 * 用户实体信息
	 */
	private UserEntity				user				= new UserEntity();
	/**
	 * 昵称
	 */
	private LinearLayout			ll_setting_name;
	/**
	 * 个性签名
	 */
	private LinearLayout			ll_setting_intro;
	/**
	 * 修改密码
	 */
	private LinearLayout			ll_setting_revisepw;
	/**
	 * 意见反馈
	 */
	private LinearLayout			ll_setting_freedback;
	/**
	 * 退出登陆
	 */
	private TextView				tv_setting_exit;
	/**
	 * 退出登陆弹窗
	 */
	private RelativeLayout			rl_setting_exit;
	/**
	 * 确定退出登陆
	 */
	private TextView				tv_setting_exitlogin;
	/**
	 * 取消退出登陆
	 */
	private TextView				tv_setting_cancle;
	/**
	 * 拍照或裁剪保存的本地文件地址
	 */
	private String					imageFileName;
	/**
	 * 是否修改的状态
	 */
	private boolean					isChange;

	protected void onCreate(Bundle savedInstanceState) {
		setSystemBar(R.color.common_bk);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
	}

	@Override
	protected void initHeader() {
		// Sets result INTENT only when isChange is true; otherwise the activity finishes with
		// Android's default RESULT_CANCELED.
		showLeft(LEFT_BACK, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isChange) {
					Intent intent = new Intent();
					setResult(SettingActivity.INTENT, intent);
				}
				finish();
			}
		});

		showTitle("设置");
	}

	@Override
	protected void initWidget() {
		// Replaces the default new UserEntity(), so the caller must supply the entity under
		// SET_USER_ENTITY, because user.avatar is read right after without a check.
		user = (UserEntity) getIntent().getSerializableExtra(SET_USER_ENTITY);
		// 头像
		ll_setting_headimg = (LinearLayout) findViewById(R.id.ll_setting_headimg);
		iv_setting_headimg = (ImageView) findViewById(R.id.iv_setting_headimg);
		ImageLoading.getInstance().downLoadImage(iv_setting_headimg, user.avatar, R.drawable.test_user_notice_img, 300, true);
		// 昵称
		ll_setting_name = (LinearLayout) findViewById(R.id.ll_setting_name);
		// 个性签名
		ll_setting_intro = (LinearLayout) findViewById(R.id.ll_setting_intro);
		// 修改密码
		ll_setting_revisepw = (LinearLayout) findViewById(R.id.ll_setting_revisepw);
		// 意见反馈
		ll_setting_freedback = (LinearLayout) findViewById(R.id.ll_setting_freedback);
		// 退出登录
		tv_setting_exit = (TextView) findViewById(R.id.tv_setting_exit);
		// 退出登回显示的布局
		rl_setting_exit = (RelativeLayout) findViewById(R.id.rl_setting_exit);
		// 确定退出
		tv_setting_exitlogin = (TextView) findViewById(R.id.tv_setting_exitlogin);
		// 取消退出
		tv_setting_cancle = (TextView) findViewById(R.id.tv_setting_cancle);
		// 昵称
		tv_setting_name = (TextView) findViewById(R.id.tv_setting_name);
		// 个性签名
		tv_setting_intro = (TextView) findViewById(R.id.tv_setting_intro);
	}

	@Override
	protected void setWidgetState() {
		// Labels are filled only for a non-empty user, but every click listener is attached in
		// either case.
		if (!CheckUtil.isEmpty(user)) {
			// 昵称
			tv_setting_name.setText(user.nickname);
			// 个性签名
			tv_setting_intro.setText(user.description);
		}
		// 头像
		ll_setting_headimg.setOnClickListener(this);
		// 昵称
		ll_setting_name.setOnClickListener(this);
		// 个性签名
		ll_setting_intro.setOnClickListener(this);
		// 修改密码
		ll_setting_revisepw.setOnClickListener(this);
		// 意见反馈
		ll_setting_freedback.setOnClickListener(this);
		// 退出登陆显示
		tv_setting_exit.setOnClickListener(this);
		// 退出登陆显示布局
		rl_setting_exit.setOnClickListener(this);
		// 退出
		tv_setting_exitlogin.setOnClickListener(this);
		// 取消
		tv_setting_cancle.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Album goes through getHeadFromAlbum (SET_MAX or SET_PIC), and camera uses request
			// code SET_CAMERA; each choice ends in onActivityResult.
			case R.id.ll_setting_headimg:// 头像选择，相册和相机
				DialogUtil.getInstance().showPhotoDialog(SettingActivity.this, new DialogUtil.DialogUtilPhotoListener() {
					
					@Override
					public void doPhoto() {
						getHeadFromAlbum();
					}
					
					@Override
					public void doCamera() {
						toCameraView(SET_CAMERA);
					}
				});
				break;
			case R.id.ll_setting_name:// 修改昵称
				Intent intent_name = new Intent(this, DemoEditInfoActivity.class);
				intent_name.putExtra(DemoEditInfoActivity.EDIT_STATE, DemoEditInfoActivity.EDIT_NAME);
				intent_name.putExtra(DemoEditInfoActivity.TYPE, DemoEditInfoActivity.EDIT_NAME);
				// EDIT_INFO is added only when a nickname exists, so the edit screen gets no
				// prefilled text otherwise.
				if (!CheckUtil.isEmpty(user) && !CheckUtil.isEmpty(user.nickname)) {
					intent_name.putExtra(DemoEditInfoActivity.EDIT_INFO, user.nickname);
				}
				// The request code SET_NAME lets onActivityResult put the returned text into the
				// nickname label rather than the signature label.
				this.startActivityForResult(intent_name, SET_NAME);
				break;
			case R.id.ll_setting_intro:// 个性签名
				Intent intent_intro = new Intent(this, DemoEditInfoActivity.class);
				intent_intro.putExtra(DemoEditInfoActivity.EDIT_STATE, DemoEditInfoActivity.EDIT_INTRO);
				intent_intro.putExtra(DemoEditInfoActivity.TYPE, DemoEditInfoActivity.EDIT_INTRO);
				if (!CheckUtil.isEmpty(user) && !CheckUtil.isEmpty(user.description)) {
					intent_intro.putExtra(DemoEditInfoActivity.EDIT_INFO, user.description);
				}
				this.startActivityForResult(intent_intro, SET_INTRO);
				break;
			case R.id.ll_setting_revisepw:// 修改密码
				Intent intent_pw = new Intent(this, DemoEditInfoActivity.class);
				intent_pw.putExtra(DemoEditInfoActivity.EDIT_STATE, DemoEditInfoActivity.EDIT_PW);
				intent_pw.putExtra(DemoEditInfoActivity.TYPE, DemoEditInfoActivity.EDIT_PW);
				// The password and feedback screens are started without a result, so they never
				// set isChange.
				startActivity(intent_pw);
				break;
			case R.id.ll_setting_freedback:// 意见反馈的操作
				Intent intent_fb = new Intent(this, FeedBackActivity.class);
				startActivity(intent_fb);
				break;
			// tv_setting_exit shows the confirm overlay; tapping the overlay background or cancel
			// hides it again, and only confirm logs out.
			case R.id.tv_setting_exit:// 退出登陆显示的布局
				rl_setting_exit.setVisibility(View.VISIBLE);
				break;
			case R.id.rl_setting_exit:// 退出登陆显示的布局
				rl_setting_exit.setVisibility(View.GONE);
				break;
			case R.id.tv_setting_exitlogin:// 确定退出
				clearData();
				break;
			case R.id.tv_setting_cancle:// 取消退出
				rl_setting_exit.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 退出登录
	 */
	private void clearData() {
		// On failure the error is logged, a toast is shown, and the screen stays open. On success
		// it finishes with RESULT_OK, which the caller can tell apart from the edit code INTENT.
		Demo8Loading.getInstance().logout(this, true, new Demo8Request.Demo8RequestCallback() {
			
			@Override
			public void requestCallBack(Exception e, boolean isSameAsCached, int code, String result) {
				if(e!=null){
					Lg.d("settingActivity",e.getMessage());
					ToastUtil.toast("退出登录失败");
				}else{
					ToastUtil.toast("已退出登录");
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	/**
	 * 从本地相册获取头像
	 */
	private void getHeadFromAlbum() {
		// 本地相册
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// On KitKat and above, the raw GET_CONTENT intent is sent under SET_MAX so its document
		// URI can be checked. Older versions wrap it in a chooser under SET_PIC. Both paths lead
		// to the crop step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			startActivityForResult(intent, SET_MAX);
		} else {
			Intent wrapperIntent = Intent.createChooser(intent, null);
			startActivityForResult(wrapperIntent, SET_PIC);
		}

	}

	/**
	 * 创建一个Uri
	 */
	private Uri createNewUri() {
		// 获取外存状态
		String state = Environment.getExternalStorageState();
		// 表示外存存在且可以写
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 获取外存顶层目录
				File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.demo8");
				String pathname = new Date().getTime() + ".jpg";
				// 设置照片路径
				imageFileName = tempFile + "/" + pathname;
				// 判断外存当中有没有这个目录，如果没有，创建目录
				if (!tempFile.exists()) {
					tempFile.mkdirs();
				}
				// 创建相对路径
				File file = new File(tempFile, pathname);
				return Uri.fromFile(file);

			} catch (ActivityNotFoundException e) {
				// 表示没有找到外存
				ToastUtil.toast("没有找到储存目录..");
			}

		} else {
			ToastUtil.toast("没有储存卡..");
		}
		// Reached when storage is not mounted or the catch ran; callers then pass a null URI on.
		return null;
	}

	/**
	 * 前往相机
	 */
	private void toCameraView(int type) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
		// EXTRA_OUTPUT makes the camera write its full image to the file whose path is now held in
		// imageFileName.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createNewUri());
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outer switch is on the result code. RESULT_OK covers picker, camera and crop. The
		// edit screen must answer with result code EDIT_RECODE and the text under
		// SET_EDIT_INFO. Any other code is ignored.
		switch (resultCode) {
			case RESULT_OK:// 操作成功
				switch (requestCode) {
					case SET_PIC:
						// Crops the picked image into a new file at size 640; the crop result
						// comes back under SET_BACK.
						toCropPhoto(data.getData(), createNewUri(), 640, SET_BACK);
						break;
	
					case SET_CAMERA:
						// The camera image at imageFileName is scaled to 640 and saved under
						// Demo8Cfg.FILE_HOME with a millisecond timestamp name. The returned path
						// is uploaded directly, with no crop step.
						String picturePath = TheImgUtil.getTheScaleFile(imageFileName, 640, Demo8Cfg.FILE_HOME + new Date().getTime() + ".jpg");// 拍摄截图完后设定的保存地址
						requestUploadImage(picturePath);
						break;
					//android19uri不一样所以单独处理
					case SET_MAX:
						// 4.4 及以上版本的 URI 处理
						Uri uri_add = data.getData();// 选择返回的URI
						String path_add = "";
						boolean is_add = false;
						// Repeats the version check, although SET_MAX is only sent on KitKat and
						// above.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// 判断当前的URI是否为 DocumentsContract类型的
							is_add = DocumentsContract.isDocumentUri(SettingActivity.this, uri_add);
						}
						if (is_add) {
							// 如果是，则进行转换
							path_add = PictureUtil.getPath(getApplicationContext(), uri_add);
						}
						// Cropping starts only when path_add is empty, meaning the URI was not a
						// document URI or PictureUtil returned nothing. Otherwise the user gets a
						// toast and nothing is uploaded.
						if (CheckUtil.isEmpty(path_add)) {
							toCropPhoto(data.getData(), createNewUri(), 640, SET_BACK);
						} else {
							ToastUtil.toast("请使用本地相册...");
						}// 此条件中 path即为返回的地址
						break;
					case SET_BACK:// 裁剪返回后上传
						// The crop wrote to the file made by the last createNewUri call, so
						// imageFileName names the cropped image.
						requestUploadImage(imageFileName);
						break;
				}
				break;
			case DemoEditInfoActivity.EDIT_RECODE:// 编辑信息返回
				// data is read without a null check, so the edit screen must always return an
				// intent with this code.
				String info = data.getStringExtra(SET_EDIT_INFO);
				// Empty text is ignored and leaves isChange unchanged.
				if (!CheckUtil.isEmpty(info)) {
					// isChange is set before the request code is checked, so it becomes true even
					// for request codes other than SET_NAME and SET_INTRO.
					isChange = true;
					switch (requestCode) {
						case SET_NAME:// 昵称编辑
							tv_setting_name.setText(info);
							break;
						case SET_INTRO:// 个性签名编辑
							tv_setting_intro.setText(info);
							break;

					}
				}
				break;
		}
	}

	/**
	 * 调取系统裁剪
	 */
	private void toCropPhoto(Uri uri, Uri toUri, int size, int back) {
		// IntentUtil builds the crop intent from the source and target URIs and the size, and the
		// result comes back under the given request code.
		Intent intent = IntentUtil.startPhotoZoomIntent(uri, toUri, size);
		startActivityForResult(intent, back);
	}

	/**
	 * 读取uri所在的图片
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			// Any exception is printed and turned into a null return.
			return MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 上传头像
	 */
	private void requestUploadImage(String path) {
		final String filePath = path;
		// The progress bar is shown before the path check, so an empty path closes it again at
		// once.
		startProgressBar(R.string.img_uploading,  true, false, null);
		Lg.d("----requestUploadImage--filePath",filePath);
		if(CheckUtil.isEmpty(filePath)){
			closeProgressBar();
			ToastUtil.toast("未找到该图片");
		}else{
			FileUpLoad.getInstance().upLoadImage(this, Demo8Loading.SERVER_URL_AVATAR, filePath, "bin", new FileCallback() {
				@Override
				public void onSuccess(int status, String body) {
					Lg.d("----requestUploadImage--onSuccess","=="+"i=="+status+"==s=="+body);
					closeProgressBar();
					// Only status 200 marks the change and updates the avatar; any other status
					// just closes the progress bar, with no message.
					if (status == 200) {
						isChange = true;
						// Decodes the local file at 640 and makes it round, instead of using the
						// server's copy.
						Bitmap bitmap=ImageUtil.convertBitmap(filePath, 640);
						iv_setting_headimg.setImageBitmap(ImageUtil.toRoundBitmap(bitmap));
					}
				}
				@Override
				public void onError(Exception e) {
					ToastUtil.toast("上传失败..");
					closeProgressBar();
					Lg.e("----requestUploadImage--onError", e.toString());
				}
				// Upload progress is not shown, so only the progress bar signals that work is
				// running.
				@Override
				public void onProgress(long total, long current) {
				}
			});
		}
	}
	
}
