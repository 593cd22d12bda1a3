/*
 * Drives the wallet screens, task history, bounty top-ups and payment of a new task's reward
 * against the shared server State. Each test checks both the screen text and the balances, tasks,
 * coupons, orders and ledger rows that State keeps. Tests seed State under its lock, open screens
 * through AppTestBase and follow each started Intent by hand. Payments go through static providers
 * on PayTask and WXAPIFactory: with none set, a payment fails or is cancelled. payAlipay or
 * payWeChat installs a paying provider, and the @After method clears both.
 */
package com.m3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.alipay.sdk.app.PayTask;
import com.m3.acivity.puttask.Chooseyhq;
import com.m3.acivity.puttask.Paymoney;
import com.m3.acivity.puttask.PutTask;
import com.m3.activity.me.task.AddPay;
import com.m3.activity.me.task.AddmMoney;
import com.m3.activity.me.task.RenwuHistory;
import com.m3.activity.me.wallet.Chongzhi;
import com.m3.activity.me.wallet.ChongzhiPay;
import com.m3.activity.me.wallet.Qianbao;
import com.m3.activity.me.wallet.QianbaoFaQ;
import com.m3.activity.me.wallet.TaskMoney;
import com.m3.activity.me.wallet.Tixian;
import com.m3.activity.me.wallet.ZiChanShow;
import com.m3.activity.task.TaskShow;
import com.m3.activity.wxapi.WXPayEntryActivity;
import com.m3.pojo.History;
import com.m3.pojo.YouhuiQuan;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import standin.State;

/** Wallet and payments: balance and coupons, frozen bounty, ledger, recharge, withdraw, task history, adding to a bounty, paying a new task's reward. */
public class WalletTest extends AppTestBase {

	@Before
	public void noCouponChosen() {
		noCoupon();
	}

	/**
	 * The providers are static fields, so without this reset a paying provider from one test would
	 * carry into the next.
	 */
	@After
	public void providersUnpaid() {
		PayTask.provider = null;
		WXAPIFactory.provider = null;
	}

	@Test
	public void walletShowsBalancesAndSortsCoupons() {
		State.User u = loggedIn("钱包");
		// Balances and coupons are set under the lock so the server reads them together. The
		// coupon marked used and the one built with -2 are the two expected in gray.
		synchronized (state) {
			u.money = 30;
			u.frozen = 20.5;
			state.addCoupon(u.id, 10, "1", "新人红包", 3);
			state.addCoupon(u.id, 5, "1", "邀请奖励", 3).used = true;
			state.addCoupon(u.id, 8, "1", "过期券", -2);
		}
		Qianbao wallet = start(Qianbao.class);
		ListView coupons = (ListView) wallet.findViewById(R.id.lv_youhuiquan);
		// The coupon list is filled from a server reply, so the adapter may still be null right
		// after the screen starts.
		waitFor(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 3);
		// The total is usable plus frozen: 30 + 20.5 shows as 50.50, and every amount has two
		// decimals.
		assertEquals("50.50", text(wallet, R.id.money_num));
		assertEquals("20.50", text(wallet, R.id.fromoney));
		assertEquals("30.00", text(wallet, R.id.usemoney));
		int[] backgrounds = new int[3];
		// Only the unused coupon built with 3 gets the yhq background, and it is sorted to the
		// first row, which shows 10元.
		for (int i = 0; i < 3; i++) {
			backgrounds[i] = ((YouhuiQuan) coupons.getAdapter().getItem(i)).getBackground();
		}
		assertEquals(R.drawable.yhq, backgrounds[0]);
		assertEquals(R.drawable.youhuigray, backgrounds[1]);
		assertEquals(R.drawable.youhuigray, backgrounds[2]);
		assertEquals("10元", rowText(coupons, 0, R.id.youhuiquan_money));
	}

