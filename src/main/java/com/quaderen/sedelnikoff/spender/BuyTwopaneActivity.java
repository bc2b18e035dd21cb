/*
 * Hosts a StoreListFragment in the two-pane layout and closes the activity when ScreenOrientation
 * reports portrait ("P"). The fragment is added only when the container is empty, so a recreated
 * activity keeps the one it restored.
 */
package com.quaderen.sedelnikoff.spender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class BuyTwopaneActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String orient;
        orient = ScreenOrientation.getScreenOrientation(BuyTwopaneActivity.this);
        // finish() does not end onCreate, so the layout is still set and the fragment added.
        if (orient.equals("P"))finish(); //если экран портретный (не 2-панельный)
        setContentView(R.layout.activity_buy_twopane);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);

        if (fragment == null) {
            fragment = new StoreListFragment();
            fm.beginTransaction()
                    .add(R.id.fragmentContainer,fragment)
                    .commit();
        }
    }
}
