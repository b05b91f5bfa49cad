package store;

import android.app.Activity;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid; only a
 * test's own call to setPaid changes that.
 */
public class StoreBilling
{
	private boolean paid;

	public void setPaid(boolean paid)
	{
		this.paid = paid;
	}

	public boolean purchase(Activity activity, int level)
	{
		return paid;
	}
}
