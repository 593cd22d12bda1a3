/*
 * Tests the user's own screens, each one logging in a seeded user with loggedIn, opening a screen
 * and checking both its texts and what changed in that user or in the shared `state`. Screens
 * opened from others are followed through nextScreen and open. Several tests hold state's lock
 * while starting a screen, so the server's reply lands only after the block and taps made before
 * the data arrives can be checked. MediaScanner stands in the media store authority for the camera
 * flow. pinFields and items are small helpers for the password and community tests.
 */
package com.m3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.igexin.sdk.PushManager;
import com.m3.activity.login.Login;
import com.m3.activity.main.Center;
import com.m3.activity.main.GuideActivity;
import com.m3.activity.main.MainActivity;
import com.m3.activity.main.SplashActivity;
import com.m3.activity.main.WebShow;
import com.m3.activity.me.Mydescribe;
import com.m3.activity.me.Yaoqing;
import com.m3.activity.me.notification.Messages;
import com.m3.activity.me.notification.Xiangqing;
import com.m3.activity.me.set.Anquan;
import com.m3.activity.me.set.ChangeEmail;
import com.m3.activity.me.set.ChangePhone;
import com.m3.activity.me.set.ChangePin;
import com.m3.activity.me.set.FeedBack;
import com.m3.activity.me.set.FeedOver;
import com.m3.activity.me.set.Guanyu;
import com.m3.activity.me.set.Jiechu;
import com.m3.activity.me.set.Setting;
import com.m3.activity.me.set.Shuoming;
import com.m3.activity.me.usermsg.ChangeNickname;
import com.m3.activity.me.usermsg.ChangeSex;
import com.m3.activity.me.usermsg.ChangeZone;
import com.m3.activity.me.usermsg.ChooseAge;
import com.m3.activity.me.usermsg.ChooseAihao;
import com.m3.activity.me.usermsg.ChooseJob;
import com.m3.activity.me.usermsg.ChooseXingzuo;
import com.m3.activity.me.usermsg.Geren;
import com.m3.activity.me.wallet.Qianbao;
import com.m3.activity.regist.InputPassword;
import com.m3.activity.regist.InputPhone;
import com.m3.city.list.CityList;
import com.m3.constant.AppConstant;

import standin.State;

/** The user's own pages: profile and its choices, ratings, invitations, messages, settings, about, security, feedback. */
public class MeTest extends AppTestBase {

	@Test
	public void profileShowsUserInfoAndAnAvatarFromCameraOrGalleryIsCroppedUploadedAndShown() throws Exception {
		// These codes are expected to show as 女, 80后, 处女座 and 其他行业 below.
		final State.User u = loggedIn("小明");
		u.sex = "0";
		u.age = "3";
		u.constellation = "5";
		u.profession = "13";
		final Geren g = start(Geren.class);
		waitText(g, R.id.tv_nickname, "小明");
		assertEquals(u.id, text(g, R.id.tv_linbnum));
		assertEquals("请选择", text(g, R.id.tv_laojia));
		assertEquals("女", text(g, R.id.tv_xingbie));
		assertEquals("80后", text(g, R.id.tv_age));
		assertEquals("处女座", text(g, R.id.tv_xingzuo));
		assertEquals("其他行业", text(g, R.id.tv_job));
		assertEquals(communityOf(u).name, text(g, R.id.tv_zhuzhi));

		// The camera path needs mounted storage and a provider registered under the media store
		// authority.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		click(g, R.id.geren_head);
		clickDialogButton(R.id.my_alert_dialog_positivebtn); // 拍照
		Intent capture = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A camera result comes with no data; the crop that follows must use the file head.jpg in
		// external storage.
		shadowOf(g).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")), crop.getData());

		click(g, R.id.geren_head);
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 图库
		Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery pick hands back a content Uri, and the crop must use it unchanged, with an
		// output width of 300.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(g).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		assertEquals(300, crop.getIntExtra("outputX", 0));
		final Drawable before = ((ImageView) g.findViewById(R.id.imggeren_head)).getDrawable();
		// A 300×300 red bitmap serves as the crop's "data" result.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// The upload is done once the server has set a head image url.
		waitFor(() -> !u.headimgurl.equals(""));
		// Geren's static `path` is the directory where head.jpg is written; the uploaded bytes
		// must equal that file and be at most 20 KiB.
		Field f = Geren.class.getDeclaredField("path");
		f.setAccessible(true);
		String dir = (String) f.get(null);
		byte[] sent = state.images.get(u.headimgurl.substring(state.imageBase.length()));
		assertArrayEquals(Files.readAllBytes(new File(dir, "head.jpg").toPath()), sent);
		assertTrue(sent.length <= 20 * 1024);
		// The shown copy is saved under the last 17 characters of the url; the wait ends when that
		// file exists and the ImageView has a new BitmapDrawable.
		final File shown = new File(dir, u.headimgurl.substring(u.headimgurl.length() - 17));
		waitFor(() -> {
			Drawable d = ((ImageView) g.findViewById(R.id.imggeren_head)).getDrawable();
			return shown.exists() && d instanceof BitmapDrawable && d != before;
		});
	}

