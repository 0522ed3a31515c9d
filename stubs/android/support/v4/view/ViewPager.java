/*
 * Stand-in for the support library's ViewPager: shows one page of its adapter at a time, without
 * swiping.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.b.t;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    /** Page listener: a(int, float, int) scrolled, a(int) scroll state, b(int) page selected. */
    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a(int state);

        void b(int position);
    }

    private final List<f> pageListeners = new ArrayList<>();
    private final List<Runnable> adapterListeners = new ArrayList<>();
    private t adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(t adapter) {
        this.adapter = adapter;
        // A null adapter throws here, unlike the library, which accepts null to clear the pager.
        adapter.addPages(this);
        for (Runnable listener : adapterListeners) {
            listener.run();
        }
    }

    public t getAdapter() {
        return adapter;
    }

    /** Every page is kept alive, whatever the limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setCurrentItem(int item) {
        a(item, true);
    }

    /** setCurrentItem; the listeners hear of it only when the page changes. */
    public void a(int item, boolean smoothScroll) {
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        showCurrentPage();
        for (f listener : new ArrayList<>(pageListeners)) {
            listener.b(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Adds a page listener. */
    public void a(f listener) {
        pageListeners.add(listener);
    }

    public void addOnAdapterChangeListener(Runnable listener) {
        adapterListeners.add(listener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrentPage();
    }

    private void showCurrentPage() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }
}
