/*
 * Stand-in for the support library's fragment manager (packed name android.support.v4.b.p), over
 * the platform's android.app.FragmentManager.
 */
package android.support.v4.b;

import android.app.FragmentManager;

public class p {
    private final FragmentManager manager;

    p(FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction. */
    public v a() {
        return new v(manager.beginTransaction());
    }

    /** findFragmentByTag. */
    public k a(String tag) {
        return (k) manager.findFragmentByTag(tag);
    }
}
