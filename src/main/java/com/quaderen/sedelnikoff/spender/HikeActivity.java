/*
 * Hosts HikeFragment in the single fragment container, but only outside landscape orientation. In
 * landscape it removes whatever fragment the container holds and finishes at once. Otherwise it
 * sets its layout and swaps any fragment restored into the container for a fresh HikeFragment, all
 * in one transaction.
 */
package com.quaderen.sedelnikoff.spender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class HikeActivity extends FragmentActivity
{
    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Only the exact value "L" closes the activity. Portrait, or an orientation that
        // getScreenOrientation reports as neither portrait nor landscape, takes the else branch
        // and shows the list.
        if (ScreenOrientation.getScreenOrientation (this).equals ("L"))
        {
            fm = getSupportFragmentManager ();
            ft = fm.beginTransaction ();
            // Удаляем фрагмент детализации и закрываем активити
            Fragment oldFragment = fm.findFragmentById (R.id.fragmentContainer);
            if (oldFragment != null)
                ft.remove (oldFragment);
            ft.commit ();
            finish ();
        }
        else
        {
            setContentView (R.layout.activity_fragment);
            fm = getSupportFragmentManager ();
            ft = fm.beginTransaction ();
            // Создаем фрагмент детализации и вставляем его
            Fragment oldFragment = fm.findFragmentById (R.id.fragmentContainer);
            HikeFragment newFragment = new HikeFragment ();
            if (oldFragment != null)
                ft.remove (oldFragment);
            ft.add (R.id.fragmentContainer, newFragment);
            ft.commit ();
        }
    }
}
