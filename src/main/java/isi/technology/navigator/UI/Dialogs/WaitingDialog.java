/*
 * Shows a status message, green for success or dark red for failure, and closes itself three
 * seconds after it is built. The caller sets the message with setStatus_value, and the user can
 * also cancel the dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import isi.technology.navigator.R;

import java.util.concurrent.TimeUnit;

public class WaitingDialog extends BaseDialog {

    private View mView;
    private TextView tv_info, tv_status;
    private String status_value;


    public WaitingDialog(Context context, boolean success) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);


        mView = View.inflate(context, R.layout.dialog_waiting, null);
        setUIContent(mView);

        if (success) tv_status.setTextColor(getContext().getResources().getColor(R.color.green));
        else
            tv_status.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));


        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The timer starts in the constructor, not in show, so a dialog shown later stays up for
        // less than three seconds. It fires on RxJava's computation scheduler, and Dialog.dismiss
        // posts itself to the dialog's own thread when called from elsewhere. A dismiss after the
        // user has already cancelled does nothing.
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        dismiss();
                    }
                });

    }

    @Override
    public void setUIContent(View v) {
        tv_info = v.findViewById(R.id.tv_info);
        tv_status = v.findViewById(R.id.tv_status);
    }


    /**
     * Writes straight to tv_status, which setUIContent has already bound, so it can be called
     * right after construction.
     */
    public void setStatus_value(String status_value) {
        tv_status.setText(status_value);
    }

}
