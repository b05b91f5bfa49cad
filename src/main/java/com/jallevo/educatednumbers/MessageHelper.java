/*
 * Every message, whether an error or a result, is shown as a long toast through this one method.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper
{
	public static void showMessage(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
