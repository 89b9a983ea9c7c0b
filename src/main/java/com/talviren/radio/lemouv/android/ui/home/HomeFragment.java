/*
 * Hosts three pages in a ViewPager and keeps currentView and MainActivity in step with the page
 * shown. The wanted page can be set before the view exists, through prepareCurrentView, and is
 * then applied when the view is built. The pager field exists only between onCreateView and
 * onDestroyView.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.videos.VideosFragment;

/**
 * The home pager: the songs on air (0), the videos (1) and the tweets (2).
 */
public class HomeFragment extends Fragment {

    ViewPager viewPager;
    /**
     * Survives the view being destroyed, so a rebuilt pager opens on the last page selected or
     * asked for.
     */
    int currentView = 0;

    /**
     * Picks the page to show, now or once the view is made.
     */
    public void prepareCurrentView(int index) {
        currentView = index;
        if (viewPager != null) {
            // Applied at once only while the pager exists. Otherwise onCreateView picks the value
            // up from currentView.
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewPager);
        // The page is currentView's: the page saved when the view left would come back over it.
        viewPager.setSaveEnabled(false);
        // Page fragments live in the child fragment manager, and getItem is called only for a page
        // whose fragment doesn't exist there yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new MusicLineFragment();
                    case 1:
                        return new VideosFragment();
                    // Position 2 and any higher one give the tweets page.
                    default:
                        return new TwitterFragment();
                }
            }

            @Override
            public int getCount() {
                // Must match the cases above: a count above 3 would show extra tweets pages.
                return 3;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeping currentView in step means a rebuilt view returns to the page the user
                // left on.
                currentView = position;
                ((MainActivity) getActivity()).setCurrentHomeView(position);
            }
        });
        // The listener is already attached, and MainActivity is told the starting page directly as
        // well.
        viewPager.setCurrentItem(currentView);
        ((MainActivity) getActivity()).setCurrentHomeView(currentView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pager makes a prepareCurrentView call between views only record the index.
        viewPager = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarForViewPagerFragment();
    }
}
