/*
 * Shows the list of stored draws and acts as the DrawListHost that DrawListHelper calls back into
 * for loading pages and saving user draws. onCreateView reads the feature flag into enabled,
 * prepares the view, and then either starts the first page load or shows a message when the
 * usrChooseStats preference is false. The action bar offers a remote check, export, adding a draw
 * and search, each handed to a shared helper with this fragment's root view and the database name.
 * Loading runs on AsyncTask's thread pool, so onCreateView returns before the query finishes.
 */
package com.jallevo.duplasena;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.DrawListHost;
import com.jallevo.educatednumbers.FeatureFlags;
import com.jallevo.educatednumbers.MessageHelper;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListHost
{
	/**
	 * Held for the helper through getLoader and setLoader; this fragment never reads it itself.
	 */
	private DrawListHelper.Loader loader;
	private View rootView;
    /**
     * Starts true and is replaced by the feature flag in onCreateView before any load, dialog or
     * remote check reads it.
     */
    boolean enabled = true;

	/**
     * Completes saving of user's draw or database update.
     * Draws are stored at database
     */
    @Override
    public void saveUserDraw(Map<Integer, String> parameterToSend,
								  String drawNotExistsMsg, String fillFormMsg, String userDrawExistsMsg, String userDrawTitle, boolean isNewDraw)
    {
		// The userDrawExists resource text is removed from userDrawExistsMsg before saving, so
		// only the rest of that message is passed on; a message that does not contain it is passed
		// unchanged.
		new UserDrawsManager(getActivity(),
				"jallevo.duplasena.db",
				MainActivityFragment.statsView,
				MainActivityFragment.billing,
				null,
				rootView).saveDraw(
                        parameterToSend,
                        drawNotExistsMsg,
                        fillFormMsg,
                        userDrawExistsMsg.replace(getActivity().getResources().getString(R.string.userDrawExists), ""),
                        userDrawTitle,
                        isNewDraw
		);
    }

	@Override
	public DrawListHelper.Loader getLoader()
	{
		return loader;
	}
	
	@Override
	public void setLoader(DrawListHelper.Loader loader)
	{
		this.loader = loader;
	}
	
	@Override
	public void loadDraws()
	{
	    // The enabled flag and online state are captured when the task is built, so a task already
	    // running does not see later changes. When statsView uses the config from
	    // StatsScreenFactory, with startIndex 0 and pageSize 30, the first request below is {0,
	    // 30}.
	    DrawListHelper.LoadTask loadTask = new DrawListHelper.LoadTask(
				getActivity(), 
				MainActivityFragment.statsView, 
				"jallevo.duplasena.db", 
				"https://duplasena.example", 
				rootView,
				this, 
				MainActivityFragment.getPrimaryInfo(), 
				MainActivityFragment.getSecondaryInfo(),
				MainActivityFragment.isOnline(), 
				MainActivityFragment.billing, 
				MainActivityFragment.drawSettings, 
				MainActivityFragment.userData, 
				this.enabled,
                StatsScreenFactory.debugMode
			);
			// Asks for the first page by the config's start index and page size. The other two
			// slots are null.
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int [][] {{MainActivityFragment.statsView.config.startIndex,
					MainActivityFragment.statsView.config.pageSize}, null, null});

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		DrawListHelper.createOptionsMenu(getActivity(), menu, MainActivityFragment.statsView, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		((MainActivityFragment) getActivity()).setCurrentScreen(3, false);

		this.rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);

		// Read before setupView and loadDraws, both of which receive the value.
		this.enabled = FeatureFlags.isEnabled(getActivity());

		StatsScreenFactory.styleView(MainActivityFragment.statsView, MainActivityFragment.screenStyle, rootView, 3);

		DrawListHelper.setupView(
			getActivity(),
			MainActivityFragment.statsView,
			rootView, 
			MainActivityFragment.userData, 
			MainActivityFragment.userInfoView, 
			this.enabled
		);
	    
	    // A missing preference counts as chosen. The options menu is only turned on in this
	    // branch, so with the preference off the screen shows a message and no menu.
	    if(CommonUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true))
	    {
			this.setHasOptionsMenu(true);

	    	loadDraws(); 
	    }
	    else
	    {
	    	// no stats data chosen
			MessageHelper.showMessage(getActivity(), getString(R.string.noDataChosenMsg));
	    }
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.actionBar_checkRemoteForNewDraw:
				// When offline the tap does nothing, yet it still returns true, so the item counts
				// as handled.
				if(MainActivityFragment.isOnline())
				{
					((MainActivityFragment) getActivity()).checkRemoteForNewDraw(
							getActivity(),
							DrawListHelper.getDrawInfo(rootView),
							rootView,
							this.enabled
					);
				}
				return true;
			case R.id.actionBar_exportData:
				DataExporter.exportDraws(getActivity(), MainActivityFragment.statsView, "jallevo.duplasena.db");
				
				return true;
			case R.id.actionBar_addNewDraw:
				DrawListHelper.showAddDrawDialog(
						getActivity(),  
						MainActivityFragment.statsView, 
						"jallevo.duplasena.db", 
						MainActivityFragment.getPrimaryInfo(), 
						MainActivityFragment.getSecondaryInfo(),
						"", "", 
						rootView, 
						this,
						this.enabled
				);
				return true;
			case R.id.actionBar_search:
				DrawListHelper.showSearchDialog(
						getActivity(),
						MainActivityFragment.statsView,
						"jallevo.duplasena.db",
						rootView,
						this
				);
				
				return true;
			default:
				// Items this screen does not know fall through to the framework default.
				return super.onOptionsItemSelected(item);
		}
	}	

	@Override
	public void onStart()
	{
		 super.onStart();

		 MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDrawslist));
	}

}
