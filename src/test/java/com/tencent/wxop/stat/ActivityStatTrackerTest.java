/*
 * Runs one page built on EasyActivity and one built on EasyListActivity through resume and pause
 * under a controlled clock, then reads the stays logged under the wxop.stat tag.
 */
package com.tencent.wxop.stat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ActivityStatTrackerTest {

	public static class GamePage extends EasyActivity {
	}

	public static class GameListPage extends EasyListActivity {
	}

	private static List<String> stays() {
		List<String> stays = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wxop.stat")) {
			stays.add(item.msg);
		}
		return stays;
	}

	private static void stay(Class<? extends Activity> page, long millis) {
		// Advancing the shadow clock between resume and pause makes the logged stay equal the
		// advance exactly.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(page).create().start().resume();
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
		controller.pause();
	}

	@Test
	public void easyActivityAndEasyListActivityReportTheirStay() {
		stay(GamePage.class, 1500);
		stay(GameListPage.class, 250);
		// The expected text holds only if both base classes report through the tracker, in call
		// order.
		assertEquals("[page " + GamePage.class.getName() + " stayed 1500 ms, page "
				+ GameListPage.class.getName() + " stayed 250 ms]", stays().toString());
	}
}
