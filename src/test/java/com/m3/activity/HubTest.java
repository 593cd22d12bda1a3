/*
 * Drives the hub screen and the screens reachable from it, one simulated Android runtime per test.
 * Each test seeds users, tasks, ratings or reviews into the shared `state`, then acts on views and
 * checks what the screens show and what `state` holds afterwards. openHelpTab opens Center on its
 * second tab. plusMenu taps the "+" button, picks an entry of the popup it opens, and hands back
 * the Intent started next. pullDown fakes the refresh drag. Lists and texts fill in later, so
 * checks sit behind waitFor. The @After hook undoes the position set by the nearby test.
 */
package com.m3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.amap.api.location.AMapLocationClient;
import com.m3.acivity.puttask.Paymoney;
import com.m3.acivity.puttask.PutTask;
import com.m3.activity.main.Center;
import com.m3.activity.main.UserPage;
import com.m3.activity.main.WebShow;
import com.m3.activity.main.help.Leifeng;
import com.m3.activity.main.help.NearLocation;
import com.m3.activity.me.task.RenwuHistory;
import com.m3.activity.task.TaskShow;
import com.m3.view.AutoListView;
import com.m3.view.HorizontalListView;

import standin.State;

/** The hub (Center), its help task list, publishing a task, user pages, the Leifeng board and nearby tasks. */
public class HubTest extends AppTestBase {

	/**
	 * Runs after every test, so the city and coordinates that
	 * nearbyListsTheTasksOfTheCityPageByPage sets through setPosition never reach a later test.
	 */
	@After
	public void positionFromFile() {
		AMapLocationClient.resetPosition();
	}

