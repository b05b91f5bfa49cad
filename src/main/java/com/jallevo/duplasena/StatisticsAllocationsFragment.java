/*
 * Shows allocation statistics for drawn numbers in a paged list backed by StatsAdapter, with an
 * upgrade prompt when the settings report an upgrade level above zero. onCreateView builds the
 * adapter, the page state and an initial query ordered by lastAppearDrawID ascending, then starts
 * the first load on AsyncTask's thread pool. Taps go to StatsAdapter.handleClick with the stored
 * query; when it hands back no params the tap opens a popup for that item, and long presses always
 * open the popup. Export sends the current adapter contents to DataExporter.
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
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.NumbersFilter;
import com.jallevo.educatednumbers.PopupHelper;
import com.jallevo.educatednumbers.Selection;
import com.jallevo.educatednumbers.SelectionHelper;
import com.jallevo.educatednumbers.StatsAdapter;
import com.jallevo.educatednumbers.UpgradeHelper;

import java.text.MessageFormat;

/**
 * Show existing numbers allocations on drawn tables.
 */
public class StatisticsAllocationsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener
{
	private View rootView;
	private StatsAdapter adapter;
	/**
	 * Replaced by whatever handleClick returns, so each click continues from the query state left
	 * by the previous one.
	 */
	private StatsAdapter.QueryParams queryParams;
	/**
	 * Shared by the first load task and every handleClick call so paging keeps one position.
	 */
	private StatsAdapter.PageState pageState;

    private void showItemPopup(View item)
    {
        // A new UserDrawsManager is built for each popup to fetch the current draw entry instead
        // of keeping one.
        UpgradeHelper.DrawEntry  entry =
                new UserDrawsManager(getActivity(), "jallevo.duplasena.db", MainActivityFragment.statsView, MainActivityFragment.billing,
                        null, rootView)
                        .getDrawEntry()
        ;

        // The selection comes from the host activity; the popup gets both the selection itself and
        // its numbers after NumbersFilter is applied.
        Selection s = ((MainActivityFragment) getActivity()).getSelection();
        PopupHelper.showPopup(
                getActivity(),
                MainActivityFragment.statsView,
                entry,
                item.getId(),
                SelectionHelper.getSelectedNumbers(s, new NumbersFilter(MainActivityFragment.statsView), true),
                s,
                null
        );

    }

    @Override
	public void onClick(View v)
	{
        // A QueryParams returned by an earlier click may replace the stored object, so these four
        // fields are written again before each call to keep the activity, view and database name
        // set on whichever object is held.
        queryParams.activity = getActivity();
        queryParams.statsView = MainActivityFragment.statsView;
        queryParams.dbName = "jallevo.duplasena.db";
        queryParams.rootView = rootView;
		StatsAdapter.QueryParams qParamsRet = StatsAdapter.handleClick(v.getId(), queryParams, adapter, pageState);

		// With a null result the stored params stay as they were and the tap is handled as an item
		// popup.
		if(qParamsRet==null)
		{
            showItemPopup(v);
		}
        else
        {
            queryParams = qParamsRet;
        }
	}

	@Override
	public boolean onLongClick(View v)
	{
        // Returning true consumes the long press so no ordinary click follows it.
        showItemPopup(v);
        return true;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		StatsAdapter.createOptionsMenu(menu, inflater);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if(item.getItemId()==R.id.actionBar_exportData)
		{
			DataExporter.exportStats(getActivity(), adapter, rootView);
			
			return true;
		}
		else 
			return super.onOptionsItemSelected(item);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Called before inflation so the host builds this fragment's menu with the export item.
		setHasOptionsMenu(true);
		((MainActivityFragment) getActivity()).setCurrentScreen(5, true);
		
		this.rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false); 

		StatsScreenFactory.styleView(MainActivityFragment.statsView, MainActivityFragment.screenStyle, rootView, 5);

		// The level is formatted into the purchase message; at 0 or below, the separator and
		// message container are hidden instead.
		if(MainActivityFragment.statsView.settings.upgradeLevel>0)
		{
			// ask to purchase full version
			((TextView) rootView.findViewById(R.id.popupWindowTvUpgrade)).setText(MessageFormat.format(
					getActivity().getString(R.string.purchaseMsgToUpgradeVersion), 
					MainActivityFragment.statsView.settings.upgradeLevel));
			
			rootView.findViewById(R.id.popupWindowBtnUpgrade).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// savedUserLevel defaults to 1 when it has never been stored.
					UpgradeHelper.showUpgrade(
							getActivity(),
							((MainActivityFragment) getActivity()).getPurchaseHandler(),
                            MainActivityFragment.userData,
							MainActivityFragment.billing,
							null,
                            CommonUtils.getPreferences(getActivity()).getInt("savedUserLevel", 1),
                            rootView
					);
				}
			});
		}
		else
		{
			rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);
			rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
		}

		StatsAdapter.setupFilters(rootView, MainActivityFragment.statsView.settings.numbersCount, 8);

		this.adapter = new StatsAdapter(getActivity());
		this.pageState = new StatsAdapter.PageState();

		queryParams = new StatsAdapter.QueryParams();
		// do query
		queryParams.allocationsQuery = true;
		// Ascending by lastAppearDrawID, since the descending flag below is false.
		queryParams.allocationsOrder = "order by lastAppearDrawID";
		queryParams.allocationsDescending = false;
        queryParams.activity = getActivity();
        queryParams.statsView = MainActivityFragment.statsView;
        queryParams.dbName = "jallevo.duplasena.db";
        queryParams.rootView = rootView;
		
		// show drawings
		new StatsAdapter.LoadTask(adapter, queryParams, pageState, null)
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new StatsAdapter.QueryParams [] {queryParams, null, null});

        // add click listener
        StatsAdapter.setClickListener(rootView, this);
        // Listeners are attached after the load starts; their handlers rely on adapter, pageState
        // and queryParams already being set above.
        StatsAdapter.setLongClickListener(rootView, this);

		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenAllocations));
	}
}
