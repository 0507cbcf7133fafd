/*
 * Activity base class that reports each resume and pause to ActivityStatTracker for page timing.
 */
package com.tencent.wxop.stat;

import android.app.Activity;

/**
 * 让activity继承此类，则不需要添加任何其它代码即可以得到进入／退出页面的时间。
 *
 */
public class EasyActivity extends Activity {

	protected void onPause() {
		super.onPause();
		ActivityStatTracker.trackPause(this);
	}

	protected void onResume() {
		super.onResume();
		// Called after super.onResume, which Android requires.
		ActivityStatTracker.trackResume(this);
	}
}
