/*
 * Drives the repair-order screens under Robolectric against an in-memory server state that every
 * test shares, and checks both what each screen shows and what each action leaves in that state.
 * Helpers set the app's account, add accounts to the same community, move a community to a city of
 * its own, and put orders straight into state.fixOrders; each change to the shared state is made
 * under a lock on it. Tests take an order from picking a service through booking (NewOrder, then
 * the ShowOrder preview), grabbing and pricing (TakeOrder), paying (Payfixmoney, Chooseyhq,
 * WXPayEntryActivity), and cancelling or rebooking. They often switch accounts with as() between
 * screens. Several tests change an order behind an open screen and raise its version, so that the
 * screen's later request is refused.
 */
package com.m3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.m3.acivity.puttask.Chooseyhq;
import com.m3.activity.fix.CheckMap;
import com.m3.activity.fix.ChooseServiceItemActivity;
import com.m3.activity.fix.Chooseaddress;
import com.m3.activity.fix.NewOrder;
import com.m3.activity.fix.OrderCenter;
import com.m3.activity.fix.Payfixmoney;
import com.m3.activity.fix.ShowOrder;
import com.m3.activity.fix.TakeOrder;
import com.m3.activity.fix.WaitingOrder;
import com.m3.activity.main.Center;
import com.m3.activity.wxapi.WXPayEntryActivity;
import com.m3.constant.AppConstant;
import com.m3.view.AutoListView;
import com.m3.view.HorizontalListView;
import com.m3.wheel.widget.NumericWheelAdapter;
import com.m3.wheel.widget.WheelView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import standin.State;

/**
 * Repair orders (the 修 tab): services, booking, the order center, new orders, grab, price, pay,
 * cancel and rebook, for a neighbour and a worker. A worker is an account marked u.worker = true
 * in the test's setup, as State.newUser marks the phones of data.json "workers".
 */
public class FixTest extends AppTestBase {

	/**
	 * Runs after every test. WXAPIFactory.provider is static, so a provider set by one test would
	 * otherwise still be in place for the next; noCoupon() is called here for the same reason.
	 */
	@After
	public void noCouponNoWeChat() {
		WXAPIFactory.provider = null;
		noCoupon();
	}

	/** The account becomes the app's own (its id and token), as after its login on this phone. */
	private static void as(State.User u) {
		// Only these three statics change and no request is sent. The account's token must already
		// have been registered through loggedIn or other() for the screens' requests to be
		// accepted as this user.
		AppConstant.userID = u.id;
		AppConstant.userTOKEN = u.token;
		AppConstant.communityID = u.communityId;
	}

	/** Another account of the same community, logged in on its own phone. */
	private State.User other(State.User of, String nickname, boolean worker) {
		// The app's requests read this state while the test runs, so the account is built and
		// logged in under the lock and is never seen half-made.
		synchronized (state) {
			State.User u = neighbour(of, nickname);
			// The worker flag is set before login, so the login and everything after it see the
			// account's final role.
			u.worker = worker;
			state.login(u);
			return u;
		}
	}

	/** Moves the user's community to a city of its own, whose lists hold only this test's orders. */
	private String ownCity(State.User u) {
		synchronized (state) {
			State.Community c = communityOf(u);
			// The name is made unique with state.newId(). Lists and counts chosen by city then
			// hold only orders made in this test. order() copies the community's city when it is
			// called, so ownCity must run before the orders are added.
			c.city = "修" + state.newId() + "市";
			return c.city;
		}
	}

	/** An order of earlier work, put straight into the server's state; item of data.json. */
	private State.FixOrder order(State.User by, String item, int st, State.User worker, double money, double add,
			int hoursAhead) {
		synchronized (state) {
			State.FixOrder o = new State.FixOrder();
			o.id = state.newId();
			o.releaseUserId = by.id;
			// A null worker leaves accpUserId unset, which matches a waiting order (st 0) that
			// nobody has grabbed.
			o.accpUserId = worker == null ? null : worker.id;
			// The category is the item id's first character, so item "202" goes under category "2"
			// and "101" under "1".
			o.fixProId = item.substring(0, 1);
			o.fixProItemId = item;
			o.communityId = by.communityId;
			o.city = communityOf(by).city;
			// Every order gets this fixed map point. CheckMap later shows it as latitude 30.2812
			// and longitude 120.1318. anOrderWithoutAMapPlace replaces it afterwards.
			o.mapAddr = "30.2812;120.1318";
			o.address = "文三路1号";
			o.addrName = "文苑小区";
			o.message = "";
			// The time is now plus hoursAhead hours, with seconds written as 00.0. A negative
			// hoursAhead, such as -48 for the closed order, puts it in the past. A money or add
			// value of -1 reads as unset, which the screens show as 面议 or as a material-only
			// price.
			o.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:00.0")
					.format(new Date(System.currentTimeMillis() + hoursAhead * 3600000L));
			o.createtime = State.now() + ".0";
			o.money = money;
			o.addMoney = add;
			// The tests read st as 0 waiting (待抢单), 1 taken (待定价), 2 priced (待支付), 3 paid and 4
			// closed (已关闭).
			o.state = st;
			state.fixOrders.add(o);
			return o;
		}
	}

	/**
	 * The newest order is the last one in the list. This lets a test read the order the server
	 * added for a booking it just confirmed.
	 */
	private State.FixOrder lastOrder() {
		synchronized (state) {
			return state.fixOrders.get(state.fixOrders.size() - 1);
		}
	}

	/** ShowOrder or TakeOrder for an order, as OrderCenter / WaitingOrder open them. */
	private static Intent orderScreen(Class<?> c, String from, State.FixOrder o) {
		// The "from" extra tells the screen which list opened it. The tests use "ordercenter" and
		// "waittingorder" as written here.
		return intent(c).putExtra("from", from).putExtra("id", o.id);
	}

