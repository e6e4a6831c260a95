/*
 * Builds the tour's page fragments from a string array loaded once in the constructor. getItem
 * packs each page's text, together with first and last flags, into the fragment's arguments. Page
 * reads them back in onCreateView, shows or hides its three buttons, and sends their clicks to the
 * tour activity, which serves as their View.OnClickListener.
 */
package com.obnelix.dailysuccess;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The tour's five pages (R.array.tourPages), each with back (not on the first), next (not on the
 * last) and done (on the last) buttons that the tour handles.
 */
public class TourPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array's length sets getCount, so the pager cannot go past the last string.
     */
    private final String[] pages;

    public TourPagerAdapter(TourActivity activity, FragmentManager manager) {
        super(manager);
        pages = activity.getResources().getStringArray(R.array.tourPages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
        // page state travels in the arguments, which survive recreation.
        Page page = new Page();
        Bundle args = new Bundle();
        args.putString("text", pages[position]);
        args.putBoolean("first", position == 0);
        // With a single page, first and last are both true, so back and next hide and only done
        // shows.
        args.putBoolean("last", position == pages.length - 1);
        page.setArguments(args);
        return page;
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tour_page, container, false);
            // This cast only works when the page sits in a TourActivity; in any other host it
            // throws.
            TourActivity tour = (TourActivity) getActivity();
            ((TextView) view.findViewById(R.id.pageText)).setText(getArguments().getString("text"));
            show(view, R.id.prevButton, !getArguments().getBoolean("first"), tour);
            show(view, R.id.nextButton, !getArguments().getBoolean("last"), tour);
            show(view, R.id.doneButton, getArguments().getBoolean("last"), tour);
            return view;
        }

        /**
         * Every button gets the listener even when hidden; a GONE view takes no clicks and no
         * space.
         */
        private static void show(View page, int id, boolean shown, TourActivity tour) {
            View button = page.findViewById(id);
            button.setVisibility(shown ? View.VISIBLE : View.GONE);
            button.setOnClickListener(tour);
        }
    }
}
