/*
 * Opens the buy screen that fits the current orientation and closes itself when the user comes
 * back to it in the same orientation. It calls SpenderLab.get first so the shared instance exists
 * before the buy screens run. mOrientation keeps the orientation it last launched for and is saved
 * across recreation.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

    private static final String KEY_ORIENTATION = "orientation";

    private String mOrientation = "O";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Restore the orientation saved before recreation
        SpenderLab.get(this);
        if (savedInstanceState != null) {
            mOrientation = savedInstanceState.getString(KEY_ORIENTATION);
        }
        // If the orientation matches the saved one, this is a return rather than a rotation, so
        // the activity finishes instead of launching again; "P" opens BuyActivity, and anything
        // else opens the two-pane screen.
        if (ScreenOrientation.getScreenOrientation(this).equals(mOrientation)) {
            finish();
        } else { // We should launch new activity
            mOrientation = ScreenOrientation.getScreenOrientation(this);
            // depending on orientation
            if (ScreenOrientation.getScreenOrientation(this).equals("P"))
                startActivity(new Intent(this, BuyActivity.class));
            else
                startActivity(new Intent(this, BuyTwopaneActivity.class));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_ORIENTATION, mOrientation);
    }

    @Override
    public void onRestart() {
        if (ScreenOrientation.getScreenOrientation(this).equals(mOrientation))
            finish();
        super.onRestart();
    }

}