	/** ChooseServiceItemActivity as Center opens it for the category, with its items shown. */
	private ChooseServiceItemActivity chooseService(State.User u, String type) {
		State.Community c = communityOf(u);
		// The title extra is always 水电维修, whatever category type is passed. Only the id extra
		// picks the items that are loaded.
		final ChooseServiceItemActivity a = start(ChooseServiceItemActivity.class,
				intent(ChooseServiceItemActivity.class).putExtra("title", "水电维修").putExtra("id", type)
						.putExtra("zname", c.name).putExtra("address", c.address).putExtra("communityid", c.id));
		// The items arrive from the server asynchronously, so pick() can tap a row only after this
		// wait.
		waitFor(() -> ((ListView) a.findViewById(R.id.lv_choose_service)).getAdapter().getCount() > 0);
		return a;
	}

	/** Picks item row i and goes on: the NewOrder that opens. */
	private NewOrder pick(ChooseServiceItemActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.lv_choose_service);
		// Needs the list already loaded, which chooseService ensures. Without a picked row, the
		// next button only shows a toast and nothing opens.
		tapRow(lv, i);
		click(a, R.id.bt_choose_service_next);
		return start(NewOrder.class, nextScreen(a));
	}

	/** Opens the time popup, turns the wheels to that day, hour and minute and taps 确定; the chosen time. */
	private static Calendar pickTime(NewOrder no, int daysAhead, int hour, int minute) {
		click(no, R.id.rela_neworder_time);
		// The time picker is a popup window, not an activity, so it is reached through the latest
		// popup that Robolectric recorded.
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		ViewGroup dp = (ViewGroup) pop.findViewById(R.id.dp_test);
		ViewGroup tp = (ViewGroup) pop.findViewById(R.id.tp_test);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysAhead);
		// The date wheels are turned by their value, not their index. For example, if tomorrow is
		// 3 March, the month wheel is set to the item whose value is 3.
		turn((WheelView) dp.getChildAt(0), c.get(Calendar.MONTH) + 1);
		// The hour and minute wheels below are set by index. The booking test's expected text,
		// 10:30 for indexes 10 and 30, shows that index equals the value on those wheels.
		turn((WheelView) dp.getChildAt(1), c.get(Calendar.DAY_OF_MONTH));
		((WheelView) tp.getChildAt(0)).setCurrentItem(hour);
		((WheelView) tp.getChildAt(1)).setCurrentItem(minute);
		// Tapping 确定 checks the time and writes it into NewOrder's time text, or refuses it with a
		// toast.
		pop.findViewById(R.id.tv_ok).performClick();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds are zeroed because the stored order_time has :00 seconds. Milliseconds are left
		// as they are, since the comparisons format only down to seconds.
		c.set(Calendar.SECOND, 0);
		return c;
	}

	private static void turn(WheelView wheel, int value) {
		NumericWheelAdapter a = (NumericWheelAdapter) wheel.getAdapter();
		// Scans every item. If no item holds the value, the wheel stays where it was; if several
		// do, the last one wins.
		for (int i = 0; i < a.getItemsCount(); i++) {
			if (a.getValue(i) == value) {
				wheel.setCurrentItem(i);
			}
		}
	}

	/** Confirms the preview that NewOrder opened; the ShowOrder. */
	private ShowOrder confirm(Intent preview) {
		ShowOrder so = start(ShowOrder.class, preview);
		// A preview not yet sent shows 待发布. Tapping OK sends the booking, and confirm returns
		// without waiting for the answer.
		assertEquals("待发布", text(so, R.id.tv_showorder_state));
		click(so, R.id.bt_showorder_ok);
		return so;
	}

	@Test
	public void workerSeesTheNewOrdersRowAndCountOthersGetTheCertificationDialog() {
		// The neighbour is not a worker. The only worker in the community is w, so the tip counts
		// one.
		State.User n = loggedIn("邻居");
		String city = ownCity(n);
		State.User w = other(n, "师傅", true);
		// Two waiting orders, one priced and one 面议, plus a taken order. The worker's tip below
		// counts only the two waiting ones.
		order(n, "101", 0, null, 30, -1, 5);
		order(n, "102", 0, null, -1, -1, 6);
		order(n, "102", 1, w, -1, -1, 7); // taken
		ActivityController<Center> cc = openCenter();
		Center center = cc.get();
		assertEquals("1位师傅在等待您的召唤", text(center, R.id.tv_fix_tip));
		assertEquals(View.GONE, center.findViewById(R.id.rela_neworder).getVisibility());
		// A non-worker who taps the worker button gets the certification dialog, and the
		// new-orders row stays hidden.
		click(center, R.id.bt_maintainer);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_tv) != null);
		assertEquals("请拔打电话 4000123456 进行认证。", dialogMessage());
		assertEquals(View.GONE, center.findViewById(R.id.rela_neworder).getVisibility());
		close(cc);

		as(w);
		// A fresh Center for the worker, whose button reveals the new-orders row once the count
		// has loaded.
		final Center wc = openCenter().get();
		click(wc, R.id.bt_maintainer);
		waitFor(() -> wc.findViewById(R.id.rela_neworder).getVisibility() == View.VISIBLE);
		assertEquals("2条维修需求待您抢单", text(wc, R.id.tv_fix_tip));
		click(wc, R.id.rela_neworder);
		Intent next = shadowOf(wc).getNextStartedActivityForResult().intent;
		assertEquals(WaitingOrder.class.getName(), next.getComponent().getClassName());
		// WaitingOrder is opened for this city only, which is why the city was isolated first.
		assertEquals(city, next.getStringExtra("city"));
	}

	@Test
	public void aServiceListsItsItemsAndThePickedOneOpensNewOrder() {
		State.User n = loggedIn("选服务");
		Center center = openCenter().get();
		HorizontalListView services = (HorizontalListView) center.findViewById(R.id.horizon_listview);
		// Center shows one service per entry of data.json's fix_types.
		assertEquals(state.data.optJSONArray("fix_types").length(), services.getAdapter().getCount());
		// A fresh view for position 0 is passed in, so the click does not depend on the list
		// having been laid out.
		services.performItemClick(services.getAdapter().getView(0, null, services), 0, 0);
		Intent next = nextScreen(center);
		assertEquals(ChooseServiceItemActivity.class.getName(), next.getComponent().getClassName());
		final ChooseServiceItemActivity a = start(ChooseServiceItemActivity.class, next);
		final ListView lv = (ListView) a.findViewById(R.id.lv_choose_service);
		// Category "1" holds two items. Row 0 has a price (30元) and row 1 has none (面议).
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("水电维修", text(a, R.id.tv_choose_service_title));
		assertEquals("水龙头更换", text(row(lv, 0), R.id.phone_copy_list_title));
		assertEquals("更换各类水龙头", text(row(lv, 0), R.id.phone_copy_list_content));
		assertEquals("30元", text(row(lv, 0), R.id.phone_copy_list_money));
		assertEquals("面议", text(row(lv, 1), R.id.phone_copy_list_money));
		// Next without a picked row only shows a toast.
		clickForToast(a, R.id.bt_choose_service_next, "请选择服务项目");

		lv.performItemClick(row(lv, 0), 0, 0);
		click(a, R.id.bt_choose_service_next);
		Intent order = nextScreen(a);
		assertEquals(NewOrder.class.getName(), order.getComponent().getClassName());
		// The extras carry the category "1" and the item "101" of row 0, together with its price
		// text and the community.
		assertEquals("1", order.getStringExtra("fix_pro_id"));
		assertEquals("101", order.getStringExtra("fix_pro_item_id"));
		assertEquals("30元", order.getStringExtra("money"));
		assertEquals("水龙头更换", order.getStringExtra("ordertitle"));
		assertEquals("更换各类水龙头", order.getStringExtra("orderdes"));
		assertEquals(communityOf(n).name, order.getStringExtra("zname"));
		assertEquals(n.communityId, order.getStringExtra("communityid"));
	}

	@Test
	public void bookingWithAChosenPlaceMakesAWaitingOrder() {
		State.User n = loggedIn("预约");
		ChooseServiceItemActivity choose = chooseService(n, "1");
		NewOrder no = pick(choose, 0);
		// Changing the place opens Chooseaddress. Its list first fills with nearby places, and a
		// search then narrows it to one row.
		click(no, R.id.tv_neworder_change);
		Chooseaddress ca = start(Chooseaddress.class, nextScreen(no));
		final ListView places = (ListView) ca.findViewById(R.id.lv_chooseaddress);
		waitFor(() -> places.getAdapter().getCount() > 0);
		type(ca, R.id.et_chooseaddress_key, "桂花城");
		click(ca, R.id.bt_chooseaddress_search);
		waitFor(() -> places.getAdapter().getCount() == 1);
		tapRow(places, 0);
		// Tapping a place finishes Chooseaddress, and NewOrder then shows the place as
		// name(address).
		assertTrue(ca.isFinishing());
		assertEquals("桂花城(教工路201号)", text(no, R.id.tv_neworder_orderaddress));

		Calendar when = pickTime(no, 1, 10, 30);
		assertEquals(new SimpleDateFormat("MM月dd日").format(when.getTime()) + "10:30",
				text(no, R.id.tv_neworder_ordertime));
		// 101 copies of 长, one over the 100-character limit. The new char array starts as all NUL
		// characters, and replace turns each into 长.
		type(no, R.id.et_neworder_ordertip, new String(new char[101]).replace('\0', '长'));
		clickForToast(no, R.id.bt_neworder_ok, "备注字数上限为100字，请重新填写备注。");
		// The refused note opens no preview.
		assertNull(shadowOf(no).getNextStartedActivity());
		type(no, R.id.et_neworder_ordertip, "请带扳手");
		click(no, R.id.bt_neworder_ok);
		Intent preview = nextScreen(no);
		assertEquals("neworder", preview.getStringExtra("from"));
		// The count is taken before confirming, so the +1 below is the order this booking added.
		int before = state.fixOrders.size();
		ShowOrder so = confirm(preview);
		waitForToast("订单预约成功");
		// A successful booking finishes the preview, NewOrder and the service list together.
		assertTrue(so.isFinishing() && no.isFinishing() && choose.isFinishing());

		assertEquals(before + 1, state.fixOrders.size());
		State.FixOrder o = lastOrder();
		assertEquals(n.id, o.releaseUserId);
		assertEquals("101", o.fixProItemId);
		assertEquals(30, o.money, 0);
		assertEquals(0, o.state);
		// A new order starts at version 1.
		assertEquals(1, o.version);
		assertEquals("桂花城", o.addrName);
		assertEquals("请带扳手", o.message);
		// No ownCity call is made here, so the order takes the community's default city.
		assertEquals("杭州市", o.city);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.0").format(when.getTime()), o.orderTime);
		// Booking leaves the app's token as it was.
		assertEquals(n.token, AppConstant.userTOKEN);
	}

	@Test
	public void aPastTimeIsRefusedByThePickerAndByTheServer() throws Exception {
		State.User n = loggedIn("过去");
		NewOrder no = pick(chooseService(n, "1"), 1);
		Calendar now = Calendar.getInstance();
		// At 0:00 there is no earlier minute today to pick, so this half is skipped.
		if (now.get(Calendar.HOUR_OF_DAY) > 0 || now.get(Calendar.MINUTE) > 0) { // at 0:00 nothing today is past
			ShadowToast.reset();
			boolean hourAgo = now.get(Calendar.HOUR_OF_DAY) > 0;
			// Picks a time an hour back at minute 0, or, during hour 0, one minute back. For
			// example, 14:37 picks 13:00 and 0:05 picks 0:04.
			pickTime(no, 0, now.get(Calendar.HOUR_OF_DAY) - (hourAgo ? 1 : 0), hourAgo ? 0 : now.get(Calendar.MINUTE) - 1);
			waitForToast("不能选择过去的时间\n        请重新选择");
			// The refused time leaves the placeholder text in place.
			assertEquals("预约时间", text(no, R.id.tv_neworder_ordertime));
		}

		// a preview confirmed after its time has passed
		pickTime(no, 1, 9, 0);
		click(no, R.id.bt_neworder_ok);
		Intent preview = nextScreen(no);
		// The req extra is a JSON text followed by AppConstant.conn, which is stripped here. Its
		// object field is a Base64 query string whose order_time is replaced with a time one day
		// ago.
		JSONObject req = new JSONObject(preview.getStringExtra("req").replace(AppConstant.conn, ""));
		String query = new String(Base64.getDecoder().decode(req.getString("object")), StandardCharsets.UTF_8);
		String yesterday = new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date(System.currentTimeMillis() - 86400000L));
		req.put("object", Base64.getEncoder().encodeToString(
				query.replaceAll("order_time=[^&]*", "order_time=" + yesterday).getBytes(StandardCharsets.UTF_8)));
		int before = state.fixOrders.size();
		ShadowToast.reset();
		// The changed request is put back with conn appended, as NewOrder built it. The server
		// refuses the past time, so the preview stays open and no order is added.
		ShowOrder so = confirm(preview.putExtra("req", req.toString() + AppConstant.conn));
		waitForToast("订单预约失败");
		assertFalse(so.isFinishing());
		assertEquals(before, state.fixOrders.size());
	}

	@Test
	public void orderCenterListsBothRolesPagesOpensOrdersAndBackRefreshesTheCounts() {
		State.User n = loggedIn("订单中心");
		ownCity(n);
		// Marking the user a worker lets the center list orders in both roles, as the one who
		// posted and as the one who took.
		n.worker = true;
		State.User w = other(n, "老王", true);
		State.User x = other(n, "小李", false);
		// 14 waiting orders, plus the priced and the taken one, make 16 of the user's orders. Only
		// 15 show on the first page.
		for (int i = 0; i < 14; i++) {
			order(n, "101", 0, null, 30, -1, 20 + i);
		}
		// The money of -1 leaves only the material price, so the row shows 价格：20元.
		order(n, "102", 2, w, -1, 20, 10); // a price of material only: its money is unset
		State.FixOrder taken = order(x, "102", 1, n, -1, -1, 5);
		// Posted by x and taken by w, so it is not on this user's list. The tip still counts the
		// user and w as the community's two workers.
		order(x, "101", 1, w, 30, -1, 8); // not the user's
		ActivityController<Center> cc = openCenter();
		Center center = cc.get();
		assertEquals("2位师傅在等待您的召唤", text(center, R.id.tv_fix_tip));
		click(center, R.id.rela_ordercenter);
		Intent toCenter = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(OrderCenter.class.getName(), toCenter.getComponent().getClassName());
		ActivityController<OrderCenter> oc = controller(OrderCenter.class, toCenter);
		final AutoListView list = (AutoListView) oc.get().findViewById(R.id.lv_order_center);
		waitFor(() -> rows(list).getCount() == 15);
		View priced = row(list, 14);
		assertEquals("价格：20元", text(priced, R.id.ordercenterlist_price));
		assertEquals("我是邻居", text(priced, R.id.ordercenter_list_type));
		assertEquals("待支付", text(priced, R.id.ordercenter_list_state));
		assertEquals("价格：30元", text(row(list, 0), R.id.ordercenterlist_price));
		assertEquals("待抢单", text(row(list, 0), R.id.ordercenter_list_state));

		// Scrolling to the end loads the second page, which holds the 16th order.
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 16);
		// The user took this order, so it is listed under 我是师傅. Tapping it opens TakeOrder, while
		// the user's own orders open ShowOrder.
		assertEquals("我是师傅", text(row(list, 15), R.id.ordercenter_list_type));
		assertEquals("待定价", text(row(list, 15), R.id.ordercenter_list_state));
		tapRow(list, 15);
		Intent take = shadowOf(oc.get()).getNextStartedActivity();
		assertEquals(TakeOrder.class.getName(), take.getComponent().getClassName());
		assertEquals("ordercenter", take.getStringExtra("from"));
		assertEquals(taken.id, take.getStringExtra("id"));
		tapRow(list, 14);
		Intent show = shadowOf(oc.get()).getNextStartedActivity();
		assertEquals(ShowOrder.class.getName(), show.getComponent().getClassName());
		assertEquals("ordercenter", show.getStringExtra("from"));

		// A third worker added while the center is open. The count only changes once Center gets
		// OrderCenter's result.
		other(n, "新师傅", true);
		click(oc.get(), R.id.order_center_back);
		assertEquals(Activity.RESULT_OK, shadowOf(oc.get()).getResultCode());
		// The result is fed to Center by hand, and on RESULT_OK Center reloads its tip.
		shadowOf(center).receiveResult(toCenter, Activity.RESULT_OK, null);
		waitText(center, R.id.tv_fix_tip, "3位师傅在等待您的召唤");
	}

	@Test
	public void showOrderByRoleOpensTheMapAndDialsAfterAsking() {
		State.User n = loggedIn("看订单");
		State.User w = other(n, "张师傅", true);
		// The worker's profession is shown in the order's detail, and 1次 counts this one order as
		// his.
		w.sex = "1";
		w.profession = "水电";
		State.FixOrder o = order(n, "202", 2, w, 60, 20, 24);
		ActivityController<ShowOrder> sc = controller(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", o));
		final ShowOrder so = sc.get();
		waitText(so, R.id.tv_showorder_state, "待支付");
		assertEquals("张师傅", text(so, R.id.tv_showorder_name));
		assertEquals("水电", text(so, R.id.tv_showorder_fixcontent));
		assertEquals("1次", text(so, R.id.tv_showorder_ordernum));
		assertEquals("洗衣机维修", text(so, R.id.tv_showorder_title));
		assertEquals("60元", text(so, R.id.tv_showorder_rgmoney));
		assertEquals("20元", text(so, R.id.tv_showorder_clmoney));
		// The total is the labour price plus the material price, 60 + 20 = 80.
		assertEquals("80元", text(so, R.id.tv_showorder_money));
		// A priced order turns the button into 支付, and the neighbour may still cancel it.
		assertEquals("支    付", text(so, R.id.bt_showorder_ok));
		assertEquals(View.VISIBLE, so.findViewById(R.id.me_showorder_cancel).getVisibility());

		click(so, R.id.tv_showorder_map);
		Intent map = nextScreen(so);
		assertEquals(CheckMap.class.getName(), map.getComponent().getClassName());
		final CheckMap cm = start(CheckMap.class, map);
		assertEquals("纬度：30.2812", text(cm, R.id.tv_checkmap_lat));
		assertEquals("经度：120.1318", text(cm, R.id.tv_checkmap_lon));

		// Tapping the phone only asks first. The CALL intent to the worker's number starts only
		// after the positive button.
		click(so, R.id.img_showorder_phone);
		assertEquals("打电话给" + w.telephone + "。", dialogMessage());
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		Intent call = nextScreen(so);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + w.telephone, call.getDataString());
		close(sc);

		// Seen by the worker, the same order shows the neighbour's name and post count, and no
		// cancel button.
		as(w);
		final ShowOrder ws = start(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", o));
		waitText(ws, R.id.tv_showorder_state, "待支付");
		assertEquals("发单数：", text(ws, R.id.tv_showorder_order));
		assertEquals("看订单", text(ws, R.id.tv_showorder_name));
		assertEquals("80元", text(ws, R.id.tv_showorder_money));
		assertEquals(View.GONE, ws.findViewById(R.id.me_showorder_cancel).getVisibility());
	}

	@Test
	public void newOrdersListTheCitysWaitingOrdersPageAndOpenTakeOrder() {
		State.User w = loggedIn("抢单师傅");
		w.worker = true;
		String city = ownCity(w);
		State.User n = other(w, "发单邻居", false);
		for (int i = 0; i < 16; i++) {
			// The 16th order (i = 15) is item 202 with no price. The assertions find it in row 0,
			// shown as 面议, ahead of the priced ones.
			order(n, i == 15 ? "202" : "101", 0, null, i == 15 ? -1 : 30, -1, 10 + i);
		}
		// A taken order is not in the waiting list, so the list ends at 16.
		order(n, "101", 1, w, 30, -1, 50); // taken already
		ActivityController<WaitingOrder> wc = controller(WaitingOrder.class, intent(WaitingOrder.class).putExtra("city", city));
		final AutoListView list = (AutoListView) wc.get().findViewById(R.id.lv_order_wait);
		waitFor(() -> rows(list).getCount() == 15);
		View first = row(list, 0);
		assertEquals("洗衣机维修", text(first, R.id.waiting_order_title));
		assertEquals("家电维修", text(first, R.id.waiting_order_type));
		assertEquals("价格：面议", text(first, R.id.waiting_order_price));
		assertEquals("文苑小区", text(first, R.id.waiting_order_address));
		assertEquals("价格：30元", text(row(list, 1), R.id.waiting_order_price));
		scrollToEnd(list);
		waitFor(() -> rows(list).getCount() == 16);

		// Row 1 is a priced 101 order. It opens TakeOrder marked as coming from the waiting list.
		tapRow(list, 1);
		Intent take = shadowOf(wc.get()).getNextStartedActivity();
		assertEquals(TakeOrder.class.getName(), take.getComponent().getClassName());
		assertEquals("waittingorder", take.getStringExtra("from"));
		final TakeOrder to = start(TakeOrder.class, take);
		waitText(to, R.id.tv_takeorder_state, "待抢单");
		assertEquals("水龙头更换", text(to, R.id.tv_takeorder_title));
		assertEquals("30元", text(to, R.id.tv_takeorder_money));
		assertEquals("发单邻居", text(to, R.id.tv_takeorder_name));

		// Back sets RESULT_OK, which Center uses to refresh its counts.
		click(wc.get(), R.id.order_wait_back);
		assertEquals(Activity.RESULT_OK, shadowOf(wc.get()).getResultCode());
	}

	/** TakeOrder as WaitingOrder opens it, once the order is shown. */
	private ActivityController<TakeOrder> takeOrder(String from, State.FixOrder o) {
		ActivityController<TakeOrder> tc = controller(TakeOrder.class, orderScreen(TakeOrder.class, from, o));
		final TakeOrder to = tc.get();
		// The wait expects one of only two titles, so callers pass orders of item 202 or 101.
		final String item = o.fixProItemId.equals("202") ? "洗衣机维修" : "水龙头更换";
		waitText(to, R.id.tv_takeorder_title, item);
		return tc;
	}

	@Test
	public void theFirstWorkerGrabsTheOrderOthersAreToldTheyMissedIt() {
		State.User n = loggedIn("求修");
		State.User a = other(n, "师傅甲", true);
		State.User b = other(n, "师傅乙", true);
		State.User c = other(n, "邻居丙", false);
		State.FixOrder o = order(n, "202", 0, null, -1, -1, 24);

		as(c); // not a worker
		// A non-worker's grab is refused with a toast, and the order stays waiting.
		ActivityController<TakeOrder> tc = takeOrder("waittingorder", o);
		clickForToast(tc.get(), R.id.takeorder_ok, "没抢到……");
		assertEquals(0, o.state);
		close(tc);

		as(a);
		tc = takeOrder("waittingorder", o);
		final TakeOrder to = tc.get();
		click(to, R.id.takeorder_ok);
		// After a grab, the button turns into 确认维修 and the price fields and cancel button appear.
		// The order moves to state 1 with a's id, and its version rises to 2.
		waitText(to, R.id.takeorder_ok, "确认维修");
		assertEquals("待定价", text(to, R.id.tv_takeorder_state));
		assertEquals(View.VISIBLE, to.findViewById(R.id.lin_rengongmon).getVisibility());
		assertEquals(View.VISIBLE, to.findViewById(R.id.me_takeorder_cancle).getVisibility());
		assertEquals(1, o.state);
		assertEquals(a.id, o.accpUserId);
		assertEquals(2, o.version);
		close(tc);

		as(b); // from a list shown before the grab
		tc = takeOrder("waittingorder", o);
		// The second worker's grab is refused. The taker and version stay as a left them.
		clickForToast(tc.get(), R.id.takeorder_ok, "没抢到……");
		assertEquals(a.id, o.accpUserId);
		assertEquals(2, o.version);
	}

	@Test
	public void theWorkerPricesTheOrderAndARefusedPriceIsShown() {
		State.User n = loggedIn("定价邻居");
		State.User w = other(n, "定价师傅", true);
		State.FixOrder o = order(n, "202", 1, w, -1, -1, 24);
		State.FixOrder p = order(n, "202", 1, w, -1, -1, 30);
		as(w);
		ActivityController<TakeOrder> tc = takeOrder("ordercenter", o);
		final TakeOrder to = tc.get();
		// Both prices emptied make a total of 0, which is refused before anything is sent.
		type(to, R.id.tv_takeorder_rgmoney, "");
		type(to, R.id.et_order_clmoney, "");
		clickForToast(to, R.id.takeorder_ok, "维修费用总和不应为0。");
		type(to, R.id.tv_takeorder_rgmoney, "60");
		type(to, R.id.et_order_clmoney, "20");
		// Labour 60 and material 20 are stored as money and addMoney. The order moves to 2 and its
		// version rises by one.
		click(to, R.id.takeorder_ok);
		waitFor(() -> to.isFinishing());
		assertEquals(2, o.state);
		assertEquals(60, o.money, 0);
		assertEquals(20, o.addMoney, 0);
		assertEquals(2, o.version);
		close(tc);

		tc = takeOrder("ordercenter", p);
		// The change is made straight in state with a version bump, so TakeOrder still holds the
		// older version.
		synchronized (state) { // meanwhile the neighbour cancelled it on his phone
			p.state = 4;
			p.version++;
		}
		type(tc.get(), R.id.tv_takeorder_rgmoney, "60");
		// The price is sent at the version the page saw, and the server refuses it. The page stays
		// open and the order stays closed.
		clickForToast(tc.get(), R.id.takeorder_ok, "抢单失败");
		assertFalse(tc.get().isFinishing());
		assertEquals(4, p.state);
	}

	@Test
	public void paymentFromTheBalanceWithACouponCompletesTheOrder() {
		State.User n = loggedIn("付款邻居");
		n.money = 100;
		State.User w = other(n, "收款师傅", true);
		State.Coupon coupon;
		synchronized (state) {
			coupon = state.addCoupon(n.id, 10, "1", "维修券", 30);
		}
		State.FixOrder o = order(n, "202", 2, w, 60, 20, 24);
		final ShowOrder so = start(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", o));
		waitText(so, R.id.bt_showorder_ok, "支    付");
		click(so, R.id.bt_showorder_ok);
		// Paying first asks for confirmation. The positive button opens Payfixmoney with the total
		// and finishes ShowOrder.
		assertEquals("Hello~请在师傅上门修理完后再支付~", dialogMessage());
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		Intent payIntent = nextScreen(so);
		assertEquals(Payfixmoney.class.getName(), payIntent.getComponent().getClassName());
		assertEquals("80", payIntent.getStringExtra("money"));
		assertTrue(so.isFinishing());

		ActivityController<Payfixmoney> pc = controller(Payfixmoney.class, payIntent);
		final Payfixmoney pay = pc.get();
		waitText(pay, R.id.tv_paymoney, "80元");
		assertEquals("(可用100.0元)", text(pay, R.id.tv_payyue));
		// The balance of 100 covers 80, so nothing is left to pay by other means.
		assertEquals("0元", text(pay, R.id.tv_release));
		click(pay, R.id.pay_youhui);
		final Chooseyhq yhq = start(Chooseyhq.class, nextScreen(pay));
		final ListView coupons = (ListView) yhq.findViewById(R.id.lv_chooseyhq);
		waitFor(() -> coupons.getAdapter().getCount() == 1);
		tapRow(coupons, 0);
		assertTrue(yhq.isFinishing());
		// Pausing and resuming brings the coupon picked in Chooseyhq into the pay page.
		pc.pause().resume();
		waitText(pay, R.id.tv_pay_youhui, "(10元)");
		clickForToast(pay, R.id.pay_ok, "支付成功");
		assertTrue(pay.isFinishing());
		assertEquals(3, o.state);
		// The neighbour pays 80 less the 10 coupon, which leaves 100 - 70 = 30. The worker still
		// gets the full 80.
		assertEquals(30, n.money, 0.001);
		assertEquals(80, w.money, 0.001);
		assertTrue(coupon.used);
		int found = 0;
		// Counts the two ledger entries the payment adds: -70 for the neighbour with status 6, and
		// +80 for the worker with status 7.
		for (State.Ledger l : state.ledger) {
			found += l.userId.equals(n.id) && l.status == 6 && l.money == -70
					|| l.userId.equals(w.id) && l.status == 7 && l.money == 80 ? 1 : 0;
		}
		assertEquals(2, found);
	}

	@Test
	public void aBalanceTooLowIsRefusedAndWeChatPaysTheRestOnlyWhenPaid() {
		State.User n = loggedIn("微信邻居");
		n.money = 80;
		State.User w = other(n, "微信师傅", true);
		State.FixOrder o = order(n, "202", 2, w, 60, 20, 24);
		Intent payIntent = intent(Payfixmoney.class).putExtra("orderid", o.id).putExtra("money", "80");
		ActivityController<Payfixmoney> pc = controller(Payfixmoney.class, payIntent);
		final Payfixmoney low = pc.get();
		waitText(low, R.id.tv_release, "0元");
		// The page has already loaded a balance of 80, enough to pay. The server, which now holds
		// 50, refuses the payment.
		n.money = 50; // spent meanwhile
		clickForToast(low, R.id.pay_ok, "支付失败");
		assertEquals(2, o.state);
		close(pc);

		pc = controller(Payfixmoney.class, payIntent);
		final Payfixmoney pay = pc.get();
		// The reopened page loads 50, leaving 80 - 50 = 30.00 to pay. Paying with the balance
		// alone is refused with a toast until WeChat is chosen.
		waitText(pay, R.id.tv_release, "30.00元");
		clickForToast(pay, R.id.pay_ok, "您还需支付30.00元。");
		click(pay, R.id.pay_wechart);
		click(pay, R.id.pay_ok);
		// Toasts are cleared so that only the one shown by WXPayEntryActivity is awaited.
		ShadowToast.reset();
		start(WXPayEntryActivity.class, nextScreen(pay));
		// Without the payment set up by payWeChat(), the WeChat step ends as cancelled. The order
		// and the balance stay as they were.
		waitForToast("支付被取消。");
		assertEquals(2, o.state);
		assertEquals(50, n.money, 0.001);

		// With WeChat paying the rest, the balance of 50 is used up and the order is paid.
		payWeChat();
		click(pay, R.id.pay_ok);
		ShadowToast.reset();
		start(WXPayEntryActivity.class, nextScreen(pay));
		waitForToast("支付成功");
		assertEquals(3, o.state);
		assertEquals(0, n.money, 0.001);
		assertEquals(80, w.money, 0.001);
	}

	private void cancelIn(Activity a, int button, String toast) {
		click(a, button);
		// Cleared after the cancel button but before the dialog is confirmed, so only the toast
		// from the confirmed cancel counts.
		ShadowToast.reset();
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		waitForToast(toast);
	}

	@Test
	public void theNeighbourOrTheWorkerWhoTookItCancelsAtTheVersionSeen() {
		State.User n = loggedIn("取消邻居");
		State.User w = other(n, "取消师傅", true);
		State.FixOrder a = order(n, "101", 0, null, 30, -1, 24);
		ActivityController<ShowOrder> sc = controller(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", a));
		final ShowOrder so = sc.get();
		waitText(so, R.id.tv_showorder_state, "待抢单");
		// The neighbour cancels a waiting order. The order closes with state 4, and the screen
		// finishes.
		cancelIn(so, R.id.me_showorder_cancel, "订单已被取消");
		assertTrue(so.isFinishing());
		assertEquals(4, a.state);
		close(sc);

		State.FixOrder b = order(n, "202", 0, null, -1, -1, 24);
		sc = controller(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", b));
		// Loaded while order b is still waiting, then kept open while the worker grabs it.
		final ShowOrder stale = sc.get();
		waitText(stale, R.id.tv_showorder_state, "待抢单");
		as(w);
		ActivityController<TakeOrder> tc = takeOrder("waittingorder", b);
		click(tc.get(), R.id.takeorder_ok);
		waitFor(() -> b.state == 1);
		close(tc);
		as(n);
		// The cancel is sent at the version this screen saw, before the grab, so it is refused and
		// the order stays taken.
		cancelIn(stale, R.id.me_showorder_cancel, "订单取消失败了……");
		assertEquals(1, b.state);
		close(sc);

		as(w);
		tc = takeOrder("ordercenter", b);
		// The worker who took the order cancels it from the order center, and it closes.
		cancelIn(tc.get(), R.id.me_takeorder_cancle, "订单已被取消");
		assertTrue(tc.get().isFinishing());
		assertEquals(4, b.state);
	}

	@Test
	public void aClosedOrderIsRebookedFromTheOrderCenter() {
		State.User n = loggedIn("重新预约");
		State.Community c = communityOf(n);
		// A closed order from two days ago. It is the new user's only order, so the center lists
		// one row.
		order(n, "201", 4, null, 80, -1, -48);
		Center center = openCenter().get();
		click(center, R.id.rela_ordercenter);
		final OrderCenter oc = start(OrderCenter.class, shadowOf(center).getNextStartedActivityForResult().intent);
		final AutoListView list = (AutoListView) oc.findViewById(R.id.lv_order_center);
		waitFor(() -> rows(list).getCount() == 1);
		View closed = row(list, 0);
		assertEquals("已关闭", text(closed, R.id.ordercenter_list_state));
		assertEquals(View.VISIBLE, closed.findViewById(R.id.ordercenterlist_reput).getVisibility());
		// The reput button on a closed row opens NewOrder filled from that order: the community's
		// place, the price and the title.
		closed.findViewById(R.id.ordercenterlist_reput).performClick();
		Intent again = nextScreen(oc);
		assertEquals(NewOrder.class.getName(), again.getComponent().getClassName());
		NewOrder no = start(NewOrder.class, again);
		assertEquals(c.name + "(" + c.address + ")", text(no, R.id.tv_neworder_orderaddress));
		assertEquals("80元", text(no, R.id.tv_neworder_ordermoney));
		assertEquals("空调清洗", text(no, R.id.tv_neworder_ordertitle));

		pickTime(no, 2, 9, 0);
		click(no, R.id.bt_neworder_ok);
		int before = state.fixOrders.size();
		confirm(nextScreen(no));
		waitForToast("订单预约成功");
		assertEquals(before + 1, state.fixOrders.size());
		State.FixOrder o = lastOrder();
		// The rebooked order keeps the item and category (201 gives "2") and the price. It starts
		// as a waiting order at the community's name.
		assertEquals("201", o.fixProItemId);
		assertEquals("2", o.fixProId);
		assertEquals(80, o.money, 0);
		assertEquals(0, o.state);
		assertEquals(c.name, o.addrName);
	}

	@Test
	public void aPriceWithDecimalsIsRefusedAndTheWorkerStaysOnThePage() {
		State.User n = loggedIn("小数邻居");
		State.User w = other(n, "小数师傅", true);
		State.FixOrder o = order(n, "202", 1, w, -1, -1, 24);
		as(w);
		ActivityController<TakeOrder> tc = takeOrder("ordercenter", o);
		// A price with decimals is refused with a toast. The page stays open, and the order stays
		// at 1.
		type(tc.get(), R.id.tv_takeorder_rgmoney, "60.5");
		clickForToast(tc.get(), R.id.takeorder_ok, "请输入有效金额");
		assertFalse(tc.get().isFinishing());
		assertEquals(1, o.state);
	}

	@Test
	public void theBalanceRowTappedBeforeTheBalanceArrivesThenPays() {
		State.User n = loggedIn("急付邻居");
		n.money = 100;
		State.User w = other(n, "急付师傅", true);
		State.FixOrder o = order(n, "202", 2, w, 60, 20, 24);
		ActivityController<Payfixmoney> pc;
		// The lock on state is held while the page starts and the balance row is tapped. The
		// comment says this keeps the balance from having arrived yet. Once the lock is released,
		// the balance loads and covers the 80.
		synchronized (state) { // the balance (5001) is still on its way
			pc = controller(Payfixmoney.class, intent(Payfixmoney.class).putExtra("orderid", o.id).putExtra("money", "80"));
			click(pc.get(), R.id.pay_yue);
		}
		final Payfixmoney pay = pc.get();
		waitText(pay, R.id.tv_release, "0元");
		clickForToast(pay, R.id.pay_ok, "支付成功");
		assertEquals(3, o.state);
	}

	@Test
	public void anOrderWithoutAMapPlaceShowsItsDetails() {
		State.User n = loggedIn("无址邻居");
		State.User w = other(n, "无址师傅", true);
		State.FixOrder o = order(n, "101", 0, null, 30, -1, 24);
		// Both ShowOrder and TakeOrder still load such an order. CheckMap then shows that there is
		// no place.
		o.mapAddr = "null"; // the server's marker: booked without a map place
		ShowOrder so = start(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", o));
		waitText(so, R.id.tv_showorder_state, "待抢单");
		as(w);
		TakeOrder to = takeOrder("waittingorder", o).get();
		assertEquals("待抢单", text(to, R.id.tv_takeorder_state));
		assertEquals("30元", text(to, R.id.tv_takeorder_money));
		click(to, R.id.tv_takeorder_map);
		assertEquals("暂无位置信息", text(start(CheckMap.class, nextScreen(to)), R.id.tv_checkmap_place));
	}

	@Test
	public void theNeighbourCanCallTheWorkerWhoTookTheOrderWhileItWasShown() {
		State.User n = loggedIn("等电话");
		State.User w = other(n, "回电师傅", true);
		State.FixOrder o = order(n, "202", 0, null, -1, -1, 24);
		ActivityController<ShowOrder> sc = controller(ShowOrder.class, orderScreen(ShowOrder.class, "ordercenter", o));
		final ShowOrder so = sc.get();
		waitText(so, R.id.tv_showorder_state, "待抢单");
		// The take is made straight in state with a version bump. Resuming the screen reloads the
		// order and shows 待定价.
		synchronized (state) { // meanwhile a worker took it on his phone
			o.state = 1;
			o.accpUserId = w.id;
			o.version++;
		}
		sc.pause().resume();
		waitText(so, R.id.tv_showorder_state, "待定价");
		View phone = so.findViewById(R.id.img_showorder_phone);
		// Real down and up events are used instead of performClick. They show that the phone icon
		// is clickable after the reload, since a tap on a view that is not clickable opens no
		// dialog.
		long t = SystemClock.uptimeMillis(); // a finger's tap, which clicks only a clickable view
		phone.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		phone.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("打电话给" + w.telephone + "。", dialogMessage());
	}
}
