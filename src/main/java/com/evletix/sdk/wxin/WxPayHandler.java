/*
 * Turns a payment-result Message into a PayResult callback. msg.what carries the result code, and
 * the order number and price come from the WxPayManager fields that pay sets. If no callback is
 * stored, the message is dropped.
 */
package com.evletix.sdk.wxin;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import pay.PayResult;

/**
* 微信支付结果handler回调．
*/
 class WxPayHandler extends Handler {
	
	final WxPayManager manager;
	
	WxPayHandler(WxPayManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		int err = msg.what;
		if (manager.callback != null) {
			PayResult data = new PayResult();
			data.setTotalPrice(manager.totalPrice);
			data.setOutTradeNo(manager.outTradeNo);
			data.setPayType("wx");

			Log.i("aee", "wx pay code:"+err);
			
			manager.callback.onResult(err, data);
		}
	}
}
