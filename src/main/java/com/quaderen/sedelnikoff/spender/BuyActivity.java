package com.quaderen.sedelnikoff.spender;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

// Класс для управления покупками на странице магазина
// Контейнер FragmentsActivity для BuyFragment

public class BuyActivity extends FragmentActivity {

    private List<Store> mStoresAL;

    private long mCurDate = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String ScreenState = ScreenOrientation.getScreenOrientation(this); // Получаем ориентацию экрана

        // finish() does not return, so the rest of onCreate still runs in landscape.
        if (ScreenState.equals("L"))
            finish();

        // устанавливаем дату покупки если не установлена (после запуска)
        if (SpenderLab.sCurDate == 0)
            SpenderLab.sCurDate  = SpenderLab.get(this).GetMaxDate(); // GetMaxDate возвращает максимальное значение даты в покупках

        mCurDate = SpenderLab.sCurDate;
        // Создаем вьюпейджер виртуально
        ViewPager viewPager = new ViewPager(this);

        // A ViewPager built in code needs an id so FragmentStatePagerAdapter can save and restore
        // its pages.
        viewPager.setId(R.id.viewPager);

        setContentView(viewPager);

        // A copy: GetStoresAL refills one shared list, and DummyActivity calls it while this pager
        // still holds its pages.
        mStoresAL = new ArrayList<Store>(SpenderLab.get(this).GetStoresAL(mCurDate));
        // Передаем набор фрагментов pager Адаптеру - функционал для работы с аннимацией страниц
        FragmentManager fragmentManager = getSupportFragmentManager();

        viewPager.setAdapter(new FragmentStatePagerAdapter(fragmentManager)
        {
            @Override
            public int getCount() {
                return mStoresAL.size();
            }
            @Override
            public Fragment getItem(int pos) {
                Store s = mStoresAL.get(pos);

                // The page value is 0 for the store with id -1 and the list size for every other
                // store, e.g. 5 stores give 5.
                int page = 0; // ID -1 используется для позиции Без магазина

                if (s.getId() == -1) page = 0;
                else page = mStoresAL.size();

                // создание фрагмента помещаемого в контейнер
                return BuyFragment.newInstance (s.getId(), s.getStoreName(), mCurDate, page);
            }
        });
        // Функция слушателя страниц
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // когда страница прокручивается
            public void onPageScrolled(int i, float v, int i2)
            {
            }
            // когда страница выбрана
            public void onPageSelected(int i)
            {
                // The selected store is kept in a static field, so reopening this activity returns
                // to the same page.
                SpenderLab.sIdStore = mStoresAL.get(i).getId(); // обновляем ключ активной страницы
            }
            // при измении состояния скроллинга
            public void onPageScrollStateChanged(int i)
            {
            }
        });
        // проверяем и устанавливаем активную (ранее выбранную) страницу
        if (SpenderLab.sIdStore > 0 ) {
            // обходим массив, устанавливаем заданную позицию
            for (int i = 0; i < mStoresAL.size(); i++) {
                if (mStoresAL.get(i).getId() == SpenderLab.sIdStore) { // проверка позиции
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        } // else если нет активной страницы, то откроется первая.
    }

}
