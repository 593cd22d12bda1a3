/*
 * Runs the app from its splash screen and checks where the splash screen sends the user. With no
 * saved account it goes to MainActivity, where a search lists nearby communities once a location
 * is known. With a saved account it goes straight to Center, which also holds after the server has
 * dropped the app's connection. The tests rely on AppTestBase to start screens, read the next
 * started Intent, wait, click, and reach the shared server and state.
 */
package com.m3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.m3.activity.main.Center;
import com.m3.activity.main.MainActivity;
import com.m3.activity.main.SplashActivity;
import com.m3.constant.AppConstant;

/** The app's start from its launcher screen. */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunOpensCommunityPickerWhoseSearchListsNearbyCommunities() {
		SplashActivity splash = start(SplashActivity.class);
		Intent next = nextScreen(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		final MainActivity picker = start(MainActivity.class, next);
		// Waits until the app has set AppConstant.mylat to a non-zero value, so the search below
		// runs with a location.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppConstant.mylat != 0;
			}
		});
		click(picker, R.id.bt_search);
		final ListView list = (ListView) picker.findViewById(R.id.lv_address);
		// Results arrive asynchronously, so the test waits for more than three rows before reading
		// the first row.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 3;
			}
		});
		assertEquals("文苑小区", rowText(list, 0, R.id.text_location_name));
		String distance = rowText(list, 0, R.id.text_location_distance);
		assertTrue(distance, distance.contains("218"));
	}

	@Test
	public void savedAccountLogsInByItselfAndOpensCenter() {
		loggedIn("小明");
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(Center.class.getName(), nextScreen(splash).getComponent().getClassName());
	}

	@Test
	public void savedAccountLogsInAfterTheServerDroppedTheConnection() throws Exception {
		loggedIn("小明");
		// Dropping connections only tests reconnection if the app had a connection to lose.
		waitFor(() -> server.connectionCount() > 0);
		server.dropConnections();
		// the app sees the drop and connects again (its reconnect loop waits up to a minute)
		long end = System.currentTimeMillis() + 75000;
		// Polls every 100 ms and fails once 75 seconds pass without a new connection, which is
		// longer than the reconnect loop's wait.
		while (server.connectionCount() == 0) {
			assertTrue("the app did not connect again", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(Center.class.getName(), nextScreen(splash).getComponent().getClassName());
	}
}
