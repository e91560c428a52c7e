/*
 * Shows a centred yes/no prompt with an optional title and a message, and reports the choice to an
 * IConfirmDialog listener. Each button notifies the listener, when one is set, and then dismisses
 * the dialog. setUIContent binds the views in the constructor, so setTitleValue and
 * setContentValue can be called any time after construction.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IConfirmDialog;

public class ConfirmDialog extends BaseDialog {

    private View mView;
    private TextView tv_title;
    private TextView tv_text;
    private Button btn_yes;
    private Button btn_no;
    private IConfirmDialog iConfirmDialog;

    public ConfirmDialog(Context context) {
        super(context);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        getWindow().setAttributes(attr);
        setTitle(null);
        // The dialog is cancelable but has no cancel listener, so closing it with back or an
        // outside touch calls neither onAgree nor onNotAgree.
        setCancelable(true);
        setOnCancelListener(null);
        mView = View.inflate(context, R.layout.dialog_confirm,null );
        setUIContent(mView);

        RxView.clicks(btn_no).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if(iConfirmDialog != null) {
                    iConfirmDialog.onNotAgree();
                }
                dismiss();
            }
        });

        RxView.clicks(btn_yes).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if(iConfirmDialog != null) {
                    iConfirmDialog.onAgree();
                }
                dismiss();
            }
        });

        setContentView(mView);
        // Wraps both dimensions, unlike the full-width dialogs in this package.
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {

        tv_title = view.findViewById(R.id.tv_title);
        tv_text = view.findViewById(R.id.tv_text);
        btn_no = view.findViewById(R.id.btn_no);
        btn_yes = view.findViewById(R.id.btn_yes);
    }

    public void setOnConfirmDialogListener(IConfirmDialog iConfirmDialog) {
        this.iConfirmDialog = iConfirmDialog;
    }

    /**
     * A null or empty title hides the title view with GONE, so it takes no space; any other text
     * is shown and the view is made visible again.
     */
    public void setTitleValue(String title) {
        if(title != null && !title.isEmpty()) {
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
        else
            tv_title.setVisibility(View.GONE);
    }

    public void setContentValue(String text) {
        tv_text.setText(text);
    }

}
