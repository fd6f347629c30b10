package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AppsFlyer_1.7", "test dummy receiver - in onReceive");
		try {
			// Blocks the receiving thread for two seconds before onReceive returns; an interrupt
			// ends the wait early and is only printed.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