	@Test
	public void frozenBountyListsTheOpenFundedTasks() {
		State.User u = loggedIn("冻结");
		// Of the three tasks, only the funded one with status 1 counts as frozen. ago(90) ages it
		// so its row reads 任务已进行1小时.
		task(u, "修水管", 20, 1, true).createtime = ago(90);
		task(u, "搬家", 15, 3, false);
		task(u, "问路", 0, 1, false);
		Qianbao wallet = start(Qianbao.class);
		click(wallet, R.id.rela_frozenmoney);
		TaskMoney frozen = start(TaskMoney.class, nextScreen(wallet));
		ListView list = (ListView) frozen.findViewById(R.id.sj_list);
		waitFor(() -> list.getAdapter() != null);
		// The total and the single row both show 修水管's bounty of 20.
		assertEquals("20.00", text(frozen, R.id.task_totalmoney));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("修水管", rowText(list, 0, R.id.tml_title));
		assertEquals("任务已进行1小时", rowText(list, 0, R.id.tml_createtime));
		assertEquals("20.00", rowText(list, 0, R.id.tml_mon));
	}

	@Test
	public void ledgerHasOneRowForEachBalanceChange() {
		State.User u = loggedIn("明细");
		synchronized (state) {
			// Two ledger rows with statuses 2 and 5. The screen lists the newer one first and
			// titles them 个人提现 and 个人充值.
			state.book(u, 100, 2);
			state.book(u, -30.5, 5);
		}
		Qianbao wallet = start(Qianbao.class);
		click(wallet, R.id.zc_xaingqing);
		ZiChanShow ledger = start(ZiChanShow.class, nextScreen(wallet));
		ListView list = (ListView) ledger.findViewById(R.id.lv_zcmx);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("个人提现", rowText(list, 0, R.id.zc_title));
		// A negative amount is split into a whole part and cents: -30.5 shows as "-30" and ".50".
		assertEquals("-30", rowText(list, 0, R.id.zc_money));
		assertEquals(".50", rowText(list, 0, R.id.zc_tinymoney));
		assertEquals("个人充值", rowText(list, 1, R.id.zc_title));
		assertEquals("+100", rowText(list, 1, R.id.zc_money));
	}

	@Test
	public void faqAnswersThreeQuestions() {
		loggedIn("问答");
		Qianbao wallet = start(Qianbao.class);
		click(wallet, R.id.bt_shuoming);
		QianbaoFaQ faq = start(QianbaoFaQ.class, nextScreen(wallet));
		ListView list = (ListView) faq.findViewById(R.id.lv_faq);
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(rowText(list, 0, R.id.tv_a).isEmpty());
	}

	@Test
	public void rechargeAmountMustBeFrom1To10000() {
		loggedIn("充值");
		Chongzhi recharge = start(Chongzhi.class);
		// An empty amount, 10001 and "00" are each refused with their own toast. 10000, the upper
		// limit, is accepted and passed on as the string extra money.
		clickFor(recharge, R.id.bt_cz, "", "您还没有输入金额");
		clickFor(recharge, R.id.bt_cz, "10001", "单次交易金额最大为10000元，请您重新输入赏金金额。");
		clickFor(recharge, R.id.bt_cz, "00", "请输入有效金额,单次充值金额为1-10000元。");
		type(recharge, R.id.et_chongzhi_money, "10000");
		click(recharge, R.id.bt_cz);
		Intent next = nextScreen(recharge);
		assertEquals(ChongzhiPay.class.getName(), next.getComponent().getClassName());
		assertEquals("10000", next.getStringExtra("money"));
	}

	@Test
	public void rechargeByAlipayFailsUnpaidAndCreditsTheBalanceWhenPaid() {
		State.User u = loggedIn("支付宝");
		ChongzhiPay pay = rechargeScreen("50");
		// With no provider set, the payment fails: the order the app created stays unpaid and the
		// balance stays 0.
		clickFor(pay, R.id.czpay_ok, null, "支付失败");
		assertEquals(0, u.money, 0.001);
		assertEquals("[false]", orders(u).toString());

		// After payAlipay, a second order is paid and the balance becomes 50. A status-2 ledger
		// row is added, the status the ledger test shows as 个人充值. The recharge screen finishes and
		// Qianbao opens.
		payAlipay();
		clickFor(pay, R.id.czpay_ok, null, "充值成功");
		assertEquals(Qianbao.class.getName(), nextScreen(pay).getComponent().getClassName());
		assertTrue(pay.isFinishing());
		assertEquals(50, u.money, 0.001);
		assertEquals("[true, false]", orders(u).toString());
		assertEquals(2, lastLedger(u).status);
	}

