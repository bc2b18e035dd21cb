/*
 * Shows one help text, chosen by the help_id string extra of the hosting activity's intent, in a
 * scrollable text view, with an up button that closes the activity. The id is read once in
 * onCreate and mapped to a string resource in onCreateView.
 */
package com.quaderen.sedelnikoff.spender;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HelpFragment extends Fragment {

    /**
     * Key of the help id extra; callers pass the id as a String, such as "3" from the goods tree.
     */
    public static final String EXTRA_HELP_ID = "help_id";

    private String mAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so mAction survives configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mAction = (String) getActivity().getIntent()
                .getSerializableExtra(EXTRA_HELP_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, parent, false);

        TextView helpTextView = v.findViewById(R.id.helpTextView);
        // ScrollingMovementMethod lets the text view scroll long help text by itself.
        helpTextView.setMovementMethod(new ScrollingMovementMethod());

        Resources res = getActivity().getResources();
        // Ids "1" to "7" pick help1 to help7, and any other id leaves the layout's own text;
        // without the extra mAction is null and these equals calls fail.
        if (mAction.equals("1")) {
            helpTextView.setText(res.getString(R.string.help1));
        }
        if (mAction.equals("2")) {
            helpTextView.setText(res.getString(R.string.help2));
        }
        if (mAction.equals("3")) {
            helpTextView.setText(res.getString(R.string.help3));
        }
        if (mAction.equals("4")) {
            helpTextView.setText(res.getString(R.string.help4));
        }
        if (mAction.equals("5")) {
            helpTextView.setText(res.getString(R.string.help5));
        }
        if (mAction.equals("6")) {
            helpTextView.setText(res.getString(R.string.help6));
        }
        if (mAction.equals("7")) {
            helpTextView.setText(res.getString(R.string.help7));
        }

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up just finishes the activity rather than navigating to a declared parent.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }
}
