/*
 * Stand-in for the support library's fragment pager adapter (packed name android.support.v4.b.t):
 * each page is a fragment that it adds to the pager's container through its manager.
 */
package android.support.v4.b;

import android.view.ViewGroup;

public abstract class t {
    private final p fragmentManager;

    public t(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The page's fragment. */
    public abstract k a(int position);

    /** The page count. */
    public abstract int b();

    /** The page's title. */
    public CharSequence c(int position) {
        return null;
    }

    /** The item's position: unchanged. */
    public int a(Object object) {
        return -1;
    }

    /** Adds every page's fragment to the pager's container, in page order. */
    public void addPages(ViewGroup container) {
        // Unlike the library, every page is added at once and untagged.
        v transaction = fragmentManager.a();
        for (int position = 0; position < b(); position++) {
            transaction.a(container.getId(), a(position));
        }
        transaction.b();
    }
}
