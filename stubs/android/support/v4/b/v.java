/*
 * Stand-in for the support library's fragment transaction (packed name android.support.v4.b.v),
 * over the platform's android.app.FragmentTransaction.
 */
package android.support.v4.b;

import android.app.FragmentTransaction;

public class v {
    private final FragmentTransaction transaction;

    v(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add. */
    public v a(int containerViewId, k fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** add with a tag. */
    public v a(int containerViewId, k fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** replace. */
    public v b(int containerViewId, k fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** remove. */
    public v a(k fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** commit. */
    public int b() {
        return transaction.commit();
    }
}
