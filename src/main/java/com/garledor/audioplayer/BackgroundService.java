/*
 * Runs music playback as an Android service that keeps one shared static MediaPlayer and track
 * lists in three orderings (name, artist, album), choosing among them by sortMode. Taps on
 * notification buttons arrive in onStartCommand as intent actions. These call into a
 * MusicPlayerFragment instance and playTrack, then rebuild the foreground notification through
 * updateNotification. playTrack releases the old player and creates a new one for an index. When a
 * track ends, onCompletion picks the next index by repeat, shuffle or sequential order and calls
 * playTrack again.
 */
package com.garledor.audioplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import app.music.Track;

import com.garledor.audioplayer.Fragment.TabbedActivity;

import java.util.ArrayList;
import java.util.List;

public class BackgroundService extends Service implements MediaPlayer.OnCompletionListener {

	// MediaPlayer
	public static MediaPlayer mediaPlayer;
	/**
	 * Flipped between 0 and 1 each time the startforeground action arrives.
	 */
	public static int foregroundState;
	/**
	 * Options used each time updateNotification decodes albumArt; when albumArt is null the
	 * default art is shown instead.
	 */
	public static BitmapFactory.Options albumArtOptions;
	public static byte[] albumArt;
	public static String sortMode;
	/**
	 * currentTrack indexes whichever song list sortMode selects, so each name list below must stay
	 * aligned, entry for entry, with the song list of the same ordering.
	 */
	public static ArrayList<Track> songsByName = new ArrayList<Track>();
	public static ArrayList<Track> songsByArtist = new ArrayList<Track>();
	public static ArrayList<Track> songsByAlbum = new ArrayList<Track>();
	public static ArrayList<String> trackNamesByName = new ArrayList<String>();
	public static ArrayList<String> trackNamesByArtist = new ArrayList<String>();
	public static ArrayList<String> trackNamesByAlbum = new ArrayList<String>();
	// New Lists to Handle Shuffle
	public static List<Integer> randomOrder = new ArrayList<Integer>(
			songsByName.size());
	/**
	 * Capacity comes from songsByName.size() at class load, when that list is still empty; the
	 * list holds track indices that onCompletion reads in order through shuffleIndex.
	 */
	public static List<Integer> shuffleOrder = new ArrayList<Integer>(
			songsByName.size());
	public static boolean paused = false, shuffle = false, repeatOne = false,
			isPlaying = false;
	// Position within shuffleOrder
	public static int shuffleIndex = 0;
	/**
	 * -1 means no track chosen yet; it must hold a valid index before updateNotification runs, or
	 * the list lookups there throw.
	 */
	public static int currentTrack = -1;
	public RemoteViews compactViews;
	public RemoteViews expandedViews;
	private static final String logTag = null;
	/**
	 * A fragment instance owned by this service, used only to call its playback methods
	 * (prepareTrack, playPrevious, playNext, togglePlayPause).
	 */
	MusicPlayerFragment controller = new MusicPlayerFragment();

