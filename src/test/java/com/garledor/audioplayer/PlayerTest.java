/*
 * Plays three tagged songs through the activity, the player fragment and BackgroundService. Setup
 * places a.mp3, b.mp3 and c.mp3 under emulated/0/Music and waits for the lists. pick clicks a row,
 * and deliver hands the resulting intents to the service. Tests check the static player state, the
 * MusicPlayerFragment views, and completion order under repeat and shuffle. They also inflate and
 * click the foreground notification's RemoteViews like real buttons.
 */
package com.garledor.audioplayer;

import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garledor.audioplayer.Fragment.TabbedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class PlayerTest extends Host {
    protected TabbedActivity activity;
    protected ListView list;
    protected File first, second, third;

    /**
     * Only a.mp3 has artist and album tags. Titles show with an upper-case first letter, as First,
     * Second and Third.
     */
    @Before
    public void startWithThreeSongs() throws Exception {
        first = song("emulated/0/Music/a.mp3", "first", "Abba", "Zoo");
        second = song("emulated/0/Music/b.mp3", "second", null, null);
        third = song("emulated/0/Music/c.mp3", "third", null, null);
        activity = startAndAllow();
        list = activity.findViewById(R.id.listv);
    }

    protected void pick(int row) {
        pick(list, row);
    }

    protected void pick(ListView list, int row) {
        // Position and id are both the row, and the clicked view is the row's visible child.
        // deliver then carries the started intent to the service.
        list.performItemClick(list.getChildAt(row), row, row);
        deliver();
    }

    protected static void assertPlaying(File file, String title) {
        assertTrue(BackgroundService.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()),
                shadowOf(BackgroundService.mediaPlayer).getDataSource());
        assertEquals(title, MusicPlayerFragment.titleView.getText().toString());
    }

    protected static boolean shows(ImageView view, int drawable) {
        // Compares the pixels of the shown bitmap with those of the drawable resource.
        return ((BitmapDrawable) view.getDrawable()).getBitmap()
                .sameAs(((BitmapDrawable) view.getContext().getDrawable(drawable)).getBitmap());
    }

    private void complete() {
        // Runs the main looper 200500 ms ahead, past the track's DURATION, so playback reaches its
        // end and completion handling runs.
        idleMainLooper(DURATION + 500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pickingARowPlaysThatTrackInTheOnePlayer() {
        pick(1);
        assertEquals("Name", BackgroundService.sortMode);
        assertEquals(1, BackgroundService.currentTrack);
        assertTrue(TabbedActivity.playerFrame.isShown());
        assertPlaying(second, "Second");
        // 200000 ms is 200 s, shown as 03:20, and the seek bar's maximum is the length in
        // milliseconds.
        assertEquals("03:20", MusicPlayerFragment.endTimeView.getText().toString());
        assertEquals(DURATION, MusicPlayerFragment.seekBar.getMax());
        assertEquals("00:00", MusicPlayerFragment.startTimeView.getText().toString());
        // One second of looper time advances the elapsed label to 00:01.
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", MusicPlayerFragment.startTimeView.getText().toString());

        pick(0);
        assertPlaying(first, "First");
        int players = 0;
        // Picking a second row must reuse the player fragment rather than add another.
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            players += fragment instanceof MusicPlayerFragment ? 1 : 0;
        }
        assertEquals(1, players);
    }

    @Test
    public void playPauseFlipsThePlayerTheIconAndTheTicking() {
        pick(0);
        MusicPlayerFragment.playPauseButton.performClick();
        assertTrue(BackgroundService.paused);
        assertTrue(shows(MusicPlayerFragment.playPauseButton, R.drawable.play));
        assertFalse(BackgroundService.mediaPlayer.isPlaying());
        // While paused, the elapsed label stays at 00:00 after two seconds.
        idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("00:00", MusicPlayerFragment.startTimeView.getText().toString());

        MusicPlayerFragment.playPauseButton.performClick();
        assertFalse(BackgroundService.paused);
        assertTrue(shows(MusicPlayerFragment.playPauseButton, R.drawable.pause));
        assertTrue(BackgroundService.mediaPlayer.isPlaying());
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("00:01", MusicPlayerFragment.startTimeView.getText().toString());
    }

    @Test
    public void nextAndPreviousWrapAndACompletedTrackMovesOn() {
        // Row 2 is the last, so next wraps to row 0 and previous wraps back to row 2. Completing
        // row 2 moves on to row 0.
        pick(2);
        MusicPlayerFragment.nextButton.performClick();
        deliver();
        assertPlaying(first, "First");
        MusicPlayerFragment.prevButton.performClick();
        deliver();
        assertPlaying(third, "Third");
        complete();
        assertEquals(0, BackgroundService.currentTrack);
        assertPlaying(first, "First");
    }

    @Test
    public void shuffleAndRepeatExcludeEachOther() {
        pick(0);
        MusicPlayerFragment.shuffleButton.performClick();
        assertTrue(BackgroundService.shuffle);
        assertTrue(shows(MusicPlayerFragment.shuffleButton, R.drawable.shuffleon));
        // Turning repeat on switches shuffle off and its icon to off. Turning shuffle on switches
        // repeat off, and a second shuffle click turns shuffle off.
        MusicPlayerFragment.repeatButton.performClick();
        assertTrue(BackgroundService.repeatOne);
        assertFalse(BackgroundService.shuffle);
        assertTrue(shows(MusicPlayerFragment.repeatButton, R.drawable.repeaton));
        assertTrue(shows(MusicPlayerFragment.shuffleButton, R.drawable.shuffleoff));
        MusicPlayerFragment.shuffleButton.performClick();
        assertFalse(BackgroundService.repeatOne);
        assertTrue(shows(MusicPlayerFragment.repeatButton, R.drawable.repeatoff));
        MusicPlayerFragment.shuffleButton.performClick();
        assertFalse(BackgroundService.shuffle);
        assertTrue(shows(MusicPlayerFragment.shuffleButton, R.drawable.shuffleoff));
    }

    @Test
    public void completionRepeatsTheTrackOrFollowsTheShuffleOrder() {
        pick(1);
        MusicPlayerFragment.repeatButton.performClick();
        Object before = BackgroundService.mediaPlayer;
        complete();
        // With repeat on, completion plays the same file again through a new MediaPlayer object.
        assertNotSame(before, BackgroundService.mediaPlayer);
        assertPlaying(second, "Second");

        // Turning shuffle on also turns repeat off, so the three completions must follow
        // shuffleOrder in turn.
        MusicPlayerFragment.shuffleButton.performClick();
        List<Integer> played = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            complete();
            played.add(BackgroundService.currentTrack);
        }
        assertEquals(BackgroundService.shuffleOrder, played);

        // A completion at position 0 does not move on.
        BackgroundService.mediaPlayer.pause();
        BackgroundService.mediaPlayer.seekTo(0);
        idleMainLooper();
        // service exists because pick ran deliver. With the player paused at position 0, a direct
        // onCompletion call leaves currentTrack where the last completion put it.
        service.onCompletion(BackgroundService.mediaPlayer);
        assertEquals(played.get(2).intValue(), BackgroundService.currentTrack);
    }

    @Test
    public void lettingGoOfTheSeekBarSeeksToThatFraction() {
        pick(0);
        // Progress 50000 is a quarter of 200000, and releasing the bar must move the player to
        // that same position.
        MusicPlayerFragment.seekBar.setProgress(DURATION / 4);
        shadowOf(MusicPlayerFragment.seekBar).getOnSeekBarChangeListener()
                .onStopTrackingTouch(MusicPlayerFragment.seekBar);
        idleMainLooper();
        assertEquals(DURATION / 4, BackgroundService.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapTheShuffleOrderWithAFreshPermutation() {
        pick(0);
        MusicPlayerFragment.shuffleButton.performClick();
        // Index 2 is the last of three, so next wraps to index 0 and previous from 0 wraps back to
        // 2. Each plays the track at that index of shuffleOrder, which must still hold 0, 1 and 2
        // once each.
        BackgroundService.shuffleIndex = 2;
        MusicPlayerFragment.nextButton.performClick();
        deliver();
        assertEquals(0, BackgroundService.shuffleIndex);
        assertEquals(BackgroundService.shuffleOrder.get(0).intValue(), BackgroundService.currentTrack);
        MusicPlayerFragment.prevButton.performClick();
        deliver();
        assertEquals(2, BackgroundService.shuffleIndex);
        assertEquals(BackgroundService.shuffleOrder.get(2).intValue(), BackgroundService.currentTrack);
        List<Integer> order = new ArrayList<>(BackgroundService.shuffleOrder);
        order.sort(null);
        assertEquals(Arrays.asList(0, 1, 2), order);
    }

    private View notification(boolean expanded) {
        Notification posted = shadowOf(service).getLastForegroundNotification();
        // The expanded layout is bigContentView and the compact one is contentView. apply inflates
        // the RemoteViews into real views whose buttons can be clicked.
        return (expanded ? posted.bigContentView : posted.contentView).apply(app, new FrameLayout(app));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingWhilePlayingPostsTheNotificationWhoseButtonsDriveTheService() {
        pick(0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back while playing finishes the activity and sends one intent, startforeground.
        assertEquals(Arrays.asList("startforeground"), deliver());
        View compact = notification(false);
        assertEquals("First", text(compact, R.id.status_bar_track_name));
        assertEquals("Abba", text(compact, R.id.status_bar_artist_name));
        assertEquals("Zoo", text(notification(true), R.id.status_bar_album_name));
        assertTrue(shows((ImageView) compact.findViewById(R.id.status_bar_play), R.drawable.notipause));
        // Host registers no art for a.mp3, so the compact view must show MusicLibrary's default
        // art.
        assertTrue(((BitmapDrawable) ((ImageView) compact.findViewById(R.id.status_bar_album_art)).getDrawable())
                .getBitmap().sameAs(MusicLibrary.DefaultAlbumArt.create(app)));

        // Clicking the notification's button sends its intent. deliver hands it to the service,
        // which pauses and swaps the icon to notiplay.
        compact.findViewById(R.id.status_bar_play).performClick();
        assertEquals(Arrays.asList("play"), deliver());
        assertTrue(BackgroundService.paused);
        assertFalse(BackgroundService.mediaPlayer.isPlaying());
        assertTrue(shows((ImageView) notification(false).findViewById(R.id.status_bar_play), R.drawable.notiplay));

        notification(false).findViewById(R.id.status_bar_next).performClick();
        assertEquals(Arrays.asList("next"), deliver());
        assertPlaying(second, "Second");
        assertEquals("Second", text(notification(false), R.id.status_bar_track_name));
        notification(false).findViewById(R.id.status_bar_prev).performClick();
        assertEquals(Arrays.asList("prev"), deliver());
        assertPlaying(first, "First");

        // Collapse stops the foreground state and the service itself, leaving no foreground
        // notification.
        notification(false).findViewById(R.id.status_bar_collapse).performClick();
        assertEquals(Arrays.asList("stopforeground"), deliver());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void userLeavingPostsTheNotificationOnlyWhilePlaying() {
        // userLeaving with nothing playing must send nothing and keep the activity open.
        launched.userLeaving();
        assertTrue(deliver().isEmpty());
        assertFalse(activity.isFinishing());
        pick(0);
        launched.userLeaving();
        assertEquals(Arrays.asList("startforeground"), deliver());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationShowsTheTrackOfTheSortModeList() {
        ((ViewGroup) activity.findViewById(R.id.tablayout)).getChildAt(2).performClick();
        // In the album list a.mp3, with album Zoo, is row 2. The other two have No Album, which
        // sorts first because 'N' comes before 'Z'.
        pick((ListView) activity.findViewById(R.id.listvcontacts), 2);
        assertEquals("Album", BackgroundService.sortMode);
        assertPlaying(first, "First");
        activity.onBackPressed();
        deliver();
        assertEquals("First", text(notification(true), R.id.status_bar_track_name));
        assertEquals("Abba", text(notification(true), R.id.status_bar_artist_name));
        assertEquals("Zoo", text(notification(true), R.id.status_bar_album_name));
    }

    @Test
    public void startingAgainWhileTheServiceRunsHidesTheNotificationAndShowsTheCurrentTrack() {
        pick(1);
        activity.onBackPressed();
        deliver();
        MediaPlayer playing = BackgroundService.mediaPlayer;
        // Makes the next activity see the service as running, as on a later launch while music
        // plays.
        serviceRunning();
        Robolectric.buildActivity(TabbedActivity.class).setup();
        // The new activity must send hideforeground, and the player object and track survive
        // unchanged.
        assertEquals(Arrays.asList("hideforeground"), deliver());
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertSame(playing, BackgroundService.mediaPlayer);
        assertTrue(TabbedActivity.playerFrame.isShown());
        assertPlaying(second, "Second");
    }
}
