/*
 * Runs an app payment through WeChat. init reads the app id, merchant id and API key from
 * configuration and registers with the SDK. pay stores the order and starts PrepayTask, which
 * posts a signed XML order, parses the XML reply and sends a second signed PayReq to the WeChat
 * app. The result returns through WXPayEntryActivity to callbackHandler, which reports it to the
 * PayCallback stored by pay. All state lives in one lazily created instance, so init must run
 * before pay, and each pay overwrites the order fields of the one before.
 */
package com.evletix.sdk.wxin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import pay.OrderInfo;
import pay.PayCallback;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付管理器，创建微信支付实例，并提供UI界面，显示支付中
 */
public class WxPayManager {
	
	private final String GET_PREPAYID_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	
	private static WxPayManager instance = null;

	private Map prepayResult;
	/**
	 * One PayReq serves every payment; genPayReq overwrites each field it sets.
	 */
	private PayReq payParams = new PayReq();
	private ProgressDialog progressDialog;
	private Handler handler;
	private String prepayId;
	// 微信appId
	String appId = null;
	// 微信支付商家号
	String mchId = null;
	// 微信支付API秘钥
	String apiKey = null;
	
	/**
	 * ERR_COMMON is also posted locally when the prepay request yields no reply.
	 */
	public static final int ERR_OK = 0;
	public static final int ERR_COMMON = -1;
	public static final int ERR_USER_CANCEL = -2;
	
	
	String outTradeNo;
	float totalPrice;
	private String body;
    IWXAPI payApi;
    
	public static WxPayManager getInstance() {
		if (instance == null) {
			instance = new WxPayManager();
		}
		return instance;
	}
	
	private Context context = null;

	/**
	 * Returns false if any check fails. Each failing check calls the callback on its own, so one
	 * call can report up to four errors, and SDK registration still runs afterwards.
	 */
	public boolean init(Context context, PayCallback callback) {
		boolean result = true;
		this.context = context;
		this.appId = WxUtils.getConfigValue(this.context, "WAPP_ID", "String");
		this.mchId = WxUtils.getConfigValue(this.context, "WMCH_ID", "int");
		this.apiKey = WxUtils.getConfigValue(this.context, "WAPI_KEY", "String");
		Log.d("aee", "wx initSDK app_id=" + appId + ", mch_id=" + mchId);
		if (!isWeixinInstalled(context)) {
			result = false;
			callback.onResult(-10003, "没有安装微信");
		}
		if (appId == null) {
			result = false;
			callback.onResult(-10000, "微信appid为空");
		}

		if (mchId == null) {
			result = false;
			callback.onResult(-10001, "微信支付商户号为空");
		}

		if (apiKey == null) {
			result = false;
			callback.onResult(-10002, "微信支付apikey为空");
		}
	 
		payApi = WXAPIFactory.createWXAPI(this.context, null);
		payApi.registerApp(this.appId);
		return result;
	}

	/**
	 * Scans every installed package for the WeChat package name and returns false when the list is
	 * null or holds no match.
	 */
	private boolean isWeixinInstalled(Context context) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String pkgname = packageInfos.get(i).packageName;
				if (pkgname.equals("com.tencent.mm")) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public boolean isSupported() {
		return false;
	}
	
	/**
	 * Stores the order fields that genProductArgs and WxPayHandler read. If the SDK sees no WeChat
	 * app it reports -1000 with null data; otherwise it starts the prepay request asynchronously,
	 * so the outcome arrives through callback rather than a return value.
	 */
	public void pay(OrderInfo orderInfo, PayCallback callback) {
		outTradeNo = orderInfo.getOutTradeNo();
		totalPrice = orderInfo.getTotalPrice();
		body = orderInfo.getBody();
		this.callback = callback;
		Log.d("aee", "mOutTradeNo:"+outTradeNo+",mAllPrice:"+totalPrice+",mBadyStr:"+body);
		if (!payApi.isWXAppInstalled()) {
			this.callback.onResult(-1000, null);
		} else {
			new PrepayTask().execute();
		}
	}
	
