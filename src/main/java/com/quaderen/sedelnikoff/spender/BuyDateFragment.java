/*
 * Lists the purchase dates that SpenderLab.GetBuyDatesAL returns and lets the user pick one,
 * delete several, or download and upload the database from the options menu. Picking a date stores
 * it in SpenderLab.sCurDate, which BuyActivity reads when it starts, and then leaves this screen.
 * Deletion takes two steps: the contextual action bar collects the checked dates into
 * mBuyDateForDelete and shows an AlertFragment question aimed back at this fragment, and
 * onActivityResult deletes only on a Yes answer. After each change that can alter the dates, the
 * list is reloaded, given a new adapter, and the count in the title is rebuilt.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// класс предоставляет фрагмент в котором приводится список дат по покупкам
// при выборе, контролер должен переключиться на форму buyFragment с установленой датой post activity

public class BuyDateFragment extends ListFragment {

    private BuyDateAdapter adapter;

    private List<Long> mBuyDatesAL;

    /**
     * Holds the chosen dates between showing the confirmation dialog and receiving its answer. The
     * action mode is already finished by then, so the checked rows can no longer be read.
     */
    private List<Long> mBuyDateForDelete = new ArrayList<Long>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the instance is retained, mBuyDateForDelete and the loaded list survive a
        // rotation while the confirmation dialog is open.
        setRetainInstance(true); // сохранение при пересоздании активити (поворот экрана)
        setHasOptionsMenu (true);

        mBuyDatesAL = SpenderLab.get (getActivity()).GetBuyDatesAL();

        adapter = new BuyDateAdapter (mBuyDatesAL);

        setListAdapter (adapter);

        // The title is the string_count text followed by the number of dates, so 12 dates give
        // that text plus " 12".
        getActivity().setTitle(getResources().getString (R.string.string_count) + " " + String.valueOf (mBuyDatesAL.size()));
    }

    //  Действие при выборе даты
    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {

        // BuyActivity replaces sCurDate with the latest purchase date only when it is 0, so the
        // date picked here is the one it opens with.
        SpenderLab.sCurDate = adapter.getItem(position);

        // Goes up to the parent activity when the manifest declares one; otherwise this activity
        // simply finishes.
        if (NavUtils.getParentActivityName(getActivity()) != null)
            NavUtils.navigateUpFromSameTask (getActivity()); // вызвать кнопку назад системным способом
        else  {

            getActivity().finish();

        }

    }

    //  Добавляем View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = super.onCreateView (inflater, parent, savedInstanceState);

        ListView listView = view.findViewById (android.R.id.list);

        listView.setBackgroundColor (0xF2F5F0E7);

        // The action bar can be absent depending on the activity's theme, hence the null check.
        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setDisplayHomeAsUpEnabled (true);

        // Используем контекстную панель действий
        listView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener (new AbsListView.MultiChoiceModeListener(){

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // требуеться, но не используеться
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                MenuInflater inflater = mode.getMenuInflater(); // получаем menu
                inflater.inflate (R.menu.date_context, menu);   // заполняем menu
                return true; // покажем menu
            }
            // код вызовется при закрытии ActionMode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // требуется, но не используется
            }
            // Подготовка ActionMode при каждом его вызове
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // необходимо но не используется
                return false;
            }
            // Уровень обработки операций ActionMode (если нет дочернего)
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.menu_item_delete_date:

                        // This local adapter shadows the field and is taken from the list itself,
                        // which holds the adapter set most recently by any reload.
                        BuyDateAdapter adapter = (BuyDateAdapter)getListAdapter();

                        long dateId = 0;

                        // Cleared first so that dates from an earlier selection answered with No
                        // are not deleted together with the new ones.
                        mBuyDateForDelete.clear(); // начинаем набивать массив

                        // Walks every row from last to first and keeps the date of each checked
                        // one, so checked rows holding dates A and B give the list [B, A].
                        for (int i = adapter.getCount() - 1; i >= 0; i--) {
                            if (getListView().isItemChecked(i)) {

                                dateId = adapter.getItem (i);

                                mBuyDateForDelete.add(dateId);
                            }
                        }

                        // запрашиваем подтверждение
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Вопрос:
                        AlertFragment dialog = AlertFragment.newInstance (AlertFragment.ARG_CONFIRM, getActivity().getResources()
                                                    .getString(R.string.date_msg1));
                        // Устанавливаем свою функцию обработки диалогового окна (см onActivityResult в этом классе)
                        dialog.setTargetFragment (BuyDateFragment.this, SpenderLab.REQUEST_CONFIRM);
                        // show returns at once; the deletion happens later in onActivityResult
                        // under REQUEST_CONFIRM.
                        dialog.show(fm, SpenderLab.DIAL_ID);
                        // закрываю меню
                        mode.finish();

                        return true;
                    default:
                        return false;
                }
            }
        }); // setMultiChoiceModeListener

        return view;
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){

        super.onCreateOptionsMenu (menu, inflater);

        inflater.inflate (R.menu.menu_date, menu);
    }

    // обработчик меню
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        FragmentManager fm;
        AlertFragment dialog;
        String Message;

        switch (item.getItemId()) {

            case android.R.id.home:

                if (NavUtils.getParentActivityName(getActivity()) != null)
                    NavUtils.navigateUpFromSameTask(getActivity());
                else {

                    getActivity().finish();

                }
                return true;

            case R.id.action_download:

                // DownloadDB reports success as a boolean, which becomes the ": Ok" or ": Error!"
                // suffix of the message.
                if (SpenderLab.get (getActivity()).DownloadDB())
                    Message = getResources().getString(R.string.action_download) + ": Ok";
                else Message = getResources().getString(R.string.action_download) + ": Error!";

                // Вызываем диалог
                fm = getActivity().getSupportFragmentManager();
                // Сообщение:
                dialog = AlertFragment.newInstance (AlertFragment.ARG_WARNING, Message);
                // Устанавливаем свою функцию обработки диалогового окна (см onActivityResult в этом классе)
                dialog.setTargetFragment (BuyDateFragment.this, SpenderLab.REQUEST);
                // show does not wait for the user, so the list below is reloaded right away, not
                // after OK is tapped.
                dialog.show(fm, SpenderLab.DIAL_ID);
                // обновляем массив
                mBuyDatesAL = SpenderLab.get (getActivity()).GetBuyDatesAL();
                // A fresh adapter is built around the list just returned, because mBuyDatesAL now
                // refers to that list.
                adapter = new BuyDateAdapter (mBuyDatesAL);
                setListAdapter (adapter);

                // Устанавливаем количество строк:
                getActivity().setTitle(getResources().getString (R.string.string_count) + " " + String.valueOf (mBuyDatesAL.size()));
                return true;

            case R.id.action_upload:

                // The message is the action text followed by whatever UploadDB returns, turned
                // into text by string concatenation.
                Message = getResources().getString (R.string.action_upload) + ": " +
                        SpenderLab.get (getActivity()).UploadDB ();
                // Вызываем диалог
                fm = getActivity().getSupportFragmentManager();
                // Сообщение:
                dialog = AlertFragment.newInstance (AlertFragment.ARG_WARNING, Message);
                // Устанавливаем свою функцию обработки диалогового окна (см onActivityResult в этом классе)
                dialog.setTargetFragment (BuyDateFragment.this, SpenderLab.REQUEST);
                dialog.show (fm, SpenderLab.DIAL_ID);
                return true;

            case R.id.action_helpdate:

                // Программный (явный) вызов окна помощи по форме
                  Intent intent = new Intent(getActivity(), HelpActivity.class);
                  intent.putExtra(HelpFragment.EXTRA_HELP_ID, "7"); // код помощи по контексту
                  startActivity(intent); // запускам activity
                  return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // Обработчик закрытия диалогового окна
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent intent){
        // AlertFragment sends RESULT_OK for both Yes and No, so this guard lets either answer
        // through, and the choice is read from EXTRA_YESNO below.
        if (resultCode != Activity.RESULT_OK)
            return; // Если не нажали OK выходим

        switch (requestCode) {

            case SpenderLab.REQUEST_CONFIRM: // обработчик удаления данных по датам

                // The boolean extra put by AlertFragment comes back boxed as a Boolean through
                // getSerializableExtra.
                Boolean DeletedRecord = (Boolean)intent.getSerializableExtra (AlertFragment.EXTRA_YESNO);

                if (DeletedRecord) { // Если диалоговое окно отработало в положительном режиме.

                    // Производим проход по массиву ID для удаления
                    long Delete_Count = 0;

                    for (Long id : mBuyDateForDelete) {

                        // DeleteSales returns a count for each date, and the counts are summed.
                        // Deleting two dates with 3 and 5 records shows 8 in the toast.
                        Delete_Count += SpenderLab.get (getActivity()).DeleteSales (id);

                        // Resetting to 0 makes BuyActivity fall back to SpenderLab's latest
                        // purchase date next time instead of opening on a deleted date.
                        if (SpenderLab.sCurDate == id)
                            SpenderLab.sCurDate = 0; // сбрасываем дату для инициализации
                    }
                    Toast.makeText(getActivity(), getResources().getString(R.string.delete_records)
                            + " " + String.valueOf (Delete_Count), Toast.LENGTH_LONG).show();

                    // обновляем массив
                    mBuyDatesAL = SpenderLab.get (getActivity()).GetBuyDatesAL();
                    adapter = new BuyDateAdapter (mBuyDatesAL);
                    setListAdapter (adapter);

                    // Устанавливаем количество строк:
                    getActivity().setTitle(getResources().getString (R.string.string_count) + " " + String.valueOf (mBuyDatesAL.size()));
                }
             break;

            // Warnings are shown with this code, but their OK button has no listener, so
            // AlertFragment never sends a result for them.
            case SpenderLab.REQUEST:

                break;

            default:

                break;

          }
    }

    //  -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------
    // -----------------------------------------------------------------------------------------

    // Адаптер для отображения списка дат совершения покупок
    private class BuyDateAdapter extends ArrayAdapter<Long> {

        /**
         * Resource id 0 is passed because getView inflates its own row layout and never asks
         * ArrayAdapter to create one.
         */
        public BuyDateAdapter(List<Long> buyDateAL) {
            super (getActivity().getApplicationContext(), 0, buyDateAL);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list supplies one and inflates a one-line row only
            // otherwise.
            if (convertView == null) {

                convertView = getActivity()
                                .getLayoutInflater()
                                .inflate (android.R.layout.simple_list_item_1,null);
            }

            Long curDate = getItem (position);

            // The cast holds because the root view of simple_list_item_1 is a TextView.
            TextView textView = (TextView)convertView;


            textView.setBackgroundResource (R.drawable.background_activated); // фон строки


            // Each item is a millisecond timestamp, turned into a Date and printed with the shared
            // SpenderLab.dateFormat. A null item leaves a recycled row showing its previous text.
            if (curDate != null) {

                // конвертируем date из БД в type Date
                Date d1 = new Date (curDate);

                textView.setText(SpenderLab.dateFormat.format(d1));
            }

            return convertView;
        }
    }
}
