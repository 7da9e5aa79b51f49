package hu.jalmetra.bajasomborgreenways.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import hu.jalmetra.bajasomborgreenways.R;

import java.util.Calendar;

/**
 * Date picker dialog starting at the given date. OK hands the picked day to onDateSelected, as a
 * new Calendar that keeps the time of day of the given one, and closes the dialog.
 */
public abstract class DatePickerDialog extends Dialog {

	public DatePickerDialog(Context context, final Calendar calendar) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e_dialog_datepicker);

		final DatePicker datePicker = (DatePicker) findViewById(R.id.e_date_picker);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		findViewById(R.id.e_bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar selected = (Calendar) calendar.clone();
				selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				onDateSelected(selected);
				dismiss();
			}
		});
	}

	public abstract void onDateSelected(Calendar calendar);
}
