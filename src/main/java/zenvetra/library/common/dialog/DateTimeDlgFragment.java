/*
 * A dialog fragment for picking year, month, day, hour and minute with NumberButton controls. The
 * setters for title, button texts, listeners, calendar and visibility only store values, and
 * onCreateView applies them, so they must be called before the dialog is shown. Each NumberButton
 * change is written straight into the Calendar through _changeNotify. getCalendar returns that
 * same object, so an ok listener can read the chosen time from it.
 */
package zenvetra.library.common.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import zenvetra.library.common.R;
import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseDlgFragment;
import zenvetra.library.common.customui.NumberButton;
import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import java.util.Calendar;

public class DateTimeDlgFragment extends BaseDlgFragment{
	
	/**
	 * Mask of controls whose visibility is set to showType; 0 leaves every control as the layout
	 * defines it.
	 */
	private int showbit = 0;
	private int showType;
	/**
	 * Bit values for setBtnVisibility; they can be combined with |.
	 */
	public static final int s_secondBit = 0x02;
	public static final int s_minuteBit = 0x04;
	public static final int s_hourBit	= 0x08;
	public static final int s_dayBit	= 0x10;
	public static final int s_monthBit	= 0x20;
	public static final int s_yearBit	= 0x40;

	private TextView textTitle;
	
	private Button btnOk;

	private Button btnCancel;
	private NumberButton btnYear;
	private NumberButton btnMonth;
	private NumberButton btnHour;
	private NumberButton btnMinute;
	private NumberButton btnDay;
	/**
	 * Edited in place: the object passed to setCalendar is the one that changes, so the caller
	 * sees every pick.
	 */
	private Calendar cal;

	private View.OnClickListener okListener;
	private View.OnClickListener cancelListener;
	/**
	 * Used when no ok or cancel listener was set; it just closes the dialog.
	 */
	private View.OnClickListener defaultListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			DateTimeDlgFragment.this.dismiss();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_datetime, container, false);
		textTitle = (TextView)v.findViewById(R.id.dlgdatetime_text_title);
		btnOk = (Button)v.findViewById(R.id.dlgdatetime_btn_ok);
		btnCancel = (Button)v.findViewById(R.id.dlgdatetime_btn_cancel);
		btnYear = (NumberButton)v.findViewById(R.id.dlgdatetime_lv_year);
		btnMonth = (NumberButton)v.findViewById(R.id.dlgdatetime_btn_month);
		btnHour = (NumberButton)v.findViewById(R.id.dlgdatetime_btn_hour);
		btnMinute = (NumberButton)v.findViewById(R.id.dlgdatetime_btn_minute);
		btnDay = (NumberButton)v.findViewById(R.id.dlgdatetime_btn_day);
		// Example: showbit 0x60 (year and month) with View.GONE hides those two controls, and
		// controls whose bit is clear keep their layout visibility.
		if((showbit&s_yearBit) == s_yearBit)btnYear.setVisibility(showType);
		if((showbit&s_monthBit) == s_monthBit)btnMonth.setVisibility(showType);
		if((showbit&s_dayBit) == s_dayBit)btnDay.setVisibility(showType);
		if((showbit&s_hourBit) == s_hourBit)btnHour.setVisibility(showType);
		if((showbit&s_minuteBit) == s_minuteBit)btnMinute.setVisibility(showType);
		textTitle.setText(title);
		// Empty texts keep the labels defined in the layout.
		if(!StringUtils.isNullOrEmpty(okText))btnOk.setText(okText);
		if(!StringUtils.isNullOrEmpty(cancelText))btnCancel.setText(cancelText);
		if(okListener == null)btnOk.setOnClickListener(defaultListener);
		else btnOk.setOnClickListener(okListener);
		if(cancelListener == null)btnCancel.setOnClickListener(defaultListener);
		else btnCancel.setOnClickListener(cancelListener);
		// Falls back to the current time when no calendar was given.
		if(cal == null)cal = Calendar.getInstance();
		CommonFun.showDebugMsg("init:" + StringUtils.getDateTimeStr(cal),null);
		btnYear.setContentText(cal.get(Calendar.YEAR));
		btnYear.setContentChangeNotify(_changeNotify);
		btnMonth.setDateTimeType();
		// Calendar months count from 0, so month 0 is shown as 1; the change handler subtracts 1
		// again.
		btnMonth.setContentText(cal.get(Calendar.MONTH) + 1);
		btnMonth.setMinNumber(1);
		btnMonth.setMaxNumber(12);
		btnMonth.setContentChangeNotify(_changeNotify);
		btnDay.setDateTimeType();
		btnDay.setContentText(cal.get(Calendar.DAY_OF_MONTH));
		btnDay.setMinNumber(1);
		btnDay.setMaxNumber(31);
		btnDay.setContentChangeNotify(_changeNotify);
		btnHour.setDateTimeType();
		btnHour.setMinNumber(0);
		btnHour.setMaxNumber(23);
		btnHour.setContentText(cal.get(Calendar.HOUR_OF_DAY));
		btnHour.setContentChangeNotify(_changeNotify);
		btnMinute.setDateTimeType();
		btnMinute.setMinNumber(0);
		btnMinute.setMaxNumber(59);
		btnMinute.setStepValue(15);
		btnMinute.setContentText(cal.get(Calendar.MINUTE));
		btnMinute.setContentChangeNotify(_changeNotify);
        return v;
	}
	
	
	public void setOkLinstener(View.OnClickListener linstener){
		okListener = linstener;
	}
	
	public void setCancelLinstener(View.OnClickListener linstener){
		cancelListener = linstener;
	}
	
	private String title = "";
	private String okText = "";
	private String cancelText = "";
	
	/**
	 * Stored only; the title reaches the TextView in onCreateView.
	 */
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return title;
	}
	
	public Button getOKButton(){
		return btnOk;
	}
	
	public Button getCancelButton(){
		return btnCancel;
	}
	
	public void setOkButtonText(String text){
		okText = text;
	}
	
	public void setCancelButtonText(String text){
		cancelText = text;
	}
	
	public void setCalendar(Calendar cal){
		this.cal = cal;
	}
	
	public Calendar getCalendar(){
		// Same fallback as onCreateView, so callers never get null here.
		if(cal == null)cal = Calendar.getInstance();
		return cal;
	}
	
	private NumberButton.ContentChangeNotify _changeNotify = new NumberButton.ContentChangeNotify() {
		
		@Override
		public void onContentChangeNotify(View v, int value) {
			// The sender is matched by identity to pick which Calendar field to update.
			if(v == btnYear){
				cal.set(Calendar.YEAR, value);
			}else if(v == btnMonth){
				// Undoes the +1 used for display, e.g. a shown 3 is stored as Calendar month 2.
				cal.set(Calendar.MONTH, value - 1);
			}else if(v == btnDay){
				cal.set(Calendar.DAY_OF_MONTH, value);
			}else if(v == btnHour){
				cal.set(Calendar.HOUR_OF_DAY, value);
			}else if(v == btnMinute){
				cal.set(Calendar.MINUTE, value);
			}
			CommonFun.showDebugMsg(null,"chaged:" + StringUtils.getDateTimeStr(cal));
		}
	};
	
	/**
	 * bit is a mask of the s_ constants, and show is a View visibility such as View.GONE; both are
	 * read only in onCreateView.
	 */
	public void setBtnVisibility(int bit,int show){
		showbit = bit;
		showType = show;
	}
	
	/**
	 * Shows the dialog under the tag timeDlg, using the activity's fragment manager.
	 */
	public void show(BaseActivity context){
		show(context.getBaseFragmentManager(), "timeDlg");
	}
}
