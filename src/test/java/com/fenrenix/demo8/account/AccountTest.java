/*
 * Walks the account screens end to end against the server, reading verification codes from its
 * log. Each test fills in fields by id, clicks, and follows the started screens with next(). Along
 * the way it checks prompts, toasts and the stored session cookie, and finally the server's own
 * view of the user through me(). Fresh numbers from newMobile keep registrations apart, and the
 * seed account supplies an already registered number.
 */
package com.fenrenix.demo8.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenix.demo8.AppTest;
import com.fenrenix.demo8.R;
import com.fenrenix.demo8.entity.UserEntity;
import com.fenrenix.demo8.net.Demo8Loading;
import com.fenrenix.demo8.net.Demo8Request;
import com.fenrenix.demo8.ui.activity.findpw.FindNewPWAct;
import com.fenrenix.demo8.ui.activity.findpw.FindPWAct;
import com.fenrenix.demo8.ui.activity.findpw.FindPWCodeAct;
import com.fenrenix.demo8.ui.activity.home.HomeActivity;
import com.fenrenix.demo8.ui.activity.login.LoginAct;
import com.fenrenix.demo8.ui.activity.register.FillInfoActivity;
import com.fenrenix.demo8.ui.activity.register.RegisterAct;
import com.fenrenix.demo8.ui.activity.register.RegisterCodeAct;
import com.fenrenix.library.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs through their screens: register with fill-in, log in, WeChat login, find password. */
public class AccountTest extends AppTest {

