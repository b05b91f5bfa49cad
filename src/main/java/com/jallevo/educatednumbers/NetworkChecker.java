/*
 * Answers whether an active network is connected right now, as a one-off check that does not
 * listen for changes.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker
{
	private final Context context;

	public NetworkChecker(Context context)
	{
		this.context = context;
	}

	public boolean isConnected()
	{
		NetworkInfo info = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
