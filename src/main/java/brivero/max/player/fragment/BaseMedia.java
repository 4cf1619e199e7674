/*
 * Shared loader callbacks for fragments listing MediaStore videos: the subclass supplies the
 * loader, and each loaded cursor is swapped into the adapter.
 */
package brivero.max.player.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class BaseMedia extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    protected final String TAG = getClass().getSimpleName();

    protected Class<?> clz = getClass();

    protected boolean isFirstCall = true;

    /**
     * Sort order for video queries, newest added first.
     */
    protected final static String sort = MediaStore.Video.VideoColumns.DATE_ADDED + " DESC";

    protected SimpleCursorAdapter adapter;

    /**
     * Static, so every subclass shares this loader id unless it assigns another.
     */
    protected static int LOADER_ID = 3242234;

    protected int currentPosition;

    protected AbsListView grid;
    protected String id;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return getCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the previous cursor, since the loader owns it. A null result
        // is ignored and the old rows stay shown.
        if (adapter != null && cursor != null) {
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor it owns.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);
}
