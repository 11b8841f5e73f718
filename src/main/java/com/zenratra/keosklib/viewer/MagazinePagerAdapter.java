package com.zenratra.keosklib.viewer;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that keeps its live page fragments by position, so a screen can reach the pages
 * the pager currently holds.
 */
public abstract class MagazinePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    public MagazinePagerAdapter(FragmentManager fm) {
        // With this behaviour every kept fragment is resumed, and visibility is only signalled
        // through setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The list is padded with nulls so that each list index equals the pager position.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // Replaces whatever was recorded for the position before.
        mFragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Guards against a destroy for a position that was never recorded.
        if (position < mFragments.size()) {
            // The slot is set to null, not removed, so later positions keep their indices; the
            // list never shrinks.
            mFragments.set(position, null);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * The live page fragments by position; null where a page is not alive.
     */
    public List<Fragment> getFragments() {
        // This is the adapter's own list, not a copy. Callers see later changes and must not
        // modify it.
        return mFragments;
    }

    /**
     * The live fragment at the position, or null.
     */
    public Fragment getFragment(int position) {
        // Out-of-range positions, -1 included, give null, so callers may pass current ± 1 without
        // checks.
        return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
    }
}
