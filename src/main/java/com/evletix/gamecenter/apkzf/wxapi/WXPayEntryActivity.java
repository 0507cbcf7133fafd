/*
 * Receives the payment result that the WeChat app returns and passes it on to the handler held by
 * WxPayManager. onCreate and onNewIntent each hand the current intent to an IWXAPI built with the
 * manager's app id, and that call leads to onResp. A pay-type response becomes a Message whose
 * what is the error code and whose obj is the error string, and then the activity finishes.
 * WxPayManager must be initialised first, so that getAppId and getHandler return usable values.
 */
package com.evletix.gamecenter.apkzf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evletix.gamecenter.apkzf.R;
import com.evletix.sdk.wxin.WxPayManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String LOG_TAG = "zmpay";
	private IWXAPI payApi;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        payApi = WXAPIFactory.createWXAPI(this, WxPayManager.getInstance().getAppId());
    	payApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery when an existing instance is
        // reused.
        setIntent(intent);
        payApi.handleIntent(intent, this);
    }
	
	
	Handler handler;

	@Override
	public void onReq(BaseReq req) {
	}

	
	@Override
	public void onResp(BaseResp resp) {
		Log.d(LOG_TAG, "onPayFinish, errCode = " + resp.errCode + ", type:" + resp.getType());

		// Other response types are only logged, and the activity stays open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Handler mHandler = WxPayManager.getInstance().getHandler();
			Message msg = new Message();
			msg.what = resp.errCode;
			msg.obj = resp.errStr;
			mHandler.sendMessage(msg);
			this.finish();
		}
	}
}
