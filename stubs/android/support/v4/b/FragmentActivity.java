/*
 * Stand-in for the support library's fragment activity: joins the first commit's h to the
 * platform's own fragment manager.
 */
package android.support.v4.b;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FragmentActivity extends h {

    /** The layouts hold no fragment tags, so default inflation handles every view. */
    @Override
    View createView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    /** The activity's fragment manager. */
    public p e() {
        // A new wrapper on each call, unlike the library.
        return new p(getFragmentManager());
    }
}