	@Test
	public void nicknameSexAndHometownChangesShowBackOnProfile() {
		State.User u = loggedIn("小明");
		u.sex = "1";
		// Set up front so the check after saving shows the static was updated to the new name.
		AppConstant.myName = "小明";
		ActivityController<Geren> gc = controller(Geren.class, intent(Geren.class));
		Geren g = gc.get();
		waitText(g, R.id.tv_nickname, "小明");

		click(g, R.id.geren_nickname);
		ChangeNickname nick = open(nextScreen(g));
		assertEquals("小明", text(nick, R.id.et_change_nickname));
		// Seven characters is over the nickname limit.
		type(nick, R.id.et_change_nickname, "一二三四五六七");
		clickForToast(nick, R.id.nickname_change, "您的昵称过长，请重新输入");
		type(nick, R.id.et_change_nickname, "  ");
		clickForToast(nick, R.id.nickname_change, "");
		type(nick, R.id.et_change_nickname, "小明明");
		clickForToast(nick, R.id.nickname_change, "昵称修改成功");
		assertTrue(nick.isFinishing());
		assertEquals("小明明", AppConstant.myName);

		click(g, R.id.geren_xingbie);
		ChangeSex sex = open(nextScreen(g));
		assertTrue(((android.widget.RadioButton) sex.findViewById(R.id.changerb_man)).isChecked());
		click(sex, R.id.changerb_woman);
		clickForToast(sex, R.id.sex_change, "性别修改成功");
		assertEquals("0", u.sex);

		click(g, R.id.geren_laojia);
		// The search "杭" matches one city, and tapping it saves the hometown and closes the list.
		CityList city = open(nextScreen(g));
		type(city, R.id.et_city_search, "杭");
		ListView lv = (ListView) city.findViewById(R.id.lv_city);
		assertEquals(1, lv.getAdapter().getCount());
		// Cleared so that waitForToast sees only the toast from this tap.
		ShadowToast.reset();
		tapRow(lv, 0);
		waitForToast("修改成功");
		assertTrue(city.isFinishing());

		// Pause and resume make Geren reload the profile, so all three changes show.
		gc.pause().resume();
		waitText(g, R.id.tv_nickname, "小明明");
		assertEquals("女", text(g, R.id.tv_xingbie));
		assertEquals("杭州", text(g, R.id.tv_laojia));
	}

