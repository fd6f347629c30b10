package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TestReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("AppsFlyer","test dummy receiver - in onReceive");
		try
		{
			// Runs on the main thread, so this 2000 ms sleep blocks it before onReceive returns.
			Thread.sleep(2*1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
