/*
 * Robolectric tests of WxPayManager and its pay entry activity. Each callback call is stored in
 * results as {code, data}. A fake WeChat package that carries the SDK's signature makes WeChat
 * count as installed. Pay tests run init, then pay against a local PrepayServer, then feed
 * WeChat's answer to WXPayEntryActivity.
 */
package com.evletix.sdk.wxin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.evletix.gamecenter.apkzf.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pay.OrderInfo;
import pay.PayCallback;
import pay.PayResult;
import prepay.PrepayServer;

@RunWith(RobolectricTestRunner.class)
public class WxPayManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Object[]> results = new ArrayList<>();
	private final PayCallback callback = (code, data) -> results.add(new Object[] { code, data });
	private Activity game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns the live meta-data bundle, so puts and removes here change what the manager reads
	 * later. The app id wx00000000000000, the mch id 1000000000 and WAPI_KEY are already present,
	 * since no test adds them.
	 */
	private Bundle metaData() {
		return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
	}

	/** WeChat as the SDK finds it installed: its signing certificate and its pay entry. */
	private void installWeChat() throws Exception {
		// The SDK's expected WeChat signature is read by reflection, so the fake package passes
		// its signature check.
		Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
				.getDeclaredField("WX_APP_SIGNATURE");
		certificate.setAccessible(true);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[] { new Signature((String) certificate.get(null)) };
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = weChat.packageName;
		weChat.applicationInfo.metaData = new Bundle();
		// Pay entry class name in WeChat's meta-data; the pay test then expects the started intent
		// to target the com.tencent.mm package.
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
				"com.tencent.mm.PayEntry");
		shadowOf(app.getPackageManager()).installPackage(weChat);
	}

	/** The app id in the last registration that the SDK broadcast to WeChat. */
	private String registeredAppId() {
		String appId = null;
		// Every broadcast is scanned and the last registration wins. Stripping the registerapp URI
		// prefix leaves the bare app id, and null is returned if no registration was sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(sent.getAction())) {
				appId = sent.getStringExtra("_mmessage_content").replace("weixin://registerapp?appid=", "");
			}
		}
		return appId;
	}

	/** The intent with which WeChat answers the app's pay entry. */
	private Intent answerFromWeChat(BaseResp resp) {
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		// MMessageActV2.send starts the entry activity from the application. That started intent
		// is taken back with a token extra added, so an activity controller can launch it.
		MMessageActV2.send(app, args);
		return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
	}

	private static OrderInfo order() {
		OrderInfo order = new OrderInfo();
		order.setOutTradeNo("T20261216001");
		order.setTotalPrice(2.1f);
		order.setBody("金币礼包");
		return order;
	}

	private void payThrough(PrepayServer server) throws Exception {
		// The prepay URL and WeChat must be in place before init and pay read them.
		// overrideExecutor runs AsyncTask work on the calling thread, and idling the main looper
		// then runs what it posted back.
		metaData().putString("WPREPAY_URL", server.url());
		installWeChat();
		WxPayManager.getInstance().init(game, callback);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		WxPayManager.getInstance().pay(order(), callback);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertPayResult(int code, Object[] result) {
		assertEquals(code, result[0]);
		PayResult payResult = (PayResult) result[1];
		assertEquals(2.1f, payResult.getTotalPrice(), 0);
		assertEquals("T20261216001", payResult.getOutTradeNo());
		assertEquals("wx", payResult.getPayType());
	}

	@Test
	public void initReadsTheSettingsAndRegistersTheAppId() throws Exception {
		installWeChat();
		assertTrue(WxPayManager.getInstance().init(game, callback));
		assertEquals(0, results.size());
		assertEquals("wx00000000000000", registeredAppId());
		assertEquals("1000000000", WxPayManager.getInstance().mchId);
	}

	@Test
	public void initReportsMissingWeChatAndEachMissingSetting() {
		// With WeChat missing and three settings removed, init fails with four codes: missing
		// WeChat first, then one per setting.
		metaData().remove("WAPP_ID");
		metaData().remove("WMCH_ID");
		metaData().remove("WAPI_KEY");
		assertFalse(WxPayManager.getInstance().init(game, callback));
		assertEquals(4, results.size());
		int[] codes = { -10003, -10000, -10001, -10002 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], results.get(i)[0]);
		}
	}

	@Test
	public void payPostsTheSignedOrderAndWeChatsAnswerReachesTheCallback() throws Exception {
		// Uses the manifest's API key, so the server accepts the sign only if the manager signs
		// the same way.
		PrepayServer server = new PrepayServer(metaData().getString("WAPI_KEY"));
		try {
			payThrough(server);

			assertEquals(1, server.orders.size());
			Map<String, String> sent = server.orders.get(0);
			assertEquals("T20261216001", sent.get("out_trade_no"));
			// The order's 2.1 yuan is sent as 210 fen.
			assertEquals("210", sent.get("total_fee"));
			assertEquals("金币礼包", sent.get("body"));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			Intent toWeChat = shadowOf(game).getNextStartedActivity();
			assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
			PayReq req = new PayReq();
			req.fromBundle(toWeChat.getExtras());
			assertTrue(req.prepayId.startsWith("wx"));
			assertTrue(req.checkArgs());

			PayResp cancelled = new PayResp();
			// A cancel still reaches the callback once, with the order's PayResult, and it closes
			// the entry activity.
			cancelled.errCode = WxPayManager.ERR_USER_CANCEL;
			ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
					answerFromWeChat(cancelled)).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, results.size());
			assertPayResult(WxPayManager.ERR_USER_CANCEL, results.get(0));
			assertTrue(entry.get().isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void payReportsAFailureWhenThePrepayServerCannotBeReached() throws Exception {
		PrepayServer server = new PrepayServer(metaData().getString("WAPI_KEY"));
		// Stopping the server first means the post cannot connect: pay reports ERR_COMMON with the
		// order's result and never starts WeChat.
		server.stop();
		payThrough(server);

		assertEquals(1, results.size());
		assertPayResult(WxPayManager.ERR_COMMON, results.get(0));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void payWithoutWeChatReportsItCannotPay() {
		WxPayManager.getInstance().init(game, callback);
		// Drops init's reports, so only pay's -1000 with null data remains.
		results.clear();
		WxPayManager.getInstance().pay(order(), callback);
		assertEquals(1, results.size());
		assertEquals(-1000, results.get(0)[0]);
		assertNull(results.get(0)[1]);
	}

	@Test
	public void payEntryHandsOnAPaidResponseFromANewIntentAndIgnoresOthers() {
		WxPayManager manager = WxPayManager.getInstance();
		manager.init(game, callback);
		// The pending order and callback are set directly, so the entry can report without a
		// prepay round trip.
		manager.outTradeNo = "T20261216001";
		manager.totalPrice = 2.1f;
		manager.callback = callback;
		results.clear();

		// A SendAuth answer is not a pay answer: the callback gets nothing and the activity stays
		// open. The PayResp then arrives through onNewIntent.
		ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class,
				answerFromWeChat(new SendAuth.Resp())).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, results.size());
		assertFalse(entry.get().isFinishing());

		PayResp paid = new PayResp();
		paid.errCode = WxPayManager.ERR_OK;
		entry.newIntent(answerFromWeChat(paid));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertPayResult(WxPayManager.ERR_OK, results.get(0));
		assertTrue(entry.get().isFinishing());
	}

	@Test
	public void appRegisterRegistersTheConfiguredAppIdOnWeChatsBroadcast() throws Exception {
		installWeChat();
		// The app id is changed after setup, so the registration sent on WeChat's refresh
		// broadcast must read the current setting.
		metaData().putString("WAPP_ID", "wx11111111111111");
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("wx11111111111111", registeredAppId());
	}

	@Test
	public void decodeXmlReadsFieldsWithCdataAndRejectsText() {
		// CDATA and plain text both yield the element's text, and three children give three
		// entries. Input that does not parse gives null.
		Map xml = WxPayManager.getInstance().decodeXml("<xml><return_code><![CDATA[SUCCESS]]></return_code>"
				+ "<prepay_id><![CDATA[wx2026]]></prepay_id><total_fee>1250</total_fee></xml>");
		assertEquals("SUCCESS", xml.get("return_code"));
		assertEquals("wx2026", xml.get("prepay_id"));
		assertEquals("1250", xml.get("total_fee"));
		assertEquals(3, xml.size());
		assertNull(WxPayManager.getInstance().decodeXml("not xml <"));
	}
}