	@Test
	public void registerAskForTheCodeFillInNameIntroAndAvatarThenLogin() throws IOException {
		// External storage counts as mounted so the avatar steps can write and read pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String mobile = newMobile();
		RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		// The second digit 2 fails the mobile rule, so the format prompt appears.
		type(register, R.id.act_register_account_edit, "12800000000");
		type(register, R.id.act_register_password_edit, "secret1");
		click(register, R.id.act_register_bn);
		assertEquals("账号格式不正确", text(register, R.id.act_register_peompt_text));
		type(register, R.id.act_register_account_edit, mobile);
		// Five characters are too few for a password.
		type(register, R.id.act_register_password_edit, "12345");
		click(register, R.id.act_register_bn);
		assertEquals(register.getString(R.string.act_register_password_prompt), text(register, R.id.act_register_peompt_text));
		// The seed number is already registered, so the server refuses and the screen only toasts.
		type(register, R.id.act_register_account_edit, SEED_MOBILE);
		type(register, R.id.act_register_password_edit, "secret1");
		click(register, R.id.act_register_bn);
		toast("手机号已注册");
		type(register, R.id.act_register_account_edit, mobile);
		// "secret1" is still in the password field from before, so only the number changes.
		click(register, R.id.act_register_bn);

		RegisterCodeAct code = next(RegisterCodeAct.class);
		// Waits until the server has sent the first code, which also shows that the register
		// screen asked for it.
		sms(mobile, 1);
		TextView resend = code.findViewById(R.id.act_register_code_begin_bn);
		assertTrue(resend.getText().toString().matches("重新获取验证码\\(\\d+s\\)"));
		assertFalse(resend.isEnabled());
		// Advances the main looper's clock 61 seconds, past the countdown, so the button shows its
		// plain label again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取验证码", resend.getText().toString());
		click(code, R.id.act_register_code_begin_bn);
		// Code 2 is the one sent on resend, and it is the one typed below.
		String sent = sms(mobile, 2);
		// A five-digit code is refused on the screen, so the error text shows.
		type(code, R.id.act_register_code_edit, "12345");
		click(code, R.id.act_register_code_bn);
		assertEquals(View.VISIBLE, code.findViewById(R.id.act_register_text).getVisibility());
		type(code, R.id.act_register_code_edit, sent);
		click(code, R.id.act_register_code_bn);

		FillInfoActivity fill = next(FillInfoActivity.class);
		// Sixteen characters, over the name limit, bring up the length message.
		type(fill, R.id.et_fillinfo_name, "一二三四五六七八九十一二三四五六");
		assertEquals(fill.getString(R.string.fillinfo_name_length), text(fill, R.id.tv_fillinfo_errorname));
		// Twenty-one characters, over the intro limit.
		type(fill, R.id.et_fillinfo_content, "一二三四五六七八九十一二三四五六七八九十一");
		assertEquals(View.VISIBLE, fill.findViewById(R.id.tv_fillinfo_error).getVisibility());
		type(fill, R.id.et_fillinfo_name, "新来的");
		type(fill, R.id.et_fillinfo_content, "喜欢新东西");
		assertEquals(View.GONE, fill.findViewById(R.id.tv_fillinfo_errorname).getVisibility());

		// Registers a documents provider for the externalstorage authority, so DocumentsContract
		// recognises URIs of that authority as document URIs.
		ResolveInfo documents = new ResolveInfo();
		documents.providerInfo = new ProviderInfo();
		documents.providerInfo.authority = "com.android.externalstorage.documents";
		shadowOf(fill.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
		click(fill, R.id.ll_fillinfo_headimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.util_dialog_photo).performClick();
		Intent album = shadowOf(fill).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// A document URI returned by the picker is refused with a toast and starts no crop.
		shadowOf(fill).receiveResult(album, Activity.RESULT_OK, new Intent().setData(
				DocumentsContract.buildDocumentUri(documents.providerInfo.authority, "primary:DCIM/a.jpg")));
		assertEquals("请使用本地相册...", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(fill).getNextStartedActivity());
		// A plain media content URI is accepted and leads to the system crop intent.
		shadowOf(fill).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(fill).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes a 300 by 200 JPEG where the crop intent asked for its output, as a crop app
		// would.
		image(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 300, 200);
		shadowOf(fill).receiveResult(crop, Activity.RESULT_OK, null);
		ImageView avatar = fill.findViewById(R.id.iv_fillinfo_headimg);
		// The avatar must end up as a bitmap 200 wide and, as checked below, 200 high, made from
		// that 300 by 200 picture; waitFor allows for the bitmap being set later.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable().getIntrinsicWidth() == 200);
		assertEquals(200, avatar.getDrawable().getIntrinsicHeight());

		click(fill, R.id.tv_fillinfo_sure);
		// Confirming opens the login screen and closes the form.
		next(LoginAct.class);
		assertTrue(fill.isFinishing());
		// Read back from the server, the profile carries the typed name and intro and an uploaded
		// avatar address.
		UserEntity user = me(fill);
		assertEquals("新来的", user.nickname);
		assertEquals("喜欢新东西", user.description);
		assertTrue(user.avatar.startsWith(Demo8Loading.SERVER_URL + "/files/avatar-"));
	}

	@Test
	public void loginChecksTheFormatRejectsAWrongPasswordAndRemembersTheAccount() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		// There is no dot after the @, so the account format is refused before any request.
		type(login, R.id.act_login_account_edit, "tester@mail");
		type(login, R.id.act_login_password_edit, "654321");
		click(login, R.id.act_login_bn);
		assertEquals("输入账号格式不正确", text(login, R.id.act_login_text));
		type(login, R.id.act_login_account_edit, "tester@mail.example");
		// The address is valid now, but the password has only five characters.
		type(login, R.id.act_login_password_edit, "65432");
		click(login, R.id.act_login_bn);
		assertEquals("密码应为6~16位", text(login, R.id.act_login_text));
		// The format is right but the password is wrong for this account, so the server refuses
		// and no session cookie is stored.
		type(login, R.id.act_login_password_edit, "123456");
		click(login, R.id.act_login_bn);
		toast("账号和密码不正确");
		assertEquals("", cookie());

		type(login, R.id.act_login_password_edit, "654321");
		click(login, R.id.act_login_bn);
		next(HomeActivity.class);
		assertTrue(login.isFinishing());
		assertTrue(cookie().startsWith("sid="));
		// The nickname from the login answer is kept in preferences.
		assertEquals("测试员", PreferencesUtil.getPreferences("MeNickName", ""));

		LoginAct again = Robolectric.buildActivity(LoginAct.class).setup().get();
		// A new login screen fills in the account that last logged in.
		assertEquals("tester@mail.example", text(again, R.id.act_login_account_edit));
		click(again, R.id.act_login_register_text);
		next(RegisterAct.class);
		click(again, R.id.act_login_forget_text);
		next(FindPWAct.class);
	}

