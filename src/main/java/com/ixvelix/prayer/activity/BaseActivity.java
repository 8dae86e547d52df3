/*
 * Subclasses supply a layout id; onCreate inflates it and keeps its toolbar, setToolBar later
 * titles that toolbar and installs it as the action bar with an up arrow, and
 * onOptionsItemSelected turns that arrow's home item into finish().
 */
package com.ixvelix.prayer.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixvelix.prayer.R;

/**
 * A screen with the toolbar as its action bar; home closes it.
 */
public abstract class BaseActivity extends ActionBarActivity {

    protected Toolbar toolbar;

    protected abstract int getLayoutResourceId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a view with id toolbar: if it has none, toolbar stays null and
        // setToolBar fails on its first line.
        setContentView(getLayoutResourceId());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    protected void setToolBar(String title) {
        toolbar.setTitle(title);
        // The toolbar is installed first so that getSupportActionBar on the next line returns it
        // and the up arrow is shown on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
