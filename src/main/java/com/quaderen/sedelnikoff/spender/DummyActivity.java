/*
 * Deletes, without showing any screen, the sales that SpenderLab.DeleteSales finds for the shared
 * SpenderLab.sCurDate and sIdStore, and sets sIdStore to -1. It returns the deleted-row count as
 * the EXTRA_DELREC result extra, then navigates up or finishes.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;

public class DummyActivity extends Activity {
    public final static String EXTRA_DELREC = "delrec";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long delRec;

        delRec = SpenderLab.get(DummyActivity.this).DeleteSales(SpenderLab.sCurDate, SpenderLab.sIdStore);
        SpenderLab.sIdStore = -1;

        Store store = SpenderLab.get(DummyActivity.this).GetStoresAL(SpenderLab.sCurDate).get(0);
        // Reads the first store that GetStoresAL returns for that date; if its id is below 1, the
        // shared current date is reset to 0.
        if (store.getId() < 1)
            SpenderLab.sCurDate = 0;

        Intent intent = new Intent();
        intent.putExtra(EXTRA_DELREC, delRec);
        setResult(RESULT_OK, intent);

        if (NavUtils.getParentActivityName(DummyActivity.this) != null) {
            NavUtils.navigateUpFromSameTask(DummyActivity.this);
        } else {
            finish();
        }
    }




}
