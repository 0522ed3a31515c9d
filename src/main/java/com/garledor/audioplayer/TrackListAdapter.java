/*
 * Supplies rows to a list view from a list of track names, each row showing a 1-based number and
 * the name from the customlist layout. A new row is inflated on every getView call, and
 * convertView is never reused.
 */
package com.garledor.audioplayer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TrackListAdapter extends BaseAdapter {

	/**
	 * Static, so each newly built adapter replaces the inflater that every instance uses.
	 */
	private static LayoutInflater inflater = null;
	
	ArrayList<String> items = new ArrayList<String>();

	Context context;

	public TrackListAdapter(Activity act, ArrayList<String> itms) {
		items = itms;

		context = act;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself, not the name stored at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class TrackViewHolder {
		TextView numberView;
		TextView nameView;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TrackViewHolder holder = new TrackViewHolder();
		View rowView = inflater.inflate(R.layout.customlist, null);

		holder.numberView = rowView.findViewById(R.id.txtnum);
		holder.nameView = rowView.findViewById(R.id.txtsngname);

		// Position 0 is shown as "1", so the numbering starts at one.
		holder.numberView.setText("" + (position + 1));
		holder.nameView.setText(items.get(position));

		return rowView;
	}
}
