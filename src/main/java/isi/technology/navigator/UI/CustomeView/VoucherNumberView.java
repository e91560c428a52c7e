package isi.technology.navigator.UI.CustomeView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import isi.technology.navigator.R;

/**
 * Class for display voucher details info for payment
 */

public class VoucherNumberView extends BaseView{

    private View view;

    private TextInputLayout til_voucher_number;
    private EditText edt_voucher_number;

    private boolean isVoucher = false;


    public VoucherNumberView(Context context) {
        super(context, R.layout.voucher_number_item);
        // setUIContent has already run in the super constructor, so edt_voucher_number is set by
        // now; this must stay after super().
        // The field's initial empty text is skipped, so an untouched field shows no error. The
        // check runs after the field has called all its watchers: ending the stream removes
        // RxBinding's watcher, which must not happen while the field is calling them.
        RxTextView.textChanges(edt_voucher_number)
                .skipInitialValue()
                .observeOn(AndroidSchedulers.mainThread())
                .all(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        return isCheckVoucherNumber(charSequence.toString());
                    }
                })
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                });

        edt_voucher_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any earlier error before each edit; the check after the edit can set it
                // again.
                til_voucher_number.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // isVoucher follows the latest text, so it is false whenever the field is empty.
                isVoucher = isCheckVoucherNumber(editable.toString());
            }
        });

    }


    /**
     * Init Elements in UI content
     * @param view Voucher number content view
     */
    @Override
    public void setUIContent(View view) {
        this.view = view;
        til_voucher_number = view.findViewById(R.id.til_voucher_number);
        edt_voucher_number = view.findViewById(R.id.edt_voucher_number);
    }


    /**
     * check voucher number
     * @param voucher_number number of voucher
     * @return true if voucher number is valid, false if not
     */
    private boolean isCheckVoucherNumber(String voucher_number)
    {
        if (voucher_number.isEmpty()) {
            til_voucher_number.setError("Voucher number is empty!");
            return false;
        }
        return true;
    }


    public boolean isVoucher() {
        return isVoucher;
    }

    public String getVoucherNumber() {
        return edt_voucher_number.getText().toString();
    }

    public View getView() {
        return view;
    }
}
