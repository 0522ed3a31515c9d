/*
 * Serves tab pages from two lists of fragments and titles, which addFragment fills in step, so a
 * position refers to the same tab in both.
 */
package com.garledor.audioplayer;

import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.t;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends t {
    private final List<k> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    public TabPagerAdapter(p fm) {
        super(fm);
    }
    @Override
    public int a(Object object) {
        // Passes straight through to the base class.
        return super.a(object);
    }
    @Override
    public k a(int position) {
        // Throws if the position is beyond the tabs added so far.
        return fragments.get(position);
    }
    public void addFragment(k fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
    @Override
    public int b() {
        // The tab count is the number of fragments added.
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
