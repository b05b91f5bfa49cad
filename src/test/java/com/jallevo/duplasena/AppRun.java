/*
 * Starts the app under Robolectric with real drawing. If a service system property is given, it
 * writes that address into the preferences and then asks the app to check it for new draws. After
 * that it opens screens 3, 5, 6 and 9 in turn and dumps each one.
 */
package com.jallevo.duplasena;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

// The README's start: prints each screen's texts and saves its picture under target/.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun
{
	@Test
	public void run() throws Exception
	{
		// Makes AsyncTask work run inline, so a menu click's background work is done before the
		// next step.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String service = System.getProperty("service");
		if (service != null)
			CommonUtils.getPreferences(RuntimeEnvironment.getApplication()).edit().putString("serviceAddress", service).commit();
		MainActivityFragment activity = Robolectric.setupActivity(MainActivityFragment.class);
		if (service != null)
			shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
		for (int screen : new int[]{3, 5, 6, 9})
		{
			shadowOf(activity).clickMenuItem(screen);
			// The main looper is paused, so the new screen's fragment and posted work appear only
			// after idling.
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			System.out.println("== screen " + screen);
			print(root);
			// Uses the decor view's laid-out size, so the picture covers the whole window, action
			// bar included.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// The target directory must already exist, or opening the stream throws.
			try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png"))
			{
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void print(View v)
	{
		if (v instanceof TextView)
			System.out.println(((TextView) v).getText());
		// The loop runs only for ViewGroups and recurses depth first. Buttons and EditTexts are
		// TextViews, so their text is printed too.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i));
	}
}
