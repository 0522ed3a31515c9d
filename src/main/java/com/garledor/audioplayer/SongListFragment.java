package com.garledor.audioplayer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.v;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.music.TrackScanner;

import com.garledor.audioplayer.Fragment.TabbedActivity;

import java.io.File;

/**
 * Lists the tracks by name.
 */
public class SongListFragment extends k {
    /**
     * List of tracks sorted by name; it also runs the storage scan that fills every shared list.
     */
    View rootView;
    ListView listView;

    /**
     * Returns the parent directory of the primary external storage directory.
     */
    public String getParentStoragePath(){
        String absoluteStoragePath;
        absoluteStoragePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Strips the last path segment, e.g. /storage/emulated/0 becomes /storage/emulated.
        return absoluteStoragePath.substring(0, absoluteStoragePath.lastIndexOf(File.separator));
    }
    /**
     * Two segments up, e.g. /storage/emulated/0 becomes /storage.
     */
    public String getGrandparentStoragePath(){
        String absoluteStoragePath;
        absoluteStoragePath = getParentStoragePath();
        return absoluteStoragePath.substring(0, absoluteStoragePath.lastIndexOf(File.separator));
    }

    ProgressDialog loadingDialog;
    private class LoadSongsTask extends AsyncTask {

        protected String loadSongs(String... params) {
            // Scanning only when the list is empty keeps recreated fragments from adding the
            // tracks again.
            if (BackgroundService.songsByName.size() == 0) {
                // Scan External Storage
                scanDirectory = new File(Environment.getExternalStorageDirectory().
                        getAbsolutePath());
                TrackScanner.findTracks(scanDirectory);
                scanDone = 1;
                // Scan Root Directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Scans a wider root after primary storage; newer versions need two levels up
                    // to reach it.
                    scanDirectory = new File(getGrandparentStoragePath());
                } else {
                    scanDirectory = new File(getParentStoragePath());
                }
                TrackScanner.findTracks(scanDirectory);

                // Add all the names of the tracks to the arraylists
                for (Integer counter = 0; counter < BackgroundService.songsByArtist.size(); counter++) {
                    BackgroundService.trackNamesByName.add(BackgroundService.songsByName.
                            get(counter).getTitle());
                    BackgroundService.trackNamesByArtist.add(BackgroundService.songsByArtist.
                            get(counter).getTitle());
                    BackgroundService.trackNamesByAlbum.add(BackgroundService.songsByAlbum.
                            get(counter).getTitle());
                }
            }
            return "Executed";
        }

        protected void updateProgress(Void... param) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSongs((String[])params);
        }

        protected void showSongList(String result){
            // The fragment has left its activity (closed or recreated) before the task ended.
            if (b() == null) {
                return;
            }
            listView.setAdapter(new TrackListAdapter(b(),
                    BackgroundService.trackNamesByName));
            loadingDialog.dismiss();
            listView.setFastScrollEnabled(true);
            // Using the initialized listview, we open up a fragment for the player on song selection
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {

                    // Sort mode tells the player which list the clicked position indexes.
                    BackgroundService.sortMode = "Name";
                    BackgroundService.currentTrack = clickedPosition;
                    BackgroundService.playOrderPosition = clickedPosition;
                    BackgroundService.requestedTrack = clickedPosition;

                    TabbedActivity.playerFrame.setVisibility(View.VISIBLE);

                     /*
                     * If the frag is not available, we add it to the container.
                     * We maintain only one fragment instance at a time.
                     */
                    if (d().a("FragmentTransaction_1") == null) {
                        MusicPlayerFragment myFragment = new MusicPlayerFragment();

                        v transaction = d().a();
                        transaction.b(R.id.fragment_player, myFragment, "FragmentTransaction_1");
                        transaction.b();
                    } else {
                        p fm = d();
                        /*
                         * Take out the current player fragment and put in a new one,
                         * so its view is created again for the clicked song position.
                         */
                        v ft = fm.a();
                        // The old player is removed and a new one added so its view is built again
                        // for the new position.
                        ft.a(fm.a("FragmentTransaction_1"));
                        ft.b();
                        // Replace current fragment with a new one.
                        MusicPlayerFragment myFragment = new MusicPlayerFragment();

                        v transaction = d().a();
                        transaction.b(R.id.fragment_player, myFragment, "FragmentTransaction_1");
                        transaction.b();
                    }
                }
            });
        }

        @Override
        protected void onPreExecute(){
            loadingDialog = new ProgressDialog(b());
            loadingDialog.setTitle("Listing Your Music");
            loadingDialog.setMessage("Please wait...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            showSongList((String)o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[])values);
        }
    }


    // Directory to be Scanned
    File scanDirectory;
    public static int scanDone = 0;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_song_list_fragment, container, false);

        // listview to be used
        listView = rootView.findViewById(R.id.listv);

        new LoadSongsTask().execute(new String[]{""});
        return rootView;
    }

    /** The dialog belongs to the activity, so it goes with this view, shown or not. */
    @Override
    public void onDestroyView() {
        loadingDialog.dismiss();
        super.onDestroyView();
    }
}