	@Test
	public void ageConstellationJobAndHobbyChoicesAreCheckedSavedAndShown() {
		State.User u = loggedIn("小红");
		ActivityController<Geren> gc = controller(Geren.class, intent(Geren.class));
		Geren g = gc.get();
		waitText(g, R.id.tv_nickname, "小红");

		click(g, R.id.geren_age);
		ChooseAge age = open(nextScreen(g));
		// Each chooser refuses to save with nothing chosen and then saves the choice.
		clickForToast(age, R.id.bt_age_baocun, "请选择您的年龄段！");
		click(age, R.id.tv_age_90);
		clickForToast(age, R.id.bt_age_baocun, "年龄提交成功");

		click(g, R.id.geren_xingzuo);
		ChooseXingzuo xz = open(nextScreen(g));
		clickForToast(xz, R.id.bt_xingzuo_baocun, "请选择您的星座！");
		click(xz, R.id.rela_shuangyu);
		clickForToast(xz, R.id.bt_xingzuo_baocun, "星座提交成功");

		click(g, R.id.geren_job);
		ChooseJob job = open(nextScreen(g));
		LinearLayout jobs = (LinearLayout) job.findViewById(R.id.lin_job);
		TextView other = (TextView) jobs.getChildAt(jobs.getChildCount() - 1);
		assertEquals("其他行业", other.getText().toString());
		assertEquals("自由职业", text(jobs, 12));
		clickForToast(job, R.id.bt_job_baocun, "请选择您的工作！");
		other.performClick();
		clickForToast(job, R.id.bt_job_baocun, "职业提交成功");

		click(g, R.id.geren_aihao);
		ChooseAihao aihao = open(nextScreen(g));
		clickForToast(aihao, R.id.bt_baocun, "请选择您的爱好！");
		LinearLayout hobbies = (LinearLayout) aihao.findViewById(R.id.lin_aihao);
		// Clicking ids 0 to 7: the eighth is refused with the toast, leaving 0 to 6 selected;
		// clicking 0 again deselects it, so 1 to 6 are saved.
		for (int i = 0; i < 8; i++) {
			hobbies.findViewById(i).performClick();
		}
		assertEquals("您的爱好太广泛了，请选择7个以内的爱好。", ShadowToast.getTextOfLatestToast());
		hobbies.findViewById(0).performClick();
		clickForToast(aihao, R.id.bt_baocun, "爱好提交成功");
		assertEquals("1,2,3,4,5,6", u.hobby);

		gc.pause().resume();
		waitText(g, R.id.tv_age, "90后");
		assertEquals("双鱼座", text(g, R.id.tv_xingzuo));
		assertEquals("其他行业", text(g, R.id.tv_job));
		// 其他行业 is saved as profession "13".
		assertEquals("13", u.profession);
		// Reopened, the age chooser marks the saved 90 choice.
		assertEquals(View.VISIBLE, start(ChooseAge.class).findViewById(R.id.img_shine_90).getVisibility());
		clickForToast(start(ChooseAihao.class), R.id.bt_baocun, "爱好提交成功"); // the saved hobbies come back selected
		assertEquals("1,2,3,4,5,6", u.hobby);
	}

	@Test
	public void communityChangeSearchesNearbyAndByKeywordChecksNamesAndMovesTheUser() {
		State.User u = loggedIn("小张");
		State.Community known;
		synchronized (state) {
			// A community about 300 m from the position in use, so it should appear among the
			// nearby ones.
			known = state.newCommunity("金都花园", "杭州市", "西湖区", "浙江省", "文三路300号", "30.2830;120.1330");
		}
		ActivityController<Geren> gc = controller(Geren.class, intent(Geren.class));
		Geren g = gc.get();
		waitText(g, R.id.tv_nickname, "小张");
		click(g, R.id.geren_zhuzhi);
		ChangeZone zone = open(nextScreen(g));
		final ListView lv = (ListView) zone.findViewById(R.id.lv_changezone);
		// More than five nearby entries, including the new one; the keyword search then narrows
		// the list to it alone.
		waitFor(() -> items(lv).size() > 5 && items(lv).contains("金都花园"));
		assertEquals("杭州市", text(zone, R.id.tv_city));
		type(zone, R.id.et_czsearch, "金都");
		waitFor(() -> items(lv).equals(Arrays.asList("金都花园")));

		tapRow(lv, 0);
		ShadowToast.reset();
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 确定
		waitForToast("小区修改成功");
		assertTrue(zone.isFinishing());
		// Confirming moves the user on the server and in the app's statics, including the new
		// latitude.
		assertEquals(known.id, u.communityId);
		assertEquals(known.id, AppConstant.communityID);
		assertEquals(30.2830, AppConstant.mylat, 0.0001);
		gc.pause().resume();
		waitText(g, R.id.tv_zhuzhi, "金都花园");
	}