	@Test
	public void rechargeByWeChatIsCancelledUnpaidAndCreditsTheBalanceWhenPaid() {
		State.User u = loggedIn("微信");
		ChongzhiPay pay = rechargeScreen("80");
		// Choosing WeChat routes the result through WXPayEntryActivity, which reports the payment
		// as cancelled while no provider is set.
		click(pay, R.id.rb_czwxpay);
		click(pay, R.id.czpay_ok);
		weChatAnswer(pay, "支付被取消。");
		assertEquals(0, u.money, 0.001);

		payWeChat();
		click(pay, R.id.czpay_ok);
		WXPayEntryActivity answer = weChatAnswer(pay, "充值成功");
		// On success, WXPayEntryActivity, not ChongzhiPay, opens Qianbao, while ChongzhiPay
		// finishes.
		assertEquals(Qianbao.class.getName(), nextScreen(answer).getComponent().getClassName());
		assertTrue(pay.isFinishing());
		assertEquals(80, u.money, 0.001);
		assertEquals(2, lastLedger(u).status);
	}

	@Test
	public void withdrawChecksTheAmountAndTheServerRefusesMoreThanTheBalance() {
		State.User u = loggedIn("提现");
		u.money = 100;
		Qianbao wallet = start(Qianbao.class);
		waitText(wallet, R.id.usemoney, "100.00");
		click(wallet, R.id.takecash);
		Intent next = nextScreen(wallet);
		assertEquals("100.00", next.getStringExtra("used"));
		Tixian withdraw = start(Tixian.class, next);
		// Empty, 9 (below 10) and 20001 (above 20000) are each refused with their own toast.
		clickFor(withdraw, R.id.tixian_ok, "", "请输入金额");
		clickFor(withdraw, R.id.tixian_ok, "9", "提现每次金额建议为10元或10元以上。");
		clickFor(withdraw, R.id.tixian_ok, "20001", "单次交易金额最大为20000元，请您重新输入赏金金额。");
		type(withdraw, R.id.et_chongzhi_name, "me@example.com");
		// An amount of 101, over the balance of 100, and a withdrawal with an empty account both
		// end in the same account-error toast. The balance stays at 100.
		clickFor(withdraw, R.id.tixian_ok, "101", "提现过程出现异常，请检查您的支付宝账号是否正确");
		type(withdraw, R.id.et_chongzhi_name, "");
		clickFor(withdraw, R.id.tixian_ok, "60", "提现过程出现异常，请检查您的支付宝账号是否正确");
		assertEquals(100, u.money, 0.001);

		type(withdraw, R.id.et_chongzhi_name, "me@example.com");
		// A valid withdrawal of 60 leaves 100 − 60 = 40 and books -60 with status 5, the status
		// the ledger test shows as 个人提现.
		clickFor(withdraw, R.id.tixian_ok, "60", "提现成功，请随时关注您的支付宝信息。");
		assertEquals(Qianbao.class.getName(), nextScreen(withdraw).getComponent().getClassName());
		assertEquals(40, u.money, 0.001);
		assertEquals(5, lastLedger(u).status);
		assertEquals(-60, lastLedger(u).money, 0.001);
	}

