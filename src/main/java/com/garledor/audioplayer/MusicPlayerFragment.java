/*
 * Drives the player screen: it binds the playback controls to static fields shared with
 * BackgroundService, and playback commands go to that service as intents. The play/pause, repeat
 * and shuffle buttons use the drawable they are showing as their on/off state, and each click
 * flips both the icon and the matching BackgroundService flag. When the view is created, it either
 * starts the track just picked from a list or shows the track that is already loaded. Once
 * started, progressUpdater reposts itself every second to move the seek bar and elapsed time,
 * until playback is paused.
 */
package com.garledor.audioplayer;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.b.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MusicPlayerFragment extends k implements SeekBar.OnSeekBarChangeListener {
    View rootView;

    /**
     * Builds a random permutation of all track indices by drawing from a shrinking pool, so each
     * index appears exactly once. For example, with 3 songs the pool is [0,1,2]; a random value of
     * 0.5 picks index 1 (value 1), leaving [0,2]; then 0.9 picks index floor(2*0.9)=1 (value 2),
     * leaving [0]; the result is [1,2,0].
     */
    public static void buildShuffleOrder(){
        // Creates a random shuffle order list of ints equal to the number of tracks
        if (BackgroundService.randomOrder != null){
            // Both lists are emptied first, so rebuilding does not append a second permutation
            // after the old one.
            BackgroundService.randomOrder.clear();
            BackgroundService.shuffleOrder.clear();
        }
        for (shuffleCounter = 0; shuffleCounter < BackgroundService.songsByName.size(); shuffleCounter++){
            BackgroundService.randomOrder.add(shuffleCounter);
        }
        for (shuffleCounter = 0; shuffleCounter < BackgroundService.songsByName.size(); shuffleCounter++) {
            // Math.random() is below 1, so the index always falls between 0 and the pool size
            // minus one.
            pickedIndex = (int) (BackgroundService.randomOrder.size() * Math.random());
            shuffledValue = BackgroundService.randomOrder.get(pickedIndex);
            BackgroundService.shuffleOrder.add(shuffledValue);
            BackgroundService.randomOrder.remove(pickedIndex);
        }
    }
    // Shuffle mode variables
    public static int pickedIndex, shuffledValue, shuffleCounter;

    /**
     * Maps the seek bar position onto the track length: progress 30 of max 120 on a 240000 ms
     * track gives 0.25*240000 = 60000 ms. prepareTrack sets max to the duration in ms, so progress
     * then equals milliseconds directly.
     */
    private int getSeekPositionMs() {
        return (int) ((seekBar.getProgress()*(1.0/seekBar.getMax()))*BackgroundService.mediaPlayer.getDuration());
    }

    // Widgets
    public static ImageView prevButton, nextButton, playPauseButton, shuffleButton, repeatButton;
    public static TextView titleView, startTimeView, endTimeView;
    public static SeekBar seekBar;


    /**
     * Only moves the shared position indices and clears the paused flag; it does not start
     * playback itself.
     */
    public void playNext(){
        BackgroundService.paused = false;
        if (BackgroundService.shuffle){
            // After the last shuffled track, a fresh permutation is built and play restarts at its
            // first entry, so each pass plays in a new order.
            if (BackgroundService.shuffleIndex == BackgroundService.songsByName.size()-1){
                buildShuffleOrder();
                BackgroundService.shuffleIndex = 0;
            } else {
                BackgroundService.shuffleIndex++;
            }
            BackgroundService.playOrderPosition = BackgroundService.shuffleIndex;
            BackgroundService.currentTrack = BackgroundService.shuffleOrder.get(BackgroundService.shuffleIndex);
        } else {
            BackgroundService.currentTrack++;
            // Wraps around: with 5 songs, going forward from track 4 gives 5, which resets to 0.
            if (BackgroundService.currentTrack == BackgroundService.songsByName.size()) BackgroundService.currentTrack = 0;
            BackgroundService.playOrderPosition = BackgroundService.currentTrack;
        }
    }
    public void playPrevious(){
        BackgroundService.paused = false;
        if (BackgroundService.shuffle){
            // Stepping back from the first shuffled track gives -1, which rebuilds the order and
            // jumps to its last entry.
            BackgroundService.shuffleIndex--;
            if (BackgroundService.shuffleIndex == -1) {
                buildShuffleOrder();
                BackgroundService.shuffleIndex = BackgroundService.songsByName.size() - 1;
            }
            BackgroundService.playOrderPosition = BackgroundService.shuffleIndex;
            BackgroundService.currentTrack = BackgroundService.shuffleOrder.get(BackgroundService.shuffleIndex);
        } else {
            BackgroundService.currentTrack--;
            // Wraps backwards: from track 0 the index becomes -1 and is set to the last song.
            if (BackgroundService.currentTrack == -1) BackgroundService.currentTrack =
                    BackgroundService.songsByName.size()-1;
            BackgroundService.playOrderPosition = BackgroundService.currentTrack;
        }
    }
    /**
     * Makes the current track the requested one and syncs the play/pause icon and playInBackground
     * with the paused flag. It asks the service to play only when isPlaying is false; the
     * play/pause click handler sets it true first, so that path never sends this intent.
     */
    public void updatePlaybackService(){
        BackgroundService.requestedTrack = BackgroundService.currentTrack;
        if (BackgroundService.paused)
        {
            playPauseButton.setImageResource(R.drawable.play);
            BackgroundService.playInBackground = false;

        }
        else
        {
            playPauseButton.setImageResource(R.drawable.pause);
            BackgroundService.playInBackground = true;
        }
        if (!BackgroundService.isPlaying) {
            Intent musicIntent = new Intent(b(), BackgroundService.class);
            musicIntent.setAction("com.marothiatechs.customnotification.action.songplay");
            b().startService(musicIntent);
        }
    }
    public static double fractionValue = 0.0;
    public static double duration = 0.0;
    /**
     * Expects BackgroundService.paused to be set already, as the play/pause click handler does
     * before calling it.
     */
    public void togglePlayPause() {
        // Pauses or resumes playback and the progress updates
        BackgroundService.requestedTrack = BackgroundService.currentTrack;
        if (BackgroundService.paused) {
            // Removing the pending callback stops the once-per-second update loop while paused.
            progressHandler.removeCallbacks(progressUpdater);
            BackgroundService.mediaPlayer.pause();
        }
        else {
            BackgroundService.mediaPlayer.start();

            // Restarts the update loop one second after resuming.
            progressHandler.postDelayed(progressUpdater, 1000);
        }

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_music_player_fragment, container, false);
        // Initialize the widgets
        nextButton = rootView.findViewById(R.id.imgnext);
        playPauseButton = rootView.findViewById(R.id.imgplaypause);
        prevButton = rootView.findViewById(R.id.imgprevious);
        shuffleButton = rootView.findViewById(R.id.imgshuffle);
        repeatButton = rootView.findViewById(R.id.imgrepeat);
        endTimeView = rootView.findViewById(R.id.txtend);
        startTimeView = rootView.findViewById(R.id.txtstart);
        titleView = rootView.findViewById(R.id.txttitle);
        titleView.setSelected(true);
        seekBar = rootView.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(this);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundService.isPlaying = true;
                // The icon being shown is the state: if it matches the play drawable, playback is
                // paused and this click resumes it.
                if ((((BitmapDrawable) playPauseButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.play))
                                .getBitmap()))) {
                    BackgroundService.paused = false;
                    togglePlayPause();
                    updatePlaybackService();
                }
                else if ((((BitmapDrawable) playPauseButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.pause))
                                .getBitmap()))){
                    BackgroundService.paused = true;
                    togglePlayPause();
                    updatePlaybackService();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isPlaying before the intent leaves the service to handle the track
                // change.
                BackgroundService.isPlaying = false;
                // Sends Intent to Playback Service
                Intent musicIntent = new Intent(b(), BackgroundService.class);
                musicIntent.setAction("com.marothiatechs.customnotification.action.next");
                b().startService(musicIntent);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundService.isPlaying = false;
                // Sends Intent to Playback Service
                Intent musicIntent = new Intent(b(), BackgroundService.class);
                musicIntent.setAction("com.marothiatechs.customnotification.action.prev");
                b().startService(musicIntent);
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((((BitmapDrawable) repeatButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.repeatoff))
                                .getBitmap()))) {
                    // Repeat and shuffle exclude each other, so turning repeat on also turns
                    // shuffle off, in both the icon and the flag.
                    repeatButton.setImageResource(R.drawable.repeaton);
                    shuffleButton.setImageResource(R.drawable.shuffleoff);
                    BackgroundService.repeatOne = true;
                    BackgroundService.shuffle = false;
                }
                else if ((((BitmapDrawable) repeatButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.repeaton))
                                .getBitmap())))
                {
                    repeatButton.setImageResource(R.drawable.repeatoff);
                    BackgroundService.repeatOne = false;
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((((BitmapDrawable) shuffleButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.shuffleoff))
                                .getBitmap()))) {
                    shuffleButton.setImageResource(R.drawable.shuffleon);
                    repeatButton.setImageResource(R.drawable.repeatoff);
                    // The order is built before shuffle is turned on, so shuffleOrder is filled by
                    // the time playNext or playPrevious reads it.
                    buildShuffleOrder();
                    BackgroundService.shuffle = true;
                    BackgroundService.repeatOne = false;
                }
                else if ((((BitmapDrawable) shuffleButton.getDrawable()).getBitmap())
                        .sameAs((((BitmapDrawable)c().getDrawable(R.drawable.shuffleon))
                                .getBitmap())))
                {
                    shuffleButton.setImageResource(R.drawable.shuffleoff);
                    BackgroundService.shuffle = false;
                }
            }
        });

        // A list click sets requestedTrack to the clicked position, so this branch starts a newly
        // picked track. The -1 branch only shows the state of the track already loaded.
        if (BackgroundService.requestedTrack != -1)
        {
            startSong(BackgroundService.currentTrack);
            if (BackgroundService.shuffle){
                shuffleButton.setImageResource(R.drawable.shuffleon);
                repeatButton.setImageResource(R.drawable.repeatoff);
            }
            else
            {
                shuffleButton.setImageResource(R.drawable.shuffleoff);
            }
            // This is checked after shuffle, so if both flags were set, repeat wins and the
            // shuffle icon is shown off.
            if (BackgroundService.repeatOne){
                repeatButton.setImageResource(R.drawable.repeaton);
                shuffleButton.setImageResource(R.drawable.shuffleoff);
            }
            else{
                repeatButton.setImageResource(R.drawable.repeatoff);
            }
        }

        else {
            // Fills the widgets from the media player's current duration and position before
            // syncing the play/pause icon.
            prepareTrack(BackgroundService.currentTrack);
            updatePlaybackService();
            if (BackgroundService.shuffle){
                shuffleButton.setImageResource(R.drawable.shuffleon);
                repeatButton.setImageResource(R.drawable.repeatoff);
            }
            else
            {
                shuffleButton.setImageResource(R.drawable.shuffleoff);
            }
            if (BackgroundService.repeatOne){
                repeatButton.setImageResource(R.drawable.repeaton);
                shuffleButton.setImageResource(R.drawable.shuffleoff);
            }
            else{
                repeatButton.setImageResource(R.drawable.repeatoff);
            }
        }

        return rootView;
    }

    public static Handler progressHandler = new Handler();

    public static Runnable progressUpdater = new Runnable(){
        @Override
        public void run(){

            // The duration is refreshed on every tick and stored in the shared static field.
            duration = BackgroundService.mediaPlayer.getDuration();
            if (!BackgroundService.paused) {
                try {
                    // The seek bar max is the duration in ms, so the current position in ms can be
                    // used as progress directly.
                    seekBar.setProgress(BackgroundService.mediaPlayer.getCurrentPosition());
                    // Formats milliseconds as mm:ss; 125000 ms gives 2 minutes and 125-120 = 5
                    // seconds, shown as "02:05".
                    startTimeView.setText(String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(
                                            BackgroundService.mediaPlayer.getCurrentPosition()),
                                    TimeUnit.MILLISECONDS.toSeconds(
                                            BackgroundService.mediaPlayer.getCurrentPosition()) -
                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                                                    BackgroundService.mediaPlayer.getCurrentPosition()))
                            )
                    );
                    // Reposting only while not paused keeps the loop alive; if any step throws,
                    // this repost is skipped and the loop stops until togglePlayPause posts it
                    // again.
                    progressHandler.postDelayed(this, 1000);
                }
                catch (Exception e){}

            }
        }
    };
    /**
     * Clears the paused flag before updatePlaybackService runs, so the pause icon is shown.
     */
    public void startSong(int songToStart) {
        BackgroundService.paused = false;
        Intent musicIntent = new Intent(b(), BackgroundService.class);
        musicIntent.setAction("com.marothiatechs.customnotification.action.songplay");
        b().startService(musicIntent);
        updatePlaybackService();
    }
    public void prepareTrack(int songToStart) {
        BackgroundService.playInBackground = true;
        // Setting max to the duration in ms lets progress values and getSeekPositionMs work in
        // milliseconds.
        seekBar.setMax(BackgroundService.mediaPlayer.getDuration());
        if (BackgroundService.requestedTrack != -1) {
            seekBar.setProgress(0);
            playPauseButton.setImageResource(R.drawable.pause);
            startTimeView.setText(String.format("%02d:%02d", 0, 0));
            progressHandler.postDelayed(progressUpdater, 1000);
        }
        else
        {
            startTimeView.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(BackgroundService.mediaPlayer.getCurrentPosition()),
                    TimeUnit.MILLISECONDS.toSeconds(BackgroundService.mediaPlayer.getCurrentPosition()) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(BackgroundService.mediaPlayer.getCurrentPosition()))
            )
            );
        }
        endTimeView.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(
                                BackgroundService.mediaPlayer.getDuration()),
                        TimeUnit.MILLISECONDS.toSeconds(
                                BackgroundService.mediaPlayer.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(
                                        BackgroundService.mediaPlayer.getDuration()))
                )
        );
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        BackgroundService.albumArtOptions = new BitmapFactory.Options();
        // currentTrack is an index into the list that matches sortMode, which the Name, Artist and
        // Album list fragments set on a click. Metadata and the title must therefore come from
        // that same list.
        if (BackgroundService.sortMode.equals("Name")) {
            mediaMetadataRetriever.setDataSource(b(),
                    Uri.parse(BackgroundService.songsByName.get(songToStart).getPath()));
        }
        else if (BackgroundService.sortMode.equals("Artist")) {
            mediaMetadataRetriever.setDataSource(b(),
                    Uri.parse(BackgroundService.songsByArtist.get(songToStart).getPath()));
        }
        else if (BackgroundService.sortMode.equals("Album")) {
            mediaMetadataRetriever.setDataSource(b(),
                    Uri.parse(BackgroundService.songsByAlbum.get(songToStart).getPath()));
        }
        // Holds the raw embedded artwork bytes, or null when the file has none.
        BackgroundService.albumArt = mediaMetadataRetriever.getEmbeddedPicture();
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            // Declared from API 29 on; the tags are already read.
        }

        if (BackgroundService.sortMode.equals("Name")) {
            titleView.setText(BackgroundService.songsByName.get(songToStart).getTitle());
        }
        else if (BackgroundService.sortMode.equals("Artist")) {
            titleView.setText(BackgroundService.songsByArtist.get(songToStart).getTitle());
        }
        else if (BackgroundService.sortMode.equals("Album")) {
            titleView.setText(BackgroundService.songsByAlbum.get(songToStart).getTitle());
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes the reported progress back to the bar. It does not seek; seeking happens only
        // when the touch ends.
        seekBar.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking once, on release, avoids a seek for every step of a drag.
        BackgroundService.mediaPlayer.seekTo(getSeekPositionMs());
    }
}