	@Test
	public void myRatingsShowCountAndAverageAndLoadByPagesOfFifteen() {
		State.User u = loggedIn("小李");
		synchronized (state) {
			State.User from = neighbour(u, "老王");
			// 17 ratings: the first two score 1, the rest 5.
			for (int i = 0; i < 17; i++) {
				State.Rating r = new State.Rating();
				r.fromUserId = from.id;
				r.toUserId = u.id;
				r.content = "评价" + i;
				r.score = i < 2 ? 1 : 5;
				r.createtime = State.now();
				state.ratings.add(r);
			}
		}
		Mydescribe d = start(Mydescribe.class);
		ListView lv = (ListView) d.findViewById(R.id.lv_des);
		// The first page holds 15 ratings, all scoring 5, so the count shows 15 and the average
		// 5.0.
		waitText(d, R.id.tv_pingjiacount, "(15次)");
		assertEquals("5.0分", text(d, R.id.tv_score));
		assertEquals(5.0f, ((RatingBar) d.findViewById(R.id.ratingbar_score)).getRating(), 0.01);
		// Adapter position 1 is the first rating.
		View first = lv.getAdapter().getView(1, null, lv);
		assertEquals("评价16", text(first, R.id.tv_describe));
		assertEquals("邻居：老王", text(first, R.id.score_name));

		d.onLoad();
		// With all 17 loaded, (2·1 + 15·5) / 17 = 77 / 17 ≈ 4.53, shown as 4.5.
		waitText(d, R.id.tv_pingjiacount, "(17次)");
		assertEquals("4.5分", text(d, R.id.tv_score));
		View last = lv.getAdapter().getView(17, null, lv);
		assertEquals("评价0", text(last, R.id.tv_describe));

		// A refresh goes back to the first page, so the count and average return to the first
		// page's values.
		d.onRefresh();
		waitText(d, R.id.tv_pingjiacount, "(15次)");
		assertEquals("5.0分", text(d, R.id.tv_score));
	}

	@Test
	public void invitationShowsCodeRewardAndShareDataAndAFriendsRegistrationGivesTheCoupon() throws Exception {
		final State.User u = loggedIn("邀请人");
		Yaoqing y = start(Yaoqing.class, intent(Yaoqing.class).putExtra("code", u.code));
		waitText(y, R.id.tv_money, "10");
		assertEquals("我的邀请码： " + u.code, text(y, R.id.tv_usercode));
		assertEquals("让好友通过你的邀请码注册成功即可获得\n10元代金券一张 ", text(y, R.id.tv_show));
		// lastShown is cleared so the wait below catches only this share.
		OnekeyShare.lastShown = null;
		click(y, R.id.bt_yaoqing);
		waitFor(() -> OnekeyShare.lastShown != null);
		OnekeyShare shared = OnekeyShare.lastShown;
		assertEquals(state.data.getJSONObject("share").getString("title"), shared.title);
		assertEquals(state.imageBase + "invite.html?code=" + u.code, shared.url);
		assertEquals(shared.url, shared.titleUrl);
		assertTrue(shared.text, shared.text.contains(u.code));

		final String phone = newPhone();
		State.Community c = communityOf(u);
		InputPhone input = start(InputPhone.class, intent(InputPhone.class).putExtra("community", c.id)
				.putExtra("city", "杭州市").putExtra("xiaoqu", c.name));
		type(input, R.id.et_reg_name, phone);
		click(input, R.id.bt_code);
		waitFor(() -> state.codes.containsKey(phone));
		type(input, R.id.et_reg_code, state.codes.get(phone));
		// The friend's invite code is read off the screen, after the label prefix.
		type(input, R.id.et_partener, text(y, R.id.tv_usercode).substring("我的邀请码： ".length()));
		click(input, R.id.bt_reg_next);
		InputPassword pass = open(nextScreen(input));
		type(pass, R.id.et_reg_password, "abc12345");
		type(pass, R.id.et_reg_password2, "abc12345");
		click(pass, R.id.bt_input_ok);
		nextScreen(pass);

		// Points the app's static login back to the inviter, so the wallet loads the inviter's
		// coupons.
		AppConstant.userID = u.id;
		AppConstant.userTOKEN = u.token;
		Qianbao wallet = start(Qianbao.class);
		final ListView coupons = (ListView) wallet.findViewById(R.id.lv_youhuiquan);
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
		View row = coupons.getAdapter().getView(0, null, coupons);
		assertEquals("10元", text(row, R.id.youhuiquan_money));
		assertEquals("邀请奖励", text(row, R.id.youhuiquan_discribe));
	}

