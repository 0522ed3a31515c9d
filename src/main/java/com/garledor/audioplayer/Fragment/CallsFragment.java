/*
 * Builds the view for the first tab. It inflates fragment_calls and places a fresh
 * SongListFragment in it. When BackgroundService is not running, it resets the shared static
 * BackgroundService.sortMode to "Name", which TabbedActivity reads at startup to pick tab 0.
 */
package com.garledor.audioplayer.Fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.v;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garledor.audioplayer.BackgroundService;
import com.garledor.audioplayer.R;
import com.garledor.audioplayer.SongListFragment;

public class CallsFragment extends k {

    /**
     * Set on every view build and returned from that same method.
     */
    View rootView;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        b(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calls, container, false);

        // A running service keeps its current sort mode, so reopening the activity lands on the
        // tab the user last had.
        if (!isServiceRunning(BackgroundService.class)) {
            BackgroundService.sortMode = "Name";
        }

        SongListFragment songs = new SongListFragment();
        v transaction = d().a();

        transaction.a(R.id.calls_fragment_list, songs);
        transaction.b();

        return rootView;
    }

    /**
     * Compares the fully qualified class name with each service ActivityManager reports; an empty
     * list or no match gives false.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) b().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
