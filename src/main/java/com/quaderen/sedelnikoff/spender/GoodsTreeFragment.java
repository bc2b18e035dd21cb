/*
 * Shows goods as a tree of folders and leaf items with their spending sums for a date range, and
 * lets the user drill into folders, open a leaf's purchases, and rename, delete, move or merge
 * goods. Each reload goes through ShowAL, which clears the list and runs a GetGoodsList task that
 * queries SpenderLab with the current range, root, depth and zero filter, then installs a new
 * adapter. GetGoodsMove instead loads every good and trims it either to unused leaves or to
 * folders that can take a move. Dialogs for dates, names and confirmation report back through
 * onActivityResult, which applies the change and, on an OK result, reloads. Move and merge take
 * two steps: a context action stores the checked goods in mGoodMove and sets a flag, and the next
 * list click uses them.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.text.InputType;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GoodsTreeFragment extends ListFragment {

	/**
	 * Values of mPostExec; they pick the filter GetGoodsMove applies and what it does after
	 * loading.
	 */
	private final int NOT_USED = 1;
	private final int MOVE_TREE = 2;

	/**
	 * Rows shown by the adapter, which wraps this same list, so in-place edits here (as in
	 * sorting) and adapter.clear() affect each other.
	 */
	private List<Good> mGoodAL;
	private GetGoodsList mGetGoodsList;
	private GetGoodsMove mGetGoodsMove;
	private GoodsTreeAdapter adapter;
	/**
	 * Goods checked for a move or merge, kept until the next list click applies them.
	 */
	private List<Good> mGoodMove = new ArrayList<Good>();
	private Button mMaxDateButton;
	private Button mMinDateButton;
	private View mProgressContainer;

	// Minimal date for calculation.
	private long mMindate;
	// Maximum date for calculation.
	private long mMaxdate;

	private int mPostExec; // switch to another action after AsyncTask

	// Node id to detail, -1 - all goods.
	private long mRootId = -1;
	// Record parents and children with this level; -1 - all goods.
	private long mMaxLevel = 1;
	// Exclude records with zero sum
	private boolean mNotZero = false;
	// Select a transfer folder.
	private boolean isSelected = false;
	// Merge some goods
	private boolean isMerge = false;

	/**
	 * True while a load task runs; because the instance is retained, onCreateView reads it to
	 * restore the progress overlay on a recreated view.
	 */
	private boolean isCalc = false;
	
	// Goods for delete.
	private List<Long> mGoodsTreeForDelete = new ArrayList<Long>();
	/**
	 * Scratch calendar reused for every date computation; each use overwrites its state.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	public GoodsTreeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the range, tree position and pending selections across
		// configuration changes.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		// Default range: from 00:00:00.000 one month back to 23:59:59.999 today.
		mCalendar.setTime(new Date());
		mCalendar.set(Calendar.HOUR_OF_DAY, 23);
		mCalendar.set(Calendar.MINUTE, 59);
		mCalendar.set(Calendar.SECOND, 59);
		mCalendar.set(Calendar.MILLISECOND, 999);
		mMaxdate = mCalendar.getTimeInMillis();
		mCalendar.add(Calendar.MONTH, -1);
		mCalendar.set(Calendar.HOUR_OF_DAY, 00);
		mCalendar.set(Calendar.MINUTE, 00);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		mMindate = mCalendar.getTimeInMillis();
		// The first load starts before any view exists; isCalc tells onCreateView to show the
		// progress overlay, and onPostExecute clears it.
		mGetGoodsList = new GetGoodsList();
		isCalc = true;
		mGetGoodsList.execute(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_goodstree, parent, false);

		ListView listView = v.findViewById(android.R.id.list);
		
		mMinDateButton = v.findViewById(R.id.MinDateButton);
		mMinDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMindate)));
		// The picker starts at the current lower bound and reports back to onActivityResult under
		// REQUEST_MINDATE.
		mMinDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				DatePickerFragment dateDialog = DatePickerFragment
						.newInstance(new Date(mMindate), getResources()
								.getString(R.string.mindate_title));
				dateDialog
						.setTargetFragment(GoodsTreeFragment.this, SpenderLab.REQUEST_MINDATE);
				dateDialog.show(fm, SpenderLab.DIALOG_DATE);
			}
		});
		
		mMaxDateButton = v.findViewById(R.id.MaxDateButton);
		mMaxDateButton.setText(SpenderLab.shortDateFormat.format(new Date(mMaxdate)));
		// Same as the lower bound, but under REQUEST_MAXDATE.
		mMaxDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				DatePickerFragment dateDialog = DatePickerFragment
						.newInstance(new Date(mMaxdate), getResources()
								.getString(R.string.maxdate_title));
				dateDialog
						.setTargetFragment(GoodsTreeFragment.this, SpenderLab.REQUEST_MAXDATE);
				dateDialog.show(fm, SpenderLab.DIALOG_DATE);
			}
		});

		mProgressContainer = v.findViewById(R.id.progressContainerTree);
		if (isCalc){
			mProgressContainer.setVisibility(View.VISIBLE);
		} else {
			mProgressContainer.setVisibility(View.INVISIBLE);
		}
		
		if (getActivity().getActionBar() != null) {
			getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Создаем многооборный выбор пунктов списка для контекстного
		// меню.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		// Each context action copies the checked rows before mode.finish() ends the selection.
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				mode.getMenuInflater().inflate(
						R.menu.goods_tree_list_context, menu);
				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				Good good;
				String str;
				GoodsTreeAdapter adapter = (GoodsTreeAdapter) getListAdapter();
				// Any context action cancels a pending move or merge.
				isMerge = false;
				isSelected = false;
				switch (item.getItemId()) {
				case R.id.menu_item_delete_tree:
					mGoodsTreeForDelete.clear();
					// Ids are gathered from the last row to the first; only checked rows count.
					for (int i = adapter.getCount() - 1; i >= 0; i--) {
						if (getListView().isItemChecked(i)) {
							good = adapter.getItem(i);
							mGoodsTreeForDelete.add(good.getId());
						}
					}

					// The confirmation dialog appears only if a row was checked; the ids wait in
					// mGoodsTreeForDelete until REQUEST_CONFIRM comes back.
					if (mGoodsTreeForDelete.size() > 0) {
						FragmentManager fm = getActivity()
								.getSupportFragmentManager();
						AlertFragment dialog = AlertFragment
								.newInstance(
										AlertFragment.ARG_CONFIRM,
										getActivity()
												.getResources()
												.getString(
														R.string.good_msg1));
						dialog.setTargetFragment(
								GoodsTreeFragment.this, SpenderLab.REQUEST_CONFIRM);
						dialog.show(fm, SpenderLab.DIAL_ID);
					}
					mode.finish();
					return true;
				case R.id.menu_item_merge:
				
					mGoodMove.clear();			
					for (int i = adapter.getCount() - 1; i >= 0; i--) {
						if (getListView().isItemChecked(i)) {
							good = adapter.getItem(i);
							mGoodMove.add(good);
						}
					}
					Toast.makeText(getActivity(), R.string.merge_records,
							Toast.LENGTH_LONG).show();
					// The merge itself happens on the next row click, which names the target.
					isMerge = true;
					mode.finish();
					return true;				
				case R.id.menu_item_move_tree:

					mGoodMove.clear();
					for (int i = adapter.getCount() - 1; i >= 0; i--) {
						if (getListView().isItemChecked(i)) {
							good = adapter.getItem(i);
							mGoodMove.add(good);
						}
					}
					// Loads folders only (MOVE_TREE); its onPostExecute sets isSelected so the
					// next click picks the destination folder.
					mGetGoodsMove = new GetGoodsMove();
					mPostExec = MOVE_TREE;
					ClearScr();
					mGetGoodsMove.execute(getActivity());
					mode.finish();
					return true;
				case R.id.menu_item_edit_tree:
					// One rename dialog opens per checked row, showing the name without its
					// leading plus signs; the row's id is passed to the dialog, and REQUEST_UPDATE
					// reads the id back from EXTRA_TRANSIT_PARAM.
					for (int i = adapter.getCount() - 1; i >= 0; i--) {
						if (getListView().isItemChecked(i)) {
							str = adapter.getItem(i).getGoodName().trim();
							while (str.startsWith("+")) {
								str = str.substring(1);
							}
							FragmentManager fm = getActivity()
									.getSupportFragmentManager();
							AddStoreFragment dialog = AddStoreFragment
									.newInstance(
											str
													+ " "
													+ getResources().getString(R.string.upd_store_title),
													InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, adapter.getItem(i).getId());
							dialog.setTargetFragment(
									GoodsTreeFragment.this, SpenderLab.REQUEST_UPDATE);
							dialog.show(fm, SpenderLab.DIALOG_GOOD);
						}
					}
					mode.finish();
					return true;
				default:
					return false;
				}
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
					int position, long id, boolean checked) {
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

		});

		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Good good = ((GoodsTreeAdapter) getListAdapter()).getItem(position);
		// Move mode, set only after MOVE_TREE loaded a folders-only list: every selected good is
		// re-parented under the clicked folder, except the folder itself and a group that holds
		// it, which would cut both off the tree.
		if (isSelected) {
			for (Good g : mGoodMove) {
				boolean holds = false;
				for (Good d : SpenderLab.get(getActivity()).GetGoodsTree(-1, g.getId()))
					holds = holds || d.getId() == good.getId();
				if (g.getId() != good.getId() && !holds) {
					SpenderLab.get(getActivity()).UpdateGood(
							g.getId(), good.getId());
				}				
			}
			ShowAL();
			isSelected = false;
			return;
		}
		// Merge mode: each selected leaf other than the clicked one has its buys moved to the
		// clicked leaf by updateBuyMerge and is then deleted; selected folders, or every selection
		// when the clicked row is a folder, are left alone.
		if (isMerge) {
			for (Good g : mGoodMove) {
				if (g.getId() == good.getId()) {
					continue;
				}
				if (g.isLeaf() && good.isLeaf()){
					SpenderLab.get(getActivity()).updateBuyMerge(g.getId(), good.getId());
					SpenderLab.get(getActivity()).DeleteGood(g.getId());
				}							
			}
			ShowAL();
			isMerge = false;
			return;
		}
		if (good.isLeaf()) {
			// start Activity of display of purchases of an item
			Intent i = new Intent(getActivity(), GoodBuyActivity.class);
			i.putExtra(GoodBuyFragment.EXTRA_MINDATE, mMindate);
			i.putExtra(GoodBuyFragment.EXTRA_MAXDATE, mMaxdate);
			i.putExtra(GoodBuyFragment.EXTRA_GOODID, good.getId());

			startActivity(i);
		} else {
			// A folder whose level is at least the current depth becomes the root and the depth
			// grows by one; a shallower folder sets the root to its parent and the depth to its
			// own level. E.g. with mMaxLevel 1, clicking a level-1 folder sets mRootId to its id
			// and mMaxLevel to 2; clicking a level-0 folder then gives its parent id as root and
			// mMaxLevel 0.
			if (mMaxLevel <= good.getLevel()) {
				mMaxLevel = good.getLevel() + 1;
				mRootId = good.getId();
			} else {
				mRootId = good.getFId();
				mMaxLevel = good.getLevel();
			}
			ShowAL();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_goods_tree, menu);
	}

	// React to Action Bar button.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		FragmentManager fm;
		// Every menu action restores the title and cancels a pending move or merge.
		getActivity().setTitle(R.string.title_activity_goods_tree);
		isMerge = false;
		isSelected = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			} else {
				getActivity().finish();
			}
			return true;
		case R.id.action_helpgoodstree:
			i = new Intent(getActivity(), HelpActivity.class);
			// HelpFragment maps "3" to the help3 text.
			i.putExtra(HelpFragment.EXTRA_HELP_ID, "3");
			startActivity(i);
			return true;
		case R.id.view_not_used:
			// Loads every good, keeps only leaves that are not used (NOT_USED filter), and shows
			// their count in the title.
			mGetGoodsMove = new GetGoodsMove();
			mPostExec = NOT_USED;
			ClearScr();
			mGetGoodsMove.execute(getActivity());
			return true;
		case R.id.action_not_zero:
			// Flips the zero-sum filter that the reload passes to GetGoodsSumTree.
			mNotZero = !mNotZero;
			ShowAL();
			return true;
		case R.id.action_newlevel:
			// Root and depth return to their defaults before the new-good dialog opens; its
			// REQUEST_INSERT result inserts the good and reloads.
			mRootId = -1;
			mMaxLevel = 1;
			fm = getActivity().getSupportFragmentManager();
			AddStoreFragment dialog = AddStoreFragment
					.newInstance(
							getResources().getString(
									R.string.add_good_title),
							InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, 0);
			dialog.setTargetFragment(GoodsTreeFragment.this, SpenderLab.REQUEST_INSERT);
			dialog.show(fm, SpenderLab.DIALOG_STORE);
			return true;
		case R.id.action_level_all:
			mRootId = -1;
			// -1 for both root and depth asks for all goods; the zero filter is switched off too.
			mMaxLevel = -1;
			mNotZero = false;
			ShowAL();
			return true;
		case R.id.action_level_0:
			mRootId = -1;
			mMaxLevel = 0;
			ShowAL();
			return true;
		case R.id.action_level_1:
			mRootId = -1;
			mMaxLevel = 1;
			ShowAL();
			return true;
		case R.id.action_level_2:
			mRootId = -1;
			mMaxLevel = 2;
			ShowAL();
			return true;
		case R.id.action_sort:
			// Before any load has found goods there is no list to sort.
			if (mGoodAL == null) {
				NotSort();
				return true;
			}
			// Every folder is dropped before sorting leaves by sum, largest first.
			for (int i1 = 0; i1 < mGoodAL.size();) {
				if (!mGoodAL.get(i1).isLeaf()) {
					mGoodAL.remove(i1);
				} else {
					i1++;
				}				
			}
			if (mGoodAL.size() < 2) {
				NotSort();
			}
			
			Collections.sort(mGoodAL, new Comparator<Good>() {
				
				@Override
				public int compare(Good lhs, Good rhs) {
					return Double.compare(rhs.getGoodSum(), lhs.getGoodSum());
				}
			});
			
			// No reload: the adapter wraps mGoodAL, so this redraws the filtered, sorted list in
			// place, and the next ShowAL brings folders back.
			adapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled dialog changes nothing and skips the reload; every OK result ends in ShowAL.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		
		if (requestCode == SpenderLab.REQUEST_INSERT) {
			String str = ((String) data
					.getSerializableExtra(AddStoreFragment.EXTRA_STRING));
			// An empty name inserts nothing.
			if (str.length() > 0) {
				SpenderLab.get(getActivity()).InsertGood(
						new Good(str, false));
			}
		}

		if (requestCode == SpenderLab.REQUEST_MINDATE) {
			Date date = (Date) data
					.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
			// The lower bound takes the picked day with hour and minute set to zero; the new range
			// applies on the reload at the end.
			mCalendar.setTime(date);
			mCalendar.set(Calendar.HOUR_OF_DAY, 00);
			mCalendar.set(Calendar.MINUTE, 00);

			mMindate = mCalendar.getTimeInMillis();
			mMinDateButton.setText(SpenderLab.shortDateFormat.format(new Date(
					mMindate)));

		}

		if (requestCode == SpenderLab.REQUEST_MAXDATE) {
			Date date = (Date) data
					.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
			// The upper bound moves to the last millisecond of the picked day, as the default does
			// in onCreate.
			mCalendar.setTime(date);
			mCalendar.set(Calendar.HOUR_OF_DAY, 23);
			mCalendar.set(Calendar.MINUTE, 59);
			mCalendar.set(Calendar.SECOND, 59);
			mCalendar.set(Calendar.MILLISECOND, 999);

			mMaxdate = mCalendar.getTimeInMillis();
			mMaxDateButton.setText(SpenderLab.shortDateFormat.format(new Date(
					mMaxdate)));
		}
		
		if (requestCode == SpenderLab.REQUEST_CONFIRM) {
			boolean yesno = (Boolean) data
					.getSerializableExtra(AlertFragment.EXTRA_YESNO);
			if (yesno) {
				// countDel adds up what DeleteGood returns for each id, and the toast shows that
				// total.
				long countDel = 0;
				for (Long g : mGoodsTreeForDelete) {
					countDel = countDel + SpenderLab.get(getActivity()).DeleteGood(g);
				}
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.delete_records)
								+ " " + String.valueOf(countDel),
						Toast.LENGTH_LONG).show();

			}
		}

		if (requestCode == SpenderLab.REQUEST_UPDATE) {
			String str = ((String) data
					.getSerializableExtra(AddStoreFragment.EXTRA_STRING));
			long id = ((Long) data
					.getSerializableExtra(AddStoreFragment.EXTRA_TRANSIT_PARAM));
			if (str.length() > 0) {
				// A false result from UpdateGood brings up the unique_msg warning.
				boolean fl = SpenderLab.get(getActivity()).UpdateGood(
						id, str);
				if (!fl) {
					UniqueRaise();
				}
			}
		}
		ShowAL();
	}

	/**
	 * Warning after a rename UpdateGood refused; REQUEST matches no branch in onActivityResult, so
	 * an OK result from it only reloads.
	 */
	private void UniqueRaise() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING,
				getResources().getString(R.string.unique_msg));
		dialog.setTargetFragment(GoodsTreeFragment.this, SpenderLab.REQUEST);
		dialog.show(fm, SpenderLab.DIAL_ID);

	}
	
	/**
	 * Warning that the list cannot be sorted, sent under the same REQUEST code.
	 */
	private void NotSort() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AlertFragment dialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING,
				getResources().getString(R.string.not_sort_msg));
		dialog.setTargetFragment(GoodsTreeFragment.this, SpenderLab.REQUEST);
		dialog.show(fm, SpenderLab.DIAL_ID);

	}

	/**
	 * Loads the tree on a worker thread, reading the fragment's range, root, depth and zero-filter
	 * fields when it runs.
	 */
	private class GetGoodsList extends AsyncTask<Activity, Void, Boolean> {

		private List<Good> mGoodList;

		@Override
		protected Boolean doInBackground(Activity... params) {

			mGoodList = SpenderLab.get(params[0]).GetGoodsSumTree(
					mMindate, mMaxdate, 0, mMaxLevel, mRootId, mNotZero);
				
			// Only a non-empty list counts as success; on null or empty, the previous adapter
			// stays, already emptied by ClearScr, and the title is unchanged.
			return ((mGoodList != null) && (mGoodList.size() > 0));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment may be detached by the time the task ends; in that case nothing is
			// touched.
			if (isAdded()) {
				if (result) {
					mGoodAL = mGoodList;
					adapter = new GoodsTreeAdapter(mGoodAL);
					setListAdapter(adapter);
					getActivity().setTitle(
							getResources().getString(R.string.string_count)
									+ " " + String.valueOf(mGoodAL.size()));
				}
				mProgressContainer.setVisibility(View.INVISIBLE);
				isCalc = false;
			}
		}
	}

	/**
	 * Loads every good from time 0 to now at all depths with no zero filter, then trims the list
	 * according to mPostExec.
	 */
	private class GetGoodsMove extends AsyncTask<Activity, Void, Boolean> {

		private List<Good> mGoodList;

		@Override
		protected Boolean doInBackground(Activity... params) {

			mGoodList = SpenderLab.get(params[0]).GetGoodsSumTree(0,
					new Date().getTime(), 0, -1,
					-1, false);
			return ((mGoodList != null) && (mGoodList.size() > 0));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (isAdded()) {
				if (result) {
					// The index advances only past kept items, because remove shifts the rest
					// down. NOT_USED keeps leaves that are not used; MOVE_TREE keeps folders only.
					for (int i1 = 0; i1 < mGoodList.size();) {
						boolean not_used = true;
						switch (mPostExec) {
						case NOT_USED:
							not_used = mGoodList.get(i1).isUsed()
									|| !(mGoodList.get(i1).isLeaf());
							break;
						case MOVE_TREE:
							not_used = mGoodList.get(i1).isLeaf();
							break;
						}
						
						if (not_used) {
							mGoodList.remove(i1);
						} else {
							i1++;
						}
					}

					mGoodAL = mGoodList;
					adapter = new GoodsTreeAdapter(mGoodAL);
					setListAdapter(adapter);
					// Move mode then waits for the destination click in onListItemClick, and the
					// title is left as it was.
					if (mPostExec == MOVE_TREE) {
						isSelected = true;
						Toast.makeText(getActivity(),
								R.string.select_records,
								Toast.LENGTH_LONG).show();
					} else {
						getActivity().setTitle(
								getResources().getString(
										R.string.string_count)
										+ " "
										+ String.valueOf(mGoodAL.size()));
					}
				}
				mProgressContainer.setVisibility(View.INVISIBLE);
				isCalc = false;
			}
		}
	}

	/**
	 * Creates a new task each time, since an AsyncTask instance can run only once; ClearScr shows
	 * progress before the query starts.
	 */
	private void ShowAL() {
		mGetGoodsList = new GetGoodsList();
		ClearScr();
		mGetGoodsList.execute(getActivity());
	}

	/**
	 * Clearing the adapter also empties the list it wraps, mGoodAL, so stale rows vanish while
	 * loading.
	 */
	private void ClearScr() {
		isCalc = true;
		if (adapter != null)
			{
			adapter.clear();
		}
		mProgressContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Row adapter; resource id 0 goes unused because getView inflates list_item_goodstree itself.
	 */
	private class GoodsTreeAdapter extends ArrayAdapter<Good> {

		public GoodsTreeAdapter(List<Good> goods) {
			super(getActivity().getApplicationContext(), 0, goods);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_goodstree, null);

			TextView goodTextView = convertView
					.findViewById(R.id.goodTreeTextView);

			Good good = getItem(position);
			// A null item leaves the row as it was inflated or recycled.
			if (good == null) {
				return convertView;
			}

			// Leaves are green, folders whose parent id is 0 are black, and other folders are
			// brown.
			if (good.isLeaf()) {
				goodTextView.setTextColor(SpenderLab.GREEN);
			} else {
				if (good.getFId() == 0) {
					goodTextView.setTextColor(SpenderLab.BLACK);
				} else {
					goodTextView.setTextColor(SpenderLab.BROWN);
				}
			}
			
			goodTextView.setText(good.getGoodName());

			TextView goodSumTextView = convertView
					.findViewById(R.id.GoodSumTextView);
			goodSumTextView.setText(SpenderLab.DoubleToString(good.getGoodSum()));

			return convertView;
		}
	}
}
