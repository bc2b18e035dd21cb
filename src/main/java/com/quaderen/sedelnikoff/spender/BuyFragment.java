/*
 * Shows the purchase items for one store and purchase date, read through a
 * DatabaseHelper.BuyCursor from SpenderLab. A tap toggles an item's bought mark, and a long press
 * asks for the amount spent. Dialog and child-activity answers come back through onActivityResult,
 * chosen by request code. After every database write the shared cursor is requeried and ready()
 * recomputes the "x of y marked" line and the total. Menu actions pass store and date to other
 * screens through the static SpenderLab.sIdStore and sCurDate fields. Rotation is locked before
 * the amount and delete dialogs and unlocked whenever any result arrives.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Objects;

/**
 * Retained across configuration changes, so the cursor, adapter and argument fields outlive
 * rotation while the views are inflated again in onCreateView.
 */
public class BuyFragment extends ListFragment{

    private BuyCursorAdapter adapter;
    private final int mColor = Color.BLACK; //цвет слов в списке если нет отметки "купил"
    private final int mColorGrey = 0xFF9C9C9C; //цвет слов в списке если есть отметка "купил"
    private TextView mBuyDateTextView;
    private TextView mBuyStoreTextView;
    private TextView mBuySumTextView;
    private TextView mReadyTextView;
    private CheckBox mIs_BuyCheckBox;
    private TextView mGoodNameTextView;
    private TextView mAmountEditText;
    private DatabaseHelper.BuyCursor mCursor;
    private long mSaleId; //id записи, для которой вводится сумма закупки
    /**
     * Store id and date select the rows. onResume sets them to -1 and 0 when no rows are left, and
     * the edit and delete actions then refuse to run, since they need an id of at least 1 and a
     * nonzero date.
     */
    private long mStoreId;
    private int mStoreCount;
    private long mBuyDate;
    private String mStoreName;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_STORE_ID = "param1";
    private static final String ARG_STORE_NAME = "param2";
    private static final String ARG_BUY_DATE = "param3";
    private static final String ARG_STORE_COUNT = "param4";

