/*
 * Runs a LAN search through the application's PlayerClient on a background task while a progress
 * dialog shows, then lists one row per camera found. The isIp extra decides whether a row shows
 * the address or the device id. devices holds the cameras in row order, so a tap's position picks
 * its SearchDeviceInfo, which goes back to the caller together with the flag.
 */
package com.Belnolia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Belnolia.entity.Show;
import com.Belnolia.utils.SearchDeviceInfo;
import com.Belnolia.utils.ShowProgress;
import com.Player.Core.StubCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cameras found on the LAN. A tap answers RESULT_OK with extra "searchInfo" (the
 * camera) and "isIp" (as received: true shows addresses, false shows device ids).
 */
public class AcSearchDevice extends Activity implements AdapterView.OnItemClickListener {

	private boolean isIp;
	/**
	 * Stays empty until the search ends; onPostExecute replaces it and the rows together, keeping
	 * positions aligned.
	 */
	private List<SearchDeviceInfo> devices = new ArrayList<SearchDeviceInfo>();
	private ArrayAdapter<String> adapter;
	private ShowProgress pdLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		isIp = getIntent().getBooleanExtra("isIp", false);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.search_device_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The search runs once per creation, so a rotation that recreates the activity searches
		// again.
		new SearchThread().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("searchInfo", devices.get(position));
		data.putExtra("isIp", isIp);
		setResult(RESULT_OK, data);
		finish();
	}

	class SearchThread extends AsyncTask<Void, Void, List<SearchDeviceInfo>> {

		@Override
		protected void onPreExecute() {
			pdLoading = new ShowProgress(AcSearchDevice.this);
			pdLoading.setMessage(R.string.Searching2);
			pdLoading.show();
			super.onPreExecute();
		}

		@Override
		protected List<SearchDeviceInfo> doInBackground(Void... params) {
			List<SearchDeviceInfo> found = new ArrayList<SearchDeviceInfo>();
			List<StubCamera> cameras = ((AppMain) getApplication()).playerclient.searchLan();
			// A null result from searchLan counts as no cameras, so onPostExecute always gets a
			// list.
			if (cameras != null) {
				for (StubCamera camera : cameras) {
					found.add(new SearchDeviceInfo(camera.umid, camera.ip, camera.vendor, camera.user));
				}
			}
			return found;
		}

		@Override
		protected void onPostExecute(List<SearchDeviceInfo> result) {
			pdLoading.dismiss();
			devices = result;
			adapter.clear();
			for (SearchDeviceInfo info : result) {
				adapter.add(isIp ? info.getsIpaddr_1() : info.getsDevId());
			}
			adapter.notifyDataSetChanged();
			// An empty result leaves the list empty and toasts that no device was found.
			if (result.isEmpty()) {
				Show.toast(AcSearchDevice.this, R.string.No_device);
			}
			super.onPostExecute(result);
		}
	}
}
