/*
 * Shared base for fragments that list rows from the app's own provider through a loader.
 * Subclasses build the loader, and each loaded cursor goes into the adapter and is also kept in
 * currentCursor. CustomCursorAdapter attaches a menu button listener to each row and tags the
 * button with the row's position.
 */
package brivero.max.player.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

import brivero.max.player.R;

public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected final String TAG = getClass().getSimpleName();

    /**
     * Must stay declared before LOADER_ID, whose initializer reads it; field initializers run in
     * declaration order.
     */
    protected Class<?> clz = getClass();

    protected boolean isFirstCall = true;

    protected SimpleCursorAdapter adapter;

    protected int currentPosition;

    protected AbsListView grid;
    protected String id;

    protected Cursor currentCursor;

    /**
     * Derived from the runtime subclass's simple name, so distinct fragments usually get distinct
     * loader ids.
     */
    protected int LOADER_ID = clz.getSimpleName().hashCode();

    protected static final int REQUEST_SONG_MENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained, so it is recreated along with its activity on
        // configuration changes.
        setRetainInstance(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
            // Holds the latest cursor the adapter shows, for use outside the adapter.
            currentCursor = cursor;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);



    protected class CustomCursorAdapter extends SimpleCursorAdapter {
        private int row;
        private Context mContext;
        protected LayoutInflater mInflater;

        public CustomCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            // Flags 0 registers no content observer, so new data arrives only through the loader.
            super(context, layout, c, from, to, 0);
            row = layout;
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Reads the row index back from the button's tag and moves the adapter's cursor to that
         * row.
         */
        private View.OnClickListener menuTrackListener = new View.OnClickListener() {
            public void onClick(View v) {
                final int position = (Integer) v.getTag();
                Cursor cursor = (Cursor) getItem(position);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and binds it; the inflate below runs only
            // if that returned null.
            convertView = super.getView(position, convertView, parent);
            if (convertView == null) {
                convertView = View.inflate(mContext, row, null);
            }
            ImageButton menuButton = (ImageButton) convertView.findViewById(R.id.menuButton);
            if (menuButton != null) {
                menuButton.setOnClickListener(menuTrackListener);
                // Set on every call because recycled rows keep the tag of the position they showed
                // before.
                menuButton.setTag(position);
            }
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }
    }
}
