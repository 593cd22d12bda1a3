/*
 * Opens a seeded task in TaskShow and exercises its answer list, the owner's popup menu on each
 * answer, private messages, the Pingjia rating screen and the FaHongbao red packet. Each test
 * checks both what is shown and what lands in the shared State that the server answers from.
 * Seeding code locks that State while it builds rows, so the server never sees a half-built entry.
 * Rows are read through shownRow, which scrolls until a position is laid out. Later steps depend
 * on earlier ones, such as the review index a new answer gets or how many dialogs were already
 * shown.
 */
package com.m3.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.m3.activity.task.FaHongbao;
import com.m3.activity.task.ImagePagerActivity;
import com.m3.activity.task.Pingjia;
import com.m3.activity.task.TaskShow;
import com.m3.baseadapter.HuifuAdapter;

import cn.sharesdk.onekeyshare.OnekeyShare;
import standin.State;

/** A task's page (answers, replies, thanks, best answer, private messages), rating and the red packet. */
public class TaskTest extends AppTestBase {

	/**
	 * Builds an answer (a Review) by the given user and appends it to the task's reviews, all
	 * inside the lock. Answers appear in the order they were added, so the first one is list row
	 * 1.
	 */
	static State.Review answer(State s, State.Task t, State.User by, String content) {
		synchronized (s) {
			State.Review v = new State.Review();
			v.id = s.newId();
			v.taskId = t.id;
			v.userId = by.id;
			v.content = content;
			v.createtime = State.now();
			t.reviews.add(v);
			return v;
		}
	}

	/** The row on screen at this position (0 is the task, 1.. the answers), once it is there. */
	View shownRow(final ListView list, final int position) {
		// setSelection is called only when the row is off screen, because it moves the list.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		// The row is read only once the position is inside the visible range and no layout is
		// pending, so the children match the current scroll.
		waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition()
				&& !list.isLayoutRequested());
		// Children are indexed from the first visible row: with rows 2 to 5 on screen, position 3
		// is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The owner's menu on an answer (回复, 感谢, 最佳, 私信): taps one entry. */
	void ownerMenu(ListView list, int position, int entry) {
		shownRow(list, position).findViewById(R.id.imgbtn_huifu).performClick();
		// The tap above fills HuifuAdapter's static popup window. entry is the id of one item
		// inside it, such as R.id.lin_pop_gx for thanks.
		HuifuAdapter.mPopupWindow.getContentView().findViewById(entry).performClick();
	}

	/**
	 * Typing and then tapping img_add sends the text. With the field empty, the same tap starts a
	 * picture answer instead.
	 */
	void send(TaskShow show, String words) {
		type(show, R.id.et_huifu, words);
		click(show, R.id.img_add);
	}

	@Test
	public void taskPageShowsPhotosAnswersAndRepliesAndTakesNewOnes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		State.User me = loggedIn("阿丙");
		State.User a = neighbour(me, "阿甲");
		State.User b = neighbour(me, "阿乙");
		State.Task t = seedTask(a, "搬家", 10, State.now());
		t.images.add(state.imageBase + "p1.png");
		t.images.add(state.imageBase + "p2.png");
		// A seeded answer by 阿乙 with one reply from the owner 阿甲. Row 1 shows the content, then a
		// line "name 回复 name : text".
		State.Review first = answer(state, t, b, "我有车");
		State.Reply r = new State.Reply();
		r.userId = a.id;
		r.toUserId = b.id;
		r.toNickname = "阿乙";
		r.content = "太好了";
		r.createtime = State.now();
		first.replies.add(r);

