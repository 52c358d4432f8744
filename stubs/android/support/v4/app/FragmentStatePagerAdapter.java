/*
 * Stand-in for the support library's FragmentStatePagerAdapter, on the Android framework's
 * PagerAdapter and FragmentManager: each page is a fragment added to the pager; a page that leaves
 * the pager is removed with its state saved, and the pages' state survives a configuration change.
 */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager manager;
    private final ArrayList<android.app.Fragment.SavedState> savedStates = new ArrayList<>();
    private final ArrayList<android.app.Fragment> fragments = new ArrayList<>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        manager = fm.platformManager;
    }

    public abstract Fragment getItem(int position);

    /**
     * The support library's adapter hides each new page's menu with setMenuVisibility(false) until
     * setPrimaryItem makes that page current. This stub never calls it, so every added page keeps
     * a visible menu.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        if (position < savedStates.size() && savedStates.get(position) != null) {
            fragment.setInitialSavedState(savedStates.get(position));
        }
        grow(fragments, position);
        fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        android.app.Fragment fragment = (android.app.Fragment) object;
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        grow(savedStates, position);
        savedStates.set(position, fragment.isAdded() ? manager.saveFragmentInstanceState(fragment) : null);
        if (position < fragments.size()) {
            fragments.set(position, null);
        }
        transaction.remove(fragment);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // The support library's adapter returns null when there is no page state or fragment to
        // save; this stub always returns a Bundle, which may be empty.
        Bundle state = new Bundle();
        state.putParcelableArrayList("states", new ArrayList<Parcelable>(savedStates));
        for (int i = 0; i < fragments.size(); i++) {
            android.app.Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                manager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        if (parcelable == null) {
            return;
        }
        Bundle state = (Bundle) parcelable;
        state.setClassLoader(loader);
        savedStates.clear();
        fragments.clear();
        ArrayList<Parcelable> states = state.getParcelableArrayList("states");
        if (states != null) {
            for (Parcelable saved : states) {
                savedStates.add((android.app.Fragment.SavedState) saved);
            }
        }
        for (String key : state.keySet()) {
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                android.app.Fragment fragment = manager.getFragment(state, key);
                if (fragment != null) {
                    grow(fragments, index);
                    fragments.set(index, fragment);
                }
            }
        }
    }

    /** Pads the list with nulls until it has a place for the position. */
    private static <T> void grow(ArrayList<T> list, int position) {
        while (list.size() <= position) {
            list.add(null);
        }
    }
}
