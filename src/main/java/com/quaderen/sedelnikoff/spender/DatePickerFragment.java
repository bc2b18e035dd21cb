/*
 * Shows a date picker in a dialog and hands the chosen date back to the fragment that opened it.
 * newInstance puts the start date and the title in the fragment arguments. onCreateDialog reads
 * them and sets up the picker. Each change stores the new date both in mDate and back in the
 * arguments, so a recreated dialog starts from the last choice. Pressing OK passes the date to the
 * target fragment's onActivityResult with the target request code.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment {
			
    public static final String EXTRA_DATE = "date_for_tree";
    public static final String EXTRA_TITLE = "title";    
    
    /**
     * Holds the current choice; it starts as the date from the arguments.
     */
    private Date mDate;
    
    //конструктор объекта
    public static DatePickerFragment newInstance(Date date, String title){
    	
    	Bundle args = new Bundle();
        args.putSerializable(EXTRA_DATE, date);
        args.putSerializable(EXTRA_TITLE, title);
    	
    	DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    //метод ответа на событие нажатия кнопки "OK"
    private void sendResult(int resultCode) {
        // When no target fragment is set, the result is dropped and this method does not call
        // dismiss.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        i.putExtra(EXTRA_DATE, mDate);
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
        dismiss();
    }
	
	//создание окна
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		mDate = (Date) getArguments().getSerializable(EXTRA_DATE);
		String title = (String)getArguments().getSerializable(EXTRA_TITLE);
		
		//определение года - месяца - дня	
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which matches the month argument DatePicker expects.
		calendar.setTime(mDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		//создание представления
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date,	null);
		DatePicker datePicker = v.findViewById(R.id.dialog_date_datePicker);
		
		//инициализация DatePicker-определение обработчика событий для представления
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			// The rebuilt date falls at local midnight, so any time of day in the start date is
			// lost once the user changes the date.
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// преобразовали значения со счетом месяца с 0
				mDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
				// Writing the date back into the arguments lets onCreateDialog start from it after
				// recreation.
				getArguments().putSerializable(EXTRA_DATE, mDate);
			}
		});		
			
		//настройка диалогового окна с помощью builder класса
		return new AlertDialog.Builder(getActivity())
								.setView(v)
								.setTitle(title)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									
									//определение обработчика событий для кнопки "OK"
									@Override
									public void onClick(DialogInterface dialog, int which) {
										 // Passes RESULT_OK together with the current date to the
										 // target fragment.
										 sendResult(Activity.RESULT_OK);										
									}
								})
								.create();
				
	}    
	
	
	
}