		TaskShow show = openTask(t);
		final ListView list = (ListView) show.findViewById(R.id.lv_huifu);
		View head = shownRow(list, 0);
		assertEquals("搬家", text(head, R.id.tv_show_title));
		assertEquals("10元", text(head, R.id.tv_show_money));
		LinearLayout photos = (LinearLayout) head.findViewById(R.id.lin_image_show);
		assertEquals(2, photos.getChildCount());
		// Tapping the second photo opens ImagePagerActivity with every image URL and index 1,
		// which the pager shows as 2/2.
		photos.getChildAt(1).performClick();
		Intent pager = shadowOf(show).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertArrayEquals(t.images.toArray(), pager.getStringArrayExtra("images"));
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertEquals("2/2", text(start(ImagePagerActivity.class, pager), R.id.tv_image_indicator));
		assertEquals("阿乙", text(shownRow(list, 1), R.id.tv_huifu_name));
		assertEquals("我有车\n阿甲 回复 阿乙 : 太好了", text(shownRow(list, 1), R.id.tv_huifu));

		// Builds 300 copies of 字 by replacing the NULs of a fresh char[300]. An answer of that
		// length is refused with a toast.
		send(show, new String(new char[300]).replace('\0', '字'));
		waitForToast("您输入的文字内容过长，请将文字内容控制在300字以内");
		send(show, "我来帮忙");
		// Three rows: the task head, the seeded answer and the new answer, which the server stores
		// as review index 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("阿丙", text(shownRow(list, 2), R.id.tv_huifu_name));
		assertEquals("我来帮忙", text(shownRow(list, 2), R.id.tv_huifu));
		assertEquals("我来帮忙", t.reviews.get(1).content);

