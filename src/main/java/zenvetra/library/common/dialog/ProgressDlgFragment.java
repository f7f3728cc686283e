/*
 * Shows a modal, title-less dialog with a line of text and an optional spinning progress bar. The
 * static showDlg helpers build an instance, store the text and the bar flag in fields, and add the
 * dialog to the activity's fragment manager. onCreateView later inflates the layout and copies
 * those fields into the views. Setters called after the view exists also update the live widgets,
 * so the text can change while the dialog is open.
 */
package zenvetra.library.common.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenvetra.library.common.R;
import zenvetra.library.common.base.BaseActivity;
import zenvetra.library.common.base.BaseDlgFragment;

/**
 * 简单的进度条(可以显示文本提示) 
 */
public class ProgressDlgFragment extends BaseDlgFragment {

	private TextView _textContent;
	private ProgressBar _progressbar;
	
	/**
	 * Starts empty so onCreateView can call setText even when no content was ever given.
	 */
	private String _content="";
	private boolean _showProgressbar;
	
	/**
	 * Returns null and shows nothing when the activity is null; otherwise the dialog can be
	 * cancelled by the user.
	 */
	public static ProgressDlgFragment showDlg(BaseActivity act,String content,boolean showProgressBar) {
		if(act==null){
			return null;
		}
		return showDlg(act, content, showProgressBar, true);
	}
	
	public static ProgressDlgFragment showDlg(BaseActivity act,String content,boolean showProgressBar,
			boolean enableCancel) {
		if(act==null){
			return null;
		}
		ProgressDlgFragment dlg = new ProgressDlgFragment();
		dlg.setContent(content);
		dlg.showProgressBar(showProgressBar);
		dlg.setCancelable(enableCancel);
		dlg.show(act);
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title style with theme 0 limits the dialog to the inflated layout.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_progress, container, false);
		_textContent=(TextView)v.findViewById(R.id.dlgprogress_text_content);
		_progressbar = (ProgressBar)v.findViewById(R.id.dlgprogress_progressbar);
		
		// Settings made before the view existed are applied here, after the widgets are looked up.
		if(_showProgressbar==true){
			_progressbar.setVisibility(View.VISIBLE);
		}else{
			_progressbar.setVisibility(View.GONE);
		}
		_textContent.setText(_content);
		return v;
	}
	
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	

	public void show(FragmentManager manager, String tag) {
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Committing with state loss lets the dialog be added even after the activity has saved
		// its state, instead of throwing; that add may be lost if the activity is later recreated.
		ft.commitAllowingStateLoss();
	}
	
	public void setContent(String content){
		// A null content is stored as an empty string; only a non-null value is pushed into a text
		// view that already exists.
		if(content==null){
			_content="";
		}else{
			_content=content;
			if(_textContent!=null){
				_textContent.setText(_content);
			}
		}
	}
	
	public void showProgressBar(boolean show){
		_showProgressbar=show;
		if(_progressbar!=null){
			if(_showProgressbar==true){
				_progressbar.setVisibility(View.VISIBLE);
			}else{
				_progressbar.setVisibility(View.GONE);
			}		
		}
	}
	
	public String getContent(){
		return _content;
	}
	
	public TextView getTextViewContent(){
		return _textContent;
	}

	/**
	 * A null activity shows nothing; every dialog shown through this method uses the fixed tag
	 * "progressDlg".
	 */
	public void show(BaseActivity context){
		if(context!=null){
			show(context.getBaseFragmentManager(), "progressDlg");
		}
	}
	

}