	@Test
	public void weixinButtonsOfLoginAndRegisterSignInTheSameWeixinUserAndOpenHome() {
		Long userid = null;
		for (Class<? extends Activity> screen : new Class[]{LoginAct.class, RegisterAct.class}) {
			// Each screen starts with the stored cookie cleared, so its button has to log in anew.
			PreferencesUtil.putPreferences(Demo8Request.KEY_SET_COOKIE, "");
			Activity a = Robolectric.buildActivity(screen).setup().get();
			click(a, screen == LoginAct.class ? R.id.weixin_login_layout : R.id.weixin_register_layout);
			next(HomeActivity.class);
			assertTrue(a.isFinishing());
			assertTrue(cookie().startsWith("sid="));
			UserEntity user = me(a);
			assertTrue(user.nickname.startsWith("微信用户"));
			// The second round must yield the same user id as the first, so both buttons reach one
			// WeChat account.
			assertTrue(userid == null || userid == user.userid);
			userid = user.userid;
		}
	}

	@Test
	public void findPasswordWithTheSmsCodeThenOnlyTheNewPasswordLogsIn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// registerAccount has already used the first code sent to this number.
		String mobile = registerAccount(activity, "oldpass1");
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		click(login, R.id.act_login_forget_text);

		FindPWAct find = next(FindPWAct.class);
		// Seven digits fail the mobile rule.
		type(find, R.id.act_find_password_edit, "1380000");
		click(find, R.id.act_find_password_bn);
		assertEquals("输入手机号格式不正确", text(find, R.id.act_find_password_text));
		type(find, R.id.act_find_password_edit, mobile);
		click(find, R.id.act_find_password_bn);

		FindPWCodeAct code = next(FindPWCodeAct.class);
		// The reset code is therefore the second code sent to the number.
		String sent = sms(mobile, 2);
		assertTrue(text(code, R.id.act_find_password_code_begin_bn).matches("重新获取验证码\\(\\d+s\\)"));
		type(code, R.id.act_find_password_code_edit, "12345");
		click(code, R.id.act_find_passwordr_code_bn);
		assertEquals(View.VISIBLE, code.findViewById(R.id.act_find_password_code_text).getVisibility());
		type(code, R.id.act_find_password_code_edit, sent);
		click(code, R.id.act_find_passwordr_code_bn);

		FindNewPWAct pw = next(FindNewPWAct.class);
		// Five characters fail the password length rule.
		type(pw, R.id.act_find_new_password_edit, "12345");
		click(pw, R.id.act_find_new_password_bn);
		assertEquals(View.VISIBLE, pw.findViewById(R.id.act_find_new_password_text).getVisibility());
		type(pw, R.id.act_find_new_password_edit, "newpass1");
		click(pw, R.id.act_find_new_password_bn);

		LoginAct relogin = next(LoginAct.class);
		type(relogin, R.id.act_login_account_edit, mobile);
		// The old password no longer logs in.
		type(relogin, R.id.act_login_password_edit, "oldpass1");
		click(relogin, R.id.act_login_bn);
		toast("账号和密码不正确");
		type(relogin, R.id.act_login_password_edit, "newpass1");
		click(relogin, R.id.act_login_bn);
		next(HomeActivity.class);
		assertTrue(cookie().startsWith("sid="));
	}
}
