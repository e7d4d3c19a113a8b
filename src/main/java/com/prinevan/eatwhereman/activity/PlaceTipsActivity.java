package com.prinevan.eatwhereman.activity;

import android.os.Bundle;
import android.widget.ListView;

import br.com.quarezo.models.Tip;

import com.prinevan.eatwhereman.R;
import com.prinevan.eatwhereman.list.adapter.PlaceReviewAdapter;

import java.util.ArrayList;

/**
 * Lists every tip of a venue, handed over as "extra tips".
 */
public class PlaceTipsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_tips);

        ArrayList<Tip> tips = getIntent().getParcelableArrayListExtra("extra tips");
        ListView listView = (ListView) findViewById(R.id.list_data);
        listView.setAdapter(new PlaceReviewAdapter(this, tips));
    }
}
