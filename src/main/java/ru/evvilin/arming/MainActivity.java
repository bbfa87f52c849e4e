/*
 * Hosts the app's main screens behind a navigation drawer. The toolbar toggle opens the drawer,
 * and picking an item swaps a new fragment into the single container. The back key closes an open
 * drawer before it leaves the activity. The jobs list is shown only on a fresh start, because
 * after recreation the fragment manager restores the fragment that was already shown. Every switch
 * builds a new fragment, so no screen keeps its state across a change.
 */
package ru.evvilin.arming;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.evvilin.arming.fragments.Fragment_Applications_Jobs;
import ru.evvilin.arming.fragments.Fragment_Applications_Runs;
import ru.evvilin.arming.fragments.Fragment_SC;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field because onNavigationItemSelected and onBackPressed both close it; it is set
     * in onCreate, so those callbacks rely on onCreate having run first.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle draws the menu icon in the toolbar and opens or closes the drawer. As a
        // drawer listener it animates the icon with the drawer. syncState makes the icon match the
        // drawer's current state, for example a drawer restored open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // When savedInstanceState is non-null, the container's fragment and the checked item are
        // restored. Replacing here would throw that restored screen away.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_app_in_jobs);
            showFragment(new Fragment_Applications_Jobs());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container and adds no back stack entry, so
        // the back key leaves the activity rather than returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // An id matching no case changes no screen but still closes the drawer, and returning true
        // still marks the item as selected.
        switch (item.getItemId()) {
            case R.id.nav_app_in_jobs:
                showFragment(new Fragment_Applications_Jobs());
                break;
            case R.id.nav_app_runs:
                showFragment(new Fragment_Applications_Runs());
                break;
            case R.id.nav_sc:
                showFragment(new Fragment_SC());
                break;
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only a closed drawer lets the back key reach the default handling, which finishes the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
