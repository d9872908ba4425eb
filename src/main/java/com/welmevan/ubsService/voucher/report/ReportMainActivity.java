/*
 * Hosts the two report tabs, stock at position 0 and sales at position 1, in a
 * NonSwipeableViewPager linked to a TabLayout. It also keeps MainActivity's toolbar buttons in
 * step with the tab on screen: manageToolbarButtons(false, true) for tab 0, (false, false) for the
 * other tab, and (true, false) once the fragment is detached. The host must call setMainActivity
 * first; until then each toolbar call throws, and the exception is caught and printed. myContext
 * is set in onAttach and used in onCreateView to set the screen title.
 */
package com.welmevan.ubsService.voucher.report;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.R;
import com.welmevan.ubsService.component.NonSwipeableViewPager;

/**
 * This fragment holds the tab library for local stock report , sales report

 */


public class ReportMainActivity extends Fragment {

    private TabLayout tabLayout;
    /**
     * Assigned in onAttach, which runs before onCreateView reads it to set the title.
     */
    private FragmentActivity myContext;
    public static final String TAG=ReportMainActivity.class.getSimpleName();
    public MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_report_main1, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        final NonSwipeableViewPager viewPager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
        // Both swipe-out callbacks are left empty, so reaching either end of the pager has no
        // effect.
        viewPager.setOnSwipeOutListener(new NonSwipeableViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutAtStart() {

            }

            @Override
            public void onSwipeOutAtEnd() {

            }
        });
        // Uses the child fragment manager because the two pages are nested inside this fragment.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        myContext.setTitle(getString(R.string.reports));


        // The listener moves the pager itself at the end, so the page shown follows the tapped tab
        // as well as the toolbar.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The try covers a mainActivity that has not been set.
                try {
                    if (tab.getPosition() == 0) {
                        mainActivity.manageToolbarButtons(false, true);
                    } else {

                        mainActivity.manageToolbarButtons(false, false);
                    }

                    viewPager.setCurrentItem(tab.getPosition());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        // Assumes the host is a FragmentActivity; any other host throws ClassCastException here.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    /**
     * Position 0 yields the stock page and any other position yields the sales page; getCount
     * fixes the number of pages at 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;

        public SectionsPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new LocalStockReportActivity1();
            } else {
                return new SalesReportActivity();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.stock_report);
                case 1:
                    return getResources().getString(R.string.sales_report_report);

                // Only reached for positions beyond the two pages.
                default:
                    return "";
            }
        }


        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Reapplies the toolbar state on return to the screen; coming back with tab 1 selected gives
     * (false, false).
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (tabLayout.getSelectedTabPosition() == 0) {
                mainActivity.manageToolbarButtons(false, true);
            } else mainActivity.manageToolbarButtons(false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Restores the toolbar state for the screens outside the reports.
            mainActivity.manageToolbarButtons(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the fragment is shown, because the tab and lifecycle callbacks use
     * this reference.
     */
    public void setMainActivity(MainActivity m){
        mainActivity=m;
    }


}