	@Test
	public void taskHistoryPagesMyTasksListsAnsweredTasksAndOpensATask() {
		State.User u = loggedIn("历史");
		State.User owner = neighbour(u, "求助人");
		State.Task newest = null;
		// Sixteen own tasks, one more than the first page of 15, so onLoad must fetch a second
		// page holding one task.
		for (int i = 1; i <= 16; i++) {
			newest = task(u, "任务" + i, 0, 1, false);
		}
		State.Task helped = task(owner, "借梯子", 5, 2, true);
		State.Review answer = new State.Review();
		answer.userId = u.id;
		helped.reviews.add(answer);

		RenwuHistory history = start(RenwuHistory.class, intent(RenwuHistory.class).putExtra("money", "0.00"));
		ListView mine = (ListView) history.findViewById(R.id.lv_renwu);
		waitFor(() -> rows(mine).getCount() == 15);
		history.onLoad();
		waitFor(() -> rows(mine).getCount() == 16);
		// Adapter positions here are shifted by one: item 1 is the newest task and item 16 is the
		// oldest, 任务1.
		assertEquals("任务1", ((History) mine.getAdapter().getItem(16)).getTitle());

		TabHost tabs = (TabHost) history.findViewById(R.id.tabhost_task);
		// The second tab lists tasks the user answered, here 借梯子 with its owner's name and the
		// status 已解决.
		tabs.setCurrentTab(1);
		ListView helpedList = (ListView) history.findViewById(R.id.lv_trrenwu);
		waitFor(() -> rows(helpedList).getCount() == 1);
		assertEquals("求助人", rowText(helpedList, 0, R.id.tr_name));
		assertEquals("已解决", rowText(helpedList, 0, R.id.tr_status));
		// Returning to the first tab shows only the first page again: 15 rows, starting with 任务16.
		tabs.setCurrentTab(0);
		waitFor(() -> rows(mine).getCount() == 15 && ((History) mine.getAdapter().getItem(1)).getTitle().equals("任务16"));

		// Tapping the first row opens TaskShow with the newest task's id.
		tapRow(mine, 0);
		Intent next = nextScreen(history);
		assertEquals(TaskShow.class.getName(), next.getComponent().getClassName());
		assertEquals(newest.id, next.getStringExtra("id"));
	}

	@Test
	public void endingAnOpenTaskReturnsItsBountyToTheBalance() {
		State.User u = loggedIn("结束");
		// A funded open task of 20 puts 20 into frozen. Ending it through the long-press dialog's
		// negative button sets status 3, moves the 20 back into money and adds a status-4 ledger
		// row.
		State.Task t = task(u, "找猫", 20, 1, true);
		RenwuHistory history = historyWithOneTask();
		ListView mine = (ListView) history.findViewById(R.id.lv_renwu);
		longPressFirstRow(mine);
		clickDialogButton(R.id.my_alert_dialog_negativebtn);
		waitFor(() -> "已结束".equals(((History) mine.getAdapter().getItem(1)).getStatus()));
		assertEquals(3, t.status);
		assertEquals(20, u.money, 0.001);
		assertEquals(0, u.frozen, 0.001);
		assertEquals(4, lastLedger(u).status);
	}

	@Test
	public void addingToABountyChecksTheAmountAndPaysFromTheBalance() {
		State.User u = loggedIn("追加");
		State.Task t = task(u, "遛狗", 20, 1, true);
		// A balance of 30 covers the added 10, so AddPay shows 0元 left to pay.
		u.money = 30;
		AddmMoney add = addScreen();
		assertEquals("20.00元", text(add, R.id.tv_addnow));
		clickFor(add, R.id.add_pay, "", "您还没有输入金额");
		clickFor(add, R.id.add_pay, "20001", "单次交易金额最大为20000元，请您重新输入赏金金额。");
		clickFor(add, R.id.add_pay, "00", "请输入有效金额");
		type(add, R.id.et_addmoney, "10");
		click(add, R.id.add_pay);
		AddPay pay = start(AddPay.class, nextScreen(add));
		waitText(pay, R.id.tv_addpayyue, "(可用30.0元)");
		assertEquals("0元", text(pay, R.id.tv_addrelease));
		clickFor(pay, R.id.addpay_ok, null, "赏金追加成功");
		assertTrue(pay.isFinishing());
		// The bounty grows 20 + 10 = 30 and frozen follows it. Money drops 30 − 10 = 20, and a
		// status-3 ledger row is added.
		assertEquals(30, t.money, 0.001);
		assertEquals(30, u.frozen, 0.001);
		assertEquals(20, u.money, 0.001);
		assertEquals(3, lastLedger(u).status);
	}

