/*
 * Builds the view for the third tab by inflating fragment_contacts and placing a fresh
 * ContactsSongListFragment in it. When BackgroundService is not running, it writes "Album" into
 * BackgroundService.sortMode. TabbedActivity maps that value back to tab 2, so the shared field
 * links the last tab shown to the next launch.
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
import com.garledor.audioplayer.ContactsSongListFragment;
import com.garledor.audioplayer.R;

public class ContactsFragment extends k {

    View rootView;

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        b(true);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        if (!isServiceRunning(BackgroundService.class)) {
            // This fragment sits at tab index 2, which TabbedActivity maps from "Album".
            BackgroundService.sortMode = "Album";
        }

        // Created anew for each view build, like the other tabs' list fragments, so no list state
        // carries over through this field-less local.
        ContactsSongListFragment songs = new ContactsSongListFragment();
        v transaction = d().a();

        transaction.a(R.id.contacts_fragment_list, songs);
        transaction.b();

        return rootView;
    }

    /**
     * Walks every running service entry and returns true on the first entry whose class name
     * equals serviceClass's full name; otherwise false.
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
