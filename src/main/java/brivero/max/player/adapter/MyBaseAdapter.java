/*
 * Serves as the base ArrayAdapter for Track lists. It hands subclasses the hosting BaseActivity,
 * an inflater, the MyApp singleton and its shared MyImageUtil. Both constructors pass 0 as the row
 * layout resource.
 */
package brivero.max.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import brivero.max.player.BaseActivity;
import brivero.max.player.app.MyApp;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;

/**
 * 
 * Algemene adapter
 * 
 */
public class MyBaseAdapter extends ArrayAdapter<Track> {

	protected static final String TAG = MyBaseAdapter.class.getSimpleName();

	protected MyImageUtil mImageUtil;
	protected BaseActivity ctx;
	protected LayoutInflater mInflater;
	protected MyApp app;

	public MyBaseAdapter(Context context) {
		super(context, 0);
		// The cast requires the context to be a BaseActivity. Any other Context throws
		// ClassCastException here.
		ctx = (BaseActivity) context;
		mInflater = LayoutInflater.from(context);
		app = MyApp.getInstance();
		mImageUtil = app.getMyImageUtil();
	}
	
	public MyBaseAdapter(Context context,
			ArrayList<Track> mTrackList) {
		// The given list is handed to ArrayAdapter as the list of items it shows.
		super(context, 0, mTrackList);
		ctx = (BaseActivity) context;
		mInflater = LayoutInflater.from(context);
		app = MyApp.getInstance();
		mImageUtil = app.getMyImageUtil();
	}
}
