package com.m3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.m3.activity.main.Center;
import com.m3.activity.task.TaskShow;
import com.m3.constant.AppConstant;
import com.m3.view.AutoListView;
import com.m3.view.HorizontalListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import standin.StandInServer;
import standin.State;

/**
 * Runs the app's screens under Robolectric against the stand-in server, started once in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StandInServer server;
	protected State state;
	private static int phones = 0;

	@Before
	public void setUpServer() throws Exception {
		server = StandInServer.ensureStarted();
		if (server == null) {
			fail("another process serves port " + AppConstant.PORT + ": tests need their own stand-in server");
		}
		state = server.state;
		forgetScreens();
	}

	/** Screens of earlier tests are gone: no reply may reach them. */
	private void forgetScreens() throws Exception {
		URL root = getClass().getClassLoader().getResource("com/m3/activity/R.class");
		File base = new File(root.toURI()).getParentFile().getParentFile().getParentFile().getParentFile();
		for (String pkg : new String[] { "com/m3", "com/sky" }) {
			forget(base, new File(base, pkg));
		}
		AppConstant.s_context = null;
		AppConstant.timeover = false;
		ActivityCollector.activities.clear();
	}

	private void forget(File base, File f) throws Exception {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				forget(base, c);
			}
		} else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
			String name = base.toURI().relativize(f.toURI()).getPath().replace('/', '.').replace(".class", "");
			Class<?> c = Class.forName(name, false, getClass().getClassLoader());
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("s_")
						&& Context.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	/** A new mobile number for each account a test makes. */
	protected static String newPhone() {
		return String.format("137%08d", ++phones + (int) (System.nanoTime() % 1000) * 10000);
	}

	/** An account in a new community, known to the server but not logged in. */
	protected State.User account(String nickname) {
		synchronized (state) {
			State.Community c = state.newCommunity("测试小区" + state.newId(), "杭州市", "西湖区", "浙江省", "文三路1号",
					"30.28;120.13");
			State.User u = state.newUser(newPhone(), "abc123", c.id);
			u.nickname = nickname;
			return u;
		}
	}

	/** An account in a new community, logged in and saved as Login does it. */
	protected State.User loggedIn(String nickname) {
		State.User u;
		synchronized (state) {
			u = account(nickname);
			state.login(u);
		}
		AppConstant.userID = u.id;
		AppConstant.userTOKEN = u.token;
		AppConstant.communityID = u.communityId;
		AppConstant.PHONE = u.telephone;
		prefs().edit().putString("NAME", u.telephone).putString("PASSWORD", u.password).putString("USERID", u.id)
				.putBoolean("ISCHECK", true).commit();
		return u;
	}

	/** A neighbour in the user's community, known to the server but not logged in. */
	protected State.User neighbour(State.User of, String nickname) {
		synchronized (state) {
			State.User n = state.newUser(newPhone(), "abc123", of.communityId);
			n.nickname = nickname;
			return n;
		}
	}

	/** The community the user lives in. */
	protected State.Community communityOf(State.User u) {
		return state.communities.get(u.communityId);
	}

	/** A help task put straight into the server's state (a neighbour's earlier work). */
	protected State.Task seedTask(State.User owner, String title, double money, String refreshtime) {
		synchronized (state) {
			State.Task t = new State.Task();
			t.id = state.newId();
			t.userId = owner.id;
			t.communityId = owner.communityId;
			t.title = title;
			t.content = title + "的内容";
			t.ttype = 1;
			t.level = 1;
			t.money = money;
			t.funded = money > 0;
			owner.frozen += money;
			t.createtime = t.refreshtime = refreshtime;
			state.tasks.add(t);
			return t;
		}
	}

	/** The server's time format, this many minutes ago. */
	protected static String ago(int minutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	/** A verification code other than this one. */
	protected static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/** The app under test. */
	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The saved account ("userInfo"), as Login keeps it. */
	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** No coupon chosen (AppConstant's choice as the app starts). */
	protected static void noCoupon() {
		AppConstant.youhuiquanid = "";
		AppConstant.youhuiquanname = "0";
		AppConstant.youhuiquantype = null;
	}

	protected <T extends Activity> T start(Class<T> c) {
		return start(c, intent(c));
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return controller(c, intent).get();
	}

	/** An explicit intent for this screen. */
	protected static Intent intent(Class<?> c) {
		return new Intent(app(), c);
	}

	/** Starts the screen (created, started, resumed, visible) and hands back its controller. */
	protected static <T extends Activity> ActivityController<T> controller(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** Starts the screen that the intent names, as the app would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent next) {
		try {
			return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen goes away (its receivers too), as when the user leaves it. */
	protected static void close(ActivityController<?> c) {
		c.pause().stop().destroy();
	}

	/** Opens Center and waits until its chain 5001 → 11006 → 4017 → 4021 → 11001 has run. */
	protected ActivityController<Center> openCenter() {
		ActivityController<Center> cc = Robolectric.buildActivity(Center.class).setup();
		final HorizontalListView services = (HorizontalListView) cc.get().findViewById(R.id.horizon_listview);
		waitFor(() -> services.getAdapter() != null);
		return cc;
	}

	/** Opens the task as the list's row tap does and waits for its page. */
	protected TaskShow openTask(State.Task t) {
		TaskShow show = start(TaskShow.class, new Intent().putExtra("id", t.id));
		final ListView list = (ListView) show.findViewById(R.id.lv_huifu);
		waitFor(() -> list.getAdapter() != null);
		return show;
	}

	/** Idles the main looper (replies arrive from the socket thread) until the condition holds. */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(10);
			}
		} catch (RuntimeException | AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for the screen that the app starts next from this one. */
	protected Intent nextScreen(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast with this text. */
	protected void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Clicks and waits for this toast (shown after the click). */
	protected void clickForToast(Activity a, int id, String toast) {
		ShadowToast.reset();
		click(a, id);
		waitForToast(toast);
	}

	/** The text of the TextView (or EditText, button) with this id. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits until the screen shows this text in the view with this id. */
	protected void waitText(final Activity a, final int id, final String expected) {
		waitFor(() -> expected.equals(text(a, id)));
	}

	/** Taps a button of the latest dialog (my_alert_dialog_positivebtn / _negativebtn). */
	protected static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** The message of the latest dialog. */
	protected static String dialogMessage() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mydialog_tv);
	}

	/** The list's data rows: without the header and footer views (of an AutoListView, say). */
	protected static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The view of data row i (headers not counted). */
	protected static View row(ListView list, int i) {
		return rows(list).getView(i, null, list);
	}

	/** The text of the view with this id in data row i. */
	protected static String rowText(ListView list, int i, int id) {
		return text(row(list, i), id);
	}

	/** Taps data row i, as a finger does (header views come before it). */
	protected static void tapRow(ListView list, int i) {
		int p = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	/** Scrolls the list to its end, as a finger does, which asks for the next page. */
	protected void scrollToEnd(final AutoListView lv) {
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A picture file as a gallery hands it over. */
	protected static Uri picture(int w, int h) throws Exception {
		File f = File.createTempFile("pick", ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return Uri.fromFile(f);
	}

	/** A WeChat that pays: it sends the server its notice for the prepay id, then answers 0. */
	protected void payWeChat() {
		final String notifyUrl = state.imageBase.replace("/img/", "/notify");
		WXAPIFactory.provider = req -> {
			post(notifyUrl, "prepay_id=" + req.prepayId + "&result_code=SUCCESS");
			return 0;
		};
	}

	/** The payment provider's notice to the server; the server must answer "success". */
	protected static void post(String url, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			assertEquals("success", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			c.disconnect();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}
}
