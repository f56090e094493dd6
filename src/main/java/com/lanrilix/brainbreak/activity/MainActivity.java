/*
 * Puts the main screen fragment into the window's content area on a fresh start and builds the
 * options menu. Choosing the tips item starts the tips activity, and every other item is left to
 * the default handling.
 */
package com.lanrilix.brainbreak.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanrilix.brainbreak.R;
import com.lanrilix.brainbreak.fragment.MainScreenFragment;

/**
 * The launcher activity: holds MainScreenFragment and opens the tips screen from its menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new MainScreenFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true is what lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the tips item is consumed here; returning true stops further dispatch of that
        // selection.
        if (item.getItemId() == R.id.tips_item) {
            startActivity(new Intent(this, TipsScreen.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
