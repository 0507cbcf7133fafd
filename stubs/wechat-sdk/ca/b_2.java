package ca;

import android.content.Intent;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): a response from WeChat,
 * carried in the extras of the intent that WeChat starts the app with.
 */
public class b_2 {

	private static final String EXTRA_TYPE = "wxstub.resp.type";
	private static final String EXTRA_ERR_CODE = "wxstub.resp.errCode";
	private static final String EXTRA_ERR_STR = "wxstub.resp.errStr";

	/** error code */
	public int a;
	/** error text */
	public String b;
	private final int type;

	public b_2(int type) {
		this.type = type;
	}

	/** the response's type; 5 is a pay response */
	public int a() {
		return type;
	}

	public Intent toIntent(Intent intent) {
		return intent.putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ERR_CODE, a).putExtra(EXTRA_ERR_STR, b);
	}

	/** the response that the intent carries, or null */
	public static b_2 fromIntent(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
			return null;
		}
		b_2 resp = new b_2(intent.getIntExtra(EXTRA_TYPE, 0));
		resp.a = intent.getIntExtra(EXTRA_ERR_CODE, 0);
		resp.b = intent.getStringExtra(EXTRA_ERR_STR);
		return resp;
	}
}
