/*
 * Cancelable dialog that shows the device's stored IMEI and serial number, the company name, an
 * address supplied by the caller, and the app's version name. It offers change-company and update
 * buttons that forward to the listener. The update button starts hidden. It appears either when a
 * caller uses isBtnUpdate or when an update_app string arrives on the event bus. The dialog
 * registers with the bus in its constructor and unregisters in dismiss, so it receives bus strings
 * only while it is open.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.IAppInfoDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppInfoDialog extends BaseDialog {

    private IAppInfoDialog iAppInfoDialog;

    private View mView;
    private TextView tv_imei;
    private TextView tv_sn;
    private TextView tv_address;
    private TextView tv_version;
    private TextView tv_company;
    private Button btn_update_app;
    private Button btn_change_company;

    public AppInfoDialog(Context context) {
        super(context);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setTitle(null);
        // Unlike the other dialogs in this package, this one can be cancelled. Android's cancel
        // path ends in dismiss, so the bus unregistration there still runs.
        setCancelable(true);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_app_info, null);
        setUIContent(mView);

        // Registered without a guard. The matching unregister is in dismiss, and the constructor
        // runs once per instance, so each dialog registers once.
        EventBus.getDefault().register(this);

        // Each stored value falls back to an empty string when missing, so the layout's
        // placeholder text never shows through.
        if (SharedPreferencesManager.getInstance().getDvImei() != null) {
            tv_imei.setText(SharedPreferencesManager.getInstance().getDvImei());
        } else {
            tv_imei.setText("");
        }

        if (SharedPreferencesManager.getInstance().getDvSerialNumber() != null) {
            tv_sn.setText(SharedPreferencesManager.getInstance().getDvSerialNumber());
        } else {
            tv_sn.setText("");
        }

        if (SharedPreferencesManager.getInstance().getCompany() != null && SharedPreferencesManager.getInstance().getCompany().getName() != null) {
            tv_company.setText(SharedPreferencesManager.getInstance().getCompany().getName());
        } else {
            tv_company.setText("");
        }

        // Reads the version name of the app's own package. If the lookup fails, the field is left
        // blank instead of failing the dialog.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            tv_version.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            tv_version.setText("");
        }

        // Both buttons forward to the listener only if one is set; otherwise the click does
        // nothing and the dialog stays open.
        RxView.clicks(btn_change_company).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iAppInfoDialog != null) {
                    iAppInfoDialog.onChangeCompany();
                }
            }
        });

        RxView.clicks(btn_update_app).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iAppInfoDialog != null) {
                    iAppInfoDialog.onUpdateApp();
                }
            }
        });

        setContentView(mView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Receives every String posted on the bus while the dialog is registered. Delivery may happen
     * on the posting thread, so the view change is moved to the main thread.
     */
    @Subscribe
    public void onEvent(String str) {
        Observable.just(str)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String str) {
                        // Any other string is ignored. This event can only show the button; hiding
                        // it again needs isBtnUpdate(false).
                        switch (str) {
                            case "update_app": {
                                btn_update_app.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }


    /**
     * Unregisters before closing. This is the only place the constructor's registration is undone.
     */
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Override
    public void setUIContent(View view) {
        tv_imei = view.findViewById(R.id.tv_imei);
        tv_sn = view.findViewById(R.id.tv_sn);
        tv_address = view.findViewById(R.id.tv_address);
        tv_version = view.findViewById(R.id.tv_version);
        tv_company = view.findViewById(R.id.tv_company);
        btn_update_app = view.findViewById(R.id.btn_update_app);
        // Stays hidden until an update_app event or isBtnUpdate(true) shows it.
        btn_update_app.setVisibility(View.GONE);
        btn_change_company = view.findViewById(R.id.btn_change_company);
        // The change-company button is hidden when the app runs under one particular package name.
        if (getContext().getPackageName().equals("isi.technology.buffalotransportation")) {
            btn_change_company.setVisibility(View.GONE);
        }
    }

    /**
     * The address has no stored source in this dialog; it shows the layout's text until a caller
     * sets it.
     */
    public void setAddress(String address) {
        this.tv_address.setText(address);
    }

    public void setOnAppInfoDialogListener(IAppInfoDialog iAppInfoDialog) {
        this.iAppInfoDialog = iAppInfoDialog;
    }

    public void isBtnUpdate(boolean isBtnVisible) {
        if (isBtnVisible) {
            btn_update_app.setVisibility(View.VISIBLE);
        } else {
            btn_update_app.setVisibility(View.GONE);
        }
    }

}
