/*
 * Drives TabbedActivity through its storage prompt, its tabs and its back button. Building without
 * a grant must leave the tab strip empty until request code 11 comes back granted. A granted start
 * builds the Name, Artist and Album tabs and a custom action bar. A start with the permission
 * already held opens the tab matching BackgroundService.sortMode.
 */
package com.garledor.audioplayer.Fragment;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garledor.audioplayer.BackgroundService;
import com.garledor.audioplayer.Host;
import com.garledor.audioplayer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

public class TabbedActivityTest extends Host {

    @Test
    public void startAsksForStorageThenBuildsTheTabsAndTheBar() throws Exception {
        TabbedActivity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11, prompt.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, prompt.requestedPermissions);
        ViewGroup tabs = activity.findViewById(R.id.tablayout);
        // No tabs exist while the prompt is unanswered.
        assertEquals(0, tabs.getChildCount());

        activity = startAndAllow();
        tabs = activity.findViewById(R.id.tablayout);
        assertEquals(Arrays.asList("Name", "Artist", "Album"), texts(tabs));
        ActionBar bar = activity.getActionBar();
        assertNotNull(bar.getCustomView());
        // The mask keeps only the two flags, so this passes only with the custom view shown and
        // the title hidden.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE));

        // Clicking the third tab moves the pager to item 2 and leaves only that page visible.
        tabs.getChildAt(2).performClick();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertEquals(View.VISIBLE, pager.getChildAt(2).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());
    }

    @Test
    public void refusedOrCancelledPromptBuildsNoTabs() {
        TabbedActivity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // A denial, an empty result as from a cancelled prompt, and a grant under request code 12
        // must each leave the tabs unbuilt.
        activity.onRequestPermissionsResult(11, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(11, permissions, new int[0]);
        activity.onRequestPermissionsResult(12, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.tablayout)).getChildCount());
    }

    @Test
    public void laterStartOpensTheTabOfTheSortMode() {
        // The permission is already held, so no answer is needed, and with sortMode Album the
        // pager starts at index 2.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BackgroundService.sortMode = "Album";
        TabbedActivity activity = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(((ViewGroup) activity.findViewById(R.id.tablayout)).getChildAt(2).isSelected());
    }

    @Test
    public void backWhileNothingPlaysAsksBeforeExitingAndNoStays() throws Exception {
        TabbedActivity activity = startAndAllow();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
        // No keeps the app open: the dialog closes, the activity is not finishing, and deliver
        // finds no started service.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(deliver().isEmpty());
    }
}
