/*
 * Single-fragment activity whose only content is a new StoreFragment.
 */
package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

public class StoreActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new StoreFragment();
    }

}
