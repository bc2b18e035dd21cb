/*
 * Shows either a message or a yes/no question as a dialog and, for questions, reports the answer
 * to a target fragment. The title string also chooses the mode: onCreateDialog compares it with
 * ARG_WARNING and ARG_CONFIRM to pick the buttons, so callers pass one of those constants as the
 * title. Yes and No both lead to onClick, which passes a boolean to sendResult.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

// Класс предоставляет Dialog Fragment для сообщений и вопросов к пользователю

public class AlertFragment extends DialogFragment
implements DialogInterface.OnClickListener {

    /**
     * These constants serve both as the visible dialog title and as the switch keys in
     * onCreateDialog. Any other title produces a dialog with no buttons.
     */
    public static final String ARG_WARNING = "Message:";
    public static final String ARG_CONFIRM = "Confirmation:";

    public static final String EXTRA_MSG = "MSG";
    public static final String EXTRA_TITLE = "TITLE";
    public static final String EXTRA_YESNO = "YESNO";

    String mTitle,mMsg;

    // ------------------------------------------------------------------------
    // Возвращает новый фрагмент. В параметрах выводимый заголовок и сообщения
    public static AlertFragment newInstance (String Title, String msg) {
        Bundle args = new Bundle ();

        args.putSerializable(EXTRA_TITLE, Title);
        args.putSerializable(EXTRA_MSG, msg);

        AlertFragment fragment = new AlertFragment();

        fragment.setArguments(args);

        return fragment;
    }
    // ----------------------------------------------------------------------
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mTitle = (String)getArguments().getSerializable(EXTRA_TITLE);
        mMsg = (String)getArguments().getSerializable (EXTRA_MSG);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(mTitle);
        builder.setMessage (mMsg);

        switch (mTitle) {

            case ARG_WARNING:

                   // The OK button has no listener, so a warning closes without sending anything
                   // to the target fragment.
                   builder.setPositiveButton(android.R.string.ok, null);
                   break;

            case ARG_CONFIRM:

                    builder.setPositiveButton(android.R.string.yes, this);
                    builder.setNegativeButton(android.R.string.no, this);
                    break;

            default:
                break;

        } // switch (mTitle)

      return builder.create();
    } // onCreateDialog

    // -----------------------------------------------------------------------
    // нажатие на кнопки да, нет
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the two buttons added in confirm mode reach this method. Any other button value
        // sends nothing.
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                sendResult(true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                sendResult(false);
                break;
        }
    }
    // -----------------------------------------------------------------------
    private void sendResult(boolean yesno) {
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();

         intent.putExtra(EXTRA_YESNO, yesno);

        // The result code is RESULT_OK for both Yes and No, so receivers must read EXTRA_YESNO to
        // learn the answer.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        dismiss(); // закрыть диалоговое окно
    }
    // ----------------------------------------------------------------------------------------------
} // public class AlertFragment