    /**
     * The HTTP call runs off the main thread, while onPreExecute and onPostExecute show and
     * dismiss the progress dialog around it.
     */
    private class PrepayTask extends AsyncTask<Void, Void, Map> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(context, "提示", "正在获取预支付订单...");
		}

		@Override
		protected Map doInBackground(Void... params) {

			String url = String.format(GET_PREPAYID_URL);
			// A WPREPAY_URL config value replaces the default endpoint.
			String prepayUrl = WxUtils.getConfigValue(context, "WPREPAY_URL", "String");
			if (prepayUrl != null) {
				url = prepayUrl;
			}
			String entity = genProductArgs();
			Log.e("aee", "entity:" + entity);

			byte[] buf = WxUtils.httpPost(url, entity);
			// A null reply becomes a null map, which onPostExecute reports as ERR_COMMON.
			if (buf == null) {
				return null;
			}

			String content = new String(buf);
			Log.e("aee", "content:" + content);

			Map xml = decodeXml(content);
			return xml;
		}

		@Override
		protected void onPostExecute(Map result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result == null) {
				callbackHandler.sendEmptyMessage(ERR_COMMON);
				return;
			}

			// If the reply has no prepay_id tag, this is null and is passed into the PayReq as it
			// is.
			prepayId = (String) result.get("prepay_id");

			Log.d("aee", "wx pay result: " + result + ", prepay_id:" + prepayId);
			prepayResult = result;

			genPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	PayCallback callback;
	/**
	 * Handler() binds to the looper of the thread that first calls getInstance.
	 */
	public Handler callbackHandler = new WxPayHandler(this);
	
	
	public Handler getHandler() {
		return callbackHandler;
	}

	/**
	 * Flattens a one-level XML reply into a map from tag name to text and skips the root xml
	 * element. For example, <xml><return_code>SUCCESS</return_code></xml> gives
	 * {return_code=SUCCESS}. A repeated tag keeps its last value, and any parse exception is
	 * logged and yields null.
	 */
	public Map decodeXml(String content) {

		try {
			Map xml = new HashMap();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String nodeName = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					if (!"xml".equals(nodeName)) {

						xml.put(nodeName, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}

			return xml;
		} catch (Exception e) {
			Log.e("devuser", e.toString());
		}
		return null;

	}

	/**
	 * Hashes a random integer from 0 to 9999 with WxDigest to produce the nonce.
	 */
	private String genNonceStr() {
		Random random = new Random();
		String noncestr = WxDigest.digest(String
				.valueOf(random.nextInt(10000)).getBytes());
		return noncestr;
	}

	private long getTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	private String getOutTradeNo() {
		return outTradeNo;
	}

	/**
	 * Builds the unified-order body with parameters listed in ascending name order, and
	 * genPackageSign signs them in list order. total_fee is the price in hundredths: totalPrice
	 * 12.34f gives Math.round(1234.0) = 1234. The sign is computed before it is appended, so it
	 * covers every other field. Any exception, such as a null body, is logged and returns null.
	 */
	private String genProductArgs() {
		StringBuffer xml = new StringBuffer();
		try {
			String nonceStr = genNonceStr();
			xml.append("</xml>");
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", appId));
			packageParams.add(new BasicNameValuePair("body", body.toString()));
			packageParams.add(new BasicNameValuePair("mch_id", mchId));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams
					.add(new BasicNameValuePair("notify_url",
							"http://callback.example:8989/imorder/weixin"));
			packageParams.add(new BasicNameValuePair("out_trade_no",
					getOutTradeNo()));// 商户订单号
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					"127.0.0.1"));
			packageParams.add(new BasicNameValuePair("total_fee", String
					.valueOf(Math.round(totalPrice * 100))));// 商品金额
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));

			String sign = genPackageSign(packageParams);
			Log.d("aee", "sign=" + sign);

			packageParams.add(new BasicNameValuePair("sign", sign));
			String xmlstring = toXml(packageParams);
			// Rewraps the UTF-8 bytes as ISO-8859-1 so that each byte becomes exactly one char.
			return new String(xmlstring.getBytes("UTF-8"), "ISO-8859-1");

		} catch (Exception e) {
			Log.e("aee", "genProductArgs fail, ex = " + e.getMessage());
			return null;
		}
	}

 

	/**
	 * Joins the params as name=value& in list order, appends key= and apiKey, then digests and
	 * upper-cases the result. For example, [a=1, b=2] signs the string a=1&b=2&key= followed by
	 * the key.
	 */
	private String genPackageSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		Log.e("aee", "str:" + sb.toString());
		sb.append("key=");
		sb.append(apiKey);

		String signStr = WxDigest.digest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("aee", "genPackageSign:" + signStr);
		return signStr;
	}

	/**
	 * Uses the same scheme as genPackageSign, applied to the client PayReq fields.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(apiKey);

		String appSign = WxDigest.digest(sb.toString().getBytes())
				.toUpperCase();
		Log.e("aee", "genAppSign:" + appSign);
		return appSign;
	}

	/**
	 * Writes each pair as <name>value</name> inside <xml>, in list order, with values inserted as
	 * given.
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");

			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		Log.e("aee", sb.toString());
		return sb.toString();
	}

	/**
	 * Fills the PayReq with a fresh nonce and a timestamp in seconds, then signs six fields in
	 * ascending name order. The signed names (noncestr, partnerid, prepayid) are lowercase forms
	 * that differ from the PayReq field names.
	 */
	private void genPayReq() {
		Log.e("aee", "genPayReq");
		payParams.appId = appId;
		payParams.partnerId = mchId;
		payParams.prepayId = prepayId;
		payParams.packageValue = "Sign=WXPay";
		payParams.nonceStr = genNonceStr();
		payParams.timeStamp = String.valueOf(getTimestamp());
		Log.e("aee", "prepayId:" + payParams.prepayId);
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payParams.appId));
		signParams.add(new BasicNameValuePair("noncestr", payParams.nonceStr));
		signParams.add(new BasicNameValuePair("package", payParams.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payParams.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payParams.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payParams.timeStamp));

		payParams.sign = genAppSign(signParams);
		Log.e("aee", "genPayReq:" + payParams.sign);
		sendPayReq();
	}

	/**
	 * Registers again before sending. The reply arrives at WXPayEntryActivity, not here.
	 */
	private void sendPayReq() {
		payApi.registerApp(appId);
		payApi.sendReq(payParams);
	}
	
	public String getAppId() {
		return appId;
	}
}
