/*
 * Hosts a single GoodBuyFragment through SingleFragmentActivity's createFragment hook.
 */
package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

public class GoodBuyActivity extends SingleFragmentActivity{
    @Override
    protected Fragment createFragment() {
        return new GoodBuyFragment();
    }
}
