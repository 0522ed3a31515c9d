/*
 * Stand-in for the support library's fragment (packed name android.support.v4.b.k), over the
 * platform's android.app.Fragment.
 */
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class k extends Fragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    /** onCreate; subclasses call super.c. */
    public void c(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** setHasOptionsMenu. */
    public void b(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    /** getActivity. */
    public Activity b() {
        return getActivity();
    }

    /** getResources. */
    public Resources c() {
        return getResources();
    }

    /** The manager that holds this fragment. */
    public p d() {
        return new p(getFragmentManager());
    }
}
