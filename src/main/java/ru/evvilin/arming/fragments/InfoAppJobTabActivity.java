/*
 * Shows one job as a ViewPager of four pages linked to a TabLayout. The action bar has an up arrow
 * and a title holding the job number from the "id_app" extra. The adapter builds each page by
 * position and takes the page count and titles from TITLES, so that array and the getItem switch
 * must stay in step. Back finishes with a slide-right animation.
 */
package ru.evvilin.arming.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import ru.evvilin.arming.R;

/** The job in work, in four tabs; each tab reads the job from this activity's intent extras. */
public class InfoAppJobTabActivity extends AppCompatActivity {

    /**
     * The order is the page order: index i is the title of the page that getItem(i) builds.
     */
    private static final String[] TITLES = {"Заявка", "Оборудование", "События", "Ответственные"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_app_job_tab);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // getStringExtra returns null when the extra is absent, and string concatenation then
            // shows "null" in the title.
            actionBar.setTitle("Заявка № " + getIntent().getStringExtra("id_app"));
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle and keeps tab and
        // page selection in step in both directions.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must follow finish so that this exit uses the slide animation
        // instead of the default.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    /**
     * Static, so it holds no reference to the activity; it reads only the shared TITLES.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when the manager has no fragment tagged for that
         * position, so restored pages are reused. Position 3, like any position above 2, gives the
         * responsible-persons page.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TabFragmentAppJobInfo1_Google();
                case 1:
                    return new TabFragmentAppJobInfo2();
                case 2:
                    return new TabFragmentAppJobEvent();
                default:
                    return new TabFragmentAppJobRespons();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
