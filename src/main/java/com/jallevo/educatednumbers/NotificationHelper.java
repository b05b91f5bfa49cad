/*
 * Posts notifications on one channel, "draws", and sends the notification token to the service.
 * Both kinds of notification go through notify, which opens an activity, or a link, when tapped.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

public class NotificationHelper
{
	public static void registerToken(Context context, String token, String url, boolean debug)
	{
		try
		{
			// The token is the POST body; failures are only logged.
			CommonUtils.request(context, url, "/token", token);
		}
		catch (IOException e)
		{
			CommonUtils.log("registerToken", e.toString());
		}
	}

	public static void showDrawNotification(Context context, Class<?> activity, String action, String message, String text,
			String title, int icon, long when)
	{
		notify(context, new Intent(context, activity).setAction(action), title, text, icon, when);
	}

	// A tap opens url, or the activity where url is empty.
	public static void showMessageNotification(Context context, Class<?> activity, String action, String message, String title,
			String body, String url, int icon)
	{
		notify(context, url.isEmpty() ? new Intent(context, activity).setAction(action) : new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
				title, body, icon, System.currentTimeMillis());
	}

	private static void notify(Context context, Intent intent, String title, String text, int icon, long when)
	{
		NotificationManager manager = context.getSystemService(NotificationManager.class);
		// Runs for every notification; creating a channel that already exists leaves it in place
		// and updates only its name.
		manager.createNotificationChannel(new NotificationChannel("draws", context.getString(R.string.app_name),
				NotificationManager.IMPORTANCE_DEFAULT));
		// The title's hash is the ID, so a new notification with the same title replaces the one
		// shown. NEW_TASK is needed to start an activity from outside one. With request code 0,
		// intents that match share one PendingIntent.
		manager.notify(title.hashCode(), new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title)
				.setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text)).setWhen(when).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
				.build());
	}
}
