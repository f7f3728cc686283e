/*
 * A message dialog fragment with a title, a scrolling text body and up to three buttons: ok,
 * cancel, and a third set button that is hidden by default. Each setter stores its value and, once
 * onCreateView has run, also updates the live view, so changes work both before and after showing.
 * onCreateView applies all stored values, gives the default dismiss listener to any button without
 * its own, and focuses the first visible button. showOneBtnDlg builds and shows a dialog with only
 * the ok button.
 */
package zenvetra.library.common.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenvetra.library.common.R;
import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseDlgFragment;
import zenvetra.library.common.utils.StringUtils;

public class MessageDlgFragment extends BaseDlgFragment {

	private TextView _textContent;
	private TextView _textTitle;
	
	private Button _btnOk;
	private Button _btnCancel;
	private Button _btnSet;
	
	private LinearLayout _layoutOk;
	private LinearLayout _layoutCancel;
	private LinearLayout _layoutSet;
	
	/**
	 * Visibility values apply to the layouts that hold each button, not to the buttons themselves.
	 */
	private int _cancelShow = View.VISIBLE;
	private int _okShow = View.VISIBLE;
	/**
	 * The set button stays hidden unless setSetBtnVisiable shows it.
	 */
	private int _setShow = View.GONE;
	
	private View.OnClickListener _okListener;
	private View.OnClickListener _cancelListener;
	private View.OnClickListener _setListener;
	/**
	 * Shared fallback for buttons with no listener; it closes the dialog.
	 */
	private View.OnClickListener _defaultListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			MessageDlgFragment.this.dismiss();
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
		View v = inflater.inflate(R.layout.dlg_message, container, false);
		_textContent = (TextView)v.findViewById(R.id.dlgmessage_text_content);
		_textTitle = (TextView)v.findViewById(R.id.dlgmessage_text_title);
		_btnOk = (Button)v.findViewById(R.id.dlgmessage_btn_ok);
		_btnCancel = (Button)v.findViewById(R.id.dlgmessage_btn_cancel);
		_btnSet = (Button)v.findViewById(R.id.dlgmessage_btn_set);
		_layoutCancel = (LinearLayout)v.findViewById(R.id.dlgmessage_layout_cancel);
		_layoutOk = (LinearLayout)v.findViewById(R.id.dlgmessage_layout_ok);
		_layoutSet = (LinearLayout)v.findViewById(R.id.dlgmessage_layout_set);
		
		_textContent.setText(_content);
		// Lets long text scroll inside the TextView.
		_textContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		_textTitle.setText(_title);
		// Empty texts keep the labels defined in the layout.
		if(!StringUtils.isNullOrEmpty(_okText))_btnOk.setText(_okText);
		if(!StringUtils.isNullOrEmpty(_cancelText))_btnCancel.setText(_cancelText);
		if(!StringUtils.isNullOrEmpty(_setText))_btnSet.setText(_setText);
		if(_okListener == null)_btnOk.setOnClickListener(_defaultListener);
		else _btnOk.setOnClickListener(_okListener);
		if(_cancelListener == null)_btnCancel.setOnClickListener(_defaultListener);
		else _btnCancel.setOnClickListener(_cancelListener);
		if(_setListener == null)_btnSet.setOnClickListener(_defaultListener);
		else _btnSet.setOnClickListener(_setListener);
		_layoutCancel.setVisibility(_cancelShow);
		_layoutOk.setVisibility(_okShow);
		_layoutSet.setVisibility(_setShow);
		// Focus goes to ok first, then set, then cancel.
		if(_okShow == View.VISIBLE)_btnOk.requestFocus();
		else if(_setShow == View.VISIBLE)_btnSet.requestFocus();
		else _btnCancel.requestFocus();
        return v;
	}
	
	
	/**
	 * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
	 * state, at the cost that the transaction can be lost if the activity is later restored.
	 */
	public void show(FragmentManager manager,String tag){
		final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
	}
	
	public void setOkLinstener(View.OnClickListener linstener){
		_okListener = linstener;
		// Null-checked because the button exists only after onCreateView.
		if(_btnOk != null)_btnOk.setOnClickListener(_okListener);
	}
	
	public void setCancelLinstener(View.OnClickListener linstener){
		_cancelListener = linstener;
		if(_btnCancel != null)_btnCancel.setOnClickListener(_cancelListener);
	}
	
	public void setSetLinstener(View.OnClickListener linstener){
		_setListener = linstener;
		if(_btnSet != null)_btnSet.setOnClickListener(_setListener);
	}
	
	/**
	 * Until onCreateView runs, these stored values are the only record of what was set.
	 */
	private String _content = "";
	private String _title = "";
	private String _okText = "";
	private String _cancelText = "";
	private String _setText = "";
	
	public void setContent(String content){
		_content = content;
		if(_textContent != null)_textContent.setText(_content);
	}
	
	public String getContent(){
		return _content;
	}
	
	public void setTitle(String title){
		_title = title;
		if(_textTitle != null)_textTitle.setText(_title);
	}
	
	public String getTitle(){
		return _title;
	}
	
	public Button getOKButton(){
		return _btnOk;
	}
	
	public Button getCancelButton(){
		return _btnCancel;
	}
	
	public Button getSetButton(){
		return _btnSet;
	}
	
	public void setOkButtonText(String text){
		_okText = text;
		// After creation the text is set even when empty, unlike onCreateView, which keeps the
		// layout's label for empty text.
		if(_btnOk != null)_btnOk.setText(_okText);
	}
	
	public void setCancelButtonText(String text){
		_cancelText = text;
		if(_btnCancel != null)_btnCancel.setText(_cancelText);
	}
	public void setSetButtonText(String text){
		_setText = text;
		if(_btnSet != null)_btnSet.setText(_setText);
	}
	
	/**
	 * show is a View visibility such as View.VISIBLE or View.GONE.
	 */
	public void setOkBtnVisibility(int show){
		_okShow = show;
		if(_layoutOk != null)_layoutOk.setVisibility(show);
	}
	
	public void setCancelBtnVisiable(int show){
		_cancelShow = show;
		if(_layoutCancel != null)_layoutCancel.setVisibility(show);
	}
	
	public void setSetBtnVisiable(int show){
		_setShow = show;
		if(_layoutSet != null)_layoutSet.setVisibility(show);
	}
	
	public void show(BaseActivity context){
		// A null activity shows nothing.
		if(context != null){
			show(context.getBaseFragmentManager(),"messageDlg");
		}
	}
	
	/**
	 * Hides cancel and set so only ok remains, and ok just closes the dialog by default. Returns
	 * null and shows nothing when act is null.
	 */
	public static MessageDlgFragment showOneBtnDlg(BaseActivity act,String title,String content){
		MessageDlgFragment dlg = null;
		if(act != null){
			dlg = new MessageDlgFragment();
			dlg.setTitle(title);
			dlg.setContent(content);
			dlg.setCancelBtnVisiable(View.GONE);
			dlg.setSetBtnVisiable(View.GONE);
			dlg.show(act);
		}
		return dlg;
	}
}
