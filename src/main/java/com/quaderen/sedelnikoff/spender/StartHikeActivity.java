/*
 * Opens HikeActivity for orientation code "P" and HikeTwopaneActivity for anything else,
 * remembering in mOrientation the orientation it launched for. When it is created or restarted in
 * that same orientation, it leaves through exit_activity instead of launching again.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

import java.util.Date;

public class StartHikeActivity extends Activity {

    private static final String KEY_ORIENTATION = "orientation";

    private String mOrientation = "O";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Restore the orientation saved before recreation
        if (savedInstanceState != null) {
            mOrientation = savedInstanceState.getString(KEY_ORIENTATION);
        }
        if (ScreenOrientation.getScreenOrientation(this).equals(mOrientation)) {
            exit_activity();
        } else { // We should launch new activity
            mOrientation = ScreenOrientation.getScreenOrientation(this);
            // depending on orientation
            if (ScreenOrientation.getScreenOrientation(this).equals("P")) {
                Intent i = new Intent(this, HikeActivity.class);
                startActivity(i);
            } else {
                startActivity(new Intent(this, HikeTwopaneActivity.class));
            }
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
            exit_activity();
        super.onRestart();
    }

    /**
     * Before leaving, it clears a chosen date that is later than now, and TruStore drops a store
     * with no buys on the remaining date. It then navigates up to the declared parent activity, or
     * just finishes when none is declared.
     */
    private void exit_activity() {
        if (SpenderLab.sCurDate > new Date().getTime()) {
            SpenderLab.sCurDate = 0;
        }
        SpenderLab.get(this).TruStore();
        if (NavUtils.getParentActivityName(this) != null)
            NavUtils.navigateUpFromSameTask(this);
        else
            finish();
    }
}
