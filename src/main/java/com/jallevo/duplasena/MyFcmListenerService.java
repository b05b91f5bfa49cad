/*
 * Receives Firebase pushes and turns them into draw notifications or plain message notifications,
 * and hands each newly issued device token to the shared registration helper. onMessageReceived
 * only acts on payloads carrying a jsonMessage entry, which showPushNotification parses as JSON. A
 * draw payload is first inserted into the local database, retrying up to five times on SQLite
 * errors, and only then optionally shown to the user. A message payload is shown only when it has
 * a non-empty title. The raw JSON string is passed to the notification helper together with the
 * intent action name.
 */
package com.jallevo.duplasena;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DateHelper;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MyFcmListenerService class handles incoming messages from Google Firebase
 * Once a message is received, a notification to user is presented and also
 * can perform actions like database inserts, etc.
 * This class implements Google's Firebase service.
 */
public class MyFcmListenerService extends FirebaseMessagingService
{
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);

		// called when a new communication token is issued
		CommonUtils.log("GCM", "Refreshed token");

		NotificationHelper.registerToken(getApplication().getApplicationContext(), token, "https://duplasena.example", false);
	}

	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		Map<String, String> data = message.getData();
		// Payloads without jsonMessage are ignored without logging.
		if(data.containsKey("jsonMessage")) {
			showPushNotification(getApplicationContext(), "com.jallevo.duplasena.DISPLAY_MESSAGE", data.get("jsonMessage"));
		}
	}
	
	private static void showPushNotification(Context context, String intentFilterName, String message)
	{
		// parse the received message; draw messages are stored to database before the notification is shown
		long when = System.currentTimeMillis();
		// Stays null on malformed JSON, which turns the rest of the method into a no-op after the
		// error is logged.
		JSONObject msg = null;
		try
		{
			msg = new JSONObject(message);
		}
		catch (JSONException e)
		{
			CommonUtils.log("MyFcmListenerService JSONException",e.toString());
		}
		
		if(msg!=null)
		{ 
			// optBoolean yields false for absent keys, so a payload must set these flags
			// explicitly to be acted on.
			boolean isDraw = msg.optBoolean("isDraw");
			boolean isMessage = msg.optBoolean("isMessage");
			boolean isRequestUpdateUserData = msg.optBoolean("isRequestUpdateUserData");
			// With stats switched off in preferences, a draw payload falls through to the
			// isMessage check and only produces a notification if it also carries isMessage.
			if(CommonUtils.getPreferences(context).getBoolean("usrChooseStats", true) && isDraw)
			{
				boolean savedMsgOk = false;
				// At most five attempts. Each SQLiteException is logged and followed by a 700 ms
				// pause before the next try, and after the fifth failure the draw is neither
				// stored nor announced.
				for(int dbFailRetriesCounter = 0; !savedMsgOk && dbFailRetriesCounter<5; dbFailRetriesCounter++)
				{
					try
					{
						String msgTitle = context.getString(R.string.newDrawMessageGCM) + " " + DateHelper.formatDate(msg.optString("drawDate"))
											+ ", " + msg.optString("drawID");
						SQLiteDatabase rw = CommonUtils.openDatabase(context, MainActivityFragment.statsView, "jallevo.duplasena.db");
						DrawsManager.DrawInfo drawInfo;
						try
						{
							drawInfo = new DrawsManager(rw).insertDraw(msg);
						}
						finally
						{
							// Closed in finally so a failed insert does not leave the database
							// open across retries.
							rw.close();
						}
						
						if(msg.optBoolean("generateNotification"))
						{
							// build message text
							String mainNumbers = "";
							// Builds ",a,b,..." and the later substring(1) drops the leading
							// comma, so numbers 3, 17, 42 become "3,17,42".
							for(int i=0; i<drawInfo.numbers.length; i++)
								mainNumbers += "," + drawInfo.numbers[i];
							String additionalNumbers = "";
							try
							{
                                JSONArray additionalArray = msg.optJSONArray("drawNumbersB");
                                // A missing drawNumbersB array leaves additionalNumbers empty,
                                // which leaves the extra section out of the text below.
                                for (int i=0; additionalArray != null && i< additionalArray.length(); i++) {
                                    additionalNumbers += "," + additionalArray.getString(i);
                                }
							}
							catch (JSONException e)
							{
								CommonUtils.log("MyFcmListenerService JSONException", e.toString());
							}
							// Only the first word of userChosenNumbersTitle is used as the label,
							// and {0} is the MessageFormat slot filled on the next line.
							String msgText = msgTitle + "\n" + context.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}";
							msgText = MessageFormat.format(msgText, mainNumbers.substring(1)
                                                            + ((additionalNumbers.length()>0)?"\n\n" +
                                                            context.getResources().getString(R.string.gameNameAdditional_A) + "\n" +
                                                            context.getString(R.string.userChosenNumbersTitle).split(" ")[0] +
                                                                ": " + additionalNumbers.substring(1):""));
							
							// trigger notification
							NotificationHelper.showDrawNotification(context, MainActivityFragment.class, intentFilterName, message, msgText, msgTitle, 
                                    R.drawable.logo_smal_notificationl, when);
						}
						
						// Set only after the insert and the optional notification have both
						// finished; exceptions other than SQLiteException are not caught here and
						// leave the loop.
						savedMsgOk = true;
					}
					catch (SQLiteException sqle)
					{
						CommonUtils.log("MyFcmListenerService generateNotification SQLiteException", sqle.toString());
						CommonUtils.pause(700, null, null);
						savedMsgOk = false;
					}
				}
			}
			else if(isMessage) 
			{
				String msgTitle = msg.optString("messageTitle");
				String msgBody = msg.optString("messageBody");
				String msgURL = msg.optString("messageURL");
				
				// optString returns "" for absent keys, so a message without a title is dropped.
				if(msgTitle.length()>0)
				{
					// trigger notification
					NotificationHelper.showMessageNotification(context, MainActivityFragment.class, intentFilterName, message, msgTitle, msgBody, msgURL,
							R.drawable.logo_smal_notificationl);
				}
			}
		}
	}

}
