/*
 * Base for the Robolectric tests. Before each test it builds a fresh storage tree in a temporary
 * folder and makes every media source report DURATION. It also puts BackgroundService's and
 * SongListFragment's statics back to their start values. Subclasses place songs with song, start
 * the activity with launchAndAllow or startAndAllow, and call deliver to pass started intents to
 * one BackgroundService built on first use.
 */
package com.garledor.audioplayer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garledor.audioplayer.Fragment.TabbedActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The host's part in the tests: a device-like storage tree, the user's Allow, and the started
 * service that receives what the app sends with startService. Resets the app's static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Length in milliseconds of every media source; 200000 ms is 3 minutes 20 seconds.
     */
    public static final int DURATION = 200000;

    /**
     * A new folder per test, removed after it, so files from one test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /** The device's storage root; the external storage is emulated/0 in it. */
    protected File storage;
    protected Application app;
    /**
     * Built by deliver on the first started intent and reused for the rest of the test; null until
     * then.
     */
    protected BackgroundService service;
    /**
     * Kept by launchAndAllow so tests can drive the activity's lifecycle, such as userLeaving.
     */
    protected ActivityController<TabbedActivity> launched;

    @Before
    public void resetDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        storage = tmp.newFolder("storage");
        // External storage is storage/emulated/0, so files placed elsewhere under storage lie
        // outside it.
        File external = new File(storage, "emulated/0");
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        // Each data source gets DURATION as its length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // These statics survive from one test to the next, so each list is emptied and each flag
        // and index is reset here.
        for (List<?> list : new List<?>[]{BackgroundService.songsByName, BackgroundService.songsByArtist,
                BackgroundService.songsByAlbum, BackgroundService.trackNamesByName, BackgroundService.trackNamesByArtist,
                BackgroundService.trackNamesByAlbum, BackgroundService.randomOrder, BackgroundService.shuffleOrder}) {
            list.clear();
        }
        SongListFragment.scanDone = 0;
        BackgroundService.sortMode = null;
        BackgroundService.currentTrack = -1;
        BackgroundService.shuffleIndex = 0;
        BackgroundService.paused = BackgroundService.shuffle = BackgroundService.repeatOne = false;
        BackgroundService.isPlaying = BackgroundService.playInBackground = false;
        BackgroundService.playOrderPosition = BackgroundService.requestedTrack = 0;
        BackgroundService.albumArt = null;
    }

    /** A non-empty file under the storage root with the given tags (null: none). */
    protected File song(String path, String title, String artist, String album) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        // One byte keeps the file non-empty, which TrackScannerTest expects the scan to require.
        Files.write(file.toPath(), new byte[]{1});
        String[] values = {title, artist, album};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) {
                // Tags are keyed by the file's absolute path. A null value registers nothing, so
                // that tag reads as absent.
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getAbsolutePath()), keys[i], values[i]);
            }
        }
        return file;
    }

    /** Starts the app and answers the storage prompt with Allow. */
    protected TabbedActivity launchAndAllow() {
        launched = Robolectric.buildActivity(TabbedActivity.class).setup();
        TabbedActivity activity = launched.get();
        // The shadow grant is recorded before the result is delivered with request code 11, the
        // code the activity asks with.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(11, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    /** Starts the app, answers the storage prompt with Allow and waits for the three lists. */
    protected TabbedActivity startAndAllow() throws InterruptedException {
        TabbedActivity activity = launchAndAllow();
        // Runs up to 3000 rounds of idling the main looper and sleeping 10 ms, about 30 seconds.
        // On timeout it returns anyway, leaving the callers' assertions to fail.
        for (int tries = 0; tries < 3000 && !listsShown(activity); tries++) {
            idleMainLooper();
            Thread.sleep(10);
        }
        return activity;
    }

    private static boolean listsShown(TabbedActivity activity) {
        for (int id : new int[]{R.id.listv, R.id.listvchat, R.id.listvcontacts}) {
            ListView list = activity.findViewById(id);
            // A list counts only once it exists and has an adapter.
            if (list == null || list.getAdapter() == null) {
                return false;
            }
        }
        return true;
    }

    /** The rows of a list as shown: number and name. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txtnum)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtsngname)).getText());
        }
        return rows;
    }

    protected static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Hands what the app started to the service, as the system would, until none is left. */
    protected List<String> deliver() {
        List<String> actions = new ArrayList<>();
        // Idling first lets posted work start its services before the queue is read.
        idleMainLooper();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idleMainLooper()) {
            if (service == null) {
                service = Robolectric.buildService(BackgroundService.class).create().get();
            }
            // Only the action's text after its last dot is recorded, so an action ending in .next
            // is listed as next.
            actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            // Each call passes flags 0 and start id 1. The idle in the loop header then lets any
            // startService this causes join the same run.
            service.onStartCommand(intent, 0, 1);
        }
        return actions;
    }

    /** Makes the service show as running to the app. */
    protected void serviceRunning() {
        // The shadow ActivityManager then lists one running service, BackgroundService in this
        // app's package.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BackgroundService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }
}