	@Test
	public void messagesListSystemAndActivityNoticesAndOpenTextOrLink() throws Exception {
		loggedIn("小周");
		Messages m = start(Messages.class);
		final ListView xt = (ListView) m.findViewById(R.id.lv_xitong);
		final ListView hd = (ListView) m.findViewById(R.id.lv_huodong);
		waitFor(() -> xt.getAdapter() != null && hd.getAdapter() != null);
		// One row per system message in the server's data.
		assertEquals(state.data.getJSONArray("system_messages").length(), xt.getAdapter().getCount());
		View row = xt.getAdapter().getView(0, null, xt);
		assertEquals("欢迎使用", text(row, R.id.ms_content));
		assertEquals("03月01日", text(row, R.id.ms_time));
		// A system message opens its full text in Xiangqing.
		row.findViewById(R.id.bt_ms).performClick();
		Xiangqing x = open(nextScreen(m));
		assertEquals(state.data.getJSONArray("system_messages").getJSONObject(0).getString("content"),
				text(x, R.id.tv_xiangqing_content));

		row = hd.getAdapter().getView(0, null, hd);
		assertEquals("邀请好友得代金券", text(row, R.id.ms_content));
		// An activity notice opens its link in WebShow instead.
		row.findViewById(R.id.bt_ms).performClick();
		Intent web = nextScreen(m);
		assertEquals(WebShow.class.getName(), web.getComponent().getClassName());
		assertEquals(state.imageBase + "invite.html", web.getStringExtra("url"));
	}

