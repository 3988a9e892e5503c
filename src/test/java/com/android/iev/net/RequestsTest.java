/*
 * Tests shared request behaviour as seen from the login and mobile-verification screens. A loading
 * dialog stays up while a request is in flight and goes away when the answer arrives. No active
 * network gives a toast and runs the failure path. A stopped backend gives a request-failed toast
 * that differs from the no-network one.
 */
package com.android.iev.net;

import static com.android.iev.Ui.await;
import static com.android.iev.Ui.awaitToast;
import static com.android.iev.Ui.click;
import static com.android.iev.Ui.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.android.iev.R;
import com.android.iev.Ui;
import com.android.iev.login.LoginActivity;
import com.android.iev.login.VerifyMobileActivity;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	@BeforeClass
	public static void backend() {
		Ui.backend();
	}

	@Test
	public void loadingDialogShowsUntilTheAnswerComes() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, "13800138000");
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_button);
		// Taken right after the click, before any answer, so the latest dialog is the loading one.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		await(login::isFinishing);
		assertFalse(loading.isShowing());
	}

	@Test
	public void noNetworkToastsAndCallsTheFailureCallback() {
		VerifyMobileActivity verify = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
		// A null active network is how the shadow ConnectivityManager stands for no connection.
		shadowOf((ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(verify, R.id.verify_mobile_editText, "13800138000");
		click(verify, R.id.verify_time_tv);
		awaitToast("当前无网络");
		assertTrue(ShadowToast.showedToast(verify.getString(R.string.net_failed)));
		// The verify_time_tv view is still enabled after the failure.
		assertTrue(verify.findViewById(R.id.verify_time_tv).isEnabled());
	}

	@Test
	public void anUnreachableServerGivesRequestFailed() throws Exception {
		VerifyMobileActivity verify = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
		type(verify, R.id.verify_mobile_editText, "13800138000");
		// With the backend stopped the connection fails. The finally block restarts it for the
		// tests that follow.
		Backend.stop();
		try {
			click(verify, R.id.verify_time_tv);
			awaitToast("请求失败");
		} finally {
			Backend.start();
		}
		// net_failed must not have been shown, so an unreachable server is not reported as no
		// network.
		assertFalse(ShadowToast.showedToast(verify.getString(R.string.net_failed)));
	}
}
