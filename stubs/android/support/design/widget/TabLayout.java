/*
 * Stand-in for the support library's TabLayout: a row of tabs, one for each page of a ViewPager,
 * titled by the adapter; a click selects the page.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.b.t;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabLayout extends LinearLayout {
    private static final int SELECTED_COLOR = Color.rgb(0x15, 0x65, 0xC0);
    private static final int UNSELECTED_COLOR = Color.rgb(0x90, 0xA4, 0xAE);

    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Only page selection is handled and scroll offsets are ignored, unlike the library's
        // TabLayout, which moves its indicator as the pages scroll.
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void a(int state) {
            }

            @Override
            public void b(int position) {
                selectTab(position);
            }
        });
        viewPager.addOnAdapterChangeListener(new Runnable() {
            @Override
            public void run() {
                populate();
            }
        });
        populate();
    }

    private void populate() {
        removeAllViews();
        t adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.b(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.c(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            // Fills the chosen tab with a fixed color, where the library draws an indicator line
            // beneath it.
            getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
    }
}
