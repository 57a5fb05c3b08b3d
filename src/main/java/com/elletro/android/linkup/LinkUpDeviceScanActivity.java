/*
 * List screen that scans Wi-Fi networks and shows those whose SSID contains the filter string from
 * the launching intent. onCreate turns Wi-Fi on if needed and attaches the adapter to listValues.
 * onStart registers for scan-result broadcasts and starts a scan, and onStop unregisters again.
 * Each scan broadcast rebuilds listValues from the Wi-Fi manager's results. Picking a row sends
 * the DEVICE_SELECTED broadcast that LinkUpController waits for, with Result -1 plus the
 * ScanResult; pressing back sends it with Result 0.
 */
package com.elletro.android.linkup;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elletro.android.linkup.http.LinkUpCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * Scan for currently available ElleTro devices
 * 
 */
public class LinkUpDeviceScanActivity extends ListActivity
{
	public static String				TAG	= LinkUpCommunication.class.getSimpleName();

	private WifiAdapter					myAdapter;
	private WifiManager					_wifiManager;
	/**
	 * Backing list shared with myAdapter. The discovery receiver refills it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<ScanResult>			listValues;
	private BroadcastReceiver			wifiDiscoveryCallback;

	private String						_prefix;
	private TextView					text;
	private ProgressBar					mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_up);

		// Matching is a substring test, not a prefix test; for example, the filter ABC matches
		// XABCY.
		_prefix = getIntent().getStringExtra("prefix");
		mProgressBar = findViewById(R.id.progressbar);
		listValues = new ArrayList<ScanResult>();
		// Must run before onStart, which uses the _wifiManager assigned here.
		enableWifi();
		myAdapter = new WifiAdapter(this, R.layout.row_layout, R.id.listText, listValues);
		setListAdapter(myAdapter);
		wifiDiscoveryCallback = registerWifiDiscoveryCallback(wifiDiscoveryCallback);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with the unregister in onStop, so scan results are received only between onStart
		// and onStop.
		registerReceiver(wifiDiscoveryCallback, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		_wifiManager.startScan();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// the call is wrapped in a try block.
			unregisterReceiver(wifiDiscoveryCallback);
		} catch (Exception ex)
		{
			Log.e(TAG, "unregister receiver (wifiDiscoveryCallback) -" + ex.getMessage());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Empties the shown list, so onResume shows the progress bar until a scan broadcast
		// refills it.
		myAdapter.clear();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (myAdapter.isEmpty() == true)
		{
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Returns true once the manager is obtained and Wi-Fi was already on or was asked to turn on.
	 * Any exception yields false.
	 */
	private boolean enableWifi()
	{
		boolean ok = false;
		try
		{
			_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			if (!_wifiManager.isWifiEnabled())
			{
				_wifiManager.setWifiEnabled(true);
			}
			ok = true;
		} catch (Exception ex)
		{

		}
		return ok;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Result 0 makes LinkUpController's receiver call onDeviceSelected(null).
		Intent result = new Intent("com.elletro.android.linkup.DEVICE_SELECTED");
		result.putExtra("Result", 0);
		sendBroadcast(result);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_link_up, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private BroadcastReceiver registerWifiDiscoveryCallback(BroadcastReceiver reqCall)
	{
		BroadcastReceiver resCall = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The list is rebuilt on each broadcast, so vanished networks drop out. The
				// progress bar is hidden at the first match and stays hidden.
				List<ScanResult> results = _wifiManager.getScanResults();
				listValues.clear();
				for (ScanResult itemNet : results)
				{
					if (itemNet.SSID.contains(_prefix))
					{
						listValues.add(itemNet);
						mProgressBar.setVisibility(View.GONE);
					}
				}
				myAdapter.notifyDataSetChanged();
			}
		};
		return resCall;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// ScanResult is Parcelable, so it can travel as a broadcast extra; finish() then closes
		// the picker.
		ScanResult selected = (ScanResult) getListView().getItemAtPosition(position);
		Intent result = new Intent("com.elletro.android.linkup.DEVICE_SELECTED");
		result.putExtra("ScanResult", selected);
		result.putExtra("Result", -1);
		sendBroadcast(result);
		finish();
	}

}
