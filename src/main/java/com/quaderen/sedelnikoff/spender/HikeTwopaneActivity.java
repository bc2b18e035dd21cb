/*
 * Two-pane host for the purchase list on wider layouts. Outside portrait it puts GoodListFragment
 * in the master container and HikeFragment in the detail container. In portrait it removes both
 * fragments and finishes. A good chosen in the master list arrives through onFragmentInteraction
 * and is passed to the detail fragment's setGood, which inserts it and refreshes the list.
 */
package com.quaderen.sedelnikoff.spender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * класс обработки страницы "СОЗДАНИЕ СПИСКА ПОКУПОК" для больших экранов
 */
public class HikeTwopaneActivity extends FragmentActivity implements GoodListFragment.OnFragmentInteractionListener
{
    FragmentManager fm;
    FragmentTransaction ft;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Only the exact value "P" closes this activity. Landscape, or an orientation reported as
        // neither, builds the two panes.
        if (ScreenOrientation.getScreenOrientation (this).equals ("P"))
        {
            fm = getSupportFragmentManager ();
            ft = fm.beginTransaction ();
            // Удаляем фрагменты и закрываем активити
            Fragment oldFragment = fm.findFragmentById (R.id.fragmentContainer);
            if (oldFragment != null)
                ft.remove (oldFragment);
            Fragment oldMasterFragment = fm.findFragmentById (R.id.fragmentMasterContainer);
            if (oldMasterFragment != null)
                ft.remove (oldMasterFragment);
            ft.commit ();
            finish ();
        }
        else
        {
            setContentView (R.layout.activity_hike_twopane);
            fm = getSupportFragmentManager ();
            ft = fm.beginTransaction ();

            // Создаем фрагмент списка и вставляем его
            Fragment oldMasterFragment = fm.findFragmentById (R.id.fragmentMasterContainer);
            GoodListFragment goodListFragment = new GoodListFragment ();
            if (oldMasterFragment != null)
                ft.remove (oldMasterFragment);
            ft.add (R.id.fragmentMasterContainer, goodListFragment);

            // Создаем фрагмент детализации и вставляем его
            Fragment oldFragment = fm.findFragmentById (R.id.fragmentContainer);
            HikeFragment hikeFragment = new HikeFragment ();
            if (oldFragment != null)
                ft.remove (oldFragment);
            ft.add (R.id.fragmentContainer, hikeFragment);

            ft.commit ();
        }
    }

    //Обработка сообщений от фрагментов
    @Override
    public void onFragmentInteraction (long idGood)
    {
        FragmentManager fm;
        fm = getSupportFragmentManager ();
        // The detail fragment is looked up by its container. If none is attached yet, the chosen
        // good is ignored.
        HikeFragment hikeFragment = (HikeFragment) fm.findFragmentById (R.id.fragmentContainer);
        if (hikeFragment != null)
        {
            hikeFragment.setGood (idGood);
        }
    }
}
