package brivero.max.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * A horizontal strip of an adapter's items, with item click and long click
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	/**
	 * The two-argument constructor is the one the layout inflater calls.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
