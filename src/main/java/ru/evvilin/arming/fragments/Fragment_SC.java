/*
 * Shows the object report as a TabLayout whose selection swaps one child fragment into
 * sc_container. Tabs are added in code and mapped to fragments by position in showTab, so the
 * addTab order and that switch must change together. The subtitle is set on the host's support
 * action bar, so this fragment needs an AppCompatActivity that has one.
 */
package ru.evvilin.arming.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.evvilin.arming.R;

/**
 * The object report: five tabs over one container. The tabs read TabFragSCEvent.string_no when
 * they are created, so each selection creates the tab's fragment anew.
 */
public class Fragment_SC extends Fragment implements TabLayout.OnTabSelectedListener {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sc, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("Отчёт по объекту");

        TabLayout tabLayout = view.findViewById(R.id.tabs_sc);
        tabLayout.addTab(tabLayout.newTab().setText("События"));
        tabLayout.addTab(tabLayout.newTab().setText("Зоны"));
        tabLayout.addTab(tabLayout.newTab().setText("Разделы"));
        tabLayout.addTab(tabLayout.newTab().setText("Ответственные"));
        tabLayout.addTab(tabLayout.newTab().setText("Характеристики"));
        // The listener is added only after the tabs, so the automatic selection of the first added
        // tab does not reach showTab; the first content is shown explicitly below.
        tabLayout.addOnTabSelectedListener(this);

        // Skipped on recreation because the child fragment manager restores the tab fragment that
        // was shown before.
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    /**
     * Positions follow the addTab order above. Any position outside 1 to 4, including 0, gives the
     * events tab.
     */
    private void showTab(int position) {
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new TabFragSCZone();
                break;
            case 2:
                fragment = new TabFragSCPart();
                break;
            case 3:
                fragment = new TabFragSCRespons();
                break;
            case 4:
                fragment = new TabFragSCCharact();
                break;
            default:
                fragment = new TabFragSCEvent();
                break;
        }
        // The child fragment manager ties the tab fragments to this fragment, so they are removed
        // with it when MainActivity replaces the report with another screen.
        getChildFragmentManager().beginTransaction().replace(R.id.sc_container, fragment).commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Tapping the tab already shown keeps the current fragment instead of building it again.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
