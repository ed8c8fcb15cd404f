/*
 * Shows the splash layout, immediately starts the game activity with argument -1, then finishes
 * itself so Back skips it.
 */
package com.zalnonix.trickymovingballs;

import android.app.Activity;
import android.os.Bundle;

public class StartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startActivity(TrickyMovingBallsActivity.getIntent(this, -1));
        finish();
    }

}
