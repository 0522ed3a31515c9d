/*
 * Hosts three tab fragments in a ViewPager and a player frame below them, and coordinates with
 * BackgroundService through intent actions and static fields. The pager is filled only once
 * READ_EXTERNAL_STORAGE is available, either at once or after the permission callback. At startup,
 * a running service makes the activity show MusicPlayerFragment and ask the service to hide its
 * foreground notification. The static sortMode then selects the starting tab. Back and leave-hint
 * handling decide whether the service keeps playing in the foreground or is stopped.
 */
package com.garledor.audioplayer.Fragment;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.b.v;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garledor.audioplayer.BackgroundService;
import com.garledor.audioplayer.MusicPlayerFragment;
import com.garledor.audioplayer.R;
import com.garledor.audioplayer.TabPagerAdapter;

public class TabbedActivity extends android.support.v7.app.c {

    private ViewPager viewPager;
    /**
     * Starts at 0 and keeps its previous value when sortMode matches none of the three names.
     */
    int selectedTab;

    private TabLayout tabLayout;
    /**
     * Static so that code outside this activity can reach the player container; it is replaced on
     * each onCreate.
     */
    public static FrameLayout playerFrame;

    CallsFragment nameFragment;
    ChatFragment artistFragment;
    ContactsFragment albumFragment;

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(e());
        nameFragment = new CallsFragment();
        artistFragment = new ChatFragment();
        albumFragment = new ContactsFragment();

        // Insertion order fixes the positions at 0, 1 and 2, which the sortMode mapping in
        // onCreate relies on; these strings also serve as the tab titles.
        adapter.addFragment(nameFragment, "Name");
        adapter.addFragment(artistFragment, "Artist");
        adapter.addFragment(albumFragment, "Album");

        viewPager.setAdapter(adapter);
    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 11 must match the case in onRequestPermissionsResult, or the pager
                // would never be set up after the user grants access.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        11);
            } else {
                setupViewPager(viewPager);
            }
        } else {
            setupViewPager(viewPager);
        }
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With background play on, the service is told to go foreground and the activity closes
        // while playback continues.
        if (BackgroundService.playInBackground) {
            Intent mBack = new Intent(this, BackgroundService.class);
            mBack.setAction("com.marothiatechs.customnotification.action.startforeground");
            startService(mBack);
            finish();
        } else {
            // Otherwise the user confirms; "Yes" stops the foreground service and then ends the
            // whole process with System.exit(0), while "No" only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent bck = new Intent(TabbedActivity.this, BackgroundService.class);
                            bck.setAction("com.marothiatechs.customnotification.action.stopforeground");
                            startService(bck);

                            TabbedActivity.this.finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("No", null).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed);


        viewPager = findViewById(R.id.viewpager);
        playerFrame = findViewById(R.id.fragment_player);
        // A limit of 3 covers every page, so all three tab fragments stay alive and each runs its
        // sortMode logic.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Must come after the pager is found, because either branch may call setupViewPager on it.
        checkStoragePermission();

        android.support.v7.app.a_2 actionbar = f();
        actionbar.b(true);
        actionbar.a(false);

        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View customViewBar = inflater.inflate(R.layout.custom_actionbar, null);
        actionbar.a(customViewBar);

        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a(int state) {
            }

            @Override
            public void b(int position) {
                viewPager.a(position, false);
            }
        });


        // A running service means playback is already in progress, so the player fragment is shown
        // under the tag "FragmentTransaction_1" and the service is told to hide its foreground
        // notification.
        if (isServiceRunning(BackgroundService.class)) {
            // -1 is written to the service's shared static before the player fragment is created.
            BackgroundService.requestedTrack = -1;
            playerFrame.setVisibility(View.VISIBLE);
            MusicPlayerFragment fragment = new MusicPlayerFragment();
            v transaction = e().a();
            transaction.a(R.id.fragment_player, fragment, "FragmentTransaction_1");
            transaction.b();

            Intent mainBackground = new Intent(this, BackgroundService.class);
            mainBackground.setAction("com.marothiatechs.customnotification.action.hideforeground");
            startService(mainBackground);
        }

        // Example: sortMode "Album" gives selectedTab 2; a null sortMode leaves the current page
        // untouched.
        if (BackgroundService.sortMode != null) {
            if (BackgroundService.sortMode.equals("Name")) {
                selectedTab = 0;
            } else if (BackgroundService.sortMode.equals("Artist")) {
                selectedTab = 1;
            } else if (BackgroundService.sortMode.equals("Album")) {
                selectedTab = 2;
            }

            viewPager.setCurrentItem(selectedTab);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 11:
                // When the grant result array is empty or the permission is denied, no adapter is
                // set and the tabs stay empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupViewPager(viewPager);
                }
                break;
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the user leaves with the home key or a similar action; with background play
        // off, nothing happens here.
        if (BackgroundService.playInBackground) {
            Intent mBack = new Intent(this, BackgroundService.class);
            mBack.setAction("com.marothiatechs.customnotification.action.startforeground");
            startService(mBack);
            super.onUserLeaveHint();
            finish();
        }
    }
}