	@Test
	public void addingToABountyByWeChatWhenTheBalanceIsShort() {
		State.User u = loggedIn("微信追加");
		State.Task t = task(u, "浇花", 20, 1, true);
		// With no balance, the whole 15 remains to pay and is shown as 15.0元.
		AddmMoney add = addScreen();
		type(add, R.id.et_addmoney, "15");
		click(add, R.id.add_pay);
		AddPay pay = start(AddPay.class, nextScreen(add));
		waitText(pay, R.id.tv_addrelease, "15.0元");
		click(pay, R.id.addpay_ok);
		// A cancelled WeChat payment leaves the bounty at 20.
		weChatAnswer(pay, "支付被取消。");
		assertEquals(20, t.money, 0.001);

		payWeChat();
		click(pay, R.id.addpay_ok);
		weChatAnswer(pay, null);
		waitForToast("赏金追加成功");
		// Once paid, the bounty is 20 + 15 = 35 and frozen matches it. Money stays 0 because
		// nothing came from the balance.
		assertEquals(35, t.money, 0.001);
		assertEquals(35, u.frozen, 0.001);
		assertEquals(0, u.money, 0.001);
	}

	@Test
	public void newTaskRewardPaidByBalanceAndCouponPublishesAndTheCouponIsUsedOnce() {
		State.User u = loggedIn("发布");
		u.money = 30;
		State.Coupon coupon = state.addCoupon(u.id, 10, "1", "新人红包", 3);
		state.addCoupon(u.id, 5, "1", "旧券", 3).used = true;
		// A balance of 30 against a reward of 40 leaves 40 − 30 = 10.00元 to pay by other means.
		ActivityController<Paymoney> payScreen = payScreen("30.00", "40");
		Paymoney pay = payScreen.get();
		waitText(pay, R.id.tv_payyue, "(可用30.0元)");
		assertEquals("40元", text(pay, R.id.tv_paymoney));
		assertEquals("10.00元", text(pay, R.id.tv_release));

		click(pay, R.id.pay_youhui);
		Chooseyhq choose = start(Chooseyhq.class, nextScreen(pay));
		ListView coupons = (ListView) choose.findViewById(R.id.lv_chooseyhq);
		// Only the unused coupon is offered, and tapping it finishes Chooseyhq.
		waitFor(() -> coupons.getAdapter().getCount() == 1);
		tapRow(coupons, 0);
		assertTrue(choose.isFinishing());
		// Pausing and resuming Paymoney, as happens on returning from Chooseyhq, lets it show the
		// chosen coupon. Then 40 − 30 − 10 leaves 0元.
		payScreen.pause().resume();
		waitText(pay, R.id.tv_pay_youhui, "(10元)");
		assertEquals("0元", text(pay, R.id.tv_release));

		// Publishing freezes the whole reward of 40, although only 30 came from the balance, and
		// marks the coupon used.
		clickFor(pay, R.id.pay_ok, null, "发布成功");
		State.Task t = ownTasks(u).get(0);
		assertEquals("测试任务", t.title);
		assertEquals(40, t.money, 0.001);
		assertTrue(t.funded);
		assertEquals(0, u.money, 0.001);
		assertEquals(40, u.frozen, 0.001);
		assertTrue(coupon.used);

		// Toasts are cleared so the earlier 发布成功 toast cannot match. A fresh Chooseyhq then finds
		// no usable coupon.
		ShadowToast.reset();
		Chooseyhq again = start(Chooseyhq.class);
		waitForToast("暂无可用的优惠券");
		assertEquals(0, ((ListView) again.findViewById(R.id.lv_chooseyhq)).getAdapter().getCount());
	}

