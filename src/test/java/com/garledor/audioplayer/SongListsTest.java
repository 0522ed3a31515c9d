/*
 * Checks under Robolectric that each of the three tabs lists the three songs laid down in @Before,
 * numbered, in its own order through its own adapter class, and that destroying the activity while
 * its background tasks are queued leaves none of its dialogs showing.
 */
package com.garledor.audioplayer;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garledor.audioplayer.Fragment.TabbedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class SongListsTest extends Host {

    @Before
    public void laySongs() throws Exception {
        // A null second value makes this track appear as its file name, Zebra.mp3, in every
        // expected list.
        song("emulated/0/Music/zebra.mp3", null, "Beatles", "Yellow");
        song("emulated/0/Music/b.mp3", "hello", "Abba", "Zoo");
        // Found only by the second pass, two levels up from the external storage.
        song("sdcard1/c.mp3", "apple", null, null);
    }

    private ListView shownList(int tab, int listId) throws Exception {
        TabbedActivity activity = startAndAllow();
        ((ViewGroup) activity.findViewById(R.id.tablayout)).getChildAt(tab).performClick();
        ListView list = activity.findViewById(listId);
        // The pager shows only the selected page, so this fails if the click did not switch tabs.
        assertTrue(list.isShown());
        return list;
    }

    @Test
    public void nameTabListsTheScannedTracksByTitle() throws Exception {
        ListView list = shownList(0, R.id.listv);
        assertTrue(list.getAdapter() instanceof TrackListAdapter);
        assertEquals(Arrays.asList("1 Apple", "2 Hello", "3 Zebra.mp3"), rows(list));
    }

    @Test
    public void artistTabListsTheTracksByArtist() throws Exception {
        ListView list = shownList(1, R.id.listvchat);
        assertTrue(list.getAdapter() instanceof SecondTrackListAdapter);
        // The track with no artist is expected last here, while on the album tab the track with no
        // album comes first.
        assertEquals(Arrays.asList("1 Hello", "2 Zebra.mp3", "3 Apple"), rows(list));
    }

    @Test
    public void albumTabListsTheTracksByAlbum() throws Exception {
        ListView list = shownList(2, R.id.listvcontacts);
        assertTrue(list.getAdapter() instanceof ThirdTrackListAdapter);
        assertEquals(Arrays.asList("1 Apple", "2 Zebra.mp3", "3 Hello"), rows(list));
    }

    @Test
    public void closingTheAppBeforeTheListsAreReadyLeavesNoDialogAndDoesNotCrash() {
        List<Runnable> tasks = new ArrayList<>();
        // Queues the AsyncTasks instead of running them, so the lists cannot finish before the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        launchAndAllow();
        idleMainLooper();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        launched.pause().stop().destroy();
        // The queued tasks run only after destroy, so their results arrive too late.
        for (Runnable task : tasks) {
            task.run();
        }
        idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
