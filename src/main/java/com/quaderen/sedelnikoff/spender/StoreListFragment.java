package com.quaderen.sedelnikoff.spender;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class StoreListFragment extends ListFragment {

    private DatabaseHelper.StoreCursor mCursor;
    private StoreCursorAdapter adapter;
    private long mCurDate, mId;
    private boolean isDetailEmpty = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);   // Fragment сохраняеться при смене ориентации и заново не создается

        // A value of 0 means no date is chosen yet, so the latest date is fetched.
        if (SpenderLab.sCurDate == 0){
            SpenderLab.sCurDate = SpenderLab.get(getActivity()).GetMaxDate();
        }
        mCurDate = SpenderLab.sCurDate;
        SpenderLab.get(getActivity()).TruStore();
        mCursor = SpenderLab.get(getActivity()).GetStores(mCurDate);
        adapter = new StoreCursorAdapter(getActivity(), mCursor);
        setListAdapter(adapter);

        // mCurDate is still 0 when GetMaxDate gave 0. DelDetail then clears the selection and, if
        // there are no rows, shows an empty detail.
        if (mCurDate == 0) DelDetail();

    }

    // Создает контекстное меню для строки списка
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        getActivity().getMenuInflater().inflate(R.menu.store_list_context, menu);
    }

    // получает выбор из контекстного меню
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Kept in a field because the deletion runs later, in onActivityResult with request code
        // 4.
        mId = info.id; // id записи строки списка, на которой вызвано контекстное меню

        // Запрет переворота экрана для контекстного меню на всех версиях
        ScreenOrientation.disableRotation(getActivity());

        switch (item.getItemId())
        {
            case R.id.menu_item_delete_store_list:

                FragmentManager fm = getActivity().getSupportFragmentManager();
                AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM, getActivity().getResources().getString(R.string.store_list_msg1));
                // установка целевого фрагмента используется для межфрагментного взаимодействия,
                dialog.setTargetFragment(StoreListFragment.this, SpenderLab.REQUEST_CONFIRM);
                dialog.show(fm, SpenderLab.DIAL_ID);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    // Переопределяем метод для обработки событий
    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        SpenderLab.sIdStore = id;
        DatabaseHelper.StoreCursor cursor = (DatabaseHelper.StoreCursor)adapter.getCursor();
        Store store = cursor.getStore();
        SetDetail(id, store.getStoreName(), mCurDate, cursor.getCount());
    }

    private void SetDetail(long id, String name, long date, int count){

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment detailFragmentBuy = fm.findFragmentById(R.id.detailFragmentBuyContainer);
        BuyFragment buyFragment  = BuyFragment.newInstance(id, name, date, count);
        // The old detail fragment is removed first so the container holds only one BuyFragment.
        if (detailFragmentBuy != null) ft.remove(detailFragmentBuy);
        ft.add(R.id.detailFragmentBuyContainer, buyFragment );
        ft.commit();

        isDetailEmpty = false;
    }

    private void DelDetail()
    {
        SpenderLab.sIdStore = -1L;
        // With no rows, a BuyFragment with id -1 and a null name is shown so the pane is not left
        // stale.
        if (mCursor.getCount() < 1) SetDetail(-1 ,null, 0, 0);
        isDetailEmpty = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != android.app.Activity.RESULT_OK) return;
        ScreenOrientation.enableRotation(getActivity());

        if (requestCode == SpenderLab.REQUEST_CONFIRM)
        {
            boolean ans = (Boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            if (ans)
            {
                long count;
                // Deletes the sales of store mId for the current date only.
                count = SpenderLab.get(getActivity()).DeleteSales(mCurDate, mId);
                Toast.makeText(this.getActivity(), getResources().getString(R.string.delete_records) + " " + String.valueOf(count), Toast.LENGTH_LONG).show();

                mCursor.requery(); // get a new cursor with a new query and set the existing adapter's cursor  to the new cursor
                // Если записей больше нет, то пересоздаем форму
                if ( mCursor.getCount() < 1 ) {
                    SpenderLab.sIdStore = -1L;
                    mCurDate = 0L;
                    SpenderLab.sCurDate = 0;
                    isDetailEmpty = false;
                    // Пересоздаем Активити
                    getActivity().recreate();
                }
                else {
                    adapter.notifyDataSetChanged();
                    // If the deleted store was the selected one, the selection is reset so
                    // bindView picks the first row again.
                    if (mId == SpenderLab.sIdStore) DelDetail();
                }
            }
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        if (SpenderLab.sCurDate == 0) {
            SpenderLab.sCurDate = SpenderLab.get(getActivity()).GetMaxDate();
        }
        // When another screen has changed the date, the cursor and adapter are rebuilt for that
        // date and the selection is reset.
        if (SpenderLab.sCurDate != mCurDate) {
            mCurDate = SpenderLab.sCurDate;
            // при смене периода выбора выделенная строка обнуляется
            SpenderLab.sIdStore = -1;
            mCursor.close();
            mCursor = SpenderLab.get(getActivity()).GetStores(mCurDate);
            adapter = new StoreCursorAdapter(getActivity(), mCursor);
            setListAdapter(adapter);
        } else {
            // Обновляем курсор при возвращении к фрагменту
            mCursor.requery(); // get a new cursor with a new query and set the existing adapter's cursor  to the new cursor
            adapter.notifyDataSetChanged();
        }
        // Деталь будет заново установлена при отрисовке списка
        isDetailEmpty = true;

        super.onResume();
    }

    @Override
    public void onDestroy() {
        mCursor.close();
        super.onDestroy();
    }



    // Если CursorAdapter работает со своими специальными курсорами, более преобразовывать его к стандартному необходимости нет!
    private class StoreCursorAdapter extends CursorAdapter {


        private DatabaseHelper.StoreCursor mSCursor;   // специализированный (в смысле работы с записью StoreTable)

        // constructor super(context, cursor, flags) where the fields of CursorAdapter are initialized
        private StoreCursorAdapter(Context context, DatabaseHelper.StoreCursor cursor) {
            super(context, cursor, 0);
            mSCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Registers the list itself for the context menu, so any row can open it.
            registerForContextMenu(parent);
            // Берет будующий View из LayoutInflater который установлен по разметке
            // но ничего не прикрепляет к нему!
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            else  return null;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Store store = mSCursor.getStore();
            TextView storeName = (TextView)view;
            storeName.setText(store.getStoreName());

            // With no selection (-1), the first row bound becomes the selection. Otherwise only
            // the stored row matches. For example, with sIdStore -1 and rows of ids 7 and 9,
            // binding 7 shows its detail and stores 7. Row 9 is then skipped because SetDetail
            // cleared isDetailEmpty.
            if ( (SpenderLab.sIdStore == -1L) || (SpenderLab.sIdStore ==  store.getId()) ) {
                if (isDetailEmpty) {
                    SetDetail(store.getId(), store.getStoreName(), mCurDate, mSCursor.getCount());
                    // Запоминаем установленную строку списка
                    SpenderLab.sIdStore = store.getId();
                }
            }
        }
    }

}
