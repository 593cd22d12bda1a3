package com.m3.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.m3.constant.AppConstant;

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

	/** An account in a new community, logged in and saved as Login does it. */
	protected State.User loggedIn(String nickname) {
		State.Community c;
		State.User u;
		synchronized (state) {
			c = state.newCommunity("测试小区" + state.newId(), "杭州市", "西湖区", "浙江省", "文三路1号", "30.28;120.13");
			u = state.newUser(newPhone(), "abc123", c.id);
			u.nickname = nickname;
			state.login(u);
		}
		AppConstant.userID = u.id;
		AppConstant.userTOKEN = u.token;
		AppConstant.communityID = c.id;
		AppConstant.PHONE = u.telephone;
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("NAME", u.telephone).putString("PASSWORD", u.password).putString("USERID", u.id)
				.putBoolean("ISCHECK", true).commit();
		return u;
	}

	protected <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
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
}