	@Test
	public void newTaskRewardUnpaidPublishesNothingAndPaidByWeChatPublishes() {
		State.User u = loggedIn("微信发布");
		Paymoney pay = payScreen("0.00", "20").get();
		// With a balance of 0, the whole 20 is left to pay.
		waitText(pay, R.id.tv_release, "20.00元");
		click(pay, R.id.rb_wxpay);
		click(pay, R.id.pay_ok);
		// A cancelled payment publishes no task.
		weChatAnswer(pay, "支付被取消。");
		assertTrue(ownTasks(u).isEmpty());

		payWeChat();
		click(pay, R.id.pay_ok);
		weChatAnswer(pay, null);
		waitForToast("发布成功");
		State.Task t = ownTasks(u).get(0);
		assertEquals(20, t.money, 0.001);
		assertTrue(t.funded);
		assertEquals(0, u.money, 0.001);
		assertEquals(20, u.frozen, 0.001);
	}

	// ---- helpers ----

	/** Wallet → 充值 → amount → the pay screen, with Chongzhi alive as the app has it. */
	private ChongzhiPay rechargeScreen(String amount) {
		Qianbao wallet = start(Qianbao.class);
		click(wallet, R.id.putmoney);
		Chongzhi recharge = start(Chongzhi.class, nextScreen(wallet));
		type(recharge, R.id.et_chongzhi_money, amount);
		click(recharge, R.id.bt_cz);
		// Each step follows the Intent the previous screen started, so the pay screen receives the
		// amount that Chongzhi passes on.
		return start(ChongzhiPay.class, nextScreen(recharge));
	}

	/** PutTask as Center opens it (balance extra), filled in and published; the reward dialog's 去支付. */
	private ActivityController<Paymoney> payScreen(String balance, String reward) {
		// The balance travels as a string extra such as "30.00". Tapping bt_fabu raises the reward
		// dialog, and its positive button opens Paymoney.
		PutTask put = start(PutTask.class, intent(PutTask.class).putExtra("money", balance));
		type(put, R.id.et_title, "测试任务");
		type(put, R.id.et_text, "请帮忙");
		type(put, R.id.et_money, reward);
		click(put, R.id.bt_fabu);
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		Intent next = nextScreen(put);
		assertEquals(Paymoney.class.getName(), next.getComponent().getClassName());
		// A controller is returned instead of the activity so that a test can pause and resume the
		// pay screen.
		return controller(Paymoney.class, next);
	}

	/** Task history with the user's one task; long press → 追加赏金 → AddmMoney. */
	private AddmMoney addScreen() {
		RenwuHistory history = historyWithOneTask();
		longPressFirstRow((ListView) history.findViewById(R.id.lv_renwu));
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		return start(AddmMoney.class, nextScreen(history));
	}

	private RenwuHistory historyWithOneTask() {
		RenwuHistory history = start(RenwuHistory.class, intent(RenwuHistory.class).putExtra("money", "0.00"));
		ListView mine = (ListView) history.findViewById(R.id.lv_renwu);
		// Waits for exactly one row, so callers must have seeded a single task for the user.
		waitFor(() -> rows(mine).getCount() == 1);
		return history;
	}

	private static void longPressFirstRow(ListView list) {
		// Calls the long-press listener directly for position 1 and id 1, the first task, with a
		// row view built by the adapter. Position 0 is not a task row in this list.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
	}

