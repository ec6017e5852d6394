/*
 * Shows the intent's mapdata string as plain text in a TextView that becomes the whole screen.
 */
package com.talbeza.android.publis_for_android_tongli.viewer.magazine;

import android.os.Bundle;
import android.widget.TextView;

import com.talbeza.android.publis_for_android_tongli.app.CustomMapActivity;

/**
 * 雑誌のレイヤから開く地図画面。extras id(地図の番号)と mapdata(復号した地図データ)。
 */
public class MGMapViewActivity extends CustomMapActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra("mapdata"));
        setContentView(view);
    }

    @Override
    protected boolean isRouteDisplayed() {
        // False tells the map base class that no route is displayed.
        return false;
    }
}
