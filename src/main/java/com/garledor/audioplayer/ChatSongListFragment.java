package com.garledor.audioplayer;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.v;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garledor.audioplayer.Fragment.TabbedActivity;

/**
 * Lists the tracks in artist order.
 */
public class ChatSongListFragment extends k {
    /**
     * Artist-sorted list; shows names already filled by the name tab's scan and loads nothing
     * itself.
     */
    View rootView;
    ListView listView;
    ProgressDialog loadingDialog;

    private class ArtistListTask extends AsyncTask {

        protected String loadArtists(String... params) {
            return "Executed";
        }

        protected void updateProgress(Void... param) {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadArtists((String[])params);
        }

        protected void showArtistList(String result){
            // The fragment has left its activity (closed or recreated) before the task ended.
            if (b() == null) {
                return;
            }
            // Positions here index songsByArtist, matching the "Artist" sort mode set on click.
            listView.setAdapter(new SecondTrackListAdapter(b(),
                    BackgroundService.trackNamesByArtist));
            loadingDialog.dismiss();
            listView.setFastScrollEnabled(true);
            // Using the initialized listview, we open up a fragment for the player on song selection
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int clickedPosition, long l) {

                    // Must match the adapter's list, or the player resolves the position against
                    // another ordering.
                    BackgroundService.sortMode = "Artist";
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
                        // The old player is removed before a new one is added so only one fragment
                        // holds the tag.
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
            showArtistList((String)o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[])values);
        }
    }

    public static int selectionState = 0;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Relies on trackNamesByArtist having been filled earlier; empty lists give an empty view.
        rootView = inflater.inflate(R.layout.activity_song_list_fragment_chat, container, false);

        // listview to be used
        listView = rootView.findViewById(R.id.listvchat);

        new ArtistListTask().execute(new String[]{""});
        return rootView;
    }

    /** The dialog belongs to the activity, so it goes with this view, shown or not. */
    @Override
    public void onDestroyView() {
        loadingDialog.dismiss();
        super.onDestroyView();
    }
}
