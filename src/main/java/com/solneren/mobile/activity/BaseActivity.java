package com.solneren.mobile.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import async.task.core.LoadError;

/**
 * Base of the app's screens: reports failures to the user and gives screens with an action bar an
 * Up button that closes them.
 */
public class BaseActivity extends AppCompatActivity {

    public void showError(LoadError error) {
        Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A null error means success, which needs no report.
     */
    public void onResult(LoadError error) {
        if (error != null) {
            showError(error);
        }
    }

    protected void initViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
