package store;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here. It always answers unpaid.
 */
public class StoreBilling
{
	public boolean purchase(Activity activity, int level)
	{
		return false;
	}
}
