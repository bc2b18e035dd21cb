/*
 * Hosts a single HelpFragment through SingleFragmentActivity's createFragment hook.
 */
package com.quaderen.sedelnikoff.spender;

import android.support.v4.app.Fragment;

public class HelpActivity extends SingleFragmentActivity {

	@Override
	protected Fragment createFragment() {
		return new HelpFragment();
	}

}
