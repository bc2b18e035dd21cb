/*
 * Hosts a single GoodsFragment through SingleFragmentActivity's createFragment hook.
 */
package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

public class GoodsActivity  extends SingleFragmentActivity{
    @Override
    protected Fragment createFragment() {
        return new GoodsFragment();
    }



}
