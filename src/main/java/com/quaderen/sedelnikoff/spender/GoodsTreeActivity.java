/*
 * Gives its SingleFragmentActivity base a new GoodsTreeFragment to host.
 */
package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

/*
 * Справочник тов/услуг
 */
public class GoodsTreeActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return new GoodsTreeFragment();
    }
}
