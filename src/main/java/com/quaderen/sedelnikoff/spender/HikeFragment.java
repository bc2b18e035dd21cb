/*
 * Builds the purchase list for one date and one store, shown through a ListFragment backed by
 * mBuys. Purchases are added by typed or spoken name through AddBuy(), or by good id through
 * AddBuy(long). Good ids come from GoodsActivity or, in the two-pane screen, from setGood. Rows
 * can be deleted or moved up and down in a multi-select action mode. Moves are written back by
 * saveBuys when the mode ends. The date and store live in the static fields SpenderLab.sCurDate
 * and SpenderLab.sIdStore, so a recreated fragment picks them up again. Every child activity is
 * started after ScreenOrientation.disableRotation, and onActivityResult re-enables rotation before
 * handling the reply.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * класс обработки страницы "СОЗДАНИЕ СПИСКА ПОКУПОК"
 */
public class HikeFragment extends ListFragment
{

    /**
     * The three request codes tell onActivityResult which child activity replied: voice
     * recognizer, store picker or goods picker.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 0;
    private static final int REQUEST_STORE = 1;
    private static final int REQUEST_GOODS = 2;
    /**
     * Read from SpenderLab.sCurDate in onCreate. It is both part of the key used to load purchases
     * and the date stamped on new ones.
     */
    private Date mHikeDate;
    /**
     * Starts as an empty Store and is replaced in onCreate. AddBuy treats a store id below 1 as
     * "no store chosen".
     */
    private Store mStore = new Store ();
    /**
     * The same list object handed to BuyNameAdapter, so in-place removes and swaps change what the
     * adapter shows. setAdapter replaces it with a fresh load.
     */
    private List<Buy> mBuys;
    private Buy mBuy;
    private EditText mBuyName;
    private Button mStoreSelect;

//***************************** BuyNameAdapter **********************************************************************************

    /**
     * адаптер для отображения списка покупок
     */
    private class BuyNameAdapter extends ArrayAdapter<Buy>
    {
        /**
         * Resource id 0 is passed because getView inflates its own row layout instead of relying
         * on ArrayAdapter's.
         */
        BuyNameAdapter (List<Buy> buys)
        {
            // requireNonNull throws if the fragment is not attached when the adapter is built.
            super (Objects.requireNonNull (getActivity ()), 0, buys);
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent)
        {
            // A recycled row is reused. Only when none is given is simple_list_item_1 inflated,
            // whose root is a TextView, which is what makes the cast below valid.
            if (convertView == null)
            {
                convertView = Objects.requireNonNull (getActivity ()).getLayoutInflater ().inflate (android.R.layout.simple_list_item_1, null);
            }
            registerForContextMenu (parent);
            TextView textView = (TextView) convertView;
            // The background is set on every call, so recycled rows get it too, not only newly
            // inflated ones.
            textView.setBackgroundResource (R.drawable.background_activated);
            Buy buy = getItem (position);
            if (buy == null)
            {
                return convertView;
            }
            textView.setText (buy.getGood_Name ());
            return convertView;
        }
    }

