/*
 * A dialog fragment with a title, a content text and three buttons (ok, cancel, open). The setters
 * only store text and listeners in fields, and onCreateView copies them onto the views it
 * inflates. They must therefore be called before the dialog is shown, because later calls do not
 * update views that already exist. The button getters return null until onCreateView has run.
 */
package com.misara.android.caraidex.customtool.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.misara.android.zdj.R;

import zenvetra.library.common.base.BaseDlgFragment;

public class ThreeDlgFragment extends BaseDlgFragment {
    private TextView _textContent;
    private TextView _textTitle;
    private Button   _btnOk;
    private Button   _btnCancel;
    private Button   _btnOpen;

    /**
     * Default empty strings keep setText from receiving null when the caller sets nothing.
     */
    private String _content = "";
    private String _title = "";
    /**
     * Default label for the open button, used unless setOpenButtonText replaces it before the view
     * is created.
     */
    private String _openText = "打开";


    private View.OnClickListener _okListener;
    private View.OnClickListener _cancelListener;
    private View.OnClickListener _openListener;


    public static ThreeDlgFragment getInstance() {
        return new ThreeDlgFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the system dialog title, so the title TextView in the layout is the
        // only heading; it must be set here, before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_three, container, false);

        _textContent = (TextView) v.findViewById(R.id.dlgthree_text_content);
        _textTitle = (TextView) v.findViewById(R.id.dlgthree_text_title);

        _textContent.setText(_content);
        _textTitle.setText(_title);

        _btnOk = (Button) v.findViewById(R.id.dlgthree_btn_ok);
        _btnCancel = (Button) v.findViewById(R.id.dlgthree_btn_cancel);
        _btnOpen = (Button) v.findViewById(R.id.dlgthree_btn_open);

        // A listener that was never set is null here, which leaves the button with no click
        // action.
        _btnOk.setOnClickListener(_okListener);
        _btnCancel.setOnClickListener(_cancelListener);
        _btnOpen.setOnClickListener(_openListener);
        _btnOpen.setText(_openText);

        return v;
    }

    /**
     * Stores the listener only; it is attached on the next onCreateView.
     */
    public void setOkLinstener(View.OnClickListener linstener){
        _okListener = linstener;
    }

    public void setCancelLinstener(View.OnClickListener linstener){
        _cancelListener = linstener;
    }

    public void setOpenLinstener(View.OnClickListener linstener){
        _openListener = linstener;
    }

    public void setContent(String content){
        _content = content;
    }
    
    public String getContent() {
        return _content;
    }
    
    public void setTitle(String title){
        _title = title;
    }

    public String getTitle() {
        return _title;
    }
    
    /**
     * Null until onCreateView has inflated the layout.
     */
    public Button getOKButton() {
        return _btnOk;
    }
    
    public Button getCancelButton(){ return _btnCancel; }

    public Button getOpenButton(){ return _btnOpen; }

    /**
     * Like the other setters, this only affects views created after the call.
     */
    public void setOpenButtonText(String text){
        _openText = text;
    }



}