    /**
     * The purchase date is in milliseconds (0 means no date), and the store count is shown in the
     * title.
     */
    public static BuyFragment newInstance(long storeId, String storeName, long buyDate, int storeCount ) {
        BuyFragment fragment = new BuyFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_STORE_ID, storeId);
        args.putString(ARG_STORE_NAME, storeName);
        args.putLong(ARG_BUY_DATE, buyDate);
        args.putInt(ARG_STORE_COUNT, storeCount);
        // Values kept in the arguments bundle are restored when the framework recreates the
        // fragment, which constructor parameters would not be.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Without arguments the fields keep their defaults, so the query below runs with date 0
        // and store 0.
        if (getArguments() != null) {
            mStoreId = getArguments().getLong(ARG_STORE_ID);
            mStoreName = getArguments().getString(ARG_STORE_NAME);
            mBuyDate = getArguments().getLong(ARG_BUY_DATE);
            mStoreCount = getArguments().getInt(ARG_STORE_COUNT);
        }
        setHasOptionsMenu(true);
        // The fragment owns this cursor and closes it in onDestroy. It must exist before the
        // adapter is built and before onCreateView calls ready(), which reads its count.
        mCursor = SpenderLab.get(getActivity()).GetBuys(mBuyDate,mStoreId); //mBuyDate уже сод. Long
        adapter = new BuyCursorAdapter(getActivity(), mCursor);
        setListAdapter(adapter);
        Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.store_count)+" "+mStoreCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_buy, container, false);
        ListView myListView = v.findViewById(android.R.id.list);
        TextView myEmptyTextView = v.findViewById(android.R.id.empty);
        myEmptyTextView.setMovementMethod(new ScrollingMovementMethod());
        // A long press opens the amount dialog for that row, and the entered text comes back as
        // REQUEST_AMOUNT.
        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Locked here and unlocked at the top of onActivityResult, whatever the result
                // code.
                ScreenOrientation.disableRotation(Objects.requireNonNull(getActivity()));
                mSaleId = id; //запомнить запись для ответа диалога
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The adapter also moves this shared cursor while binding rows, so it is
                // positioned explicitly before the item name is read.
                mCursor.moveToPosition(position); //курсор на выбранную позицию
                String text = getResources().getString(R.string.add_amount) + " <" + mCursor.getBuy().getGood_Name() + ">:";
                AddStoreFragment addStoreDialog = AddStoreFragment.newInstance(text, -1, 0);
                addStoreDialog.setTargetFragment(BuyFragment.this, SpenderLab.REQUEST_AMOUNT);
                addStoreDialog.show(fm,SpenderLab.DIALOG_BUY);
                return true;
            }
        });
        mBuyDateTextView = v.findViewById(R.id.buyDateTextView);
        // A date of 0 means there is no purchase date, and the text view keeps its layout default.
        if (mBuyDate !=0) {
            mBuyDateTextView.setText(SpenderLab.dateFormat.format(new Date(mBuyDate)));
        }
        mBuyStoreTextView = v.findViewById(R.id.buyStoreTextView);
        mBuyStoreTextView.setText(mStoreName);
        mBuySumTextView = v.findViewById(R.id.buySumTextView);
        mReadyTextView = v.findViewById(R.id.readyTextView);
        // ready() writes into mReadyTextView and mBuySumTextView, so both must be looked up first.
        ready(); //обновить мои текст-вьюшки
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_buy, menu);
        // Edit and delete are enabled only while the cursor has rows. onResume invalidates the
        // menu after its requery, so this check runs again.
        if (mCursor.getCount() < 1){
            menu.findItem(R.id.action_edithike).setEnabled(false);
            menu.findItem(R.id.action_delhike).setEnabled(false);
        }
        else {
            menu.findItem(R.id.action_edithike).setEnabled(true);
            menu.findItem(R.id.action_delhike).setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_goodtree:
                Intent intent = new Intent(getActivity(), GoodsTreeActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_newhike:
                Intent starthikeIntent = new Intent(getActivity(), StartHikeActivity.class);
                //не нужно для создания:
                SpenderLab.sCurDate = 0;
                SpenderLab.sIdStore = -1;
                startActivity(starthikeIntent);
                return true;
            case R.id.action_edithike:
                // The intent carries no extras, so the store and date are put in the shared static
                // fields instead.
                SpenderLab.sIdStore = mStoreId;
                SpenderLab.sCurDate = mBuyDate;
                // Example: after onResume has reset an empty list, mStoreId is -1, this test fails
                // and the warning dialog is shown instead.
                if (SpenderLab.sIdStore >= 1 && SpenderLab.sCurDate != 0) {
                    Intent edithikeIntent = new Intent(getActivity(), StartHikeActivity.class);
                    startActivity(edithikeIntent);
                } else {
                    FragmentManager fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                    String msg = getResources().getString(R.string.bad_arg_msg);
                    String title = AlertFragment.ARG_WARNING;
                    AlertFragment alertDialog = AlertFragment.newInstance(title, msg);
                    alertDialog.setTargetFragment(BuyFragment.this, SpenderLab.REQUEST);
                    alertDialog.show(fm,SpenderLab.DIAL_ID);
                }
                return true;
            case R.id.action_delhike:
                // Deleting first asks for confirmation, and the yes/no answer returns as
                // REQUEST_CONFIRM.
                ScreenOrientation.disableRotation(Objects.requireNonNull(getActivity()));
                FragmentManager fm = getActivity().getSupportFragmentManager();
                String title = AlertFragment.ARG_CONFIRM;
                String msg = getActivity().getResources().getString(R.string.buy_msg1);
                AlertFragment alertDialog = AlertFragment.newInstance(title, msg);
                alertDialog.setTargetFragment(BuyFragment.this, SpenderLab.REQUEST_CONFIRM);
                alertDialog.show(fm, SpenderLab.DIAL_ID);
                return true;
            case R.id.action_buydate:
                Intent buydateIntent = new Intent(getActivity(), BuyDateActivity.class);
                startActivity(buydateIntent);
                return true;
            case R.id.action_buyhelp:
                Intent helpIntent = new Intent(getActivity(), HelpActivity.class);
                helpIntent.putExtra(HelpFragment.EXTRA_HELP_ID,"1");
                startActivity(helpIntent);
                return true;
            case R.id.action_datehike:
                // fm and title are the locals declared in the action_delhike case. All cases of a
                // switch share one scope, so here they are assigned, not declared again.
                fm = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
                title = getResources().getString(R.string.hikedate_title);
                Date nextDay = SpenderLab.get(getActivity()).GetNextDay(new Date(), 1);
                DatePickerFragment dateDialog = DatePickerFragment.newInstance(nextDay, title);
                // Request code 5 is the one matched by the date branch of onActivityResult.
                dateDialog.setTargetFragment(BuyFragment.this, 5);
                dateDialog.show(fm, SpenderLab.DIALOG_DATE);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mIs_BuyCheckBox = v.findViewById(R.id.is_BuyCheckBox);
        // The view is changed directly and the same state is written to the database by row id;
        // the cursor is requeried so rows bound again later show it too.
        boolean b = !mIs_BuyCheckBox.isChecked(); //инвертировать текущее состояние
        mIs_BuyCheckBox.setChecked(b); //поменялось состояние в CheckBox
        mGoodNameTextView = v.findViewById(R.id.goodNameTextView);
        // Grey means bought, the same colours bindView uses, so the row looks right before the
        // list is bound again.
        if (b) mGoodNameTextView.setTextColor(mColorGrey);
        else mGoodNameTextView.setTextColor(mColor);
        mAmountEditText = v.findViewById(R.id.amountEditText);
        // The id is the row id the CursorAdapter gives for this position, so the update hits the
        // clicked item.
        SpenderLab.get(getActivity()).UpdateBuy(id, b); // Изменить запись в БД
        mCursor.requery();
        ready();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the result check, so a cancelled dialog also unlocks rotation.
        ScreenOrientation.enableRotation(Objects.requireNonNull(getActivity()));
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Each request code is tested by its own if, and a single result can match only one of
        // them.
        if (requestCode == SpenderLab.REQUEST_AMOUNT) { //вызвался диалог ввода суммы закупки,
            // выбрали сумму
            String res = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            // Empty input is ignored and nothing is written.
            if (res.length() > 0) {
                try {
                    // сделать текущую запись купленной, если сумма закупки положительная
                    double d = Double.parseDouble(res.trim());
                    boolean b = d > 0;
                    SpenderLab.get(getActivity()).UpdateBuy(mSaleId, b, d); //id записи запомнен
                    // при долгом нажатии на позицию списка
                    mCursor.requery();
                    // After the requery the list redraws, so the amount and the checkbox on the
                    // right show the new values.
                    adapter.notifyDataSetChanged(); //обновить адаптер и отметку справа
                    ready();
                } catch (NumberFormatException e) { //Если в сумме закупки ошибка
                    Toast.makeText(getActivity(), R.string.is_not_number, Toast.LENGTH_LONG).show();
                }
            }
        }
        if (requestCode == SpenderLab.REQUEST_CONFIRM){ //ответ на диалог подтверждения удаления закупки
            // The extra is cast to boolean, which unboxes it, so it has to be present in the
            // result.
            boolean b = (boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            if (b){
                SpenderLab.sIdStore = mStoreId;
                SpenderLab.sCurDate = mBuyDate;
                // Same guard as the edit action: a store id of at least 1 and a nonzero date.
                if (SpenderLab.sIdStore >= 1 && SpenderLab.sCurDate != 0) {
                    // Locked again because DummyActivity reports back here, and that result
                    // unlocks rotation.
                    ScreenOrientation.disableRotation(Objects.requireNonNull(getActivity()));
                    Intent chooseIntent = new Intent(getActivity(), DummyActivity.class);
                    startActivityForResult(chooseIntent,SpenderLab.REQUEST_DUMMY);
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    String msg = getResources().getString(R.string.bad_arg_msg);
                    String title = AlertFragment.ARG_WARNING;
                    AlertFragment alertDialog = AlertFragment.newInstance(title, msg);
                    alertDialog.setTargetFragment(BuyFragment.this, SpenderLab.REQUEST);
                    alertDialog.show(fm,SpenderLab.DIAL_ID);
                }
            }
        }
        if (requestCode == SpenderLab.REQUEST_DUMMY){ //код активити DummyActivity
            // The number of deleted records sent back by DummyActivity, shown in the toast.
            long l = (long) data.getSerializableExtra(DummyActivity.EXTRA_DELREC);
            String stdel = getResources().getString(R.string.delete_records);
            Toast.makeText(getActivity(), stdel+" "+l, Toast.LENGTH_LONG).show();
        }
        if (requestCode == 5){ //ответ на диалог "выбор даты закупки"
            Date d = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE); //выбор пользователя
            Date cd = new Date();
            long curtime = cd.getTime();
            if (d.getTime() >= curtime) { //сегодня или в будущем
                // The date returned by GetNextDay(d, 0), not d itself, becomes sCurDate and is
                // used to look up the store id.
                Date nextdate = SpenderLab.get(getActivity()).GetNextDay(d, 0);
                Intent tim = new Intent(getActivity(), StartHikeActivity.class);
                SpenderLab.sCurDate = nextdate.getTime(); //дата закупки
                SpenderLab.sIdStore = SpenderLab.get(getActivity()).GetStoreId(nextdate); //id магазина для даты
                startActivity(tim);
            } //иначе просто закрыть диалог без действий
       }
    }

    /**
     * The marked count and the sum come from a separate GetSumAndCount query, while the total
     * comes from mCursor. Every caller therefore requeries the cursor first. Example: 3 of 5 items
     * marked fills R.string.from_str with 3 and 5.
     */
    private void ready(){
        SumAndCount ssc = SpenderLab.get(getActivity()).GetSumAndCount(mBuyDate, mStoreId);
        mReadyTextView.setText(getString(R.string.from_str, ssc.getCountSelected(),
                mCursor.getCount())); //"отмечено х позиций из у"
        mBuySumTextView.setText(SpenderLab.DoubleToString(ssc.getSummAmount()));
    }

    @Override
    public void onResume() {
        // возможно, есть удаленные магазины, поэтому обновить чтобы скорректировать поля
        mCursor.requery();
        if (mCursor .getCount() < 1){ //или удалили закупку, поэтому сбросить поля
            // These values make the edit and delete actions show the warning instead of acting on
            // a purchase that no longer exists.
            mStoreId = -1;
            mStoreName = "";
            mBuyStoreTextView.setText(mStoreName);
            mBuyDate = 0;
            mBuyDateTextView.setText("");
        }
        Objects.requireNonNull(getActivity()).invalidateOptionsMenu(); //если позиций не осталось,
        // часть меню блокируется
        adapter.notifyDataSetChanged(); //обновить, может в списке уже не осталось позиций
        ready();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the query in onCreate. A retained fragment is not destroyed on rotation, so
        // the cursor stays open until the fragment really goes away.
        mCursor.close();
        super.onDestroy();
    }

    /**
     * Binds rows from the same BuyCursor the fragment holds, so the fragment's requery calls also
     * refresh this list.
     */
    private class BuyCursorAdapter extends CursorAdapter {
        private DatabaseHelper.BuyCursor mBCursor;

        BuyCursorAdapter(Context context, DatabaseHelper.BuyCursor cursor) {
            // Flags 0 turn off automatic requery, so the list changes only when the fragment calls
            // requery and notifyDataSetChanged.
            super(context, cursor, 0);
            // Typed reference to the cursor passed to super, kept so getBuy() can be called on it.
            mBCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater!=null) return inflater.inflate(R.layout.list_item_buy, parent, false);
            else return null; //ошибка
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter moves the cursor to the bound row before calling bindView, so mBCursor
            // points at the same row as the cursor parameter.
            Buy b =  mBCursor.getBuy();
            // These are the fragment's fields, so after binding they refer to the views of the
            // last row bound or clicked.
            mIs_BuyCheckBox = view.findViewById(R.id.is_BuyCheckBox);
            mIs_BuyCheckBox.setChecked(b.is_Buy());
            mGoodNameTextView = view.findViewById(R.id.goodNameTextView);
            mGoodNameTextView.setText(b.getGood_Name());
            if (b.is_Buy()) mGoodNameTextView.setTextColor(mColorGrey);
            else mGoodNameTextView.setTextColor(mColor);
            mAmountEditText = view.findViewById(R.id.amountEditText);
            mAmountEditText.setText(SpenderLab.DoubleToString(b.getAmount()));
        }
    }

}
