/*
 * Lists the buys of one good between two dates taken from the launching intent. The rows come from
 * a SpenderLab.GetBuys cursor bound to a CursorAdapter. Either date button opens a
 * DatePickerFragment, and its result arrives in onActivityResult, which closes the old cursor,
 * queries again and sets a new adapter. A long-press action mode collects the checked row ids into
 * mBuysForDelete and asks for confirmation, and only a confirmed result deletes them. The activity
 * title shows the current row count and is refreshed after each accepted dialog result.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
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
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GoodBuyFragment extends ListFragment {

    public final static String EXTRA_MINDATE = "mindate";
    public final static String EXTRA_MAXDATE = "maxdate";
    public final static String EXTRA_GOODID = "good_id";

    /**
     * Range bounds in epoch milliseconds passed to GetBuys; after a picker result the minimum has
     * hour and minute 0 and the maximum is the last millisecond of its day.
     */
    private long mMinDate;
    private long mMaxDate;
    private long mGoodId;
    private Button mMinDateButton, mMaxDateButton;

    private Calendar mCalendar = Calendar.getInstance();

    /**
     * The one open cursor; each replacement closes the previous one first, and onDestroy closes
     * the last one.
     */
    private DatabaseHelper.BuyCursor mCursor;

    private GoodBuyCursorAdapter adapter;
    private TextView mGoodNameTextView;

    /**
     * Row ids picked in action mode, held until the confirmation dialog returns; the list is
     * cleared at each new pick.
     */
    private ArrayList<Long> mBuysForDelete = new ArrayList<>();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The unboxing casts need all three extras stored as Long values; a missing extra yields
        // null and fails here.
        mMinDate = (long) getActivity().getIntent().getSerializableExtra(EXTRA_MINDATE);
        mMaxDate = (long) getActivity().getIntent().getSerializableExtra(EXTRA_MAXDATE);
        mGoodId = (long) getActivity().getIntent().getSerializableExtra(EXTRA_GOODID);

        mCursor = SpenderLab.get(getActivity()).GetBuys(mMinDate, mMaxDate, mGoodId);

        adapter = new GoodBuyCursorAdapter(getActivity(), mCursor);

        setListAdapter(adapter);

        Resources resources = getResources();
        // The title is the count label, a space and the row count, so a query that returns 12 rows
        // gives the label followed by 12.
        String stringcount = resources.getString(R.string.string_count);
        stringcount = stringcount + " " + String.valueOf(mCursor.getCount());
        getActivity().setTitle(stringcount);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goodbuy, container, false);

        ListView listView = v.findViewById(android.R.id.list);

        mGoodNameTextView = v.findViewById(R.id.GoodNameTextView);

        mMinDateButton = v.findViewById(R.id.MinGoodBuyDateButton);
        mMinDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMinDate)));
        // The picker targets this fragment, so the picked date returns to onActivityResult under
        // REQUEST_MINDATE; the max button does the same with REQUEST_MAXDATE.
        mMinDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DatePickerFragment df = DatePickerFragment.newInstance(new Date(mMinDate), getResources().getString(R.string.mindate_title));
                df.setTargetFragment(GoodBuyFragment.this, SpenderLab.REQUEST_MINDATE);
                df.show(fm, SpenderLab.DIALOG_DATE);

            }
        });

        mMaxDateButton = v.findViewById(R.id.MaxGoodBuyDateButton);
        mMaxDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMaxDate)));
        mMaxDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DatePickerFragment df = DatePickerFragment.newInstance(new Date(mMaxDate), getResources().getString(R.string.maxdate_title));
                df.setTargetFragment(GoodBuyFragment.this, SpenderLab.REQUEST_MAXDATE);
                df.show(fm, SpenderLab.DIALOG_DATE);
            }
        });

        if (getActivity().getActionBar() != null)
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        // A long-press starts a modal multi-select whose contextual menu comes from
        // goodbuy_context.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Required, but not used in this implementation
            }
            // ActionMode.Callback methods
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.goodbuy_context, menu);
                return true;
            }
            // Returning false tells the framework that the menu was not changed.
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                long id;

                switch (item.getItemId()) {

                    case R.id.menu_item_delete_buy:
                    // Walks the rows from last to first and collects the ids of the checked ones;
                    // nothing is deleted until the confirmation result arrives.
                    GoodBuyCursorAdapter adapter = (GoodBuyCursorAdapter) getListAdapter();
                    mBuysForDelete.clear();
                    for (int i = adapter.getCount() - 1; i >= 0; i--) {
                        if (getListView().isItemChecked(i)) {
                            id = adapter.getItemId(i);
                            mBuysForDelete.add(id);
                        }
                    }
                    FragmentManager fm1 = getActivity().getSupportFragmentManager();
                    AlertFragment alertFragment = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM,
                            getActivity().getResources().getString(R.string.goodbuy_msg1));
                    alertFragment.setTargetFragment(GoodBuyFragment.this, SpenderLab.REQUEST_CONFIRM);
                    alertFragment.show(fm1, SpenderLab.DIAL_ID);
                    // Ending the action mode drops the checks, but the collected ids stay in
                    // mBuysForDelete for the dialog result.
                    mode.finish();
                    return true;

                    default:
                    return false;
                }
            }
            public void onDestroyActionMode(ActionMode mode) {
                // Required, but not used in this implementation
            }
        });

        return v;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Moves the adapter's cursor to the clicked row so that getBuy reads that buy, then looks
        // up its store to show the store name in a warning dialog.
        DatabaseHelper.BuyCursor buyCursor = (DatabaseHelper.BuyCursor)adapter.getCursor();
        buyCursor.moveToPosition(position);

        String StoreName = SpenderLab.get(getActivity()).GetStore(buyCursor.getBuy().getId_Store()).getStoreName();

        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertFragment alertFragment = AlertFragment.newInstance(AlertFragment.ARG_WARNING,
                getResources().getString(R.string.is_store) + " <" + StoreName + ">");
        alertFragment.setTargetFragment(GoodBuyFragment.this, SpenderLab.REQUEST);
        alertFragment.show(fm, SpenderLab.DIAL_ID);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_goodbuy, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {

            case android.R.id.home:
                if (NavUtils.getParentActivityName(getActivity()) != null)
                    NavUtils.navigateUpFromSameTask(getActivity());
                else
                    getActivity().finish();
                return true;

            case R.id.action_helpgoodbuy:
                i = new Intent(getActivity(), HelpActivity.class);
                i.putExtra(HelpFragment.EXTRA_HELP_ID, "6");
                startActivity(i);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog returns here, before the title refresh below.
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == SpenderLab.REQUEST_MINDATE) {
            Date date = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
            // The minimum becomes the picked day with hour and minute set to 0.
            mCalendar.setTime(date);
            mCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mCalendar.set(Calendar.MINUTE, 0);
            mMinDate = mCalendar.getTimeInMillis();
            mMinDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMinDate)));

            // The old cursor is closed before the new query, and a fresh adapter takes the new
            // cursor.
            mCursor.close();
            mCursor = SpenderLab.get(getActivity()).GetBuys(mMinDate, mMaxDate, mGoodId);
            adapter = new GoodBuyCursorAdapter(getActivity(), mCursor);
            setListAdapter(adapter);
        }
        if (requestCode == SpenderLab.REQUEST_MAXDATE) {
            Date date = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
            mCalendar.setTime(date);
            // The maximum is set to 23:59:59.999 so the chosen day is included. A maximum of the
            // 5th covers buys up to the end of the 5th.
            mCalendar.set(Calendar.HOUR_OF_DAY, 23);
            mCalendar.set(Calendar.MINUTE, 59);
            mCalendar.set(Calendar.SECOND, 59);
            mCalendar.set(Calendar.MILLISECOND, 999);
            mMaxDate = mCalendar.getTimeInMillis();
            mMaxDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMaxDate)));

            mCursor.close();
            mCursor = SpenderLab.get(getActivity()).GetBuys(mMinDate, mMaxDate, mGoodId);
            adapter = new GoodBuyCursorAdapter(getActivity(), mCursor);
            setListAdapter(adapter);
        }
        if (requestCode == SpenderLab.REQUEST_CONFIRM) {
            Boolean isDel = (Boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            // Deletes the collected ids one by one and adds up the counts that DeleteSale returns,
            // so 3 picked rows that each delete 1 show 3 in the toast.
            if(isDel) {
                long rowsDel = 0;
                for (Long id : mBuysForDelete) {
                    rowsDel += SpenderLab.get(getActivity()).DeleteSale(id);
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_records) + " " + String.valueOf(rowsDel), Toast.LENGTH_LONG).show();
                // Runs the query again on the same cursor so that deleted rows drop out of the
                // list.
                mCursor.requery();
                adapter.notifyDataSetChanged();
            }
        }
        // Runs after every OK result, so the count follows both date changes and deletions.
        Resources resources = getResources();
        String stringcount = resources.getString(R.string.string_count);
        stringcount = stringcount + " " + String.valueOf(mCursor.getCount());
        getActivity().setTitle(stringcount);
    }


    @Override
    public void onDestroy() {
        // Releases the cursor opened last, whether it came from onCreate or from a date change.
        mCursor.close();
        super.onDestroy();
    }




    // -----------------------------------------------------------------------

    private class GoodBuyCursorAdapter extends CursorAdapter {

        /**
         * The same cursor handed to the base adapter, kept with its own type so bindView can call
         * getBuy; the base class moves it to each row before binding.
         */
        private DatabaseHelper.BuyCursor mGBCursor;

        GoodBuyCursorAdapter(Context context, DatabaseHelper.BuyCursor cursor)
        {
            super(context, cursor, 0);
            mGBCursor = cursor;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // If no inflater service is found, the row view is null.
            if (inflater!= null)
                return inflater.inflate(R.layout.list_item_goodbuy, parent, false);
            else
                return null;
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            Buy buy = mGBCursor.getBuy();

            //Date
            TextView dateTextView = v.findViewById(R.id.BuyDateTextView);
            dateTextView.setText(SpenderLab.dateFormat.format(buy.getBuy_Date()));

            //Summ
            TextView sumTextView = v.findViewById(R.id.BuySumTextView);
            sumTextView.setText(SpenderLab.DoubleToString(buy.getAmount()));

            // Each bound row writes its good name into the shared header view, so the header shows
            // the name from the row bound last.
            mGoodNameTextView.setText(buy.getGood_Name());

        }

    }

}
