/*
 * Stand-in for the support library's action bar (packed name android.support.v7.app.a), over the
 * platform's android.app.ActionBar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.view.View;

public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** setDisplayShowCustomEnabled. */
    public void b(boolean showCustom) {
        actionBar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setDisplayShowTitleEnabled. */
    public void a(boolean showTitle) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setCustomView. */
    public void a(View view) {
        actionBar.setCustomView(view);
    }
}
