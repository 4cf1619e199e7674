/*
 * Adapts a string array for a spinner. The closed view and the drop-down list both go through
 * getCustomView, each with its own layout. Every call inflates a new row, ignores convertView, and
 * puts the item's text into R.id.text.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import brivero.max.player.R;

/**
 * Custom ArrayAdapter
 * 
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

	public static enum PageType {
		FAVORITE, FOLDERS, VIDEOS
	}

	private static int sLayout = R.layout.simple_spinner_item;
	private static int sLayoutDropdown = R.layout.simple_spinner_dropdown_item;
	private Context activity;
	private PageType mPageType;
	private LayoutInflater inflater;

	public SpinnerAdapter(Context ctx, String[] items, PageType pageType) {
		super(ctx, sLayout, items);
		activity = ctx;
		mPageType = pageType;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(sLayoutDropdown, position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(sLayout, position, convertView, parent);
	}

	public View getCustomView(int layout, int position, View convertView,
			ViewGroup parent) {
		// A new view is inflated on each call, so rows are never recycled.
		View row = inflater.inflate(layout, parent, false);
		TextView text = (TextView) row.findViewById(R.id.text);

		String item = getItem(position);
		text.setText(item);
		
	
	
		return row;
	}

}
