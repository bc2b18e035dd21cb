/*
 * Shows one level of a goods tree in a list, loaded off the main thread by GetGoodsList from the
 * values in mMaxLevel and mGoodId. A click on a leaf passes its id to the host activity's
 * listener. A click on a branch changes those two values and reloads the list, and so do the
 * options menu items. Leaves also get a context menu for deleting or renaming them. Those dialogs
 * report back through onActivityResult, while mId holds the chosen good. isCalc records a pending
 * load, so a view recreated while this retained fragment is still loading shows the progress panel
 * again.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class GoodListFragment extends ListFragment {

    /**
     * Id of the good picked from the context menu, kept until its dialog result arrives.
     */
    private long mId;
    /**
     * Passed to GetGoodsTree with mMaxLevel; -1 until a branch is opened, and every options item
     * resets it.
     */
    private long mGoodId = -1;
    /**
     * Level passed to GetGoodsTree; the options menu sets 0, 1, 2, or -1 for the whole list.
     */
    private long mMaxLevel = 1;
    private boolean isCalc = false;
    private OnFragmentInteractionListener mListener;
    private View mProgressContainer;
    private GoodsAdapter adapter;

    private GetGoodsList mGetGoodsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);


        mGetGoodsList = new GetGoodsList();
        // Loading starts at creation; onResume calls ShowAL again, so each resume also reloads.
        isCalc = true;
        mGetGoodsList.execute(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_goodlist, container, false);
        mProgressContainer = v.findViewById(R.id.progressContainerList);

        // Restores the progress state after the view is rebuilt, such as after a rotation while a
        // load is running.
        if(isCalc)
            mProgressContainer.setVisibility(View.VISIBLE);
        else
            mProgressContainer.setVisibility(View.INVISIBLE);

        return v;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        GoodsAdapter adapter = (GoodsAdapter) getListAdapter();
        Good good = adapter.getItem(position);
        if (good == null) {
            return;
        }
        // Only leaves get the context menu; a branch shows none.
        if (good.isLeaf()) {
            getActivity().getMenuInflater().inflate(R.menu.good_list_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GoodsAdapter adapter = (GoodsAdapter)getListAdapter();
        Good good = adapter.getItem(info.position);
        if (good == null) {
            return false;
        }
        mId = good.getId();
        switch (item.getItemId()) {

            case R.id.menu_item_delete_good:
                // Rotation stays off while the dialog is open; onActivityResult turns it back on
                // for any result.
                ScreenOrientation.disableRotation(getActivity());
                FragmentManager fm = getActivity().getSupportFragmentManager();
                AlertFragment alertFragment = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM,
                        getActivity().getResources().getString(R.string.good_msg1));
                alertFragment.setTargetFragment(GoodListFragment.this, SpenderLab.REQUEST_CONFIRM);
                alertFragment.show(fm, SpenderLab.DIAL_ID);

                return true;

            case R.id.menu_item_update_good:
                ScreenOrientation.disableRotation(getActivity());

                String name = good.getGoodName().trim();

                fm = getActivity().getSupportFragmentManager();
                // Reuses the text-entry dialog for the new name, with a title made of the current
                // name and the update label.
                AddStoreFragment addStoreFragment = AddStoreFragment.newInstance(name + " " +
                        getResources().getString(R.string.upd_store_title), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 0);
                addStoreFragment.setTargetFragment(GoodListFragment.this, SpenderLab.REQUEST_UPDATE);
                addStoreFragment.show(fm, SpenderLab.DIALOG_GOOD);

                return true;

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Good good = ((Good)(getListAdapter()).getItem(position));

        if(good.isLeaf())
            mListener.onFragmentInteraction(good.getId());
        else {
            // Opens the branch when the list is at or above its level, otherwise goes back through
            // its second id. With mMaxLevel 1, a branch at level 1 gives mMaxLevel 2 and mGoodId
            // set to its id. With mMaxLevel 2, a branch at level 0 gives mMaxLevel 0 and mGoodId
            // set to its FId.
            if (mMaxLevel <= good.getLevel()) {
                mMaxLevel = good.getLevel() + 1;
                mGoodId = good.getId();
            }
            else {
                mGoodId = good.getFId();
                mMaxLevel = good.getLevel();
            }
            ShowAL();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_good_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset before the switch, so an item handled by the superclass also clears the branch
        // selection.
        mGoodId = -1;
        switch (item.getItemId()) {
            case R.id.action_goods_0:
                mMaxLevel = 0;
                ShowAL();
                return true;

            case R.id.action_goods_1:
                mMaxLevel = 1;
                ShowAL();
                return true;

            case R.id.action_goods_2:
                mMaxLevel = 2;
                ShowAL();
                return true;

            case R.id.action_all_goods:
                mMaxLevel = -1;
                ShowAL();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the result check, so a cancelled dialog also turns rotation back on.
        ScreenOrientation.enableRotation(getActivity());

        if(resultCode != Activity.RESULT_OK)
            return;

        if(requestCode == SpenderLab.REQUEST_CONFIRM) {
            Boolean isDel = (Boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            if(isDel) {
                // After a delete, the list reloads and the listener gets -1.
                SpenderLab.get(getActivity()).DeleteGood(mId);
                ShowAL();
                mListener.onFragmentInteraction(-1);
            }
        }
        if (requestCode == SpenderLab.REQUEST_UPDATE) {
            String EnteredName = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            // An empty name is ignored; when UpdateGood returns false, a warning dialog is shown
            // instead of a reload.
            if (EnteredName.length() > 0) {
                boolean ok = SpenderLab.get(getActivity())
                        .UpdateGood(mId, EnteredName);
                if (!ok) {
                    UniqueRaise();
                } else {
                    ShowAL();
                    mListener.onFragmentInteraction(-1);
                }

            }
        }
    }

    private void UniqueRaise()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertFragment alertFragment = AlertFragment.newInstance(AlertFragment.ARG_WARNING,
                getResources().getString(R.string.unique_msg));
        alertFragment.setTargetFragment(GoodListFragment.this, SpenderLab.REQUEST);
        alertFragment.show(fm, SpenderLab.DIAL_ID);
    }


    /**
     * A new task is created for each load because an AsyncTask can run only once.
     */
    private void ShowAL()
    {
        mGetGoodsList = new GetGoodsList();

        ClearScr();

        mGetGoodsList.execute(getActivity());

    }


    /**
     * Marks a pending load, empties the current rows and shows the progress panel; it needs the
     * view from onCreateView to exist.
     */
    private void ClearScr()
    {
        isCalc = true;

        if (adapter != null) {
                adapter.clear();
        }

        mProgressContainer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener, or this cast throws.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onResume() {
        ShowAL();
        super.onResume();
    }

    interface OnFragmentInteractionListener {

        void onFragmentInteraction(long GoodId);
    }


    private class GoodsAdapter extends ArrayAdapter<Good> {
        GoodsAdapter(List<Good> GoodsList) {
            super(getActivity().getApplicationContext(), 0, GoodsList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;

            // android.R.layout.simple_list_item_1 has a TextView as its root, which is why the row
            // is cast to TextView below.
            if (convertView == null) {
                v = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            }
            else v = convertView;
            registerForContextMenu(parent);

            TextView t = (TextView)v;

            Good good = getItem(position);

            if(good == null)
                return v;

            // Leaves are green, entries whose FId is 0 are black, and other branches are brown.
            if(good.isLeaf())
                t.setTextColor(SpenderLab.GREEN);
            else
                if (good.getFId() == 0)
                    t.setTextColor(SpenderLab.BLACK);
                else
                    t.setTextColor(SpenderLab.BROWN);

            t.setText(good.getGoodName());
            return v;
        }
    }

    private class GetGoodsList extends AsyncTask<Activity, Void, Boolean> {
        private List<Good> mGoodList;

        @Override
        protected Boolean doInBackground(Activity... sActivity) {
            // Runs on a background thread and reads mMaxLevel and mGoodId as they are when it
            // starts.
            mGoodList = SpenderLab.get(sActivity[0]).GetGoodsTree(mMaxLevel, mGoodId);

            // True only for a non-null, non-empty list.
            return mGoodList != null && mGoodList.size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Skipped when the fragment is no longer added, in which case isCalc stays true.
            if(isAdded()) {
                // An empty result keeps the adapter that ClearScr emptied, so the list shows no
                // rows.
                if (result) {
                    adapter = new GoodsAdapter(mGoodList);
                    setListAdapter(adapter);
                }

                mProgressContainer.setVisibility(View.INVISIBLE);
                isCalc = false;
            }
        }

    }
}