	/** Pulls the list down from its top and lets go, which refreshes it. */
	void pullDown(final AutoListView lv) {
		// The drag is meant to start with the list at its top, so the first row is selected and
		// the wait makes sure it is really showing before any event is sent.
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		// All three events share the down time t and are 50 ms apart; the finger goes from y=10 to
		// y=600 at x=100, a 590-pixel pull, and lifts where the move ended.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Center as openCenter() opens it, on its help tab. */
	ActivityController<Center> openHelpTab() {
		// Tab index 1 is the help tab that holds lv_help.
		ActivityController<Center> cc = openCenter();
		((TabHost) cc.get().findViewById(R.id.tabhost_center)).setCurrentTab(1);
		return cc;
	}

	/** Center's "+" menu entry: the screen it opens. */
	Intent plusMenu(Center center, int entry) {
		center.findViewById(R.id.bt_put).performClick();
		// The "+" button shows a popup window, so the entry is looked up in the latest popup's
		// content view rather than in the activity.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return nextScreen(center);
	}

	@Test
	public void centerOpensWithHeaderBannersTasksServicesAndCounts() {
		// One fresh task, so the help list should hold exactly that row.
		State.User u = loggedIn("小明");
		seedTask(u, "借梯子", 0, State.now());
		Center center = openHelpTab().get();
		ListView list = (ListView) center.findViewById(R.id.lv_help);
		assertEquals("小明", text(center, R.id.tv_me_name));
		assertEquals("ID ：" + u.id, text(center, R.id.tv_me_number));
		assertEquals("邻帮到家(" + communityOf(u).name + ")", text(center, R.id.help_tv));
		assertEquals(1, rows(list).getCount());
		assertEquals("借梯子", rowText(list, 0, R.id.tv_list_title));
		HorizontalListView services = (HorizontalListView) center.findViewById(R.id.horizon_listview);
		assertEquals(state.data.optJSONArray("fix_types").length(), services.getAdapter().getCount());
		// Expected worker count: each seeded user flagged as a worker whose community lies in 杭州市,
		// the number the tip text must show.
		int workers = 0;
		for (State.User w : state.users.values()) {
			workers += w.worker && communityOf(w).city.equals("杭州市") ? 1 : 0;
		}
		assertEquals(workers + "位师傅在等待您的召唤", text(center, R.id.tv_fix_tip));

		// the help banner is the list's header; a tap opens the ad's page
		final ViewGroup pager = (ViewGroup) center.getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content).getView().findViewById(R.id.cycle_viewpager_pager);
		// The banner pager gets its pages after the ads load, so the tap waits for a first child.
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(center).getNextStartedActivity();
		assertEquals(WebShow.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra("url");
		// Either ad may be on the first page, so both of the two pages are accepted.
		assertTrue(url, url.equals(state.imageBase + "ad1.html") || url.equals(state.imageBase + "ad2.html"));
	}

	@Test
	public void taskListPagesRefreshesAndOpensTasksAndUserPages() {
		// 35 tasks, five more than the first page of 30 the wait below expects.
		State.User u = loggedIn("翻页");
		for (int i = 0; i < 35; i++) {
			// ago(100 + i) makes task i older than task i-1, so a newest-first list holds them in
			// index order, as the loop below checks; the money alternates 0 and 1.
			seedTask(u, "任务" + i, i % 2, ago(100 + i));
		}
		final Center center = openHelpTab().get();
		final AutoListView list = (AutoListView) center.findViewById(R.id.lv_help);
		waitFor(() -> rows(list).getCount() == 30);

		// Scrolling to the end loads the second page, the last 5 tasks.
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 35);
		for (int i = 0; i < 35; i++) {
			assertEquals("任务" + i, ((com.m3.pojo.Task) rows(list).getItem(i)).getTitle());
		}

		// The newest task of all, so after a refresh it must head the reloaded first page of 30.
		final State.Task fresh = seedTask(u, "刚发的", 0, State.now());
		pullDown(list);
		waitFor(() -> rows(list).getCount() == 30 && "刚发的".equals(((com.m3.pojo.Task) rows(list).getItem(0)).getTitle()));

		// pull header 0, banner 1, then the tasks
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Position 1 is the banner header, and a list click there starts nothing.
		assertNull(shadowOf(center).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent show = shadowOf(center).getNextStartedActivity();
		assertEquals(TaskShow.class.getName(), show.getComponent().getClassName());
		assertEquals(fresh.id, show.getStringExtra("id"));

		// The avatar in the first task row opens the publisher's page, here u's own.
		row(list, 0).findViewById(R.id.img_head).performClick();
		Intent page = shadowOf(center).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), page.getComponent().getClassName());
		assertEquals(u.id, page.getStringExtra("id"));
	}

	@Test
	public void publishingWithinTheBalanceHoldsTheRewardAndShowsTheTaskWithItsPhoto() throws Exception {
		// Mounted storage lets the picked photos be prepared for upload.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		State.User u = loggedIn("发布");
		u.money = 100;
		ActivityController<Center> cc = openHelpTab();
		Intent intent = plusMenu(cc.get(), R.id.lin_fabuxuqiu);
		assertEquals(PutTask.class.getName(), intent.getComponent().getClassName());
		ActivityController<PutTask> pc = controller(PutTask.class, intent);
		PutTask put = pc.get();
		type(put, R.id.et_title, "修电脑");
		type(put, R.id.et_text, "电脑开不了机，谁会修？");
		type(put, R.id.et_money, "30");
		click(put, R.id.rb_ershou);
		click(put, R.id.rb_beg);
		// Two of the three slots are filled, with widths 640 and 740, so each stored image can be
		// matched to its slot by width.
		for (int slot = 0; slot < 2; slot++) { // photo slots have the ids 0, 1, 2
			put.findViewById(slot).performClick();
			clickDialogButton(R.id.my_alert_dialog_negativebtn); // 相册
			// The pending gallery request is answered with a generated picture's Uri.
			shadowOf(put).receiveResult(shadowOf(put).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(picture(640 + slot * 100, 480)));
		}
		click(put, R.id.bt_fabu);
		waitForToast("任务发布成功");
		assertTrue(put.isFinishing());
		close(pc);

		// The published task is appended, so it is the last one.
		State.Task t = state.tasks.get(state.tasks.size() - 1);
		assertEquals("修电脑", t.title);
		// The two radio buttons clicked above are expected to give ttype 2 and level 2.
		assertEquals(2, t.ttype);
		assertEquals(2, t.level);
		assertEquals(30, t.money, 0);
		assertEquals(2, t.images.size());
		// Image i must be a PNG (bytes 1 to 3 of the signature) of width 640 + 100·i, which also
		// proves the upload order follows the slot order.
		for (String url : t.images) { // the PNG pictures of the frame, each whole
			byte[] png = state.images.get(url.substring(state.imageBase.length()));
			assertEquals("PNG", new String(png, 1, 3));
			assertEquals(640 + t.images.indexOf(url) * 100, ImageIO.read(new java.io.ByteArrayInputStream(png)).getWidth());
		}
		// Holding the reward: balance 100 − 30 = 70, with 30 frozen.
		assertTrue(t.funded);
		assertEquals(70, u.money, 0);
		assertEquals(30, u.frozen, 0);

		// The nickname is changed on the server side only; the header must pick it up when Center
		// restarts.
		u.nickname = "发布者";
		cc.pause().stop().restart(); // Center's 5001 reply may come before onResume
		waitText(cc.get(), R.id.tv_me_name, "发布者");
		cc.start().resume();
		final AutoListView list = (AutoListView) cc.get().findViewById(R.id.lv_help);
		waitFor(() -> rows(list).getCount() == 1); // the reply's chain ends in a fresh list
		assertEquals("修电脑", rowText(list, 0, R.id.tv_list_title));
		assertEquals("30元", rowText(list, 0, R.id.tv_list_money));
		PutTask second = start(PutTask.class, plusMenu(cc.get(), R.id.lin_fabuxuqiu));
		type(second, R.id.et_title, "搬家");
		type(second, R.id.et_text, "周六搬家，谁来帮忙？");
		// The balance is now 70, so an 80 reward is short by 10, which the confirm dialog asks to
		// pay.
		type(second, R.id.et_money, "80"); // above the new balance, below the old one
		click(second, R.id.bt_fabu);
		assertEquals("您确认需要支付10元", dialogMessage());

		// Row 0 of the answers list in the task view shows the two uploaded photos.
		TaskShow show = openTask(t);
		final ListView answers = (ListView) show.findViewById(R.id.lv_huifu);
		LinearLayout photos = (LinearLayout) answers.getAdapter().getView(0, null, answers).findViewById(R.id.lin_image_show);
		assertEquals(2, photos.getChildCount());
	}

	@Test
	public void publishingChecksItsInputAndSendsALargerRewardToPaymoney() {
		State.User u = loggedIn("赏金");
		u.money = 100;
		// The "money" extra carries the balance the screen compares the reward with.
		ActivityController<PutTask> pc = controller(PutTask.class, intent(PutTask.class).putExtra("money", "100.00"));
		PutTask put = pc.get();
		// The checks run in a fixed order: empty title, empty content, length, then the reward
		// limit.
		click(put, R.id.bt_fabu);
		waitForToast("标题不能为空，请重新输入。");
		type(put, R.id.et_title, "找猫");
		click(put, R.id.bt_fabu);
		waitForToast("内容不能为空，请重新输入。");
		// An 11-character title is over the limit.
		type(put, R.id.et_title, "找猫找猫找猫找猫找猫找");
		type(put, R.id.et_text, "橘猫走丢了");
		click(put, R.id.bt_fabu);
		waitForToast("您输入的标题或内容超出了字数限制，请重新输入。");
		type(put, R.id.et_title, "找猫");
		type(put, R.id.et_money, "20001");
		click(put, R.id.bt_fabu);
		waitForToast("单次赏金金额最大为20000元，请您重新输入赏金金额。");

		type(put, R.id.et_money, "500");
		click(put, R.id.bt_fabu);
		// Reward 500 against a balance of 100 leaves 400 to pay.
		assertEquals("您确认需要支付400元", dialogMessage());
		clickDialogButton(R.id.my_alert_dialog_positivebtn); // 去支付
		Intent pay = nextScreen(put);
		assertEquals(Paymoney.class.getName(), pay.getComponent().getClassName());
		assertEquals("400", pay.getStringExtra("money"));
		assertEquals("1", pay.getStringExtra("ttype"));
		// The "picture" extra carries the bytes of a request whose command is 4019.
		assertTrue(new String(pay.getByteArrayExtra("picture")).contains("\"command\":\"4019\""));

		// Back from Paymoney without paying, the draft is still there and can be published again.
		pc.pause().resume(); // back from Paymoney without paying
		click(put, R.id.bt_fabu);
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 修改金额
		// The negative button clears the reward so a new one can be typed.
		assertEquals("", text(put, R.id.et_money));
		type(put, R.id.et_money, "20");
		int before = state.tasks.size();
		click(put, R.id.bt_fabu);
		waitForToast("任务发布成功");
		assertEquals(before + 1, state.tasks.size());
		assertEquals(20, state.tasks.get(before).money, 0);
		// 20 is within the balance, so it is taken straight from it: 100 − 20 = 80.
		assertEquals(80, u.money, 0);

		// A draft with some text makes the back button ask before discarding.
		PutTask again = start(PutTask.class, new Intent().putExtra("money", "80.00"));
		type(again, R.id.et_text, "写了一半");
		click(again, R.id.bt_fabu_back);
		assertEquals("现在退出会导致填写的内容被遗弃，您确定现在就退出吗？", dialogMessage());
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 退出
		assertTrue(again.isFinishing());
	}

	@Test
	public void userPageShowsTheUserAndPagesTheRatingsReceived() {
		State.User me = loggedIn("看客");
		State.User b = neighbour(me, "热心人");
		State.Task t = seedTask(b, "求助", 0, State.now());
		// The ratings are added while holding state's lock.
		synchronized (state) {
			for (int i = 0; i < 20; i++) {
				State.Rating g = new State.Rating();
				g.fromUserId = me.id;
				g.toUserId = b.id;
				g.taskId = t.id;
				g.content = "评价" + i;
				// Scores cycle 1 to 5; createtime ago(100 − i) makes rating 19 the newest, which
				// is why it heads the list.
				g.score = 1 + i % 5;
				g.createtime = ago(100 - i);
				state.ratings.add(g);
			}
		}
		UserPage page = start(UserPage.class, new Intent().putExtra("id", b.id));
		final AutoListView list = (AutoListView) page.findViewById(R.id.lv_usermsg);
		// 16 rows: the user header and a first page of 15 ratings.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 16);
		View head = row(list, 0);
		assertEquals("热心人", text(head, R.id.tv_username));
		// b published the one seeded task and helped on none.
		assertEquals("1", text(head, R.id.tv_usertask_num));
		assertEquals("0", text(head, R.id.tv_userhelp_num));
		assertEquals("收到的评价（20）次", text(head, R.id.tv_userpj));
		assertEquals("评价19", rowText(list, 1, R.id.tv_describe));

		scrollToEnd(list);
		// After the next page, 21 rows: the header and all 20 ratings.
		waitFor(() -> rows(list).getCount() == 21);
		Set<String> seen = new HashSet<String>();
		for (int i = 1; i < 21; i++) {
			seen.add(rowText(list, i, R.id.tv_describe));
		}
		// 20 distinct texts means no rating shows twice across the two pages.
		assertEquals(20, seen.size());
		pullDown(list);
		waitFor(() -> rows(list).getCount() == 16);
	}

	@Test
	public void leifengBoardRanksHelpersByBestAnswersThenThanks() {
		State.User me = loggedIn("我");
		State.User x = neighbour(me, "阿虎");
		State.User y = neighbour(me, "阿豹");
		// Each pair is {review ttype, answerer}; "1" counts toward zjcount, "2" toward gxcount and
		// "" toward neither.
		String[][] answers = { { "1", x.id }, { "1", x.id }, { "2", y.id }, { "1", y.id }, { "2", me.id }, { "", y.id } };
		for (String[] a : answers) {
			// Users cannot answer their own tasks, so a task answered by me is published by x and
			// all the others by me.
			State.Task t = seedTask(a[1].equals(me.id) ? x : me, "事", 0, State.now());
			State.Review v = new State.Review();
			v.id = state.newId();
			v.taskId = t.id;
			v.userId = a[1];
			v.content = "我来";
			v.createtime = State.now();
			v.ttype = a[0];
			t.reviews.add(v);
		}
		Center center = openHelpTab().get();
		Intent intent = plusMenu(center, R.id.lin_leifeng);
		assertEquals(Leifeng.class.getName(), intent.getComponent().getClassName());
		Leifeng board = start(Leifeng.class, intent);
		final ListView list = (ListView) board.findViewById(R.id.lv_lf);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(communityOf(me).name, text(board, R.id.tv_zonename));
		// Six tasks on the board, and three distinct answerers.
		assertEquals("6", text(board, R.id.tv_rw_count));
		assertEquals("3", text(board, R.id.tv_cy_count));
		// Row 0 is the current user's own line; rows 1 to 3 are the ranking.
		assertEquals(4, list.getAdapter().getCount());
		View mine = list.getAdapter().getView(0, null, list);
		assertArrayEquals(new String[] { "3", "我", "0", "1" }, new String[] { text(mine, R.id.tv_me_level),
				text(mine, R.id.tv_me_lfname), text(mine, R.id.tv_me_zjcount), text(mine, R.id.tv_me_gxcount) });
		// Ranked by zjcount, then gxcount: x (2, 0) before y (1, 1) before me (0, 1).
		String[][] expected = { { "1", "阿虎", "2", "0" }, { "2", "阿豹", "1", "1" }, { "3", "我", "0", "1" } };
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertArrayEquals(expected[i], new String[] { text(row, R.id.tv_level), text(row, R.id.tv_lfname),
					text(row, R.id.tv_zjcount), text(row, R.id.tv_gxcount) });
		}
	}

	@Test
	public void nearbyListsTheTasksOfTheCityPageByPage() {
		loggedIn("附近");
		// A city name made unique with newId, so only this test's community and tasks lie in it.
		String city = "近城" + state.newId();
		AMapLocationClient.setPosition(30.2800, 120.1300, city, "0571", "文三路130号");
		State.User far;
		synchronized (state) {
			State.Community c = state.newCommunity("远方小区", city, "区", "省", "路1号", "30.28;120.13");
			far = state.newUser(newPhone(), "abc123", c.id);
			far.nickname = "远邻";
		}
		for (int i = 0; i < 20; i++) {
			// ago(10 + i) makes 城事0 the newest of the 20.
			seedTask(far, "城事" + i, 0, ago(10 + i));
		}
		Intent intent = plusMenu(openHelpTab().get(), R.id.lin_fujin);
		assertEquals(NearLocation.class.getName(), intent.getComponent().getClassName());
		NearLocation near = start(NearLocation.class, intent);
		final AutoListView list = (AutoListView) near.findViewById(R.id.lv_near);
		// First page 15, then 20 after scrolling.
		waitFor(() -> rows(list).getCount() == 15);
		assertEquals("城事0", rowText(list, 0, R.id.fj_tv_title));
		assertEquals("远邻", rowText(list, 0, R.id.fj_tv_name));
		assertEquals("(远方小区)", rowText(list, 0, R.id.fj_tv_zone));
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 20);
		assertEquals("城事19", rowText(list, 19, R.id.fj_tv_title));
		pullDown(list);
		waitFor(() -> rows(list).getCount() == 15);

		// List position 0 is a header, so a click there starts nothing; position 1 is the first
		// task.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertNull(shadowOf(near).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent show = shadowOf(near).getNextStartedActivity();
		assertEquals(TaskShow.class.getName(), show.getComponent().getClassName());
		// The first of the 20 seeded tasks, 城事0, is the newest and heads the list.
		assertEquals(state.tasks.get(state.tasks.size() - 20).id, show.getStringExtra("id"));
	}

	@Test
	public void taskHistoryOpensBeforeTheUserInfoHasArrived() {
		loggedIn("性急");
		// Created but neither started nor resumed, so the user info reply has not been applied.
		Center center = Robolectric.buildActivity(Center.class).create().get();
		click(center, R.id.img_me_renwu); // the 5001 reply has not been handled yet
		Intent next = shadowOf(center).getNextStartedActivity();
		assertEquals(RenwuHistory.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void userPageShowsEightHobbies() {
		State.User me = loggedIn("看客");
		State.User b = neighbour(me, "多才");
		// Eight hobby codes, 0 to 7.
		b.hobby = "0,1,2,3,4,5,6,7";
		UserPage page = start(UserPage.class, new Intent().putExtra("id", b.id));
		final AutoListView list = (AutoListView) page.findViewById(R.id.lv_usermsg);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() > 0);
		ViewGroup hobbies = (ViewGroup) row(list, 0).findViewById(R.id.lin_userhobby);
		// The container holds two children, and the view with id 7, the last code, shows 游戏.
		assertEquals(2, hobbies.getChildCount());
		assertEquals("游戏", text(hobbies, 7));
	}

	@Test
	public void publishingWithPhotosButNoStorageFailsAndGoesOnceThePhotoIsRemoved() throws Exception {
		// Without storage, a task with a photo cannot be uploaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		State.User u = loggedIn("无卡");
		// A balance of 0.00, and no reward is typed below.
		PutTask put = start(PutTask.class, new Intent().putExtra("money", "0.00"));
		type(put, R.id.et_title, "借梯子");
		type(put, R.id.et_text, "谁家有梯子？");
		put.findViewById(0).performClick();
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 相册
		shadowOf(put).receiveResult(shadowOf(put).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picture(640, 480)));
		int before = state.tasks.size();
		clickForToast(put, R.id.bt_fabu, "上传信息失败！请重试");
		// A long press on the slot, confirmed, removes its photo, so the next publish needs no
		// storage.
		put.findViewById(0).performLongClick();
		clickDialogButton(R.id.my_alert_dialog_positivebtn); // 确定: the photo goes
		clickForToast(put, R.id.bt_fabu, "任务发布成功");
		assertEquals(before + 1, state.tasks.size());
		assertEquals("借梯子", state.tasks.get(before).title);
		assertEquals(u.id, state.tasks.get(before).userId);
	}

	@Test
	public void taskListShowsATaskWhoseMoneyIsNull() {
		State.User u = loggedIn("小明");
		// moneyNull makes the server send the task with no money value; its row must still show,
		// with an empty money text.
		seedTask(u, "借梯子", 0, ago(2)).moneyNull = true;
		seedTask(u, "修水管", 5, ago(1));
		Center center = openHelpTab().get();
		final ListView list = (ListView) center.findViewById(R.id.lv_help);
		waitFor(() -> rows(list).getCount() == 2);
		// Newest first: ago(1) comes before ago(2).
		assertEquals("修水管", rowText(list, 0, R.id.tv_list_title));
		assertEquals("5元", rowText(list, 0, R.id.tv_list_money));
		assertEquals("借梯子", rowText(list, 1, R.id.tv_list_title));
		assertEquals("", rowText(list, 1, R.id.tv_list_money));
	}
}
