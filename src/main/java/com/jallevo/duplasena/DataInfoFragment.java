/*
 * Builds the draws-data screen and routes its five buttons to backup, restore, archive deletion,
 * an internet update and re-inserting draw data. onCreateView inflates and styles the layout,
 * registers this fragment as the listener on every button, and then creates the DataManager
 * instance that backup and the internet update use. Restore and deletion instead go through static
 * DataManager calls that receive the host's shared statsView and number info. Clicks therefore
 * depend on onCreateView having run first.
 */
package com.jallevo.duplasena;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.DataManager;
import com.jallevo.educatednumbers.NetworkChecker;

/*
 * Show information about the downloaded draws data, allows import and export data to/from device memory.
 */
public class DataInfoFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Inflated layout kept for onClick, which looks up the backup, restore and delete buttons in
	 * it again so the manager calls get this screen's current views.
	 */
	private View rootView;

	/**
	 * Created in onCreateView; only the backup and internet update branches use this instance.
	 */
	DataManager dataManager;
	
	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.btnBackup)
		{
			dataManager.backup(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),
					rootView.findViewById(R.id.btnDeleteUserArchive));
		}
		else if (v.getId()==R.id.btnRestore)
		{
			DataManager.restore(getActivity(), MainActivityFragment.statsView, "jallevo.duplasena.db", rootView,
					StatsScreenFactory.debugMode, MainActivityFragment.getPrimaryInfo(), MainActivityFragment.getSecondaryInfo());
		}
		else if (v.getId()==R.id.btnDeleteUserArchive)
		{
			DataManager.deleteUserArchive(getActivity(), MainActivityFragment.statsView, "jallevo.duplasena.db", rootView,
					StatsScreenFactory.debugMode, MainActivityFragment.getPrimaryInfo(), MainActivityFragment.getSecondaryInfo());
		}
		else if (v.getId()==R.id.doInternetUpdate)
		{
			// Connectivity is checked before asking the host activity to update. An offline tap
			// only shows a long toast joining the title and message resources with a newline.
			if(new NetworkChecker(getActivity()).isConnected())
			{
				((MainActivityFragment) getActivity()).updateFromInternet(getActivity(), dataManager,
						rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),
						rootView.findViewById(R.id.btnDeleteUserArchive));
			}
			else
			{
				// internet is not available !
				Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle)+"\n"+
						getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
			}
		}
		else if (v.getId()==R.id.btnReInsertDrawData)
		{
			((MainActivityFragment) getActivity()).reinsertDrawData(null, null, null, null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		((MainActivityFragment) getActivity()).setCurrentScreen(9, true);
		
		// setup user interface
		this.rootView = inflater.inflate(R.layout.data_info_main, container, false);

		// Screen number 9 matches the one passed to setCurrentScreen just above.
		StatsScreenFactory.styleView(MainActivityFragment.statsView, MainActivityFragment.screenStyle, rootView, 9);

		Button btnBackup = rootView.findViewById(R.id.btnBackup);
		btnBackup.setOnClickListener(this);
		
		Button btnRestore = rootView.findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(this);

		Button btnDoInternetUpdate = rootView.findViewById(R.id.doInternetUpdate);
		btnDoInternetUpdate.setOnClickListener(this);
		
		Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive); 
		btnDeleteUserArchive.setOnClickListener(this);

		Button btnReInsertDrawData = rootView.findViewById(R.id.btnReInsertDrawData); 
		btnReInsertDrawData.setOnClickListener(this);

		DataManager.setupUpdateButton(getActivity(), btnDoInternetUpdate, rootView);
		
		dataManager = new DataManager(
				getActivity(), 
				"jallevo.duplasena.db", 
				MainActivityFragment.statsView, 
				rootView, 
				StatsScreenFactory.debugMode
		);
		// initButtons receives the same three buttons that onClick later passes to backup and the
		// internet update, so both calls work on one set of views.
		dataManager.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);
		
		// show additional info
		DataManager.showInfo(getActivity(), rootView, "https://duplasena.example",
				MainActivityFragment.getVersionInfo());
		
		return rootView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Tracking runs on every start, not only when the view is first created.
		MainActivityFragment.trackScreen(getActivity(), getResources().getString(R.string.screenDataInfo));
	}
}
