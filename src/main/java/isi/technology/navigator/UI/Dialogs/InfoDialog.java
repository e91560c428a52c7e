/*
 * Shows an informational text in a full-width, cancelable dialog whose single button dismisses it.
 * The window type is switched to an overlay type so the dialog can appear above other windows. The
 * text is placed into tv_info through a one-item stream delivered on the main thread.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.R;

public class InfoDialog extends BaseDialog {

    private View mView;
    private TextView tv_info;
    private Button btn_got_it;

    public InfoDialog(Context context, String info) {
        super(context);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;

        // This part will overlap on other activity
        try {
            // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
            // versions use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        } catch (SecurityException e) {
            // A failure to change the type is only logged; construction goes on and the window
            // keeps its default type.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        getWindow().setAttributes(attr);
        setTitle(null);
        setCancelable(true);
        setOnCancelListener(null);
        mView = View.inflate(context, R.layout.dialog_info,  null );
        setUIContent(mView);

        // The main-thread observeOn posts delivery, so tv_info gets its text on a later
        // main-thread pass rather than inside this constructor. The computation hop before it has
        // no effect on where onNext runs.
        Observable.just(info)
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {}

                    @Override
                    public void onNext(String infoText) {
                        tv_info.setText(infoText);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {}
                });

        // Dismissing is the button's only action; no listener is notified.
        RxView.clicks(btn_got_it).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
            }
        });

        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        btn_got_it = view.findViewById(R.id.btn_got_it);
        tv_info  = view.findViewById(R.id.tv_info);
    }

}
