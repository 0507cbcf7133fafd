package com.evletix.gamecenter.apkzf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import ce.a_2;
import ce.b_2;
import ce.d_2;

import com.evletix.gamecenter.apkzf.R;
import com.evletix.sdk.wxin.WxPayManager;

public class WXPayEntryActivity extends Activity implements b_2{
	
	private static final String LOG_TAG = "zmpay";
	private a_2 payApi;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        payApi = d_2.a(this, WxPayManager.getInstance().getAppId());
    	payApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        payApi.a(intent, this);
    }
	
	
	Handler handler;

	@Override
	public void a(ca.a_2 req) {
	}

	
	@Override
	public void a(ca.b_2 resp) {
		Log.d(LOG_TAG, "onPayFinish, errCode = " + resp.a + ", type:" + resp.a());

		// 5 is the type of a pay response
		if (resp.a() == 5) {
			Handler mHandler = WxPayManager.getInstance().getHandler();
			Message msg = new Message();
			msg.what = resp.a;
			msg.obj = resp.b;
			mHandler.sendMessage(msg);
			this.finish();
		}
	}
}
