/*
 * Shows scan results in a list by their SSID: ArrayAdapter builds or reuses each row from the row
 * layout, and getView then replaces the text ArrayAdapter put in the given TextView.
 */
package com.elletro.android.linkup;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for the device scan; each row shows the SSID of one scan result.
 */
public class WifiAdapter extends ArrayAdapter<ScanResult>
{
	private int textViewResourceId;

	public WifiAdapter(Context context, int resource, int textViewResourceId, List<ScanResult> objects)
	{
		super(context, resource, textViewResourceId, objects);
		// Kept so getView can find the same TextView that ArrayAdapter fills.
		this.textViewResourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = super.getView(position, convertView, parent);
		TextView text = row.findViewById(textViewResourceId);
		// Overwrites ArrayAdapter's default text, the item's toString(), so each row shows only
		// the SSID.
		text.setText(getItem(position).SSID);
		return row;
	}
}
