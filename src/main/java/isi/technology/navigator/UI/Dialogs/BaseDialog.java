package isi.technology.navigator.UI.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base for dialogs: each binds its views in setUIContent and can hide the soft keyboard.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract void setUIContent(View view);

    /**
     * Hides the soft keyboard for the view's window; a missing view is caught and ignored.
     */
    public void closeKeyboard(View view) {

        try {

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
