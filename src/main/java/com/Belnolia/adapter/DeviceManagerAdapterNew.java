/*
 * Backs the device list of FgListManagerNew. Rows come from the node list given to setNodeList,
 * and thumbnails from a map keyed by node id that addBitmap fills. A row's edit button opens
 * AcAddDevice in modify mode with that node, started from the fragment so the fragment receives
 * the result under request code 0.
 */
package com.Belnolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnolia.AcAddDevice;
import com.Belnolia.R;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.fragment.FgListManagerNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The device list: a row per device with its thumbnail, its name and an edit button. */
public class DeviceManagerAdapterNew extends BaseAdapter {
	private Context context;
	private FgListManagerNew fragment;
	/**
	 * setNodeList replaces it as a whole and keeps the caller's list, so later changes to that
	 * list show only after a notify.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	/** Thumbnails by node id; addBitmap is called off the UI thread. */
	private Map<String, Bitmap> thumbs = new ConcurrentHashMap<String, Bitmap>();

	public DeviceManagerAdapterNew(Context context, FgListManagerNew fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	/** Sets the thumbnail of the row at position; shown at the next redraw. */
	public void addBitmap(int position, Bitmap bitmap) {
		// Keyed by node id rather than position, so a thumbnail stays with its device when the
		// list changes. The position must be valid in the current list.
		thumbs.put(nodeList.get(position).node.dwNodeId, bitmap);
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
		final PlayNode node = nodeList.get(position);
		((ImageView) convertView.findViewById(R.id.device_thumb)).setImageBitmap(thumbs.get(node.node.dwNodeId));
		((TextView) convertView.findViewById(R.id.device_name)).setText(node.getName());
		// A new listener is set on each bind, so a recycled row's button edits the node now in
		// that row.
		convertView.findViewById(R.id.device_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AcAddDevice.class);
				intent.putExtra("isModify", true);
				intent.putExtra("node", node);
				fragment.startActivityForResult(intent, 0);
			}
		});
		return convertView;
	}
}
