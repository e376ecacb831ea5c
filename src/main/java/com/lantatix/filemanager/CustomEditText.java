/*
 * Text field the activity uses for search, new-file and rename input. Focus changes open and close
 * the soft keyboard, and Back is caught before the input method sees it and routed to cancel. In
 * search mode a text watcher caps the text at ten characters.
 */
package com.lantatix.filemanager;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import hz.dodo.TstUtil;

public class CustomEditText extends EditText{
	public final int SEARCH = 0;
	public final int CREATEFILE = 1;
	public final int RENAME = 2;
	private CustomWatcher customWatcher;
	private InputMethodManager imm;
	private MainActivity main;
	/**
	 * Starts at -1, which matches none of the three modes, so no length cap applies until
	 * setEditType is called.
	 */
	private int editType = -1;
	
	public CustomEditText(final MainActivity context) {
		super(context);
		main = context;
		customWatcher = new CustomWatcher(this);
		addTextChangedListener(customWatcher);
		imm = (InputMethodManager)main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Gaining focus opens the keyboard for this view; losing it, including through clearFocus
		// in cancel, hides it.
		setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					imm.showSoftInput(v, 0);
				}else{
					imm.hideSoftInputFromWindow(getWindowToken(), 0); //强制隐藏键盘
				}
			}
		});
	}
	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back reaches neither the input method nor the activity; it cancels once, on release.
			if (event.getAction() == KeyEvent.ACTION_UP)
				cancel();
			return true;

		default:
			break;
		}
		return super.dispatchKeyEventPreIme(event);
	}
	/**
	 * Ends an edit session in order: focus, keyboard, the view in the activity, then the text.
	 * Clearing the text last fires the watcher on an empty string, which deletes nothing.
	 */
	public void cancel(){
		clearFocus();
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		main.removeEditView();
		setText("");
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	public void setEditType(int type){
		editType = type;
	}
	class CustomWatcher implements TextWatcher{

		EditText et;
		int pad_l, pad_r;
		Paint pt;
		int selectionStart;
		int selectionEnd;
		TstUtil tstUtil;

		public CustomWatcher(EditText ett) {
			et = ett;
			pad_l = et.getPaddingLeft();
			pad_r = et.getPaddingRight();
			pt = et.getPaint();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {


		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = et.getSelectionStart();  
			selectionEnd = et.getSelectionEnd();
			if(editType == SEARCH){
				if(s.length() > 10){
					// Removes the character just before the cursor: typing an eleventh character
					// at the end of ten leaves the cursor at 11, so range 10..11 is deleted and
					// the cursor goes back to 10.
					s.delete(selectionStart-1, selectionEnd);
					et.setSelection(selectionStart-1);
					// Created on the first overflow and reused for later warnings.
					if(tstUtil == null){
						tstUtil = new TstUtil(main, 0);
					}
					tstUtil.showTst("已经超出长度");
				}
			}
		}

	}
}
