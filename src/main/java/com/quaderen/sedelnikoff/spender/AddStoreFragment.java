/*
 * Shows a dialog with one text field whose typed or spoken value is handed back to a target
 * fragment. newInstance packs a title, an input type code and a long pass-through value into the
 * arguments, and onCreateDialog unpacks them, applies the input type and wires up the Done key,
 * the OK button and a microphone button. The microphone button clears the field and starts a
 * speech recognizer, whose reply comes back through onActivityResult to fill the field.
 * SetNewStore sends the text and the unchanged pass-through value to the target fragment's
 * onActivityResult, then dismisses the dialog.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AddStoreFragment extends DialogFragment {
// класс  представляет фрагмент для ввода нового магазина или торговой точки

    public static final String EXTRA_STRING = "String name dialog";
    /**
     * A positive value is applied to the field as its input type, while zero or a negative value
     * keeps the layout's own input type; a negative value also makes voice input accept only text
     * that Double.parseDouble can read.
     */
    public static final String EXTRA_INPUT_FORMAT = "Data input format"; // отрицательное значение - при голосовом вводе принимаются только числа
    public static final String EXTRA_TRANSIT_PARAM = "Transit parameter";

    private static final int VOICE_RECOGNITION_REQUEST_CODE = 0; // код запроса распознавания речи

    private EditText mNewStore; // поле ввода значения
    private int mInputFormat; // формат входных данных (InputType)
    /**
     * The dialog never uses this value itself; it goes back in the result intent exactly as it was
     * passed, so the caller gets its own value returned with the text.
     */
    private long mTransitParam; // Передаваемый параметр type long

    /**
     * The values go into the arguments bundle rather than into fields so they survive the system
     * recreating the fragment; onCreateDialog reads them back with matching casts.
     */
    public static AddStoreFragment newInstance (String StringName, int InputFormat, long TransitParam) {
        Bundle args = new Bundle();

        args.putSerializable (EXTRA_STRING, StringName);
        args.putSerializable (EXTRA_INPUT_FORMAT, InputFormat);
        args.putSerializable (EXTRA_TRANSIT_PARAM, TransitParam);

        AddStoreFragment fragment = new AddStoreFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String StringName = (String)getArguments().getSerializable(EXTRA_STRING);
        mInputFormat = (int)getArguments().getSerializable (EXTRA_INPUT_FORMAT);
        mTransitParam = (long)getArguments().getSerializable (EXTRA_TRANSIT_PARAM);

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_store, null);

        mNewStore = v.findViewById(R.id.newStoreEditText);

        if (mInputFormat > 0)
         mNewStore.setInputType (mInputFormat);

        // при нажатии на клавишу done
        mNewStore.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on a non-empty field sends the text as the result. Done on an empty field
                // only closes the dialog without notifying the target, and returning false lets
                // the default editor action run.
                if (mNewStore.getText().length() > 0) {
                 SetNewStore (Activity.RESULT_OK);
                 return true;
                }

                dismiss(); // закрыть диалоговое окно

                return false;
            }
        });

        ImageButton speakButton = v.findViewById(R.id.addMicButton);

        // The button is enabled only when some installed activity can handle a speech recognition
        // intent, as reported by isMic.
        if (isMic())
            speakButton.setEnabled(true);
        else{
            speakButton.setEnabled(false);
        }

        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Запускаем распознавание речи

                mNewStore.setText("");

                startVoiceRecognitionActivity();
            }
        });
        // ------------------------------

        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(StringName)
                 // при нажатии на OK
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // OK sends whatever the field holds, even an empty string, unlike
                                // the Done key path.
                                SetNewStore (Activity.RESULT_OK);
                            }
                        })
                .create();
    }

    // ---------------------------------------------------------------------------
    // Процедура устанавливает и передает значение созданного магазина для заполнения в фрагмент вызова формы
    private void SetNewStore (int result) {

        // Without a target fragment nothing is sent, and this method also skips its dismiss call.
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent(); // интент для отправки данных

        intent.putExtra(EXTRA_STRING, mNewStore.getText().toString());
        intent.putExtra(EXTRA_TRANSIT_PARAM, mTransitParam);

        // The target is called directly, so the caller receives the text under EXTRA_STRING and
        // its value under EXTRA_TRANSIT_PARAM with the request code it registered through
        // setTargetFragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);

        dismiss(); // закрыть диалоговое окно
    }
    // ----------------------------------------------------------------------
    // Процедура проверяет возможность распознавания голоса
    private Boolean isMic(){
        PackageManager pm = getActivity().getPackageManager();
        // A non-empty list of activities that match the recognizer intent means speech input is
        // available.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH),0);

        if (activities.size()!=0) {
            return true;
        } else {
            return false;
        }
    }
    // ---------------------------------------------------------------------
    private void startVoiceRecognitionActivity()
    {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.speak));

        // Указание количества результатов
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        // Started from the fragment, so the recognizer's reply arrives in this fragment's
        // onActivityResult with request code 0.
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data) {

        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            // Список найденных совпадений
            ArrayList<String> lstMatches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Every match is appended with a trailing space, then the whole string is upper-cased
            // and trimmed, so a single match "corner shop" becomes "CORNER SHOP". With
            // EXTRA_MAX_RESULTS set to 1, the list normally holds one entry.
            StringBuilder s =new StringBuilder();
                for(String match : lstMatches){
                    s.append(match);
                    s.append(" ");
                }

            if (s.length() > 0) {
                String upperString = s.toString().toUpperCase().trim();
                s = new StringBuilder(upperString);
            }

            // In numeric mode a result such as "12.50" passes. "TWELVE" fails parseDouble, shows a
            // toast and returns, which leaves the field empty because the mic button cleared it.
            if (mInputFormat < 0) {
                if (!isDigit(s.toString())) {

                    Toast.makeText(getActivity(), R.string.is_not_number, Toast.LENGTH_LONG).show();

                    return;
                }
            }
            mNewStore.setText(s.toString()); // устанавливаем значение
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    // ------------------------------------------------------------------------
    // Проверка на числовое значение
    private boolean isDigit(String s) {

        // A string counts as numeric when Double.parseDouble accepts it, so signed and decimal
        // values such as "-3.5" pass.
        try {

            Double.parseDouble(s);

        } catch(NumberFormatException nfe) {

            return false;

        }
        return true;
    }

}
