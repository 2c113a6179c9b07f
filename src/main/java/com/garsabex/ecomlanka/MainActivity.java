/*
 * Hosts the app's screens as fragments swapped into container_body. The home fragment is shown on
 * first launch, and the options menu picks one of four fragments. Each choice builds a new
 * fragment instance and replaces whatever is showing.
 */
package com.garsabex.ecomlanka;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was showing, and adding Home here would replace it.
        if (savedInstanceState == null) {
            displayView(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_home:
                displayView(new HomeFragment());
                return true;
            case R.id.nav_hires:
                displayView(new HistoryFragment());
                return true;
            case R.id.nav_places:
                displayView(new MyPlaceFragment());
                return true;
            case R.id.nav_profile:
                displayView(new PhotosFragment());
                return true;
        }
        // Items this switch doesn't match go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    private void displayView(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
    }
}
