/*
 * Shows a menu of actions for one Track passed in through the launching Intent: toggling favorite
 * state, moving it to another playlist, opening its channel as a category, showing file details,
 * sharing, renaming and deleting. init reads the Intent extras and gives each menu row a click
 * listener. Most actions close the menu with finish once they start another screen or confirm a
 * dialog. Database changes go through MySql: favorite removal and rename run on background
 * threads, while media deletion runs on the UI thread inside the dialog callback. On API levels
 * above Lollipop, onCreate asks for storage and camera permissions when either is missing.
 */
package brivero.max.player;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import brivero.max.player.app.MyApp;
import brivero.max.player.db.MySql;
import brivero.max.player.model.Constant;
import brivero.max.player.model.Track;
import brivero.max.player.utils.MyImageUtil;
import brivero.max.player.utils.MyUtils;

public class MenuActivity extends Activity {
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    private MyImageUtil mMyImageUtil;
    /**
     * Read from EXTRA_PLAYLIST_NAME and passed unchanged to MySql.removeFavorite and
     * MySql.renameFavorite; it is null when the extra is absent.
     */
    private String mPlaylistName;
    /**
     * True when the caller passed EXTRA_IS_FAVORITE; false when the extra is absent. It is ORed
     * with the MyApp lookup, so either source is enough to treat the track as a favorite.
     */
    private Boolean mIsFavorite;
    /**
     * Both flags come from Intent extras and default to false when the extras are absent.
     */
    private Boolean mIsFromPlayer;
    private Boolean mIsFromLastView;
    LinearLayout linfavourite;
    LinearLayout lintransfer;
    LinearLayout lingallery;
    LinearLayout lininfo;
    LinearLayout linshare;
    LinearLayout linrename;
    LinearLayout lindelete;
    ImageView imgfavourite;
    private Track mTrack;
    private Context mContext;
    private Activity activity;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Prefix for the remove-favorite confirmation message. deleteMedia declares a local of the
     * same name that hides this field.
     */
    private String deleteBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // init runs before mContext and activity are assigned. It refers to MenuActivity.this
        // instead, so it does not depend on them.
        init();
        // Must be assigned before checkPermission and requestPermission below, which read these
        // fields.
        mContext = this;
        activity = this;
        // The test is strictly greater than LOLLIPOP, so a device on exactly that API level skips
        // the permission check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!checkPermission()) {
                requestPermission();
            }
        }

    }

    private void init() {
        mMyImageUtil = MyApp.getInstance().getMyImageUtil();
        final Intent i = getIntent();
        deleteBody=getString(R.string.dialog_delete_from_favorite_body);
        // Every click listener below calls getters on mTrack, so the launching Intent must supply
        // EXTRA_TRACK.
        mTrack = i.getParcelableExtra("EXTRA_TRACK");
        mIsFavorite = i.getBooleanExtra("EXTRA_IS_FAVORITE", false);
        mIsFromPlayer = i.getBooleanExtra("EXTRA_IS_FROM_PLAYER", false);
        mIsFromLastView = i.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false);
        mPlaylistName = i.getStringExtra("EXTRA_PLAYLIST_NAME");
        linfavourite = (LinearLayout) findViewById(R.id.linfavourite);
        lintransfer = (LinearLayout) findViewById(R.id.lintransfer);
        lingallery = (LinearLayout) findViewById(R.id.lingallery);
        lininfo = (LinearLayout) findViewById(R.id.lininfo);
        linshare = (LinearLayout) findViewById(R.id.linshare);
        linrename = (LinearLayout) findViewById(R.id.linrename);
        lindelete = (LinearLayout) findViewById(R.id.lindelete);
        imgfavourite = (ImageView) findViewById(R.id.imgfavourite);
        // Uses the same condition as the favorite click handler, so the icon shown always matches
        // what a tap will do: the hover icon means a tap removes the track, the plain icon means a
        // tap adds it.
        if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack)) {
            imgfavourite.setImageResource(R.drawable.menu_favorite_hover);
        } else {
            imgfavourite.setImageResource(R.drawable.menu_favorite);
        }
        linfavourite.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Already a favorite: ask for confirmation and remove it. Otherwise open
                // MoveToPlaylistActivity so the track can be added, then close this menu.
                if (mIsFavorite || MyApp.getInstance().isFavorite(mTrack))
                {
                   removeFavorite(mTrack);
                } else {
                    // NEW_TASK together with CLEAR_TOP means an existing MoveToPlaylistActivity
                    // instance in the task is brought forward and the activities above it are
                    // cleared.
                    startActivity(new Intent(MenuActivity.this, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", mTrack).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                    finish();
                }

            }
        });
        lintransfer.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Unlike the other rows, this one leaves the menu open. onActivityResult closes it
                // only when the move reports RESULT_OK.
                startActivityForResult(new Intent(MenuActivity.this, MoveToOtherPlaylistActivity.class).putExtra("EXTRA_TRACK", mTrack), Constant.REQUEST_MOVE_TO_PLAYLIST);
            }
        });
        lingallery.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Context context = MenuActivity.this;
                    // Builds a throwaway Track that stands for the channel: its id and title are
                    // both the channel title and its type is "max". CategoryActivity receives it
                    // as its EXTRA_TRACK.
                    Track category=new Track();
                    category.setId(mTrack.getChannelTitle());
                    category.setTitle(mTrack.getChannelTitle());
                    category.setType("max");
                    startActivity(new Intent(context, CategoryActivity.class)
                            .putExtra("EXTRA_TRACK", category)

                    );
                finish();
            }
        });
        lininfo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showInfo(mTrack.getName(), mTrack.getPath());
            }
        });
        linshare.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + mTrack.getPath()));
                // When the check fails, a toast replaces the chooser. In either case the menu
                // closes right after.
                if (MyUtils.isCanLaunchIntent(MenuActivity.this, share)) {
                    startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
                } else {
                    Toast.makeText(MenuActivity.this, R.string.cannot_share, Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
        linrename.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editFavorite(mTrack);
            }
        });
        lindelete.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteMedia(mTrack.getName(), mTrack.getPath(),mTrack.getId());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only the move-to-playlist result is handled here. A result other than RESULT_OK leaves
        // the menu open.
        if (requestCode == Constant.REQUEST_MOVE_TO_PLAYLIST) {
            if (resultCode == Activity.RESULT_OK) {
                // Announces the change with the ACTION_UPDATE_MAIN_FAVORITE broadcast before
                // closing.
                sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                finish();
            }
        }
    }
    /**
     * Asks for confirmation before removing the track from mPlaylistName in the favorites
     * database. The message is deleteBody, then the track name, then " ?".
     */
    private void removeFavorite(final Track track) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.dialog_delete_from_favorite_title);
        adb.setMessage((deleteBody) + track.getName() + " ?");
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The removal runs off the UI thread and uses the application context, because the
                // activity finishes straight after starting the thread. finish does not wait for
                // the database call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MySql.removeFavorite(getApplicationContext(), track, mPlaylistName);
                    }
                }).start();
                finish();
            }
        });
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Opens a dialog to rename the track's entry in mPlaylistName. The text field is pre-filled
     * with the current title, and the cursor is placed at its end.
     */
    private void editFavorite(final Track track) {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_video, null);

        EditText inputTitle = (EditText) view.findViewById(R.id.titleEdit);


        // If the title is null, title.length() throws. The exception is swallowed, and the field
        // keeps whatever text it was given.
        try {
            final String title = track.getTitle();
            inputTitle.setText(title);
            inputTitle.setSelection(title.length());
        } catch (Exception ex) {
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.rename);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trimmed, so "  Clip  " is stored as "Clip", and input made only of spaces
                // becomes empty.
                final String newTitle = inputTitle.getText().toString().trim();

                // Empty input only shows a toast. The dialog still closes because it is the
                // positive button, and the menu stays open without renaming.
                if (TextUtils.isEmpty(newTitle)) {
                    Toast.makeText(MenuActivity.this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                } else {
                    // The outer thread only starts an inner thread, which does the rename. Both
                    // run after finish has been called on the activity, hence the application
                    // context.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    MySql.renameFavorite(getApplicationContext(), track, mPlaylistName, newTitle);
                                }
                            }).start();
                        }
                    }).start();
                    finish();
                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.setView(view);
        alert.show();
    }

    /**
     * Confirms, then deletes the media entry by id and file path through MySql.removeMedia. The
     * call runs on the UI thread inside the button callback.
     */
    protected void deleteMedia(final String title, final String data, final String id) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // This local hides the deleteBody field, so the title and the message both start with the
        // delete-media text followed by a space.
        String deleteBody = getString(R.string.dialog_delete_from_media_title) + " ";
        adb.setTitle(deleteBody);
        adb.setMessage((deleteBody) + title + " ?" + "\n" + data);
        // A local that hides the activity field. The anonymous listener uses it as its Context.
        final MenuActivity activity = this;
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Only a true result closes the menu. A false result or any exception shows
                    // the same cannot-delete toast and keeps the menu open.
                    boolean result = MySql.removeMedia(activity, id, data);
                    if (result) {
                        finish();
                    } else {
                        Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.cannot_delete_file, Toast.LENGTH_SHORT).show();
                }

            }
        });
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * Builds an HTML list of "label: value<br>" lines about the file and shows it in a dialog. A
     * null or empty path shows nothing.
     */
    protected void showInfo(String title, String path) {
        if (!(TextUtils.isEmpty(path))) {
            final StringBuilder sb = new StringBuilder();

            File file = new File(path);
            MediaMetadataRetriever mRetriever = null;
            String fullPath = file.getAbsolutePath();
            try {
                mRetriever = new MediaMetadataRetriever();
                // The retriever is given the stream's file descriptor, and the stream is closed
                // once setDataSource returns, whether or not it succeeded.
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    mRetriever.setDataSource(inputStream.getFD());
                } finally {
                    inputStream.close();
                }
                // extractMetadata gives null for a missing key. TextUtils.isEmpty treats that as
                // empty, so the width line is simply left out.
                String width = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (!(TextUtils.isEmpty(width))) {
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.video_width)).append(": ").append(width).append("<br>");
                }

                String height = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (!(TextUtils.isEmpty(height))) {
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.video_height)).append(": ").append(height).append("<br>");
                }


                try {
                    String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration makes Integer.valueOf throw. The inner catch then drops
                    // only the duration line. The value is in milliseconds: "125000" becomes 125
                    // seconds before formatting.
                    int durationInt = Integer.valueOf(duration);
                    String durationString = MyUtils.secondsToString(durationInt / 1000);
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.duration)).append(": ").append(durationString).append("<br>");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    String size = MyUtils.getFileSizeString(file.length());
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.size)).append(": ").append(size).append("<br>");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String canRead;
                if (file.canRead()) {
                    canRead = getString(R.string.yes);
                } else {
                    canRead = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_read)).append(": ").append(canRead).append("<br>");
                String canWrite;
                if (file.canWrite()) {
                    canWrite = getString(R.string.yes);
                } else {
                    canWrite = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
                String canExecute;
                if (file.canExecute()) {
                    canExecute = getString(R.string.yes);
                } else {
                    canExecute = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
                // File.lastModified returns 0 when the file does not exist, which formats as the
                // epoch.
                Date d = new Date(file.lastModified());
                // The pattern gives the day, the abbreviated month, the year and a 24-hour time,
                // using the default locale.
                SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.modified)).append(": ").append(df.format(d)).append("<br>");
                if (!(TextUtils.isEmpty(fullPath))) {
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(title + "");
                alert.setMessage(Html.fromHtml(sb.toString()));
                // Closing this dialog also finishes the menu. The fallback dialog below only
                // dismisses itself.
                alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                alert.create().show();
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    String size = MyUtils.getFileSizeString(file.length());
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.size)).append(": ").append(size).append("<br>");
                } catch (Exception exe) {
                    exe.printStackTrace();
                }
                String canRead;
                if (file.canRead()) {
                    canRead = getString(R.string.yes);
                } else {
                    canRead = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_read)).append(": ").append(canRead).append("<br>");
                String canWrite;
                if (file.canWrite()) {
                    canWrite = getString(R.string.yes);
                } else {
                    canWrite = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_write)).append(": ").append(canWrite).append("<br>");
                String canExecute;
                if (file.canExecute()) {
                    canExecute = getString(R.string.yes);
                } else {
                    canExecute = getString(R.string.no);
                }
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.can_execute)).append(": ").append(canExecute).append("<br>");
                Date d = new Date(file.lastModified());
                SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy (HH:mm)", Locale.getDefault());
                sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.modified)).append(": ").append(df.format(d)).append("<br>");
                if (!(TextUtils.isEmpty(fullPath))) {
                    sb.append(MyUtils.getBoldString(MenuActivity.this, R.string.fullPath)).append(": ").append(fullPath).append("<br>");
                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(title + "");
                alert.setMessage(Html.fromHtml(sb.toString()));
                alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            } finally {
                if (mRetriever != null) {
                    try {
                        mRetriever.release();
                        Log.i("mRetriever", "mRetriever release()");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Log.i("mRetriever", "mRetriever is null");
                }
            }
        }
    }
    //permission
    private boolean checkPermission() {
        // Both permissions must be granted. If either is missing, requestPermission asks for both
        // at once.
        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);

        return (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Result indices follow the order of the requested array: index 0 is storage and
                // index 1 is camera. The toast reports granted only when both are granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mContext, "Permission Granted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * On API 23 and above, when this app cannot draw overlays, opens the system overlay settings
     * screen for this package. Its result arrives in onActivityResult with request code 1.
     */
    public  void checkdrawPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {

            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, 1);
        }
    }
}
