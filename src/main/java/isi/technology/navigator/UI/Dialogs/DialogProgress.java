/*
 * Shows the dialog_progress layout as a centred, non-cancelable dialog with no interactive views,
 * so the caller must dismiss it.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import isi.technology.navigator.R;

public class DialogProgress extends BaseDialog {

    private View mView;

    public DialogProgress(Context context) {
        super(context);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);
        mView = View.inflate(context, R.layout.dialog_progress, null);

        // Sizes the content from the dialog_width and dialog_height dimension resources, converted
        // to whole pixels, and centres it inside the content frame.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                context.getResources().getDimensionPixelOffset(R.dimen.dialog_width),
                context.getResources().getDimensionPixelOffset(R.dimen.dialog_height));
        params.gravity = Gravity.CENTER;

        addContentView(mView, params);
    }

    /**
     * Binds nothing; the constructor never calls it.
     */
    @Override
    public void setUIContent(View view) {

    }

}
