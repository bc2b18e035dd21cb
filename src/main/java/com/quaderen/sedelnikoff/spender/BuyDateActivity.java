package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

/**
 * Hosts one BuyDateFragment, the list of purchase dates.
 */
public class BuyDateActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new BuyDateFragment();
    }
}
