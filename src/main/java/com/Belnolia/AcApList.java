/*
 * Fills a list with the SSIDs of the latest Wi-Fi scan: once at creation from whatever results the
 * system already holds, then again each time a scan-results broadcast arrives. The receiver is
 * registered in onResume, which also asks for a fresh scan, and unregistered in onPause, so the
 * list only updates while the screen is in front.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists the Wi-Fi access points in reach, one SSID per row.
 */
public class AcApList extends Activity {

	private WifiManager wifiManager;
	private ArrayAdapter<String> adapter;

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showScanResults();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_ap_list);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.ap_list)).setAdapter(adapter);
		showScanResults();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiManager.startScan();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(scanReceiver);
		super.onPause();
	}

	/**
	 * Rebuilds the rows from scratch on each call; a null result list leaves the list empty, and
	 * an SSID seen from several access points appears once per access point.
	 */
	void showScanResults() {
		adapter.clear();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null) {
			for (ScanResult result : results) {
				adapter.add(result.SSID);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
