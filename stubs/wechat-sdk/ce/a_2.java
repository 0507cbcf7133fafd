package ce;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for the WeChat open SDK (not the real SDK): the WeChat API. WeChat is not here, so it
 * never pays: a pay request is answered unpaid (user cancel, -2) by starting the app's
 * WXPayEntryActivity with that pay response, as WeChat answers.
 */
public class a_2 {

	private static final String LOG_TAG = "wxstub";
	private static final String WECHAT_PACKAGE = "com.tencent.mm";
	private static final int TYPE_PAY = 5;
	private static final int ERR_COMMON = -1;
	private static final int ERR_USER_CANCEL = -2;

	private static String registeredAppId;

	private final Context context;
	private String appId;

	a_2(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	/** registers the app id with WeChat */
	public boolean a(String appId) {
		if (appId == null) {
			return false;
		}
		this.appId = appId;
		registeredAppId = appId;
		Log.i(LOG_TAG, "registered app id " + appId);
		return true;
	}

	/** the app id that WeChat last registered, or null */
	public static String registeredAppId() {
		return registeredAppId;
	}

	/** whether WeChat is installed on the device */
	public boolean c() {
		try {
			context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** sends a request to WeChat; a pay request is answered unpaid */
	public boolean a(ca.a_2 req) {
		if (!(req instanceof cd.a_2) || appId == null || !appId.equals(registeredAppId) || !c()) {
			return false;
		}
		cd.a_2 payReq = (cd.a_2) req;
		ca.b_2 resp = new ca.b_2(TYPE_PAY);
		resp.a = payReq.e == null || payReq.i == null ? ERR_COMMON : ERR_USER_CANCEL;
		Intent intent = new Intent().setClassName(context.getPackageName(),
				context.getPackageName() + ".wxapi.WXPayEntryActivity");
		context.startActivity(resp.toIntent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/** hands the response that the intent carries to the handler; false when it carries none */
	public boolean a(Intent intent, b_2 handler) {
		ca.b_2 resp = ca.b_2.fromIntent(intent);
		if (resp == null) {
			return false;
		}
		handler.a(resp);
		return true;
	}
}
