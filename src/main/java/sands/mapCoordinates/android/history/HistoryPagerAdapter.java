package sands.mapCoordinates.android.history;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import sands.mapCoordinates.res.AppResources;

/**
 * Two fixed pages: position 0 is history and position 1 is favorites.
 */
public class HistoryPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public HistoryPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * This method may be called by the ViewPager to obtain a title string to describe the specified
     * page.
     * 
     * @param position the position of the title requested
     * @return the title for the requested page
     * */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(AppResources.Strings.history);
            case 1:
                return context.getString(AppResources.Strings.favorites);
        }
        // Positions outside 0 and 1 get an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return HistoryFragment.newInstance();
            case 1:
                return FavoritesFragment.newInstance();
        }

        // Any other position falls back to the history page.
        return HistoryFragment.newInstance();
    }

    /** Return the number of views available. */
    @Override
    public int getCount() {
        return 2;
    }

}