    /**
     * Метод выполняемый при создании фрагмента
     * @param savedInstanceState - бандл
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Keeps this instance and its fields across configuration changes. The hosting activities
        // still remove the old fragment, so the static SpenderLab fields are what carry the date
        // and store into a new instance.
        setRetainInstance (true);
        setHasOptionsMenu (true);
        // A stored date of 0 means none has been set yet, so today's date is used. Any other value
        // is a millisecond timestamp saved by AddBuy.
        if (SpenderLab.sCurDate == 0)
        {
            mHikeDate = new Date ();
        }
        else
        {
            mHikeDate = new Date (SpenderLab.sCurDate);
        }
        // A positive stored id reuses the store chosen earlier. Otherwise the default store is
        // loaded and its id is written back, so later creations load the same store.
        if (SpenderLab.sIdStore > 0)
        {
            mStore = SpenderLab.get (getActivity ()).GetStore (SpenderLab.sIdStore); //Получим выбранный ранее магазин
        }
        else
        {
            mStore = SpenderLab.get (getActivity ()).GetDefaultStore (); //Получим магазин по умолчанию
            SpenderLab.sIdStore = mStore.getId ();
        }
        // The title is the activity title plus the formatted hike date, for example the title text
        // followed by the date in SpenderLab.dateFormat.
        Objects.requireNonNull (getActivity ()).setTitle (getResources ().getString (R.string.title_activity_hike) + " " + SpenderLab.dateFormat.format (mHikeDate));
        // Keeps the soft keyboard hidden when the screen opens, even though it has an EditText.
        getActivity ().getWindow ().setSoftInputMode (
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Отображение фрагмента
     * @param inflater - infflater
     * @param container - viewGroup
     * @param savedInstanceState - Bundle
     * @return - view
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        final View view = inflater.inflate (R.layout.fragment_hike, container, false);
        ListView listView = view.findViewById (android.R.id.list);
        TextView emptyTextView = view.findViewById (android.R.id.empty);
        emptyTextView.setMovementMethod (new ScrollingMovementMethod ());

        // Выбранный магазин
        mStoreSelect = view.findViewById (R.id.storeSelectButton);
        // With an empty store name the button keeps the text given in the layout.
        if (mStore.getStoreName ().length () > 0)
            mStoreSelect.setText (mStore.getStoreName ());
        mStoreSelect.setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                // Rotation is locked so the activity is not recreated while StoreActivity is open.
                // onActivityResult unlocks it.
                ScreenOrientation.disableRotation (Objects.requireNonNull (getActivity ()));
                Intent intent = new Intent (getActivity (), StoreActivity.class);
                startActivityForResult (intent, REQUEST_STORE);
            }
        });

        // аналог кнопки "ENTER" на клавиатуре для ввода названия товара
        mBuyName = view.findViewById (R.id.buyNameEditText);
        // The editor action is consumed only when there is text. With an empty field it returns
        // false, so the keyboard's default action runs.
        mBuyName.setOnEditorActionListener (new TextView.OnEditorActionListener ()
        {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event)
            {
                if (mBuyName.getText ().length () > 0)
                {
                    AddBuy ();
                    return true;
                }
                else
                    return false;
            }
        });

        // вызов списка товаров при нажатии с удержанием
        mBuyName.setOnLongClickListener (new View.OnLongClickListener ()
        {
            public boolean onLongClick (View v)
            {
                CallGoods ();
                return true;
            }
        });

        // Обработка нажатия на кнопку голосового ввода
        final ImageButton voiceButton = view.findViewById (R.id.micButton);
        // The microphone button is usable only when some activity can handle speech recognition,
        // as checked by isMic.
        if (isMic ())
            voiceButton.setEnabled (true);
        else
            voiceButton.setEnabled (false);
        voiceButton.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View v)
            {
                // The field is cleared first so the recognized text replaces, not extends, what
                // was typed.
                mBuyName.setText ("");
                ScreenOrientation.disableRotation (Objects.requireNonNull (getActivity ()));
                startVoiceRecognitionActivity ();
            }
        });

        // Обработка нажатия на кнопку добавления товара
        final ImageButton addButton = view.findViewById (R.id.addButton);
        addButton.setOnClickListener (new View.OnClickListener ()
        {
            public void onClick (View v)
            {
                if (mBuyName.getText ().length () > 0)
                {
                    AddBuy ();
                }
            }
        });

        ActionBar actionBar = Objects.requireNonNull (getActivity ()).getActionBar ();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled (true);
        }
        // Multi-choice modal mode starts the contextual action mode on long press and keeps
        // per-row checked states, which the handlers below read with isItemChecked.
        listView.setChoiceMode (ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener (new AbsListView.MultiChoiceModeListener ()
        {
            // Set by any successful move so saveBuys runs when the mode closes. It belongs to this
            // listener object and is not cleared after saving.
            boolean isChange = false;

            @Override
            public boolean onCreateActionMode (ActionMode mode, Menu menu)
            {
                MenuInflater inflater = mode.getMenuInflater ();
                inflater.inflate (R.menu.hike_list_context, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode (ActionMode mode, Menu menu)
            {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked (ActionMode mode, MenuItem item)
            {
                BuyNameAdapter adapter = (BuyNameAdapter) getListAdapter ();
                List<Integer> positions = new ArrayList<Integer> ();
                int currentListPosition;
                // Checked rows already held at the top (up) or bottom (down) edge.
                int pinned = 0;
                switch (item.getItemId ())
                {
                    case R.id.menu_item_delete_sale:
                        long toDelete = 0;
                        // Walking from the last row down means removing an item from mBuys, the
                        // adapter's own list, never shifts the indices still to be checked.
                        for (int i = adapter.getCount () - 1; i >= 0; i--)
                        {
                            if (getListView ().isItemChecked (i))
                            {
                                Buy bu = adapter.getItem (i);
                                if (bu != null)
                                {
                                    // DeleteSale's return values are summed for the toast, so the
                                    // message shows the total reported by storage, not simply the
                                    // number of checked rows.
                                    toDelete += SpenderLab.get (getActivity ()).DeleteSale (bu.getId ());
                                    mBuys.remove (bu);
                                }
                            }
                        }
                        Toast.makeText (getActivity (), getResources ().getString (R.string.delete_records) + " " + toDelete, Toast.LENGTH_LONG).show ();
                        mode.finish ();
                        // The list is reloaded from storage after deletion, replacing mBuys and
                        // the adapter.
                        setAdapter ();
                        return true;

                    case R.id.menu_item_up_sale:
                        // ArrayAdapter.getItemId returns the position, so currentListPosition
                        // equals i. Walking top-down lets adjacent checked rows move up together.
                        // Example: [a,b,c,d] with b,c checked becomes [b,c,a,d]; with a,b checked
                        // both stay.
                        for (int i = 0; i < adapter.getCount (); i++)
                        {
                            if (getListView ().isItemChecked (i))
                            {
                                currentListPosition = (int) adapter.getItemId (i);
                                // A checked row already sitting at index pinned belongs to the
                                // block held at the top and cannot move. pinned grows so the next
                                // checked row is compared with the following index.
                                if (currentListPosition == pinned)
                                    pinned++;
                                else
                                {
                                    positions.add (currentListPosition);
                                    // Swaps the checked item with the row above it in mBuys. Its
                                    // old index is kept in positions so the check mark can follow
                                    // it.
                                    Collections.swap (mBuys, currentListPosition, currentListPosition - 1);
                                    isChange = true;
                                }
                            }
                        }
                        // Each moved index passes its check mark one row up. For b,c moving from
                        // 1,2 to 0,1: row 0 is checked and row 1 unchecked, then row 1 is checked
                        // and row 2 unchecked, leaving rows 0 and 1 checked.
                        for (Integer position : positions)
                        {
                            if (position > 0 && !getListView ().isItemChecked (position - 1))
                            {
                                getListView ().setItemChecked (position - 1, true);
                            }
                            getListView ().setItemChecked (position, false);
                        }
                        break;

                    case R.id.menu_item_down_sale:
                        // Mirror of the upward case, walking bottom-up so adjacent checked rows
                        // move down together. Example: [a,b,c,d] with b,c checked becomes
                        // [a,d,b,c]; with c,d checked both stay because pinned reaches 2.
                        for (int i = adapter.getCount () - 1; i >= 0; i--)
                        {
                            if (getListView ().isItemChecked (i))
                            {
                                currentListPosition = (int) adapter.getItemId (i);
                                // The bottom-held block is counted from the end: with four rows
                                // and pinned 1, a checked row at index 2 is the one that stays.
                                if (currentListPosition == mBuys.size () - 1 - pinned)
                                    pinned++;
                                else
                                {
                                    positions.add (currentListPosition);
                                    Collections.swap (mBuys, currentListPosition, currentListPosition + 1);
                                    isChange = true;
                                }
                            }
                        }
                        for (Integer position : positions)
                        {
                            if (position < adapter.getCount () - 1 && !getListView ().isItemChecked (position + 1))
                            {
                                getListView ().setItemChecked (position + 1, true);
                            }
                            getListView ().setItemChecked (position, false);
                        }
                        break;
                }
                // The mode is not finished here, so the selection stays active for further moves.
                // Saving waits for onDestroyActionMode.
                return false;
            }

            @Override
            public void onDestroyActionMode (ActionMode mode)
            {
                // All moves made during one action mode are written to storage in a single
                // saveBuys call when the mode closes.
                if (isChange)
                    saveBuys ();
            }

            @Override
            public void onItemCheckedStateChanged (ActionMode mode, int position, long id, boolean checked)
            {

            }
        });


        return view;
    }

    /**
     * Меню фрагмента
     * @param menu - menu
     * @param inflater - inflater
     */
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu (menu, inflater);
        inflater.inflate (R.menu.menu_hike, menu);
    }

    /**
     * Обработка выбора пментов меню фрагмента
     * @param item - MenuItem
     * @return - boolean
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        Intent intent;
        switch (item.getItemId ())
        {
            case android.R.id.home:
                // Navigates up when the manifest declares a parent activity for the host.
                // Otherwise it just closes the host.
                if (NavUtils.getParentActivityName (Objects.requireNonNull (getActivity ())) != null)
                {
                    NavUtils.navigateUpFromSameTask (getActivity ());
                }
                else
                    getActivity ().finish ();
                return true;
            case R.id.action_goods:
                CallGoods ();
                return true;
            case R.id.action_helphike:
                intent = new Intent (getActivity (), HelpActivity.class);
                intent.putExtra (HelpFragment.EXTRA_HELP_ID, "2");
                startActivity (intent);

                return true;
            default:
                return super.onOptionsItemSelected (item);
        }
    }

    /**
     * проверяем наличие службы распознавания речи
     * @return - boolean
     */
    private Boolean isMic ()
    {

        PackageManager pm = Objects.requireNonNull (getActivity ()).getPackageManager ();
        List<ResolveInfo> activities = pm.queryIntentActivities (
                new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // True when at least one installed activity answers the speech-recognition intent. An
        // empty query result disables the mic button.
        return activities.size () != 0;
    }

    /**
     * вызов службы распознавания речи
     */
    private void startVoiceRecognitionActivity ()
    {
        Intent intent = new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra (RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra (RecognizerIntent.EXTRA_PROMPT, "Говорите!");
        // Asks for a single best match, so EXTRA_RESULTS normally holds one string.
        intent.putExtra (RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        startActivityForResult (intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Обработка сообщений, полученных от других
     * @param requestCode - код запроса
     * @param resultCode - код результата
     * @param data - возвращаемые данные
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        // Runs for every reply, including cancellations, to undo the disableRotation call made
        // before each startActivityForResult.
        ScreenOrientation.enableRotation (Objects.requireNonNull (getActivity ()));
        if (resultCode == Activity.RESULT_OK)
        {
            // Обработка ответа распознавателя голоса
            if (requestCode == VOICE_RECOGNITION_REQUEST_CODE)
            {
                // Matches are joined with spaces, then upper-cased and trimmed. For example
                // ["milk"] becomes "milk " and then "MILK". The text is only placed in the field;
                // adding still needs the add button or the editor action.
                ArrayList<String> match = data.getStringArrayListExtra (RecognizerIntent.EXTRA_RESULTS);
                StringBuilder res = new StringBuilder ();
                for (String str : match)
                {
                    res.append (str).append (" ");
                }
                mBuyName.setText (res.toString ().toUpperCase ().trim ());
            }
            // Обработка ответа выбора магазина
            if (requestCode == REQUEST_STORE)
            {
                // A missing extra yields -1. That value is stored in sIdStore, the store is loaded
                // by it, and the list is reloaded for the new store.
                long ret_id = data.getLongExtra (StoreFragment.EXTRA_STORE, -1);
                SpenderLab.sIdStore = ret_id;
                mStore = SpenderLab.get (getActivity ()).GetStore (ret_id);
                mStoreSelect.setText (mStore.getStoreName ());
                setAdapter ();
            }
            // Обработка ответа списка товаров
            if (requestCode == REQUEST_GOODS)
            {
                long[] idGoods = data.getLongArrayExtra (GoodsFragment.EXTRA_GOODS);
                // Each positive good id is added through AddBuy(long), which reloads the list
                // after every successful insert. Ids of 0 or below are skipped.
                for (long i : idGoods)
                {
                    if (i > 0)
                        AddBuy (i);
                }
            }
        }
        else
        {
            // On cancel, the button text and the store are reset only when no store is selected.
            // The early return means super is called only for RESULT_OK.
            if (requestCode == REQUEST_STORE)
                if (SpenderLab.sIdStore == -1)
                {
                    mStoreSelect.setText (getString (R.string.storeSelect));
                    mStore = new Store ();
                }
            return;
        }
        super.onActivityResult (requestCode, resultCode, data);
    }

    /**
     * Метод добавления введенной позиции
     */
    private void AddBuy ()
    {
        // A store id below 1 means no store is selected, so a warning dialog targeted at this
        // fragment is shown instead of saving.
        if (mStore.getId () < 1)
        {  // проверим выбор магазина
            FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
            AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getResources ().getString (R.string.not_store_msg));
            alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
            alertFragment.show (fm, SpenderLab.DIAL_ID);
        }
        else
        {
            // The new purchase is built from the selected store, the typed name and the hike date.
            // CreateBuy reports failure by returning false.
            mBuy = new Buy ();
            mBuy.setId_Store (mStore.getId ());
            mBuy.setGood_Name (mBuyName.getText ().toString ());
            mBuy.setBuy_Date (mHikeDate);
            if (!SpenderLab.get (getActivity ()).CreateBuy (mBuy))
            {
                FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
                AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getResources ().getString (R.string.not_createbuy_msg));
                alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
                alertFragment.show (fm, SpenderLab.DIAL_ID);
            }
            else
            {
                // On success the date is kept in the static field before recreating the activity,
                // so the new fragment's onCreate restores the same date and reloads the list with
                // the new row.
                SpenderLab.sCurDate = mHikeDate.getTime ();
                Objects.requireNonNull (getActivity ()).recreate ();
            }
        }
        // The input field is cleared in every case, including when a warning was shown.
        mBuyName.setText ("");
    }

    /**
     * Метод добавления позиции
     * @param idGood - код товара
     */
    private void AddBuy (long idGood)
    {
        // Same store check as AddBuy(). This path inserts by good id through InsertSales and
        // leaves the name field untouched.
        if (mStore.getId () < 1)
        {  // проверим выбор магазина
            FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
            AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getResources ().getString (R.string.not_store_msg));
            alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
            alertFragment.show (fm, SpenderLab.DIAL_ID);
        }
        else
        {
            mBuy = new Buy ();
            mBuy.setId_Store (mStore.getId ());
            mBuy.setId_Good (idGood);
            mBuy.setBuy_Date (mHikeDate);
            if (!SpenderLab.get (getActivity ()).InsertSales (mBuy))
            {
                FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
                AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getString (R.string.not_createbuy_msg));
                alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
                alertFragment.show (fm, SpenderLab.DIAL_ID);
            }
            else
            {
                SpenderLab.sCurDate = mHikeDate.getTime ();
                // This path reloads the list in place instead of recreating the activity.
                setAdapter ();
            }
        }
    }

    /**
     * Метод добавления позиции
     * @param idGood - код товара
     */
    public void setGood (long idGood)
    {
        if (idGood > 0)
            AddBuy (idGood);
        else
            setAdapter ();
    }

    /**
     * Метод вызова активити списка товаров
     */
    private void CallGoods ()
    {
        // Locks rotation before opening the goods picker. The reply arrives in onActivityResult
        // under REQUEST_GOODS.
        ScreenOrientation.disableRotation (Objects.requireNonNull (getActivity ()));
        Intent intent = new Intent (getActivity (), GoodsActivity.class);
        startActivityForResult (intent, REQUEST_GOODS);
    }

    /**
     * Метод для заполнения листа данными
     */
    private void setAdapter ()
    {
        // Loads purchases matching the hike date in milliseconds and the current store id. The
        // returned list becomes mBuys and backs a new adapter.
        mBuys = SpenderLab.get (getActivity ()).getBuysAL (mHikeDate.getTime (), mStore.getId ());
        setListAdapter (new BuyNameAdapter (mBuys));
    }

    /**
     * Метод сохроняет последовательность позиций в магазине
     */
    private void saveBuys ()
    {
        // The order is saved by deleting every row first and then reinserting them in mBuys order.
        // A delete reporting fewer than 1 row shows a warning and stops before any insert.
        for (Buy buy : mBuys)
        {
            if (SpenderLab.get (getActivity ()).DeleteSale (buy.getId ()) < 1)
            {
                FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
                AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getString (R.string.not_createbuy_msg));
                alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
                alertFragment.show (fm, SpenderLab.DIAL_ID);
                return;
            }
        }
        for (Buy buy : mBuys)
        {
            // An insert failure shows a warning and skips the remaining inserts. The list is then
            // reloaded either way, so the screen reflects what storage holds.
            if (!SpenderLab.get (getActivity ()).InsertSales (buy))
            {
                FragmentManager fm = Objects.requireNonNull (getActivity ()).getSupportFragmentManager ();
                AlertFragment alertFragment = AlertFragment.newInstance (AlertFragment.ARG_WARNING, getString (R.string.not_createbuy_msg));
                alertFragment.setTargetFragment (HikeFragment.this, SpenderLab.REQUEST);
                alertFragment.show (fm, SpenderLab.DIAL_ID);
                break;
            }
        }
        setAdapter ();
    }

    @Override
    public void onResume ()
    {
        // The list is reloaded on each resume, so changes made while another activity was in front
        // are shown.
        setAdapter ();
        super.onResume ();
    }
}
