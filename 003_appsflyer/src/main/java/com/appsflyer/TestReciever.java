package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestReciever extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AppsFlyer_1.4","test dummy receiver - in onReceive");

		try {
			// Blocks the main thread for two seconds inside onReceive, delaying delivery to later
			// receivers.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
}
