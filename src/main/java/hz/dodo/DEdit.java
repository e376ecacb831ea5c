/*
 * An EditText whose text size comes from PaintUtil, padded by fw / 24 on each side, that can show
 * or hide the soft keyboard for itself.
 */
package hz.dodo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class DEdit extends EditText{
	InputMethodManager imm;

	public DEdit(Context ctx, AttributeSet attrs, int type, int fw, int fh){
		super(ctx, attrs);
		imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// fontS_3 is read once here, so PaintUtil.getInstance must have run first or the size is
		// 0.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, PaintUtil.fontS_3);
		setPadding(fw / 24, 0, fw / 24, 0);
	}

	public void showInput(){
		imm.showSoftInput(this, 0);
	}

	public void dismissInput(){
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