		click(show, R.id.img_add); // empty input: a picture answer
		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 相册
		// The album picker's result comes back as RESULT_OK carrying a generated 800×600 picture,
		// which the app turns into a picture answer.
		shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picture(800, 600)));
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The picture answer's content area holds one child, the image.
		assertEquals(1, ((LinearLayout) shownRow(list, 3).findViewById(R.id.lin_neirong)).getChildCount());
		String url = t.reviews.get(2).imgurl;
		// imgurl is imageBase, then the stored name, then a trailing semicolon. Stripping both
		// parts finds the uploaded bytes: imageBase + "a.png;" gives "a.png" as the key in
		// state.images.
		assertTrue(url, url.startsWith(state.imageBase) && url.endsWith(";"));
		assertTrue(state.images.get(url.substring(state.imageBase.length(), url.length() - 1)).length > 0);

		shownRow(list, 1).findViewById(R.id.imgbtn_huifu).performClick(); // reply to 阿乙's answer
		// A blank reply is refused. A real reply is appended to the seeded answer's replies under
		// the current user and shown at the end of row 1's text.
		send(show, " ");
		waitForToast("请输入回复内容");
		send(show, "几点出发？");
		waitFor(() -> text(shownRow(list, 1), R.id.tv_huifu).endsWith("阿丙 回复 阿乙 : 几点出发？"));
		assertEquals(2, first.replies.size());
		assertEquals(me.id, first.replies.get(1).userId);
	}

	@Test
	public void ownerThanksAnAnswerAndPicksTheBestWhichPaysTheBountyThenRates() {
		State.User me = loggedIn("阿主");
		State.User b = neighbour(me, "阿谢");
		State.User c = neighbour(me, "阿佳");
		State.Task t = seedTask(me, "修水管", 50, State.now());
		answer(state, t, b, "我看看");
		answer(state, t, c, "我修好了");

		TaskShow show = openTask(t);
		final ListView list = (ListView) show.findViewById(R.id.lv_huifu);
		// Thanking the first answer sets its row flag to 感谢 and its ttype on the server to "2".
		ownerMenu(list, 1, R.id.lin_pop_gx);
		waitFor(() -> "感谢".equals(text(shownRow(list, 1), R.id.tv_huifu_flag)));
		assertEquals("2", t.reviews.get(0).ttype);

		// Choosing the second answer as best pays its author the whole 50 bounty and clears the
		// owner's frozen amount. It also sets the task status to 2 and books a ledger row with
		// status 1 for the author.
		ownerMenu(list, 2, R.id.lin_pop_zuijia);
		waitFor(() -> "最佳".equals(text(shownRow(list, 2), R.id.tv_huifu_flag)));
		assertEquals("已将该评论设置为最佳并成功支付赏金，给邻居评价一下吧！", dialogMessage());
		assertEquals(50, c.money, 0);
		assertEquals(0, me.frozen, 0);
		assertEquals(2, t.status);
		State.Ledger paid = state.ledger.get(state.ledger.size() - 1);
		assertEquals(c.id, paid.userId);
		assertEquals(1, paid.status);

		clickDialogButton(R.id.my_alert_dialog_negativebtn); // 评价
		// The rating screen receives the best answer's author, the task id and the owner's
		// community, the same three extras that rate() builds below.
		Intent rate = shadowOf(show).getNextStartedActivity();
		assertEquals(Pingjia.class.getName(), rate.getComponent().getClassName());
		assertEquals(c.id, rate.getStringExtra("touserid"));
		assertEquals(t.id, rate.getStringExtra("id"));
		assertEquals(me.communityId, rate.getStringExtra("communityid"));

		ownerMenu(list, 1, R.id.lin_pop_sx); // the owner's private message to 阿谢
		// Confirming sends an SMS, recorded in state.texts as [telephone, body]. It goes to 阿谢's
		// number and its body carries the owner's number.
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		waitForToast("私信发送成功");
		String[] sms = state.texts.get(state.texts.size() - 1);
		assertEquals(b.telephone, sms[0]);
		assertTrue(sms[1], sms[1].contains(me.telephone));
	}

	@Test
	public void privateMessageToTheOwnerIsSentOnce() {
		State.User me = loggedIn("阿问");
		State.User a = neighbour(me, "阿房东");
		State.Task t = seedTask(a, "出租车位", 0, State.now());
		TaskShow show = openTask(t);
		// The send-message button is visible to a user who does not own the task.
		assertEquals(View.VISIBLE, show.findViewById(R.id.bt_sendmsg).getVisibility());
		click(show, R.id.bt_sendmsg);
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		waitForToast("私信发送成功");
		int texts = state.texts.size();
		String[] sms = state.texts.get(texts - 1);
		assertEquals(a.telephone, sms[0]);
		assertTrue(sms[1], sms[1].contains(me.telephone));

		// A second attempt from the same screen is refused, and state.texts gains no entry.
		click(show, R.id.bt_sendmsg);
		clickDialogButton(R.id.my_alert_dialog_positivebtn);
		waitForToast("您已经发送过一次私信了，请不要重复发送");
		assertEquals(texts, state.texts.size());
	}

	/**
	 * Opens Pingjia through a controller with the extras the task page passes, then sets the stars
	 * and text and submits. The controller is returned so the caller can close the screen.
	 */
	ActivityController<Pingjia> rate(State.User to, State.Task t, int stars, String words) {
		ActivityController<Pingjia> pc = controller(Pingjia.class, new Intent().putExtra("touserid", to.id)
				.putExtra("id", t.id).putExtra("communityid", t.communityId));
		Pingjia p = pc.get();
		((RatingBar) p.findViewById(R.id.ratingBar_pingjia)).setRating(stars);
		type(p, R.id.et_pingjia, words);
		click(p, R.id.pingjia_ok);
		return pc;
	}

	/** Lets replies that are still on their way arrive: a second of the main looper. */
	void settle() {
		final long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * before is the number of dialogs shown earlier. The wait ends only once one more dialog has
	 * appeared, and that dialog's title must be 评价成功.
	 */
	void waitForThanksDialog(final int before) {
		waitFor(() -> ShadowAlertDialog.getShownDialogs().size() > before);
		assertEquals("评价成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void fiveStarsOpenTheRedPacketWhichATaskSendsOnce() throws Exception {
		State.User me = loggedIn("阿东");
		State.User b = neighbour(me, "阿西");
		State.Task t = seedTask(me, "取快递", 0, State.now());
		State.Task t2 = seedTask(me, "买菜", 0, State.now());
		// An empty text and a text of 101 characters are both refused with their own toast. The
		// back button and close then end this screen.
		ActivityController<Pingjia> check = rate(b, t, 5, "");
		waitForToast("您还没有填写内容。");
		type(check.get(), R.id.et_pingjia, new String(new char[101]).replace('\0', '好'));
		clickForToast(check.get(), R.id.pingjia_ok, "评价的字数输入过多，请重新输入。");
		click(check.get(), R.id.bt_pingjia_back);
		close(check);

		// Below five stars, rating ends in the thanks dialog, and its positive button finishes
		// Pingjia.
		int dialogs = ShadowAlertDialog.getShownDialogs().size();
		ActivityController<Pingjia> four = rate(b, t2, 4, "还行");
		waitForThanksDialog(dialogs);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> four.get().isFinishing());
		close(four);

		// Five stars skip the thanks dialog and open FaHongbao with the score, text and task id.
		// The stored rating holds both users, the task and the score 5.
		ActivityController<Pingjia> five = rate(b, t, 5, "非常感谢");
		Intent next = nextScreen(five.get());
		assertEquals(FaHongbao.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("ratting", 0));
		assertEquals("非常感谢", next.getStringExtra("content"));
		assertEquals(t.id, next.getStringExtra("taskid"));
		State.Rating g = state.ratings.get(state.ratings.size() - 1);
		assertArrayEquals(new Object[] { me.id, b.id, t.id, 5 }, new Object[] { g.fromUserId, g.toUserId, g.taskId, g.score });
		close(five);
		settle(); // the closed 4-star screen answers no more: one thanks, one red packet screen
		// Only the 4-star screen's dialog was added, and the closed 5-star screen started nothing
		// more.
		assertEquals(dialogs + 1, ShadowAlertDialog.getShownDialogs().size());
		assertNull(shadowOf(five.get()).getNextStartedActivity());

		// OnekeyShare.showCount counts share dialogs. shown is its value before this test shares
		// anything.
		final int shown = OnekeyShare.showCount;
		ActivityController<FaHongbao> hc = controller(FaHongbao.class, next);
		click(hc.get(), R.id.but_fhb);
		waitFor(() -> OnekeyShare.showCount > shown);
		assertEquals("邻帮红包", OnekeyShare.lastShown.title);
		// The shared link is imageBase + "hongbao.html?task_id=" + the task id. The text comes
		// from the hongbao_share entry in state.data.
		assertEquals(state.imageBase + "hongbao.html?task_id=" + t.id, OnekeyShare.lastShown.url);
		assertEquals(state.data.getJSONObject("hongbao_share").optString("des"), OnekeyShare.lastShown.text);
		// A second share for the same task is refused.
		click(hc.get(), R.id.but_fhb);
		waitForToast("您只能发一次红包");
		click(hc.get(), R.id.bt_hongbao_back);
		close(hc);

		// The red packet for t2, which has none yet, is opened directly with its task id and
		// shares once. After the wait, exactly two shares have been counted since shown.
		FaHongbao other = start(FaHongbao.class, new Intent().putExtra("taskid", t2.id).putExtra("content", "还行"));
		click(other, R.id.but_fhb);
		waitFor(() -> OnekeyShare.showCount > shown + 1);
		settle(); // the closed red packet screen shares no more
		assertEquals(shown + 2, OnekeyShare.showCount);
		assertEquals(state.imageBase + "hongbao.html?task_id=" + t2.id, OnekeyShare.lastShown.url);

		// Rating t again with five stars, after its red packet was sent, ends in the thanks dialog
		// rather than FaHongbao.
		dialogs = ShadowAlertDialog.getShownDialogs().size();
		rate(b, t, 5, "再次感谢");
		waitForThanksDialog(dialogs);
	}
}