	/**
	 * Rebuilds both notification layouts from scratch on each call: art, button targets,
	 * play/pause icon and track text. It then posts them under the fixed id 101, which replaces
	 * any earlier notification with that id.
	 */
	public void updateNotification() {

		compactViews = new RemoteViews(getPackageName(),
				R.layout.status_bar);
		expandedViews = new RemoteViews(getPackageName(),
				R.layout.status_bar_expanded);

		// The byte array is decoded twice, once for each view, because each RemoteViews gets its
		// own Bitmap.
		if (albumArt != null) {
            expandedViews.setImageViewBitmap(R.id.status_bar_album_art,
                    BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length,
                            albumArtOptions));
            compactViews.setImageViewBitmap(R.id.status_bar_album_art,
                    BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length,
                            albumArtOptions));
        }
		else {
              expandedViews.setImageViewBitmap(R.id.status_bar_album_art,
                      MusicLibrary.DefaultAlbumArt.create(getApplicationContext()));
              compactViews.setImageViewBitmap(R.id.status_bar_album_art,
                      MusicLibrary.DefaultAlbumArt.create(getApplicationContext()));
		}

		Intent notificationIntent = new Intent(this, TabbedActivity.class);
		notificationIntent
				.setAction("com.marothiatechs.customnotification.action.main");
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// All PendingIntents here share request code 0 but carry different actions, and Android
		// compares actions when matching intents, so each button keeps a distinct target.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		Intent previousIntent = new Intent(this, BackgroundService.class);
		previousIntent
				.setAction("com.marothiatechs.customnotification.action.prev");
		PendingIntent pendingPreviousIntent = PendingIntent.getService(this, 0,
				previousIntent, 0);

		Intent playIntent = new Intent(this, BackgroundService.class);
		playIntent
				.setAction("com.marothiatechs.customnotification.action.play");
		PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0,
				playIntent, 0);

		Intent songPlayIntent = new Intent(this, BackgroundService.class);
		songPlayIntent
				.setAction("com.marothiatechs.customnotification.action.songplay");
		PendingIntent.getService(this, 0, songPlayIntent, 0);

		Intent nextIntent = new Intent(this, BackgroundService.class);
		nextIntent
				.setAction("com.marothiatechs.customnotification.action.next");
		PendingIntent pendingNextIntent = PendingIntent.getService(this, 0,
				nextIntent, 0);

		Intent stopIntent = new Intent(this, BackgroundService.class);
		stopIntent
				.setAction("com.marothiatechs.customnotification.action.stopforeground");
		PendingIntent pendingStopIntent = PendingIntent.getService(this, 0,
				stopIntent, 0);

		Intent hideIntent = new Intent(this, BackgroundService.class);
		hideIntent
				.setAction("com.marothiatechs.customnotification.action.hideforeground");
		PendingIntent.getService(this, 0, hideIntent, 0);

		// now connect intents with notification
		compactViews.setOnClickPendingIntent(R.id.status_bar_play,
				pendingPlayIntent);
		expandedViews.setOnClickPendingIntent(R.id.status_bar_play,
				pendingPlayIntent);
		compactViews.setOnClickPendingIntent(R.id.status_bar_next,
				pendingNextIntent);
		expandedViews.setOnClickPendingIntent(R.id.status_bar_next,
				pendingNextIntent);
		compactViews.setOnClickPendingIntent(R.id.status_bar_prev,
				pendingPreviousIntent);
		expandedViews.setOnClickPendingIntent(R.id.status_bar_prev,
				pendingPreviousIntent);
		compactViews.setOnClickPendingIntent(R.id.status_bar_collapse,
				pendingStopIntent);
		expandedViews.setOnClickPendingIntent(R.id.status_bar_collapse,
				pendingStopIntent);

		// When not paused the button shows the pause icon, offering to pause; when paused it shows
		// the play icon.
		if (paused == false) {
			isPlaying = true;
			compactViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.notipause);
			expandedViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.notipause);
		} else {
			isPlaying = true;
			compactViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.notiplay);
			expandedViews.setImageViewResource(R.id.status_bar_play,
					R.drawable.notiplay);
		}

		// The branch picks the list matching sortMode; if none matches, the text views keep
		// whatever the layouts define.
		if (sortMode == "Name") {
			compactViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByName.get(currentTrack));
			expandedViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByName.get(currentTrack));
			compactViews.setTextViewText(R.id.status_bar_artist_name,
					songsByName.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_artist_name,
					songsByName.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_album_name,
					songsByName.get(currentTrack).getAlbum());
		} else if (sortMode == "Artist") {

			compactViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByArtist.get(currentTrack));
			expandedViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByArtist.get(currentTrack));
			compactViews.setTextViewText(R.id.status_bar_artist_name,
					songsByArtist.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_artist_name,
					songsByArtist.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_album_name,
					songsByArtist.get(currentTrack).getAlbum());
		} else if (sortMode == "Album") {

			compactViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByAlbum.get(currentTrack));
			expandedViews.setTextViewText(R.id.status_bar_track_name,
					trackNamesByAlbum.get(currentTrack));
			compactViews.setTextViewText(R.id.status_bar_artist_name,
					songsByAlbum.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_artist_name,
					songsByAlbum.get(currentTrack).getArtist());
			expandedViews.setTextViewText(R.id.status_bar_album_name,
					songsByAlbum.get(currentTrack).getAlbum());
		}

		// The builder only supplies a Notification object; its content is then set through the
		// public fields, and FLAG_ONGOING_EVENT keeps the user from swiping it away.
		@SuppressWarnings("deprecation")
		Notification status = new Notification.Builder(this).build();
		status.contentView = compactViews;
		status.bigContentView = expandedViews;
		status.flags = Notification.FLAG_ONGOING_EVENT;
		status.icon = R.drawable.logo;
		status.contentIntent = pendingIntent;
		startForeground(101, status);
	}

	/**
	 * playOrderPosition is the last position moved to (the shuffle slot while shuffling);
	 * requestedTrack is the track a new player starts, or -1 when it shows the one already playing.
	 */
	public static int playOrderPosition, requestedTrack;
	/** Set while a track plays unpaused, so leaving the app keeps it playing in the notification. */
	public static boolean playInBackground = false;

	/**
	 * Stops and frees the current player, then creates a new one for trackIndex from the list
	 * matching sortMode; any exception, including a bad index or an unmatched sortMode, is
	 * logged, not thrown.
	 */
	public void playTrack(int trackIndex) {
		// The previous player is stopped and released first, so at most one player is sounding;
		// the field is then overwritten below.
		stopPlayback();
		try {
			// Play selected song
			if (sortMode == "Artist") {
				mediaPlayer = MediaPlayer.create(this, Uri
						.parse(songsByArtist.get(trackIndex).getPath()));
			} else if (sortMode == "Name") {
				mediaPlayer = MediaPlayer.create(this, Uri
						.parse(songsByName.get(trackIndex).getPath()));
			} else if (sortMode == "Album") {
				mediaPlayer = MediaPlayer.create(this, Uri
						.parse(songsByAlbum.get(trackIndex).getPath()));
			}
			mediaPlayer.start();
			// prepareTrack receives currentTrack, not trackIndex; every caller shown passes
			// currentTrack, so the two match.
			controller.prepareTrack(currentTrack);
			// Registering this service lets onCompletion choose and start the next track when this
			// one ends.
			mediaPlayer.setOnCompletionListener(this);

		} catch (Exception e) {
			Log.e(logTag, "Could not play track " + trackIndex, e);
		}
	}

	/**
	 * Stops and releases the player, but leaves the field pointing at the released instance, so
	 * callers must replace it before using it again.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null because the service is only started through intents and offers no binding.
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances only if the player actually moved past position 0. Both wrap checks below
		// compare against songsByName.size(), so all three orderings are assumed to hold the same
		// number of songs.
		if (mediaPlayer.getCurrentPosition() > 0) {
			// reset clears the finished player's state before playTrack stops and releases it.
			mp.reset();
			// check for repeat is ON or OFF
			if (repeatOne) {
				// repeat is on play same song again
				currentTrack = currentTrack;

			} else if (shuffle) {
				// shuffle is on - play a random song
				if (shuffleIndex == songsByName.size()) {
					shuffleIndex = 0;
				}

				// With 5 songs and shuffleIndex 5, the index wraps to 0, shuffleOrder.get(0)
				// becomes the track, and shuffleIndex moves to 1.
				currentTrack = shuffleOrder.get(shuffleIndex);
				shuffleIndex++;

			} else {
				// no repeat or shuffle ON - play next song
				currentTrack = currentTrack + 1;
				// With 5 songs, finishing track 4 gives 5, which equals the size, so playback
				// wraps to track 0.
				if (currentTrack == songsByName.size()) {
					currentTrack = 0;
				}
			}
			// With repeatOne set, currentTrack is unchanged here, so the same track plays again.
			playTrack(currentTrack);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Creates an unprepared player so that stopPlayback and onDestroy find a non-null field
		// even before any track has played.
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		// System.exit ends the whole app process, not just this service.
		System.exit(0);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Dispatches on the action string; getAction is used without a null check, and returning
		// START_NOT_STICKY means the system does not restart the service with a null intent.
		if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.startforeground")) {
			// Toggles the flag, then reposts the notification.
			if (foregroundState == 0) {
				foregroundState = 1;
			} else {
				foregroundState = 0;
			}
			updateNotification();
		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.prev")) {
			// playPrevious runs first, then playTrack plays whatever currentTrack holds
			// afterwards.
			controller.playPrevious();
			playTrack(currentTrack);
			// The notification is refreshed only when isPlaying was true, and the flag is cleared
			// in the process.
			if (isPlaying) {

				isPlaying = false;
				updateNotification();
			}
		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.play")) {
			// The first tap only sets isPlaying; later taps flip paused, clear isPlaying and
			// redraw the icon. togglePlayPause runs in every case.
			if (isPlaying == false) {
				isPlaying = true;
			} else {
				if (paused) {
					paused = false;
				} else {
					paused = true;
				}
				isPlaying = false;
				updateNotification();
			}
			controller.togglePlayPause();

		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.next")) {
			// playNext runs first, then playTrack plays whatever currentTrack holds afterwards.
			controller.playNext();
			playTrack(currentTrack);
			if (isPlaying) {

				isPlaying = false;
				updateNotification();
			}

		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.stopforeground")) {
			// Progress callbacks are removed before the service stops, so the fragment's updater
			// is not left queued on its handler.
			MusicPlayerFragment.progressHandler
					.removeCallbacks(MusicPlayerFragment.progressUpdater);
			stopForeground(true);
			stopSelf();

		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.hideforeground")) {
			// Removes the notification but leaves the service and playback running.
			stopForeground(true);

		} else if (intent.getAction().equals(
				"com.marothiatechs.customnotification.action.songplay")) {
			// Restarts the current track from the beginning with a fresh player.
			playTrack(currentTrack);
		}
		return Service.START_NOT_STICKY;
	}

}
