/*
 * Walks through the sign-in screens as a user would: password login, code login for a known
 * mobile, registration of a new mobile with a name and password, and the agreement and login
 * links. Input checks show their toast right after the click, while server checks are awaited.
 */
package com.android.iev.login;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.awaitToast;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.smsCode;
import static com.android.iev.Ui.started;
import static com.android.iev.Ui.startedClass;
import static com.android.iev.Ui.text;
import static com.android.iev.Ui.toast;
import static com.android.iev.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.iev.R;
import com.android.iev.Ui;
import com.android.iev.utils.AppUtil;
import com.android.iev.web.WebActivity;

import java.time.Duration;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A mobile the backend already has an account for; signing in with it stores the same user id
	 * by either route.
	 */
	private static final String KNOWN_MOBILE = "13800138000";

	@BeforeClass
	public static void backend() {
		Ui.backend();
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// setup takes the activity through creation to resumed and visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	@Test
	public void passwordLogin() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_button);
		// An empty account is rejected first, so the password check is not reached.
		assertEquals("账号输入有误", toast());
		type(login, R.id.login_account, KNOWN_MOBILE);
		click(login, R.id.login_button);
		assertEquals("密码输入有误", toast());

		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_button);
		// A wrong password needs the server's answer; afterwards the page stays open and no user
		// id is stored.
		awaitToast("账号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(AppUtil.getUserId(login));

		type(login, R.id.login_password, "123456");
		click(login, R.id.login_button);
		// The right password closes the page once the answer arrives and stores the user id.
		await(login::isFinishing);
		assertEquals("10001", AppUtil.getUserId(login));

		click(login, R.id.login_mobile_login);
		assertEquals(VerifyMobileActivity.class.getName(), startedClass(login));
	}

	@Test
	public void knownMobileSignsInWithTheTextedCode() throws Exception {
		VerifyMobileActivity verify = start(VerifyMobileActivity.class);
		// Ten digits fail the local mobile check.
		type(verify, R.id.verify_mobile_editText, "1380013800");
		click(verify, R.id.verify_time_tv);
		assertEquals("手机号输入有误", toast());

		type(verify, R.id.verify_mobile_editText, KNOWN_MOBILE);
		click(verify, R.id.verify_time_tv);
		// Waits until the send button has been disabled for the countdown.
		await(() -> !verify.findViewById(R.id.verify_time_tv).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second the button shows 59 seconds left, so the countdown starts at 60.
		assertEquals("发送中...59", text(verify, R.id.verify_time_tv));

		type(verify, R.id.verify_code_editText, "12345");
		click(verify, R.id.verify_button);
		assertEquals("验证码输入有误", toast());
		String code = smsCode(KNOWN_MOBILE);
		// Picks a six-digit code that is certain to differ from the one sent, so the server must
		// reject it.
		type(verify, R.id.verify_code_editText, code.equals("000000") ? "000001" : "000000");
		click(verify, R.id.verify_button);
		awaitToast("验证码错误");
		assertFalse(verify.isFinishing());

		type(verify, R.id.verify_code_editText, code);
		click(verify, R.id.verify_button);
		await(verify::isFinishing);
		assertEquals("10001", AppUtil.getUserId(verify));

		// Sixty more seconds end the countdown: the button shows its resend text and is enabled
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("再次发送", text(verify, R.id.verify_time_tv));
		assertTrue(verify.findViewById(R.id.verify_time_tv).isEnabled());
	}

	@Test
	public void newMobileRegistersWithAName() throws Exception {
		// A random number starting with 139 and padded to eight more digits, e.g. 42 becomes
		// 00000042, so that the mobile has most likely not been registered yet.
		String mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
		VerifyMobileActivity verify = start(VerifyMobileActivity.class);
		type(verify, R.id.verify_mobile_editText, mobile);
		click(verify, R.id.verify_time_tv);
		await(() -> !verify.findViewById(R.id.verify_time_tv).isEnabled());
		type(verify, R.id.verify_code_editText, smsCode(mobile));
		click(verify, R.id.verify_button);
		await(verify::isFinishing);
		// A new mobile does not sign in: the page hands its mobile, the code and a non-empty
		// report on to the password screen, and no user id is stored yet.
		Intent next = started(verify);
		assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("mobile"));
		assertEquals(smsCode(mobile), next.getStringExtra("code"));
		assertFalse(next.getStringExtra("report").isEmpty());
		assertNull(AppUtil.getUserId(verify));

		// Built from the handed-on intent, so the password screen sees those extras.
		SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
		click(set, R.id.set_password_button);
		assertEquals("请输入用户名", toast());
		type(set, R.id.set_password_account, "李四");
		type(set, R.id.set_password_word1, "secret1");
		type(set, R.id.set_password_word2, "secret2");
		click(set, R.id.set_password_button);
		assertEquals("两次密码不一致，请重新输入", toast());

		// The second checkbox switches the second password field between shown and hidden text.
		EditText word2 = (EditText) set.findViewById(R.id.set_password_word2);
		((CheckBox) set.findViewById(R.id.set_password_checkBox2)).setChecked(true);
		assertTrue(word2.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		((CheckBox) set.findViewById(R.id.set_password_checkBox2)).setChecked(false);
		assertTrue(word2.getTransformationMethod() instanceof PasswordTransformationMethod);

		type(set, R.id.set_password_word2, "secret1");
		click(set, R.id.set_password_button);
		await(set::isFinishing);
		// Registration stores a new id that differs from the known account's.
		assertFalse(AppUtil.isEmpty(AppUtil.getUserId(set)));
		assertFalse("10001".equals(AppUtil.getUserId(set)));
	}

	@Test
	public void signInLinksOpenLoginAndAgreement() {
		VerifyMobileActivity verify = start(VerifyMobileActivity.class);
		// The agreement link opens the web page screen with its title and url extras.
		click(verify, R.id.verify_account_agreement);
		Intent agreement = started(verify);
		assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("用户服务协议", agreement.getStringExtra("name"));
		assertEquals("http://m.chargenet.example/index.php?m=phone&c=index&a=agreement", agreement.getStringExtra("url"));
		click(verify, R.id.verify_account_login);
		assertEquals(LoginActivity.class.getName(), startedClass(verify));
		// The login link opens password login and closes this screen.
		assertTrue(verify.isFinishing());
	}
}
