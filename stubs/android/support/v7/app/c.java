/*
 * Stand-in for the support library's action bar activity (packed name android.support.v7.app.c):
 * gives the platform action bar.
 */
package android.support.v7.app;

import android.support.v4.b.FragmentActivity;

public class c extends FragmentActivity {

    /** The action bar. */
    public a_2 f() {
        // Never null, unlike the library.
        return new a_2(getActionBar());
    }
}