	@Test
	public void settingsSwitchPushAndSecondSwitchAndLogOutBackToLogin() {
		State.User u = loggedIn("小陈");
		String token = u.token;
		Center center = start(Center.class);
		click(center, R.id.img_me_shezhi);
		Setting set = open(nextScreen(center));
		final SharedPreferences sp = prefs();
		// The call log is cleared so only this test's push calls are checked.
		PushManager.calls.clear();
		// Switching push off is immediate: the preference drops and turnOffPush is called.
		click(set, R.id.img_switch);
		assertFalse(sp.getBoolean("send", true));
		assertEquals(Arrays.asList("turnOffPush"), PushManager.calls);
		// Switching it back on waits for the 5003 reply, then turns push on, fetches the client id
		// and stores it as the user's pushToken.
		click(set, R.id.img_switch);
		waitFor(() -> sp.getBoolean("send", false)); // set by the 5003 reply
		assertEquals(Arrays.asList("turnOffPush", "turnOnPush", "getClientid"), PushManager.calls);
		assertEquals(PushManager.CLIENT_ID, u.pushToken);

		// The second switch stores send_time locally and timeOn on the server, both ways.
		click(set, R.id.img_switch_time);
		waitFor(() -> sp.getBoolean("send_time", false));
		assertTrue(u.timeOn);
		click(set, R.id.img_switch_time);
		waitFor(() -> !sp.getBoolean("send_time", true));
		assertFalse(u.timeOn);

		// Logging out ends both screens, clears ISCHECK, drops the token on the server and unbinds
		// the phone alias.
		click(set, R.id.img_set_tuichu);
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 确定
		assertEquals(Login.class.getName(), nextScreen(set).getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertTrue(center.isFinishing());
		assertFalse(sp.getBoolean("ISCHECK", true));
		assertNull(state.userByToken(token));
		assertTrue(PushManager.calls.contains("unBindAlias:" + u.telephone + ":false"));
		// After logout the splash goes to MainActivity.
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndOpensDescriptionGuideWebPagesAndFeedback() {
		loggedIn("小吴");
		Guanyu about = start(Guanyu.class);
		assertEquals("1.0(1)", text(about, R.id.tv_version));
		click(about, R.id.about_describe);
		Shuoming s = open(nextScreen(about));
		assertTrue(text(s, R.id.tv_guanyu).length() > 20);

		click(about, R.id.about_welcome);
		Intent guideIntent = nextScreen(about);
		// Flag "2" marks the guide as opened from the about screen.
		assertEquals("2", guideIntent.getStringExtra("flag"));
		GuideActivity guide = open(guideIntent);
		ViewPager vp = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Only the last page, item 2, shows a visible start button; tapping it closes the guide
		// and leaves the about screen open.
		vp.setCurrentItem(2);
		for (int i = 0; i < vp.getChildCount(); i++) {
			View b = vp.getChildAt(i).findViewById(R.id.bt_guide_start);
			if (b.getVisibility() == View.VISIBLE) {
				b.performClick();
			}
		}
		assertTrue(guide.isFinishing());
		assertFalse(about.isFinishing());

		click(about, R.id.about_score);
		Intent market = nextScreen(about);
		assertEquals(WebShow.class.getName(), market.getComponent().getClassName());
		assertTrue(market.getStringExtra("url").startsWith("http"));
		click(about, R.id.about_help);
		assertEquals("http://help.example/faq.html", nextScreen(about).getStringExtra("url"));
		click(about, R.id.about_question);
		assertEquals(FeedBack.class.getName(), nextScreen(about).getComponent().getClassName());
	}

	@Test
	public void securityPageBindsEmailAndShowsTheBoundOne() {
		State.User u = loggedIn("小郑");
		Anquan a = start(Anquan.class);
		waitText(a, R.id.tv_anquan_linbnum, u.id);
		assertEquals(u.telephone, text(a, R.id.tv_anquan_phone));
		assertEquals("去绑定", text(a, R.id.tv_anquan_email));
		click(a, R.id.anquan_email);
		ChangeEmail ce = open(nextScreen(a));
		// Empty and malformed input is refused before the address is saved.
		clickForToast(ce, R.id.changeemail_ok, "您还未输入内容");
		type(ce, R.id.et_change_email, "zheng@mail");
		clickForToast(ce, R.id.changeemail_ok, "您输入的邮箱不符合规范");
		type(ce, R.id.et_change_email, "zheng@mail.example");
		clickForToast(ce, R.id.changeemail_ok, "邮箱修改成功");
		assertEquals("zheng@mail.example", u.email);
		// After saving, the page returns to a new Anquan that shows the bound address.
		Anquan a2 = open(nextScreen(ce));
		waitText(a2, R.id.tv_anquan_email, "zheng@mail.example");
		click(a2, R.id.anquan_email);
		// With an address bound, the row opens Jiechu, whose field shows it read-only and whose
		// button leads to ChangeEmail.
		Jiechu j = open(nextScreen(a2));
		assertEquals("zheng@mail.example", text(j, R.id.et_jiechu_email));
		assertFalse(j.findViewById(R.id.et_jiechu_email).isEnabled());
		click(j, R.id.jiechuemail_ok);
		assertEquals(ChangeEmail.class.getName(), nextScreen(j).getComponent().getClassName());
	}

	@Test
	public void phoneChangeNeedsTheCodeSentToAnUnregisteredPhone() {
		// Two users log in in turn; the second is current and the first supplies a phone already
		// registered.
		State.User other = loggedIn("老邻居");
		final State.User u = loggedIn("小孙");
		Anquan a = start(Anquan.class);
		waitText(a, R.id.tv_anquan_linbnum, u.id);
		click(a, R.id.anquan_phone);
		ChangePhone cp = open(nextScreen(a));
		type(cp, R.id.et_change_phone, other.telephone);
		clickForToast(cp, R.id.bt_changephonecode, "您的手机号码已经被注册过！");
		// The refused phone leaves the code button's text unchanged.
		assertEquals("获取验证码", text(cp, R.id.bt_changephonecode));
		final String phone = newPhone();
		type(cp, R.id.et_change_phone, phone);
		clickForToast(cp, R.id.bt_changephonecode, "验证码已发送，请及时查收。");
		String code = state.codes.get(phone);
		// wrong(code) is a code different from the one sent, which must be refused.
		type(cp, R.id.et_changephone_code, wrong(code));
		clickForToast(cp, R.id.changephone_ok, "手机号修改失败");
		type(cp, R.id.et_changephone_code, code);
		clickForToast(cp, R.id.changephone_ok, "手机号修改成功");
		assertEquals(phone, u.telephone);
		// The new phone replaces the saved login name too.
		assertEquals(phone, prefs().getString("NAME", ""));
		assertEquals(Anquan.class.getName(), nextScreen(cp).getComponent().getClassName());
	}

	@Test
	public void passwordChangeChecksInputOldAndNewAndThenOnlyTheNewOneLogsIn() {
		State.User u = loggedIn("小钱");
		Anquan a = start(Anquan.class);
		waitText(a, R.id.tv_anquan_linbnum, u.id);
		click(a, R.id.anquan_mima);
		ChangePin pin = open(nextScreen(a));
		assertEquals(u.id, text(pin, R.id.tv_pin_num));
		// Checks in order: missing fields, format, mismatch, wrong old password, then new equal to
		// old.
		clickForToast(pin, R.id.bt_cpin_ok, "请将信息输入完整");
		pinFields(pin, "abc123", "ab!", "ab!");
		clickForToast(pin, R.id.bt_cpin_ok, "您输入的密码不符合规范");
		pinFields(pin, "abc123", "xyz789", "xyz788");
		clickForToast(pin, R.id.bt_cpin_ok, "您两次输入的密码不同。");
		pinFields(pin, "abc000", "xyz789", "xyz789");
		clickForToast(pin, R.id.bt_cpin_ok, "原密码输入错误");
		pinFields(pin, "abc123", "abc123", "abc123");
		clickForToast(pin, R.id.bt_cpin_ok, "新密码不能与旧密码相同，请重新输入");
		// No refused attempt changed the password.
		assertEquals("abc123", u.password);
		pinFields(pin, "abc123", "xyz789", "xyz789");
		clickForToast(pin, R.id.bt_cpin_ok, "密码修改成功");
		assertEquals("xyz789", prefs().getString("PASSWORD", ""));
		assertEquals(Anquan.class.getName(), nextScreen(pin).getComponent().getClassName());

		Login login = start(Login.class);
		type(login, R.id.et_login_name, u.telephone);
		type(login, R.id.et_login_password, "abc123");
		// After the change only the new password logs in.
		clickForToast(login, R.id.log_login, "账号或密码错误，请重试!");
		type(login, R.id.et_login_password, "xyz789");
		click(login, R.id.log_login);
		assertEquals(Center.class.getName(), nextScreen(login).getComponent().getClassName());
	}

	@Test
	public void feedbackRefusesEmptyOrLongTextAndKeepsWhatWasSent() {
		State.User u = loggedIn("小冯");
		FeedBack fb = start(FeedBack.class);
		// Blank text counts as empty.
		type(fb, R.id.et_feed, "   ");
		clickForToast(fb, R.id.but_feed, "请您先输入文字!");
		char[] many = new char[300];
		Arrays.fill(many, '好');
		type(fb, R.id.et_feed, new String(many));
		// 300 characters is refused and 299 accepted, so the text must stay under 300.
		clickForToast(fb, R.id.but_feed, "请将字数减少到为300字以内。");
		type(fb, R.id.et_feed, new String(many, 0, 299));
		click(fb, R.id.but_feed);
		assertEquals(FeedOver.class.getName(), nextScreen(fb).getComponent().getClassName());
		// The last feedback entry holds the user id and the exact text.
		String[] kept = state.feedback.get(state.feedback.size() - 1);
		assertEquals(u.id, kept[0]);
		assertEquals(new String(many, 0, 299), kept[1]);
	}

	/** The device's media scanner, which a file Uri handed to the camera goes through (targetSdk 23). */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Whatever method is called, a Bundle with the same content Uri under EXTRA_STREAM comes
		 * back; the other overrides do nothing and return null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/**
	 * Fills the old, new and repeated password fields in that order.
	 */
	private static void pinFields(Activity a, String old, String pin, String again) {
		type(a, R.id.et_pin_start, old);
		type(a, R.id.et_pin_new, pin);
		type(a, R.id.et_pin_set, again);
	}

	/** The list's items as strings, in order. */
	private static List<String> items(ListView lv) {
		// Each item goes through String.valueOf, so a null item becomes "null".
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(String.valueOf(lv.getAdapter().getItem(i)));
		}
		return out;
	}

	@Test
	public void profileRowsTappedBeforeTheProfileArrivesOpenNothingUntilItIsShown() {
		loggedIn("小林");
		Geren g;
		synchronized (state) { // the server answers 5001 only after this block: a slow reply
			g = start(Geren.class);
			click(g, R.id.geren_xingbie);
			click(g, R.id.geren_nickname);
		}
		// Both taps before the profile arrived started nothing.
		assertNull(shadowOf(g).getNextStartedActivity());
		waitText(g, R.id.tv_nickname, "小林");
		// Once the profile shows, the same row works.
		click(g, R.id.geren_xingbie);
		assertEquals(ChangeSex.class.getName(), nextScreen(g).getComponent().getClassName());
	}

	@Test
	public void aCropThatHandsBackNoPictureLeavesTheAvatarAsItWas() throws Exception {
		State.User u = loggedIn("小许");
		Geren g = start(Geren.class);
		waitText(g, R.id.tv_nickname, "小许");
		click(g, R.id.geren_head);
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 图库
		Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
		// A 400×300 picture is picked; the crop then comes back with an Intent that has no "data".
		shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(400, 300)));
		Intent crop = shadowOf(g).getNextStartedActivityForResult().intent;
		shadowOf(g).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Nothing further starts and no upload happens, so headimgurl stays empty.
		assertNull(shadowOf(g).getNextStartedActivityForResult());
		assertEquals("", u.headimgurl);
	}

	@Test
	public void securityRowsTappedBeforeTheUserInfoArrivesOpenNothingUntilItIsShown() {
		State.User u = loggedIn("小吕");
		Anquan a;
		synchronized (state) { // the server answers 5001 only after this block: a slow reply
			a = start(Anquan.class);
			click(a, R.id.anquan_mima);
			click(a, R.id.anquan_email);
		}
		// Both taps before the user info arrived started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		waitText(a, R.id.tv_anquan_linbnum, u.id);
		click(a, R.id.anquan_mima);
		assertEquals(ChangePin.class.getName(), nextScreen(a).getComponent().getClassName());
	}

	@Test
	public void aClosedSecurityPageTakesNoMoreReplies() {
		State.User u = loggedIn("小何");
		ActivityController<Anquan> first = controller(Anquan.class, intent(Anquan.class));
		waitText(first.get(), R.id.tv_anquan_linbnum, u.id);
		// The first page is closed before the email changes on the server.
		close(first);
		u.email = "he@mail.example";
		Anquan again = start(Anquan.class);
		waitText(again, R.id.tv_anquan_email, "he@mail.example");
		// The new page shows the address, while the closed one keeps its old text, so no later
		// reply reached it.
		assertEquals("去绑定", text(first.get(), R.id.tv_anquan_email));
	}
}