	/** Starts the WeChat answer that the SDK stand-in started from the paying screen; waits for the toast if any. */
	private WXPayEntryActivity weChatAnswer(Activity payer, String toast) {
		// The paying screen must have started WXPayEntryActivity. Toasts are reset first so an
		// older toast cannot satisfy the wait.
		Intent answer = nextScreen(payer);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		ShadowToast.reset();
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, answer);
		if (toast != null) {
			waitForToast(toast);
		}
		return entry;
	}

	/** An Alipay that pays: it sends the order's notify_url the notice for out_trade_no, then answers 9000. */
	private void payAlipay() {
		// The notice is posted before the result is returned, so the server already has the
		// payment when the app reads the 9000 status.
		PayTask.provider = orderInfo -> {
			String url = URLDecoder.decode(field(orderInfo, "notify_url"), StandardCharsets.UTF_8);
			post(url, "out_trade_no=" + field(orderInfo, "out_trade_no") + "&trade_status=TRADE_SUCCESS");
			return "resultStatus={9000};memo={};result={}";
		};
	}

	private static String field(String orderInfo, String name) {
		// Matches name="value" and returns value, so out_trade_no="abc" gives abc. The test fails
		// if the field is absent.
		Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
		assertTrue(orderInfo, m.find());
		return m.group(1);
	}

	/** Types (unless null), clicks and waits for this toast. */
	private void clickFor(Activity a, int button, String input, String toast) {
		if (input != null) {
			// The amount field depends on the screen: Chongzhi's recharge field, Tixian's
			// withdrawal field, and otherwise AddmMoney's field.
			int field = a instanceof Chongzhi ? R.id.et_chongzhi_money : a instanceof Tixian ? R.id.et_tixian_money : R.id.et_addmoney;
			type(a, field, input);
		}
		clickForToast(a, button, toast);
	}

	private State.Task task(State.User owner, String title, double money, int status, boolean funded) {
		State.Task t = new State.Task();
		synchronized (state) {
			t.id = state.newId();
			t.userId = owner.id;
			t.communityId = owner.communityId;
			t.title = title;
			t.content = title;
			t.createtime = State.now();
			t.refreshtime = t.createtime;
			t.money = money;
			t.status = status;
			t.funded = funded;
			// Only a funded open task (status 1) adds to the owner's frozen amount. task(u, "修水管",
			// 20, 1, true) adds 20, while task(u, "搬家", 15, 3, false) adds nothing.
			if (funded && status == 1) {
				owner.frozen += money;
			}
			state.tasks.add(t);
		}
		return t;
	}

	private List<State.Task> ownTasks(State.User u) {
		List<State.Task> mine = new ArrayList<State.Task>();
		// Copies the matching tasks under the lock so the list is not read while the server
		// changes it. The order follows state.tasks.
		synchronized (state) {
			for (State.Task t : state.tasks) {
				if (t.userId.equals(u.id)) {
					mine.add(t);
				}
			}
		}
		return mine;
	}

	private State.Ledger lastLedger(State.User u) {
		synchronized (state) {
			// Scans from the end so the user's newest row is returned. A user with no row fails
			// the test.
			for (int i = state.ledger.size() - 1; i >= 0; i--) {
				if (state.ledger.get(i).userId.equals(u.id)) {
					return state.ledger.get(i);
				}
			}
		}
		throw new AssertionError("no ledger row");
	}

	/** Whether each of the user's payment orders is paid, newest first. */
	private List<Boolean> orders(State.User u) {
		List<Boolean> paid = new ArrayList<Boolean>();
		synchronized (state) {
			for (State.PayOrder o : state.payOrders.values()) {
				if (o.userId.equals(u.id)) {
					// Each order is inserted at the front, so the list is the reverse of the map's
					// iteration order.
					paid.add(0, o.paid);
				}
			}
		}
		return paid;
	}

	@Test
	public void addingToABountyTakesATapOnTheBalanceRowBeforeTheBalanceHasCome() {
		State.User u = loggedIn("先点余额");
		task(u, "喂鱼", 20, 1, true);
		u.money = 30;
		AddmMoney add = addScreen();
		type(add, R.id.et_addmoney, "10");
		click(add, R.id.add_pay);
		// While the lock is held, AddPay starts and the balance row is tapped with the balance
		// still unknown, so the full 10.0元 shows. Once the lock is released, the balance arrives
		// and the remainder drops to 0元.
		Intent next = nextScreen(add);
		AddPay pay;
		synchronized (state) { // the server is busy: the balance reply has not come yet
			pay = start(AddPay.class, next);
			click(pay, R.id.addpay_yue);
			assertEquals("10.0元", text(pay, R.id.tv_addrelease));
		}
		waitText(pay, R.id.tv_addpayyue, "(可用30.0元)");
		assertEquals("0元", text(pay, R.id.tv_addrelease));
	}
}
