package ce;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): makes the WeChat API for a context.
 */
public class d_2 {
	public static a_2 a(Context context, String appId) {
		return new a_2(context, appId);
	}
}
