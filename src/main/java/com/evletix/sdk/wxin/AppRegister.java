package com.evletix.sdk.wxin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {
    	
	@Override
	public void onReceive(Context context, Intent intent) {
		ce.a_2 api = ce.d_2.a(context, null);
		api.a(WxUtils.getConfigValue(context, "WAPP_ID", "String"));
	}
}
