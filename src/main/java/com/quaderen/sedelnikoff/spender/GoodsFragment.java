/*
 * Shows goods and their groups as a collapsible tree list and lets the user pick, edit, delete,
 * move and merge them. Loading runs in GetGoodsList, which reads SpenderLab.GetGoodsTree with the
 * current depth mMaxLevel and node mGoodId and then installs a fresh GoodsAdapter. ShowAL starts
 * that load after every change, and ClearScr shows the progress view while it runs. A multi-choice
 * action mode gathers the checked rows; move and merge then wait for one more row tap, tracked by
 * isSelected and isMerge, which onListItemClick consumes. Dialog answers come back through
 * onActivityResult, keyed by SpenderLab request codes.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import java.util.List;
import java.util.Objects;

@SuppressWarnings({"ALL", "unused"})
public class GoodsFragment extends ListFragment {
    // Extra key for the long array of picked leaf ids that the create-list action hands back to
    // the calling activity through setResult.
    public static final String EXTRA_GOODS = "goods_al";

    private View mProgressContainer;

    private List<Good> mGoodAL;
    private TextView mEmpty;

    // Node id passed to GetGoodsTree together with mMaxLevel; -1 means no node, and every
    // options-menu action resets it to -1.
    private long mGoodId = -1;
    // Depth limit passed to GetGoodsTree; the menu sets 0, 1, 2 or -1, and taps on groups raise or
    // lower it.
    private long mMaxLevel = 1;

    private GetGoodsList mGetGoodsList;
    private GetGoodsMove mGetGoodsMove;
    private static final String TAG = "GoodsFragment";
    // Goods checked for a move or merge, held after the action mode ends until the next row tap in
    // onListItemClick uses them.
    private ArrayList<Good> mGoodMove = new ArrayList<>();
    // Ids of leaves checked in the current action mode; onDestroyActionMode empties it.
    private ArrayList<Long> mGoodsTemp = new ArrayList<>();
    // Ids chosen for deletion, held while the confirm dialog is open and consumed in
    // onActivityResult.
    private ArrayList<Long> mGoodsForDelete = new ArrayList<>();

    // Result buffer for the create-list action; it is reused between calls and only ever grows.
    private long[] mAnswer = new long[100];
    // Set by GetGoodsMove once only groups are listed, so the next row tap becomes the new parent
    // for mGoodMove.
    private boolean isSelected = false;
    // Set by the merge action, so the next row tap picks the leaf that the mGoodMove leaves merge
    // into.
    private boolean isMerge = false;
    // True while a load task runs, so a view recreated on the retained instance shows the progress
    // view again.
    private boolean isCalc = false;

    private GoodsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the running task and these fields across configuration
        // changes; onCreateView then reads isCalc to restore the progress view.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Создание класса, загрузка в него AL
        mGetGoodsList = new GetGoodsList();
        // Set before the task starts because onCreateView, which runs after onCreate, decides the
        // progress view's visibility from it.
        isCalc = true;
        mGetGoodsList.execute(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_goods, parent, false);
        // Добавляем контекст.меню на listview
        ListView lv = v.findViewById(android.R.id.list);
        mEmpty = v.findViewById(android.R.id.empty);
        mEmpty.setMovementMethod(new ScrollingMovementMethod());

        mProgressContainer = v.findViewById(R.id.progressContainerGoods);
        if (isCalc) {
            mProgressContainer.setVisibility(View.VISIBLE);
        } else {
            mProgressContainer.setVisibility(View.INVISIBLE);
        }
        if (getActivity().getActionBar() != null) {
            // Show Up caret on the ActionBar
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
            // A long press starts an action mode, and the listener below tracks which rows are
            // checked.
            lv.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            lv.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
            {

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position,
                                                      long id,
                                                      boolean checked) {
                    Good good = ((GoodsAdapter)getListAdapter()).getItem(position);
                    // Проверка на конечность элемента
                    if (good.isLeaf()) {
                        // Отмечаем / снимаем отметку с товара
                        if (checked) {
                            mGoodsTemp.add(good.getId());
                        } else {
                            mGoodsTemp.remove(good.getId());
                        }
                    } else {
                        // Checking a group is undone at once; setItemChecked calls back here with
                        // checked false, which this branch ignores, so groups never enter
                        // mGoodsTemp.
                        if (checked) {
                            getListView().setItemChecked(position, false);
                        }
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode,
                                                  Menu menu) {
                    mode.getMenuInflater()
                            .inflate(R.menu.goods_context, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode,
                                                   Menu menu) {
                    // Returning false tells the framework the action menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode,
                                                   MenuItem item) {
                    int i = 0;
                    // Every action first cancels a pending move or merge; the move and merge paths
                    // set their flag again later.
                    isMerge = false;
                    isSelected = false;
                    switch (item.getItemId())
                    {
                        case R.id.menu_item_edit_good:
                            GoodsAdapter adapter = (GoodsAdapter) getListAdapter();
                            // Opens one edit dialog per checked row, each carrying the good's id,
                            // which comes back as EXTRA_TRANSIT_PARAM in onActivityResult.
                            for (int j = adapter.getCount() - 1; j >= 0; j--) {
                                if (getListView().isItemChecked(j)) {
                                    String message = Objects.requireNonNull(adapter.getItem(j)).getGoodName().trim() +" "+ getResources().getString(R.string.upd_store_title);
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    AddStoreFragment dialogUpd = AddStoreFragment.newInstance(message, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, Objects.requireNonNull(adapter.getItem(j)).getId());
                                    dialogUpd.setTargetFragment(GoodsFragment.this, SpenderLab.REQUEST_UPDATE);
                                    dialogUpd.show(fm, SpenderLab.DIALOG_GOOD);
                                }
                            }
                            mode.finish();
                            return true;
                        case R.id.menu_item_create_list_goods:
                            // Unused slots stay -1, so the caller reads ids up to the first -1.
                            // The array grows when more than 100 goods are checked.
                            if (mGoodsTemp.size() > mAnswer.length) mAnswer = new long[mGoodsTemp.size()];
                            for (int index = 0; index < mAnswer.length; index++) {
                                mAnswer[index] = -1;
                            }
                            // Copied before mode.finish(), because ending the mode runs
                            // onDestroyActionMode, which clears mGoodsTemp. Example: three checked
                            // leaves fill slots 0 to 2, and slots 3 to 99 keep -1.
                            for (Long good : mGoodsTemp) {
                                mAnswer[i] = good;
                                i++;
                            }
                            mode.finish();
                            Intent intentReturn = new Intent();
                            intentReturn.putExtra(EXTRA_GOODS, mAnswer);
                            getActivity().setResult(Activity.RESULT_OK, intentReturn);
                            // Goes up to the parent activity when the manifest names one,
                            // otherwise finishes this activity.
                            if (NavUtils.getParentActivityName(getActivity()) != null) {
                                NavUtils.navigateUpFromSameTask(getActivity());
                            } else {
                                getActivity().finish();
                            }
                            return true;
                        case R.id.menu_item_delete_good:
                            adapter = (GoodsAdapter) getListAdapter();
                            // The ids are gathered before mode.finish(), since ending the modal
                            // action mode clears the list's checked states.
                            mGoodsForDelete.clear();
                            for (int j = adapter.getCount() - 1; j >= 0; j--) {
                                if (getListView().isItemChecked(j)) {
                                    mGoodsForDelete.add(Objects.requireNonNull(adapter.getItem(j)).getId());
                                }
                            }
                            // Диалог на удаление
                            FragmentManager fmD = getActivity().getSupportFragmentManager();
                            AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_CONFIRM, getActivity().getResources().getString(R.string.good_msg1));
                            dialog.setTargetFragment(GoodsFragment.this, SpenderLab.REQUEST_CONFIRM);
                            dialog.show(fmD, SpenderLab.DIAL_ID);

                            mode.finish();
                            return true;
                        case R.id.menu_item_move_good:
                            adapter = (GoodsAdapter) getListAdapter();
                            mGoodMove.clear();
                            for (int j = adapter.getCount() - 1; j >= 0; j--) {
                                if (getListView().isItemChecked(j)) {
                                    mGoodMove.add(adapter.getItem(j));
                                }
                            }
                            // Loads the whole tree in the background; its onPostExecute keeps only
                            // groups and sets isSelected, so the user's next tap picks the target
                            // group.
                            mGetGoodsMove = new GetGoodsMove();
                            ClearScr();
                            mGetGoodsMove.execute(getActivity());
                            mode.finish();
                            return true;
                        case R.id.menu_item_merge_good:
                            adapter = (GoodsAdapter) getListAdapter();
                            mGoodMove.clear();
                            for (int j = adapter.getCount() - 1; j >= 0; j--) {
                                if (getListView().isItemChecked(j)) {
                                    mGoodMove.add(adapter.getItem(j));
                                }
                            }
                            // No reload here: the list stays as it is, and the next row tap, seen
                            // through isMerge, chooses the target leaf.
                            Toast.makeText(getActivity(), R.string.merge_records, Toast.LENGTH_LONG).show();
                            isMerge = true;
                            mode.finish();
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Runs on every mode.finish(), so each new action mode starts with an empty
                    // checked-leaf list.
                    mGoodsTemp.clear();
                }
            });

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        Log.d(TAG, "onListItemClick");
        Good good = ((GoodsAdapter)getListAdapter()).getItem(position);
        // Move step: each selected good gets the tapped group as its parent, and the tapped group
        // itself is skipped.
        if (isSelected) {
            // Выбор новой группы для элементов
            for (Good gm : mGoodMove) {
                if (gm.getId() != good.getId()) {
                    SpenderLab.get(getActivity()).UpdateGood(gm.getId(), good.getId());
                }
            }
            // Обновляем экран
            ShowAL();
            isSelected = false;
        } else if (isMerge) {
            // Слияние конечных элементов с выбранным конечным элементом
            for (Good gm : mGoodMove) {
                // Each selected leaf has its buys moved to the tapped leaf and is then deleted;
                // groups and the tapped leaf itself are skipped.
                if (gm.getId() != good.getId() && gm.isLeaf() && good.isLeaf()) {
                    SpenderLab.get(getActivity()).updateBuyMerge(gm.getId(), good.getId());
                    SpenderLab.get(getActivity()).DeleteGood(gm.getId());
                }
            }

            // Обновляем экран
            ShowAL();
            isMerge = false;
        } else {
            // Раскрыть или свернуть узел дерева
            if (!good.isLeaf()) {
                // Tapping a group at or below the current depth opens it: with mMaxLevel 1, a
                // level-1 group sets mMaxLevel to 2 and mGoodId to its own id. Tapping a shallower
                // group folds back: with mMaxLevel 2, a level-0 group sets mMaxLevel to 0 and
                // mGoodId to that group's parent id.
                if (mMaxLevel <= good.getLevel()) {
                    mMaxLevel = good.getLevel() + 1;
                    mGoodId = good.getId();
                } else {
                    mGoodId = good.getFId();
                    mMaxLevel = good.getLevel();
                }
                ShowAL();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_goods, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu action cancels a pending move or merge and drops the opened node.
        isMerge = false;
        isSelected = false;
        mGoodId = -1;
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (NavUtils.getParentActivityName(getActivity()) != null) {
                    NavUtils.navigateUpFromSameTask(getActivity());
                } else {
                    getActivity().finish();
                }
                return true;
            case R.id.action_goodsfragment_0:
                mMaxLevel = 0;
                ShowAL();
                return true;
            case R.id.action_goodsfragment_1:
                mMaxLevel = 1;
                ShowAL();
                return true;
            case R.id.action_goodsfragment_2:
                mMaxLevel = 2;
                ShowAL();
                return true;
            case R.id.action_all_goodsfragment:
                // -1 is the same depth GetGoodsMove passes when it needs the full tree.
                mMaxLevel = -1;
                ShowAL();
                return true;
            case R.id.action_newgoodfragment:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // Id 0 marks an insert; the edit action passes the good's real id instead.
                AddStoreFragment dialog = AddStoreFragment.newInstance(getResources().getString(R.string.add_goodfragment_title), InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 0);
                dialog.setTargetFragment(this, SpenderLab.REQUEST_INSERT);
                dialog.show(fm, SpenderLab.DIALOG_GOODS);
                return true;
            case R.id.action_helpgoodsfragment:
                Intent i = new Intent(getActivity(), HelpActivity.class);
                i.putExtra(HelpFragment.EXTRA_HELP_ID, "5");
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // A cancelled dialog changes nothing and also skips the reload below.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Добавление нового товара
        if (requestCode == SpenderLab.REQUEST_INSERT) {
            String message = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            // Empty input adds nothing.
            if (message.length() > 0) {
                SpenderLab.get(getActivity()).InsertGood(new Good(message, true));
            }
        }
        if (requestCode == SpenderLab.REQUEST_CONFIRM) {
            boolean answer = (boolean) data.getSerializableExtra(AlertFragment.EXTRA_YESNO);
            if (answer) {
                long countDel = 0;
                for (Long id : mGoodsForDelete) {
                    // The values returned by DeleteGood are summed, and the toast shows that sum.
                    countDel += SpenderLab.get(getActivity()).DeleteGood(id);
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_records) + " " + String.valueOf(countDel), Toast.LENGTH_LONG).show();
            }
        }
        // Выход с Update
        if (requestCode == SpenderLab.REQUEST_UPDATE) {
            String message = (String) data.getSerializableExtra(AddStoreFragment.EXTRA_STRING);
            long idd = (long) data.getSerializableExtra(AddStoreFragment.EXTRA_TRANSIT_PARAM);
            if (message.length() > 0) {
                // When UpdateGood returns false the new name is not stored, and a warning dialog
                // is shown instead.
                if (!SpenderLab.get(getActivity()).UpdateGood(idd, message)) {
                    UniqueRaise();
                }
            }
        }
        // Every OK result, whatever the request code, ends in a reload of the list.
        ShowAL();
    }

    private void UniqueRaise()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING, getResources().getString(R.string.unique_msg));
        dialog.setTargetFragment(GoodsFragment.this, SpenderLab.REQUEST);
        dialog.show(fm, SpenderLab.DIAL_ID);
    }

    private void ShowAL()
    {
        // A fresh task is built on each call, since an AsyncTask instance can run only once.
        mGetGoodsList = new GetGoodsList();
        ClearScr();
        mGetGoodsList.execute(getActivity());
    }

    private void ClearScr()
    {
        isCalc = true;
        // The adapter is null until the first successful load; clearing it also empties mGoodAL,
        // since ArrayAdapter works on the list it was given.
        if (adapter != null) {
            adapter.clear();
        }
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    // Colours rows by kind: leaves green, top-level groups (parent id 0) black, nested groups
    // brown.
    private class GoodsAdapter extends ArrayAdapter<Good>
    {
        GoodsAdapter(List<Good> goodAL)
        {
            // Resource id 0 is never used, because getView inflates its own row layout.
            super(getActivity().getApplicationContext(), 0, goodAL);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            }
            registerForContextMenu(parent);

            TextView tv = (TextView) convertView;

            tv.setBackgroundResource(R.drawable.background_activated);

            Good c = getItem(position);
            if (c == null) { return convertView; }
            if (c.isLeaf()) {
                tv.setTextColor(SpenderLab.GREEN);
            } else {
                if (c.getFId() == 0) {
                    tv.setTextColor(Color.BLACK);
                } else {
                    tv.setTextColor(SpenderLab.BROWN);
                }
            }

            tv.setText(c.getGoodName());

            return convertView;
        }
    }

    private class GetGoodsList extends AsyncTask<Activity, Void, Boolean>
    {
        private List<Good> mGoodList;

        @Override
        protected Boolean doInBackground(Activity... activities)
        {
            // Runs off the UI thread with the fragment's current mMaxLevel and mGoodId.
            mGoodList = SpenderLab.get(activities[0]).GetGoodsTree(mMaxLevel, mGoodId);

            // A null list and an empty list both count as failure.
            return (mGoodList != null && mGoodList.size() > 0);
        }

        @Override
        protected void onPostExecute(Boolean result)
        { if (isAdded()) {
                if (result) {
                    mGoodAL = mGoodList;
                    adapter = new GoodsAdapter(mGoodAL);
                    setListAdapter(adapter);
                    getActivity().setTitle(getResources().getString(R.string.string_count) + " " + String.valueOf(mGoodAL.size()));
                } else {
                    // On failure only the empty text changes, and the adapter stays as ClearScr
                    // emptied it.
                    mEmpty.setText(getResources().getString(R.string.emptyGoods));
                }
                mProgressContainer.setVisibility(View.INVISIBLE);
                isCalc = false;
            }
        }
    }

    private class GetGoodsMove extends AsyncTask<Activity, Void, Boolean>
    {
        private List<Good> mGoodList;

        @Override
        protected Boolean doInBackground(Activity... activities)
        {
            // Ignores the current mMaxLevel and mGoodId and passes -1 for both.
            mGoodList = SpenderLab.get(activities[0]).GetGoodsTree(-1, -1);

            return (mGoodList != null && mGoodList.size() > 0);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (isAdded()) {
                if (result) {
                    // Оставляем только группы
                    int i = 0;
                    // Leaves are removed in place, and i advances only when a row is kept, because
                    // a removal shifts the next row into slot i. Example: [group, leaf, leaf,
                    // group] ends as [group, group].
                    while(i < mGoodList.size()) {
                        if (mGoodList.get(i).isLeaf()) {
                            mGoodList.remove(i);
                        } else {
                            ++i;
                        }
                    }
                    mGoodAL = mGoodList;
                    adapter = new GoodsAdapter(mGoodAL);
                    setListAdapter(adapter);

                    Toast.makeText(getActivity(), R.string.select_records, Toast.LENGTH_LONG).show();
                    // From now on, the next row tap in onListItemClick carries out the move.
                    isSelected = true;
                }
                mProgressContainer.setVisibility(View.INVISIBLE);
                // If nothing loaded, isSelected stays false and no move is pending.
                isCalc = false;
            }
        }
    }
}
