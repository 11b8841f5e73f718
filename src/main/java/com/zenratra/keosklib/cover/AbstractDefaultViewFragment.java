package com.zenratra.keosklib.cover;

import androidx.fragment.app.Fragment;

import com.zenratra.keosklib.cover.interfaces.MagazineOverviewDatasource;
import com.zenratra.keosklib.cover.interfaces.MagazineOverviewInterface;

/**
 * Base of the storefront fragments that the {@link CoverManager} shows in its main container. It keeps the
 * datasource and the kind of list the fragment shows.
 */
public abstract class AbstractDefaultViewFragment extends Fragment implements MagazineOverviewInterface {

    /**
     * DEFAULT: all issues; GROUP: the issues of one group; GROUP_OVERVIEW: the list of groups.
     */
    public enum TypeOfFragment {
        DEFAULT, GROUP, GROUP_OVERVIEW
    }

    protected MagazineOverviewDatasource mDataSource;
    /**
     * DEFAULT, the list of all issues, until setTypeOfFragment is called.
     */
    protected TypeOfFragment mTypeOfFragment = TypeOfFragment.DEFAULT;

    @Override
    public void setDataSource(MagazineOverviewDatasource dataSource) {
        // mDataSource stays null until this is called.
        mDataSource = dataSource;
    }

    @Override
    public void setTypeOfFragment(TypeOfFragment typeOfFragment) {
        mTypeOfFragment = typeOfFragment;
    }

    public TypeOfFragment getTypeOfFragment() {
        return mTypeOfFragment;
    }
}
