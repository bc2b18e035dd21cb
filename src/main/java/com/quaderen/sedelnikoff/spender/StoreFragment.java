/*
 * Lists the stores from SpenderLab and lets the user add, rename, delete or mark a default store
 * through dialogs, and switch between two sort orders. Tapping a row returns that store's id to
 * the calling activity as the result. Dialogs report back through onActivityResult, and the
 * request code picks the branch there. Ids chosen for deletion wait in mStoresForDelete until the
 * confirm dialog answers. mCursor and adapter are always replaced as a pair, and ShowCursor
 * requeries the current cursor and rewrites the title with the row count.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("deprecation")
public  class StoreFragment extends ListFragment {

    /**
     * Key under which onListItemClick puts the tapped row id into the result Intent.
     */
    public static final String EXTRA_STORE = "srore_id";
    /**
     * Ids checked when Delete is chosen in the action mode, kept until the confirm dialog returns
     * under REQUEST_CONFIRM.
     */
    private ArrayList<Long> mStoresForDelete = new ArrayList<>();
    /**
     * Cursor currently behind the list; replaced on each sort toggle and closed in onDestroy.
     */
    private DatabaseHelper.StoreCursor mCursor;
    private StoreCursorAdapter adapter;
    /**
     * False means the list uses the GetStores order, true means alphabetical; it flips after every
     * sort press.
     */
    private boolean isSort = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);   // Fragment сохраняеться при смене ориентации и заново не создается
        setHasOptionsMenu(true);   // Сообщить FragmentManager , что фрагмент получает методы обратного вызова меню!!!

        mCursor = SpenderLab.get(getActivity()).GetStores();
        adapter = new StoreCursorAdapter(getActivity(), mCursor);
        setListAdapter(adapter);

        // Title is the string_count text, a space and the row count, e.g. five stores give
        // "<string_count> 5"; ShowCursor rewrites it later.
        Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.string_count) + " " + mCursor.getCount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_store, parent, false);

        ListView lv = view.findViewById(android.R.id.list);

        // Текст подсказки для пустого списка делаем прокручиваемым
        TextView tv = view.findViewById(android.R.id.empty);
        tv.setMovementMethod(new ScrollingMovementMethod());

        // позволяет производить навигация по приложению путем нажатие на иконку в ActionBar
        // action bar highlights its application logo and home button to signal that they can be tapped
        ActionBar actionBar = Objects.requireNonNull(getActivity()).getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        // Multiple-modal mode lets a long press open an ActionMode with several rows checked; the
        // listener below supplies its menu and actions.
        lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu built in onCreateActionMode needs no changes.
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.store_context, menu);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Reads the adapter actually set on the list; this local shadows the field, which
                // is why the default branch writes StoreFragment.this.adapter.
                StoreCursorAdapter adapter = (StoreCursorAdapter) getListAdapter();
                ListView lv = getListView();

                switch (item.getItemId()) {

                    case R.id.menu_item_update_store:
                        // Walks rows from last to first; every checked row opens its own rename
                        // dialog, so checking two rows shows two dialogs. adapter.getItem(i) moves
                        // the shared cursor to row i, so getStore reads that row.
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if (lv.isItemChecked(i)) {
                                DatabaseHelper.StoreCursor cursor = (DatabaseHelper.StoreCursor) adapter.getItem(i);
                                Store st = cursor.getStore();
                                String storeName = st.getStoreName().trim();
                                FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();

                                // Show AddStoreFragment для коррекции названия магазина
                                AddStoreFragment dialog = AddStoreFragment.newInstance(storeName + " " + getResources().getString(R.string.upd_store_title), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, adapter.getItemId(i));
                                // setTargetFragment используется для межфрагментного взаимодействия, (StoreFragment запускает AddStoreFragment)
                                dialog.setTargetFragment(StoreFragment.this, SpenderLab.REQUEST_UPDATE);
                                // The row id given to newInstance comes back as
                                // EXTRA_TRANSIT_PARAM when onActivityResult handles
                                // REQUEST_UPDATE.
                                dialog.show(fm, SpenderLab.DIALOG_GOOD);
                            }
                        }

                        mode.finish();  // обьект ActionMode уже не нужен, закрываем его
                        return true;

                    case R.id.menu_item_delete_store:
                        // Cleared first so ids from an earlier deletion are not deleted again.
                        mStoresForDelete.clear();   // список id магазинов, которые нам необходимо удалить
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if ( lv.isItemChecked(i) ) {
                                mStoresForDelete.add(adapter.getItemId(i));
                            }
                        }
                        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                        // Nothing is deleted here; deletion runs only when this dialog returns yes
                        // under REQUEST_CONFIRM.
                        AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM, StoreFragment.this.getActivity().getResources().getString(R.string.store_msg1));
                        // установка целевого фрагмента используется для межфрагментного взаимодействия,
                        dialog.setTargetFragment(StoreFragment.this, SpenderLab.REQUEST_CONFIRM);
                        dialog.show(fm, SpenderLab.DIAL_ID);
                        mode.finish();  // обьект ActionMode уже не нужен, закрываем его
                        return true;

                    case R.id.menu_item_default_store:
                        // sid keeps the id of the last checked row the loop meets, which is the
                        // topmost one, and i_count counts checked rows.
                        long sid = -1;
                        int i_count = 0;
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if ( lv.isItemChecked(i) ) {
                                i_count++;
                                sid = adapter.getItemId(i);
                            }
                        }
                        // With more than one row checked only a warning is shown and nothing is
                        // saved; with exactly one, e.g. id 7, SetDefaultStore(7) runs and the
                        // requery makes bindView draw that store in bold italic.
                        if ( i_count > 1 ) {
                            FragmentManager fmd = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                            AlertFragment alert = AlertFragment.newInstance(AlertFragment.ARG_WARNING, getResources().getString(R.string.many_default_msg));
                            // установка целевого фрагмента используется для межфрагментного взаимодействия,
                            alert.setTargetFragment(StoreFragment.this, SpenderLab.REQUEST);
                            alert.show(fmd, SpenderLab.DIAL_ID);
                        } else {
                            SpenderLab.get(getActivity()).SetDefaultStore(sid);
                            // Обновляем данные в адаптере
                            mCursor.requery();
                            StoreFragment.this.adapter.notifyDataSetChanged();
                        }

                        mode.finish();  // обьект ActionMode уже не нужен, закрываем его
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int pos, long id, boolean checked) {}
        });

        return view;
    }

    // Указываем меню для нашего фрагмента
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The items of menu_store are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_store, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.action_newstore:

                FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();

                // Id 0 is passed because a new store has no row yet; the typed name returns under
                // REQUEST_INSERT.
                AddStoreFragment dialog = AddStoreFragment.newInstance(getResources().getString(R.string.add_store_title), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 0);
                // Установка целевого фрагмента используется для межфрагментного взаимодействия,
                // по коду запроса узнаем от кого пришли данные,
                // Таким образом  StoreFragment отвечает за AddStoreFragment в парном режиме
                dialog.setTargetFragment(this, SpenderLab.REQUEST_INSERT);
                dialog.show(fm, SpenderLab.DIALOG_STORE);
                return true;

            case R.id.action_sortstore:
                if (!isSort){
                    // The old cursor is closed before it is replaced, and a new adapter is built
                    // because the old one keeps its own reference to the closed cursor.
                    mCursor.close();
                    mCursor = SpenderLab.get(getActivity()).GetStores_sort();   // Магазины в алфавитном порядке
                    adapter = new StoreCursorAdapter(getActivity(), mCursor);
                    setListAdapter(adapter);
                    ShowCursor();
                }
                else{
                    mCursor.close();
                    mCursor = SpenderLab.get(getActivity()).GetStores();
                    adapter = new StoreCursorAdapter(getActivity(), mCursor);
                    setListAdapter(adapter);
                    ShowCursor();
                }
                // Flipped after the swap, so a press with false loads the alphabetical cursor and
                // the next press restores GetStores.
                isSort = !isSort;
                return true;

            case R.id.action_helpstore:
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                // Help page id "4" is passed as a string extra to HelpActivity.
                intent.putExtra(HelpFragment.EXTRA_HELP_ID, "4");
                startActivity(intent);
                return true;

            // Вот что делать при нажатие <кнопки UP в ActionBar> в Фрагменте !
            case android.R.id.home:
                // RESULT_CANCELED with an empty Intent tells the caller no store was chosen,
                // unlike the RESULT_OK sent by onListItemClick.
                Objects.requireNonNull(getActivity()).setResult(android.app.Activity.RESULT_CANCELED, new Intent());
                // Возвращаемся к родительской активити, если она задана
                if (NavUtils.getParentActivityName(getActivity()) != null) NavUtils.navigateUpFromSameTask(getActivity());
                else getActivity().finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    // Этот метод запускаеться при определение результата
    // щаботы AddStoreFragment и AlertFragment takes request code, result code, and data Intent
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String storeName;
        // Any result other than OK skips everything below, including the ShowCursor refresh.
        if (resultCode != android.app.Activity.RESULT_OK) return;

        if (requestCode == SpenderLab.REQUEST_INSERT)
        {
            storeName = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            // An empty name is ignored; a false return from InsertStore shows the unique_msg
            // warning.
            if (storeName.length() > 0) { if (!SpenderLab.get(getActivity()).InsertStore(new Store(storeName))) UniqueRaise(); }
        }
        if (requestCode == SpenderLab.REQUEST_UPDATE)
        {
            storeName = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            // stid is the row id that was given to AddStoreFragment.newInstance in the rename
            // branch.
            long stid = (Long) data.getSerializableExtra(AddStoreFragment.EXTRA_TRANSIT_PARAM);
            if (storeName.length() > 0) { if (!SpenderLab.get(getActivity()).UpdateStore(stid, storeName)) UniqueRaise(); }
        }

        // Dialog ActivityResult
        if (requestCode == SpenderLab.REQUEST_CONFIRM) {
            boolean ans = (Boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            if (ans) {
                // count adds up the values DeleteStore returns for each selected id and is shown
                // in the toast.
                long count = 0;
                for (Long storeId : mStoresForDelete)
                {
                    count += SpenderLab.get(getActivity()).DeleteStore(storeId);
                    // If the deleted store was the one held in SpenderLab.sIdStore, it is reset to
                    // -1, which StoreListFragment treats as no selected row.
                    if (SpenderLab.sIdStore == storeId) SpenderLab.sIdStore = -1;
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_records) + " " + count, Toast.LENGTH_LONG).show();
            }
        }
        // Runs for every OK result, including the REQUEST warnings, so the list and title always
        // reflect the database.
        ShowCursor();
    }


    /**
     * Sends the tapped row id back as RESULT_OK under EXTRA_STORE, then goes up to the parent
     * activity if one is declared, or finishes.
     */
    public void onListItemClick(ListView l, View v, int pos, long id) {
        Intent i = new Intent();
        i.putExtra(EXTRA_STORE, id);
        Objects.requireNonNull(getActivity()).setResult(android.app.Activity.RESULT_OK, i);

        // Определяем родителя для этой активити и возвращаемся туда
        if (NavUtils.getParentActivityName(getActivity()) != null) NavUtils.navigateUpFromSameTask(getActivity());
        else getActivity().finish();
    }


    /**
     * Shows the unique_msg warning; its OK result reaches onActivityResult, where only the
     * ShowCursor refresh applies.
     */
    private void UniqueRaise()
    {
        FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING, getResources().getString(R.string.unique_msg));
        // Установка целевого фрагмента используется для межфрагментного взаимодействия, (StoreFragment запускает AlertFragment)
        dialog.setTargetFragment(StoreFragment.this, SpenderLab.REQUEST);
        dialog.show(fm, SpenderLab.DIAL_ID);
    }

    private void ShowCursor()
    {
        mCursor.requery();
        adapter.notifyDataSetChanged();
        int count = mCursor.getCount();
        // With no stores left, SpenderLab.sCurDate is set to 0, which StoreListFragment reads as a
        // cue to recompute it with GetMaxDate.
        if ( count < 1 )  SpenderLab.sCurDate = 0;
        Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.string_count) + " " + count);
    }

    @Override
    public void onDestroy() {
        // Closes whichever cursor is current, including one swapped in by sorting.
        mCursor.close();
        super.onDestroy();
    }


    private class StoreCursorAdapter extends CursorAdapter {

        /**
         * Same cursor given to super, kept as StoreCursor so bindView can call getStore;
         * CursorAdapter moves it to the bound row first.
         */
        private DatabaseHelper.StoreCursor mSCursor;   // специализированный (в смысле работы с записью StoreTable)

        // constructor super(context, cursor, flags) where the fields of CursorAdapter are initialized
        StoreCursorAdapter(Context context, DatabaseHelper.StoreCursor cursor) {
            super(context, cursor, 0);
            mSCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Берет будующий View из LayoutInflater который установлен по разметке
            // но ничего не прикрепляет к нему!
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater is available, null is returned instead of a view.
            if (inflater != null)
                return inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            else return null;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Store store = mSCursor.getStore();

            // Set the store name for the default flag
            TextView storeTextView = (TextView) view;
            // Views are recycled, so the background and typeface are set on every bind; both
            // typeface branches are needed or a reused view would keep the previous row's style.
            storeTextView.setBackgroundResource(R.drawable.background_activated);  // Selector
            if (store.isDefault()) storeTextView.setTypeface(null, Typeface.BOLD_ITALIC);
            else  storeTextView.setTypeface(null, Typeface.NORMAL);
            storeTextView.setText(store.getStoreName());
        }

    }

}
