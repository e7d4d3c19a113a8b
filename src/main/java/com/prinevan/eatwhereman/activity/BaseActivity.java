package com.prinevan.eatwhereman.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.prinevan.eatwhereman.R;

/**
 * Base of every screen. The theme has no action bar, so each layout holds a Toolbar with the id
 * toolbar, which becomes the support action bar once the layout is set.
 */
public class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
