/*
 * Robolectric tests of the account screens, each run against the server state shared through
 * AppTestBase. Each test seeds users and communities straight into that state, drives screens by
 * typing, clicking and waiting for toasts or the next started screen, then checks the server's
 * records, the AppConstant fields and the "userInfo" preferences. Replies reach screens from
 * another thread, so every check that depends on one goes through waitFor, nextScreen or
 * clickForToast, which idle the main looper. The forced log-out test also opens its own socket to
 * the server to act as a second device.
 */
package com.m3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.m3.activity.login.ForgetChange;
import com.m3.activity.login.ForgetPin;
import com.m3.activity.login.Login;
import com.m3.activity.login.inputMessage;
import com.m3.activity.main.Center;
import com.m3.activity.main.MainActivity;
import com.m3.activity.main.SplashActivity;
import com.m3.activity.regist.InputPassword;
import com.m3.activity.regist.InputPhone;
import com.m3.activity.regist.Xieyi;
import com.m3.constant.AppConstant;

import standin.State;

/** Account jobs: community picker, registration, profile, log in, saved account, password reset, session expiry, forced log-out. */
public class AccountTest extends AppTestBase {

	@Test
	public void keywordSearchListsCommunitiesAndTapRegistersThePlaceTapped() {
		// Resetting the latitude makes the wait below hold only once a nonzero latitude is stored
		// during the picker's start-up, so the search runs with a location.
		AppConstant.mylat = 0;
		final MainActivity picker = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstant.mylat != 0;
			}
		});
		type(picker, R.id.et_search, "新村");
		final ListView list = (ListView) picker.findViewById(R.id.lv_address);
		// Rows arrive asynchronously; the wait needs all three rows and a distance text ending in
		// 米 on the last row (index 2) before any row is read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3 && rowText(list, 2, R.id.text_location_distance).endsWith("米");
			}
		});
		assertEquals("文二新村", rowText(list, 1, R.id.text_location_name));
		// tapRow adds the list's header count, so data row 1 is tapped even if headers come first.
		tapRow(list, 1);
		Intent next = nextScreen(picker);
		assertEquals(InputPhone.class.getName(), next.getComponent().getClassName());
		// The "community" extra carries an id, which is looked up in the server's community map.
		State.Community c = state.communities.get(next.getStringExtra("community"));
		assertEquals("文二新村", c.name);
		assertEquals("文二路77号", c.address);
		// The coordinate is passed as the failure message, so a mismatch shows the stored value.
		assertTrue(c.coordinate, c.coordinate.startsWith("30.279;120.138"));
		assertEquals("杭州市", next.getStringExtra("city"));
		assertEquals("文二新村", next.getStringExtra("xiaoqu"));
	}

	@Test
	public void registrationWithInvitationCodeEndsInProfileScreenLoggedIn() {
		// The inviter's code goes into the partner field below, and the coupon loop at the end
		// looks for the reward paid to this inviter.
		State.User inviter = account("邀请人");
		State.Community c = communityOf(inviter);
		String phone = newPhone();
		InputPhone input = start(InputPhone.class, intent(InputPhone.class).putExtra("community", c.id)
				.putExtra("city", "杭州市").putExtra("xiaoqu", c.name));
		// The agreement screen is opened and closed first; it must show more than 100 characters
		// and finish on its back button.
		click(input, R.id.tv_xieyi);
		Xieyi xieyi = open(nextScreen(input));
		assertTrue(((TextView) xieyi.findViewById(R.id.tv_xieyi)).getText().length() > 100);
		click(xieyi, R.id.bt_xieyi_back);
		assertTrue(xieyi.isFinishing());

		type(input, R.id.et_reg_name, phone);
		// clickForToast clears earlier toasts, so only a toast raised by this click satisfies the
		// wait.
		clickForToast(input, R.id.bt_code, "验证码已发送，请及时查收。");
		// The code is read from the server's record for this phone rather than from any message.
		type(input, R.id.et_reg_code, state.codes.get(phone));
		type(input, R.id.et_partener, inviter.code);
		click(input, R.id.bt_reg_next);
		InputPassword pass = open(nextScreen(input));
		type(pass, R.id.et_reg_password, "abc12345");
		type(pass, R.id.et_reg_password2, "abc12345");
		click(pass, R.id.bt_input_ok);
		assertEquals(inputMessage.class.getName(), nextScreen(pass).getComponent().getClassName());

		State.User u = state.userByPhone(phone);
		assertEquals("abc12345", u.password);
		assertEquals(c.id, u.communityId);
		assertEquals(u.token, AppConstant.userTOKEN);
		assertEquals(c.id, AppConstant.communityID);
		assertEquals(phone, AppConstant.PHONE);
		// ISCHECK true and NAME set to the phone mean the new account was saved as after a log-in.
		assertTrue(prefs().getBoolean("ISCHECK", false));
		assertEquals(phone, prefs().getString("NAME", ""));
		State.Coupon coupon = null;
		// coupon ends as the last coupon in the list whose owner is the inviter.
		for (State.Coupon k : state.coupons) {
			coupon = inviter.id.equals(k.userId) ? k : coupon;
		}
		assertEquals("邀请奖励", coupon.des);
		// The reward must equal the server's "invite_reward" setting, within 0.001.
		assertEquals(state.data.optDouble("invite_reward"), coupon.money, 0.001);
	}

	@Test
	public void registrationChecksPhoneAgreementCodeAndPasswords() {
		State.User registered = account("老住户");
		State.Community c = communityOf(registered);
		InputPhone input = start(InputPhone.class, intent(InputPhone.class).putExtra("community", c.id)
				.putExtra("city", "杭州市").putExtra("xiaoqu", c.name));
		// Checks run in order: empty phone, the five-digit "12345", an already registered phone,
		// then the agreement box cleared.
		clickForToast(input, R.id.bt_code, "请输入您的电话号码");
		type(input, R.id.et_reg_name, "12345");
		clickForToast(input, R.id.bt_code, "请输入正确的电话号码");
		type(input, R.id.et_reg_name, registered.telephone);
		clickForToast(input, R.id.bt_code, "您的手机号码已经被注册过！");
		((CheckBox) input.findViewById(R.id.cb_xieyi)).setChecked(false);
		clickForToast(input, R.id.bt_code, "请您同意软件许可及服务协议");
		((CheckBox) input.findViewById(R.id.cb_xieyi)).setChecked(true);
		String phone = newPhone();
		type(input, R.id.et_reg_name, phone);
		clickForToast(input, R.id.bt_code, "验证码已发送，请及时查收。");
		// wrong() returns "000000", or "111111" when the code is "000000", so the typed code
		// always differs from the issued one.
		type(input, R.id.et_reg_code, wrong(state.codes.get(phone)));
		clickForToast(input, R.id.bt_reg_next, "您的验证码和手机号码不匹配，请重新输入");

		// The password screen is started directly with the extras the code step would pass, an
		// empty "recode" among them, so its checks run without a second registration.
		InputPassword pass = start(InputPassword.class, new Intent(input, InputPassword.class).putExtra("phone", phone)
				.putExtra("code", state.codes.get(phone)).putExtra("community", c.id).putExtra("recode", "")
				.putExtra("city", "杭州市"));
		// Six characters but with "!" in them, which the screen rejects.
		type(pass, R.id.et_reg_password, "abc12!");
		type(pass, R.id.et_reg_password2, "abc12!");
		clickForToast(pass, R.id.bt_input_ok, "您输入的密码不符合规范");
		// Both entries are valid alone and differ only in the last digit.
		type(pass, R.id.et_reg_password, "abc123");
		type(pass, R.id.et_reg_password2, "abc124");
		clickForToast(pass, R.id.bt_input_ok, "您两次输入的密码不相同");
		// None of the rejected attempts may have created the account.
		assertEquals(null, state.userByPhone(phone));
	}

	@Test
	public void profileNeedsNicknameThenSendsItAndOpensCenter() {
		// An empty nickname leaves the profile incomplete.
		State.User u = loggedIn("");
		inputMessage profile = start(inputMessage.class);
		clickForToast(profile, R.id.bt_input_done, "请输入昵称");
		// Seven characters are refused as too long; the two-character name below is accepted.
		type(profile, R.id.et_input_nickname, "一二三四五六七");
		clickForToast(profile, R.id.bt_input_done, "您的昵称过长，请重新输入");
		type(profile, R.id.et_input_nickname, "小芳");
		((RadioButton) profile.findViewById(R.id.rb_input_female)).setChecked(true);
		click(profile, R.id.bt_input_done);
		assertEquals(Center.class.getName(), nextScreen(profile).getComponent().getClassName());
		assertEquals("小芳", u.nickname);
		// Choosing the female button stores sex "0".
		assertEquals("0", u.sex);
		assertTrue(prefs().getBoolean("ISCHECK", false));
	}

	@Test
	public void loginOpensCenterOrProfileAndSavesTheAccount() {
		State.User u = account("小李");
		logInOnTheLoginScreen(u);
		assertEquals(u.token, AppConstant.userTOKEN);
		assertEquals(u.id, AppConstant.userID);
		assertEquals(u.communityId, AppConstant.communityID);
		assertEquals(u.telephone, AppConstant.PHONE);
		// 30.28 is the latitude in the "30.28;120.13" coordinate that account() gives the user's
		// community, so log-in stored the community's latitude.
		assertEquals(30.28, AppConstant.mylat, 0.0001);
		assertEquals(u.telephone, prefs().getString("NAME", ""));
		assertEquals(u.password, prefs().getString("PASSWORD", ""));
		assertEquals(u.id, prefs().getString("USERID", ""));
		assertTrue(prefs().getBoolean("ISCHECK", false));

		// An account with an empty nickname must land on the profile screen instead of Center.
		State.User fresh = account("");
		// Preferences are cleared so that ISCHECK being true afterwards proves this log-in saved
		// the account again.
		prefs().edit().clear().commit();
		Login again = start(Login.class);
		type(again, R.id.et_login_name, fresh.telephone);
		type(again, R.id.et_login_password, fresh.password);
		click(again, R.id.log_login);
		assertEquals(inputMessage.class.getName(), nextScreen(again).getComponent().getClassName());
		assertTrue(prefs().getBoolean("ISCHECK", false));
	}

	@Test
	public void loginChecksFieldsAndRejectsWrongPasswordAndUnknownPhone() {
		State.User u = account("小王");
		Login login = start(Login.class);
		type(login, R.id.et_login_name, "");
		type(login, R.id.et_login_password, "abc123");
		clickForToast(login, R.id.log_login, "请输入手机号码");
		type(login, R.id.et_login_name, u.telephone);
		type(login, R.id.et_login_password, "");
		clickForToast(login, R.id.log_login, "请输入您的密码");
		// "23800000000" has eleven digits but is still refused as a phone number.
		type(login, R.id.et_login_name, "23800000000");
		type(login, R.id.et_login_password, "abc123");
		clickForToast(login, R.id.log_login, "请输入正确的手机号码");
		type(login, R.id.et_login_name, u.telephone);
		type(login, R.id.et_login_password, "wrong1");
		clickForToast(login, R.id.log_login, "账号或密码错误，请重试!");
		// A refused password is cleared from its field.
		assertEquals("", text(login, R.id.et_login_password));
		// An unregistered number gets the same message as a wrong password.
		type(login, R.id.et_login_name, newPhone());
		type(login, R.id.et_login_password, "abc123");
		clickForToast(login, R.id.log_login, "账号或密码错误，请重试!");
		// After all the refusals no screen has been started.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedAccountWithIncompleteProfileLogsInByItselfAndOpensProfile() {
		State.User u = loggedIn("");
		String before = u.token;
		// Only the token in memory is dropped; the saved NAME and PASSWORD let the splash screen
		// log in again, which the new token below shows.
		AppConstant.userTOKEN = "";
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(inputMessage.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertNotEquals(before, u.token);
		assertEquals(u.token, AppConstant.userTOKEN);
		assertEquals(u.communityId, AppConstant.communityID);
		assertEquals(u.telephone, AppConstant.PHONE);
	}

	@Test
	public void forgottenPasswordIsResetWithCodeAndOnlyTheNewOneLogsIn() {
		State.User u = account("小赵");
		// The controller is kept so the Login screen can be closed once the reset flow has taken
		// over.
		ActivityController<Login> controller = controller(Login.class, intent(Login.class));
		Login login = controller.get();
		type(login, R.id.et_login_name, u.telephone);
		click(login, R.id.foget_pass);
		ForgetPin pin = open(nextScreen(login));
		// Closing removes Login and its receivers, so the Login started at the end of the flow is
		// the only one live.
		close(controller);
		clickForToast(pin, R.id.bt_changepincode, "验证码已发送，请注意查收");
		// The phone typed on Login reached this screen, since the code was issued for it.
		type(pin, R.id.et_changepin_code, state.codes.get(u.telephone));
		click(pin, R.id.changepin_ok);
		ForgetChange change = open(nextScreen(pin));
		type(change, R.id.et_cmima, "new789");
		type(change, R.id.et_cmima_queren, "new789");
		click(change, R.id.cpin_ok);
		Login after = open(nextScreen(change));
		// The new password is checked in the server's record straight after the flow ends.
		assertEquals("new789", u.password);

		type(after, R.id.et_login_name, u.telephone);
		// "abc123" is the password account() gives every user, so the old password must now fail.
		type(after, R.id.et_login_password, "abc123");
		clickForToast(after, R.id.log_login, "账号或密码错误，请重试!");
		type(after, R.id.et_login_password, "new789");
		click(after, R.id.log_login);
		assertEquals(Center.class.getName(), nextScreen(after).getComponent().getClassName());
	}

	@Test
	public void passwordResetChecksPhoneCodeAndNewPassword() {
		State.User u = account("小钱");
		ForgetPin unknown = start(ForgetPin.class, intent(ForgetPin.class).putExtra("phone", newPhone()));
		clickForToast(unknown, R.id.bt_changepincode, "您的手机号还未注册");
		ForgetPin pin = start(ForgetPin.class, intent(ForgetPin.class).putExtra("phone", u.telephone));
		// Pressing confirm before any code is typed is refused as incomplete.
		clickForToast(pin, R.id.changepin_ok, "请将信息输入完整");
		clickForToast(pin, R.id.bt_changepincode, "验证码已发送，请注意查收");
		type(pin, R.id.et_changepin_code, wrong(state.codes.get(u.telephone)));
		clickForToast(pin, R.id.changepin_ok, "您的验证码和手机号码不匹配，请重新输入");

		// Started directly with the phone and the correct code, as a passed code step would start
		// it.
		ForgetChange change = start(ForgetChange.class, new Intent(pin, ForgetChange.class)
				.putExtra("phone", u.telephone).putExtra("code", state.codes.get(u.telephone)));
		clickForToast(change, R.id.cpin_ok, "请将信息输入完整");
		// Two characters are below the six the message asks for.
		type(change, R.id.et_cmima, "ab");
		type(change, R.id.et_cmima_queren, "ab");
		clickForToast(change, R.id.cpin_ok, "您输入的密码不符合规范，请输入6~18位数字/字母");
		type(change, R.id.et_cmima, "new789");
		type(change, R.id.et_cmima_queren, "new788");
		clickForToast(change, R.id.cpin_ok, "您两次输入的密码不一致");
		// The refused attempts left the password account() set.
		assertEquals("abc123", u.password);
	}

	@Test
	public void unknownTokenLogsInAgainWithSavedAccountAndResendsTheRequest() {
		State.User u = loggedIn("");
		// Two rounds show that recovery works again with the token the first round obtained.
		for (String nick : new String[] { "阿明", "阿亮" }) {
			String old = u.token;
			// Changes to the shared server state are made under its lock, as AppTestBase's helpers
			// do.
			synchronized (state) {
				state.expire(u);
			}
			inputMessage profile = start(inputMessage.class);
			type(profile, R.id.et_input_nickname, nick);
			click(profile, R.id.bt_input_done);
			assertEquals(Center.class.getName(), nextScreen(profile).getComponent().getClassName());
			assertEquals(nick, u.nickname);
			// The request went through only after a fresh log-in, which issued a new token.
			assertNotEquals(old, u.token);
			assertEquals(u.token, AppConstant.userTOKEN);
		}
	}

	@Test
	public void unknownTokenWithoutSavedAccountOpensLoginWithTimeoutMessage() {
		State.User u = loggedIn("");
		// With the saved account gone there is nothing to log in again with.
		prefs().edit().clear().commit();
		synchronized (state) {
			state.expire(u);
		}
		inputMessage profile = start(inputMessage.class);
		type(profile, R.id.et_input_nickname, "阿强");
		click(profile, R.id.bt_input_done);
		// The next screen is taken before waiting on the flag, and it is opened only after the
		// flag is seen.
		Intent next = nextScreen(profile);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstant.timeover;
			}
		});
		// The profile screen ends itself when the session cannot be recovered.
		assertTrue(profile.isFinishing());
		Login login = open(next);
		assertEquals(app().getString(R.string.timeover_error), ShadowToast.getTextOfLatestToast());
		// Opening Login showed the timeout toast and cleared the flag.
		assertFalse(AppConstant.timeover);
		type(login, R.id.et_login_name, u.telephone);
		type(login, R.id.et_login_password, u.password);
		click(login, R.id.log_login);
		// The nickname was never stored, so a fresh log-in still leads to the profile screen.
		assertEquals(inputMessage.class.getName(), nextScreen(login).getComponent().getClassName());
	}

	@Test
	public void loginFromAnotherDeviceForcesThisOneOffToLogin() throws Exception {
		State.User u = account("小孙");
		logInOnTheLoginScreen(u);
		// A second live screen, which the forced log-out must finish too.
		Xieyi open = start(Xieyi.class);

		String reply = otherDeviceLogsIn(u.telephone, u.password);
		// The reply holds the command as a quoted string, showing the server answered this
		// request.
		assertTrue(reply, reply.contains("\"8001\""));
		// The notice reaches the first device asynchronously, so this waits for a dialog showing
		// its positive button.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.my_alert_dialog_positivebtn) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号在另一台移动设备上登录，您被强制下线...", dialogMessage());
		// PushManager.calls records the calls made to it; the alias must be unbound for this phone
		// with false.
		assertTrue(PushManager.calls.contains("unBindAlias:" + u.telephone + ":false"));
		dialog.findViewById(R.id.my_alert_dialog_positivebtn).performClick();
		assertTrue(open.isFinishing());
		assertFalse(dialog.isShowing());
		Intent next;
		// Started screens are taken from the application until Login turns up or none is left,
		// since others may come before it.
		do {
			next = shadowOf(app()).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(Login.class.getName()));
		assertTrue(next != null);
	}

	/** Logs u in on the login screen, which opens Center, and closes that screen. */
	private void logInOnTheLoginScreen(State.User u) {
		// The controller is kept so the screen can be closed once Center has been started.
		ActivityController<Login> controller = controller(Login.class, intent(Login.class));
		Login login = controller.get();
		type(login, R.id.et_login_name, u.telephone);
		type(login, R.id.et_login_password, u.password);
		click(login, R.id.log_login);
		assertEquals(Center.class.getName(), nextScreen(login).getComponent().getClassName());
		// Login and its receivers are gone before the caller goes on.
		close(controller);
	}

	/** Logs in on a second connection from another installation, as another device would. */
	private static String otherDeviceLogsIn(String phone, String password) throws Exception {
		// A connection of its own to the local server, apart from the one the app uses.
		Socket s = new Socket("127.0.0.1", server.port);
		try {
			JSONObject req = new JSONObject();
			req.put("type", "101");
			req.put("command", "8001");
			// The form is Base64-encoded as UTF-8 into "object", and uuid "other" marks a second
			// installation.
			req.put("object", java.util.Base64.getEncoder().encodeToString(
					("command=8001&telephone=" + phone + "&password=" + password + "&uuid=other")
							.getBytes(StandardCharsets.UTF_8)));
			// The request ends with AppConstant.conn, the same ending the read loop waits for.
			s.getOutputStream().write((req.toString() + AppConstant.conn).getBytes(StandardCharsets.UTF_8));
			// With a 10-second timeout, a server that never answers makes read throw instead of
			// blocking the test.
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			// Reading stops once the buffer ends with the delimiter or the stream ends; the whole
			// buffer is decoded again on each pass.
			while (!buf.toString("UTF-8").endsWith(AppConstant.conn) && (n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			return buf.toString("UTF-8");
		} finally {
			s.close();
		}
	}
}
