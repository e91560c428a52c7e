/*
 * Shows a modal payment dialog for an order. It loads the client's unpaid orders into a selectable
 * list, lets the user pick one of the payment methods the order allows, and submits the selected
 * orders as one payment. Selecting rows keeps running totals of price and vouchers in step with
 * paymentRequest, and these drive the summary line and whether Collect is enabled. Cash, check and
 * voucher payments go straight to ApiRequest; card data is first encrypted through the Accept SDK,
 * whose callback then sends the request. The dialog stays registered on EventBus from show to
 * dismiss, so paid-order and connectivity events can close or refresh it.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function5;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IPayment;
import isi.technology.navigator.Adapter.Interface.IPaymentTripAdapter;
import isi.technology.navigator.Adapter.PaymentTripAdapter;
import isi.technology.navigator.DataLogic.Interface.IOrdersLogic;
import isi.technology.navigator.DataLogic.OrdersLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.InternetConnection;
import isi.technology.navigator.Model.Order.CancelOrderResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Order.OrderResponse;
import isi.technology.navigator.Model.Order.UnPaidOrderRequest;
import isi.technology.navigator.Model.Payment.PaymentRequest;
import isi.technology.navigator.Model.Payment.PaymentResponse;
import isi.technology.navigator.Model.Payment.PrivatePayResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.OrdersSingleton;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.CustomeView.VoucherNumberView;
import isi.technology.navigator.UI.Dialogs.Interface.IPaymentDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.authorize.acceptsdk.AcceptSDKApiClient;
import net.authorize.acceptsdk.datamodel.merchant.ClientKeyBasedMerchantAuthentication;
import net.authorize.acceptsdk.datamodel.transaction.CardData;
import net.authorize.acceptsdk.datamodel.transaction.EncryptTransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionObject;
import net.authorize.acceptsdk.datamodel.transaction.TransactionType;
import net.authorize.acceptsdk.datamodel.transaction.callbacks.EncryptTransactionCallback;
import net.authorize.acceptsdk.datamodel.transaction.response.EncryptTransactionResponse;
import net.authorize.acceptsdk.datamodel.transaction.response.ErrorTransactionResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to three sources at once: ApiRequest reports payment results through IPayment,
 * OrdersLogic reports the unpaid-order list through IOrdersLogic, and the Accept SDK reports card
 * encryption through EncryptTransactionCallback.
 */
public class NewPaymentDialog extends BaseDialog implements  EncryptTransactionCallback, IPayment,IOrdersLogic {

    private final String TAG="ISI_PaymentDialog";
    private RadioButton radio_cash;
    private RadioButton radio_check;
    private RadioButton radio_voucher;
    private RadioButton radio_credit_card;
    private LinearLayout card_info_content;
    private TextInputLayout til_card;
    private EditText edt_card;
    private TextInputLayout til_month;
    private EditText edt_month;
    private TextInputLayout til_year;
    private EditText edt_year;
    private TextInputLayout til_cvv;
    private EditText edt_cvv;
    private TextInputLayout til_email;
    private EditText edt_email;
    private LinearLayout check_info_content;
    private TextInputLayout til_check_number;
    private EditText edt_check_number;
    private LinearLayout voucher_info_content;
    private PaymentTripAdapter paymentTripAdapter;
    private TextView tv_summery;

    private Button btn_hide;
    private Button btn_collect;

    private View mView;

    /**
     * The check runs on the field's displayed text, which formatText fills with spaces, so the
     * spaces count toward this length. For example, "1234 5678 90" is 12 characters and passes
     * with only 10 digits.
     */
    private final int MIN_CARD_NUMBER_LENGTH =12;
    private final int MONTH_COUNT = 12;
    private final int CVV_COUNT =3;
    /**
     * Prepended to the two-digit year typed by the user, so "yy" is sent to the SDK as "20yy".
     */
    private final String YEAR_PREFIX ="20";
    private IPaymentDialog iPaymentDialog;
    /**
     * Chooses what the Collect button does: while false, a tap submits the payment; when true, a
     * tap only dismisses the dialog.
     */
    private boolean is_at_do = false;


    private ImageView img_back;
    private TextView tv_client_name;
    private ApiRequest apiRequest;
    /**
     * Holds the chosen payment method and the selected orders. Method 0 means nothing is chosen
     * yet, and checkPayment keeps Collect disabled in that state.
     */
    private PaymentRequest paymentRequest;
    private AcceptSDKApiClient apiClient;
    private Order order;
    private ProgressBar pg_bar;
    private OrdersLogic ordersLogic;
    // Linear layout manager.
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler_trip;
    /**
     * Running sum of the prices of the selected rows. onSelectTrip adds to it or subtracts from
     * it, and clearAmount resets it whenever the list is reloaded.
     */
    private double total_amount = 0.0;
    /**
     * Running sum of the voucher counts of the selected rows. In voucher mode, setPrice uses it as
     * the number of voucher input fields to show.
     */
    private int total_voucher = 0;
    /**
     * Kept in the same order as the children of voucher_info_content, so addVoucherNumber can
     * remove the same index from both.
     */
    private List<VoucherNumberView> voucherNumberViews = new ArrayList<>();


    public NewPaymentDialog(Context context, Order order) {
        super(context);

        // Centers the window and blocks back-press and outside-touch cancel, so the dialog can
        // only close through its own buttons or through the payment and event callbacks.
        WindowManager.LayoutParams lp  = getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        setTitle(null);
        setCancelable(false);
        setOnCancelListener(null);

        this.order = order;
        apiRequest = new ApiRequest(getContext());
        apiRequest.setOnPaymentOrderListener(this);

        ordersLogic = new OrdersLogic(getContext());
        ordersLogic.setOnOrderLogicListener(this);

        paymentRequest = new PaymentRequest();
        paymentRequest.setPayment_method(0);

        try {
            // If the builder throws NullPointerException, the exception is only printed and
            // apiClient stays null. The later getTokenWithRequest call then throws inside
            // createRequest's own NullPointerException catch.
            AcceptSDKApiClient.Environment environment = AcceptSDKApiClient.Environment.PRODUCTION;
            apiClient = new AcceptSDKApiClient.Builder(getContext(),environment)
                    .connectionTimeout(4000)    // optional connection time out in milliseconds
                    .build();


        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // setUIContent must run before anything below, because every view field used by the
        // listeners is assigned there.
        mView = View.inflate(context, R.layout.dialog_new_payment,null);

        setUIContent(mView);

        paymentTripAdapter = new PaymentTripAdapter(getContext(), R.layout.payment_trip_item, new ArrayList<Order>(), this);

        // Called when a row's selection flips. The order's isSelected state tells whether to add
        // or subtract its price and vouchers. For example, selecting two orders of 10.0 and 15.5
        // gives a total of 25.5, and deselecting the first leaves 15.5. After the totals change,
        // the request's order set, the summary and the Collect button are all refreshed.
        paymentTripAdapter.setOnPaymentTripAdapterListener(new IPaymentTripAdapter() {
            @Override
            public void onSelectTrip(Order order) {

                if (order.isSelected()){
                    total_amount = total_amount + order.getPrice();
                    total_voucher = total_voucher + order.getVouchers();
                } else {
                    total_amount = total_amount - order.getPrice();
                    total_voucher = total_voucher - order.getVouchers();
                }

                paymentRequest.updateOrders(order);
                setPrice(paymentRequest.getPayment_method());
                checkPayment();
            }
        });

        recycler_trip.setAdapter(paymentTripAdapter);
        // Builds a header of the form "<payment_info> (First Last)" from the order's client
        // details.
        tv_client_name.setText(context.getResources().getText(R.string.payment_info));
        tv_client_name.append(" (");
        tv_client_name.append(order.getClient_detail().getFirstName());
        tv_client_name.append(" ");
        tv_client_name.append(order.getClient_detail().getLastName());
        tv_client_name.append(")");

        // Only the radio buttons whose method appears in the order's payment_methods list become
        // visible; setUIContent hid all four.
        paymentPermission(order);

        // The four radio listeners act only on the button being checked, not on the one being
        // unchecked, so a switch between methods runs the update once.
        radio_cash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()){

                    paymentLogic(ISIConstants.PaymentMethod.CASH);

                    checkPayment();
                    setPrice(paymentRequest.getPayment_method());
                }
            }
        });

        radio_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()){

                    paymentLogic(ISIConstants.PaymentMethod.CHECK);

                    checkPayment();
                    setPrice(paymentRequest.getPayment_method());
                }
            }
        });

        radio_voucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()){

                    paymentLogic(ISIConstants.PaymentMethod.VOUCHER);

                    checkPayment();
                    setPrice(paymentRequest.getPayment_method());
                }
            }
        });

        radio_credit_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (compoundButton.isChecked()){

                    paymentLogic(ISIConstants.PaymentMethod.CREDIT_CARD);

                    checkPayment();
                    setPrice(paymentRequest.getPayment_method());
                }
            }
        });

        // Nothing happens on a tap if no listener has been set; otherwise the listener gets the
        // order back and the dialog closes.
        RxView.clicks(img_back).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iPaymentDialog != null){
                    iPaymentDialog.onBackStep(order);
                    dismiss();
                }
            }
        });

        RxView.clicks(btn_collect).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The button is disabled and grayed before the request starts, so repeated taps
                // can't send a second payment. responseFailPayment, onErrorReceived and the check
                // and voucher validation failures in createRequest re-enable it.
                if (is_at_do == false){
                    btn_collect.setEnabled(false);
                    btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner_gray));
                    createRequest();
                } else {
                    dismiss();
                }

            }
        });


        // btn_hide starts out GONE in setUIContent, so this handler only fires if the button is
        // made visible elsewhere.
        RxView.clicks(btn_hide).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                iPaymentDialog.onHideDialog();
                dismiss();
            }
        });

        // RxTextView emits each field's current text on subscribe, and after that any edit to any
        // of the five fields reruns the checks with the latest text of all five. The && stops at
        // the first failing check, so only that field's layout gets an error set. The Boolean
        // result reaches an empty consumer, so the only visible effect is that error text.
        Observable.combineLatest(RxTextView.textChanges(edt_card),
                RxTextView.textChanges(edt_month),
                RxTextView.textChanges(edt_year),
                RxTextView.textChanges(edt_cvv),
                RxTextView.textChanges(edt_email),
                new Function5<CharSequence, CharSequence, CharSequence, CharSequence,CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, CharSequence charSequence4, CharSequence charSequence5) throws Exception {
                        return isCheckCard(charSequence.toString()) && isCheckMonth(charSequence2.toString()) && isCheckYear(charSequence3.toString()) && isCheckCVV(charSequence4.toString()) && isCheckEmail(charSequence5.toString());
                    }

                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                });



        // Reformats the card number as the user types. beforeTextChanged clears the field's
        // previous error.
        edt_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                til_card.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher is removed before setText and added back afterwards; otherwise
                // setText would call afterTextChanged again and recurse.
                edt_card.removeTextChangedListener(this);

                int cursorPosition = edt_card.getSelectionStart();
                String withSpaces = formatText(editable);
                edt_card.setText(withSpaces);
                // Moves the cursor by the amount the text grew or shrank. For example, typing a
                // fifth digit turns "12345" (cursor at 5) into "1234 5", which is one character
                // longer, so the cursor moves to 6 and stays after the new digit.
                int formattedLength = withSpaces.length() > 20 ? withSpaces.length() - 1 : withSpaces.length();

                edt_card.setSelection(cursorPosition + (formattedLength - editable.length()));
                edt_card.addTextChangedListener(this);
            }
        });
        // The month, year, CVV and email watchers only clear the field's error when the user
        // starts editing; the combined check above sets any new error.
        edt_month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                til_month.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edt_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                til_year.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edt_cvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                til_cvv.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                til_email.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The check-number field is outside the combined card check, so this watcher validates it
        // itself after every edit.
        edt_check_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                til_check_number.setError("");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                isCheckCheckNumber(editable.toString());
            }
        });


        // The window is resized to full width only after the content view is set.
        setContentView(mView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);


        // Loads the unpaid orders tied to this order. The result arrives in onGetUnPaidOrders, or
        // in getOnRequestFail if the request fails.
        ordersLogic.requestUnPaidOrders(UnPaidOrderRequest.newBuilder().setOrder_id(order.getId()).build());

    }

    /**
     * Looks up every view from the inflated layout and starts with the method radios, the three
     * detail panels, the hide button and the progress bar hidden. paymentPermission and
     * paymentLogic later reveal what applies.
     */
    @Override
    public void setUIContent(View mView) {


        img_back = mView.findViewById(R.id.img_back);
        tv_client_name = mView.findViewById(R.id.tv_client_name);
        btn_collect = mView.findViewById(R.id.btn_collect);
        tv_summery = mView.findViewById(R.id.tv_summery);
        btn_hide = mView.findViewById(R.id.btn_hide);
        btn_hide.setVisibility(View.GONE);
        radio_cash = mView.findViewById(R.id.radio_cash);
        radio_cash.setVisibility(View.GONE);
        radio_check = mView.findViewById(R.id.radio_check);
        radio_check.setVisibility(View.GONE);
        radio_voucher = mView.findViewById(R.id.radio_voucher);
        radio_voucher.setVisibility(View.GONE);

        radio_credit_card = mView.findViewById(R.id.radio_credit_card);
        radio_credit_card.setVisibility(View.GONE);

        card_info_content = mView.findViewById(R.id.card_info_content);
        card_info_content.setVisibility(View.GONE);

        til_card = mView.findViewById(R.id.til_card);
        edt_card = mView.findViewById(R.id.edt_card);

        til_month = mView.findViewById(R.id.til_month);
        edt_month = mView.findViewById(R.id.edt_month);

        til_year = mView.findViewById(R.id.til_year);
        edt_year = mView.findViewById(R.id.edt_year);

        til_cvv = mView.findViewById(R.id.til_cvv);
        edt_cvv = mView.findViewById(R.id.edt_cvv);

        til_email = mView.findViewById(R.id.til_email);
        edt_email = mView.findViewById(R.id.edt_email);

        check_info_content = mView.findViewById(R.id.check_info_content);
        check_info_content.setVisibility(View.GONE);

        til_check_number = mView.findViewById(R.id.til_check_number);
        edt_check_number = mView.findViewById(R.id.edt_check_number);

        voucher_info_content = mView.findViewById(R.id.voucher_info_content);
        voucher_info_content.setVisibility(View.GONE);



        pg_bar = mView.findViewById(R.id.pg_bar);
        pg_bar.setVisibility(View.GONE);


        linearLayoutManager = new LinearLayoutManager(getContext());
        recycler_trip = mView.findViewById(R.id.recycler_trip);
        recycler_trip.setHasFixedSize(false);
        recycler_trip.setNestedScrollingEnabled(false);
        recycler_trip.setLayoutManager(linearLayoutManager);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Called after the list is replaced with new data, so the totals start again from zero and the
     * summary is redrawn for the current method.
     */
    private void clearAmount(){
        total_amount = 0.0;
        total_voucher = 0;
        setPrice(paymentRequest.getPayment_method());
    }

    @Override
    public void onPrepareRequest() {
        pg_bar.setVisibility(View.VISIBLE);
    }

    /**
     * For each paid order id, finds the matching order in OrdersSingleton and copies the
     * response's paid flag onto it; ids with no local order are skipped. It then posts the
     * "resume" string on EventBus and closes the dialog.
     */
    @Override
    public void responseSuccessPayment(final PaymentResponse paymentResponse) {
        if (!paymentResponse.getOrder_ids().isEmpty()){
            for (int i=0; i<paymentResponse.getOrder_ids().size(); i++){
                Order order = OrdersSingleton.getInstance().findOrderById(paymentResponse.getOrder_ids().get(i));
                if (order != null) {
                    OrdersSingleton.getInstance().findOrder(order).setIs_payed(paymentResponse.isIs_payed());
                }
            }
        }

        EventBus.getDefault().post("resume");
        pg_bar.setVisibility(View.GONE);
        dismiss();
    }

    /**
     * Hides the progress bar, makes Collect usable again so the user can retry, and shows the
     * server's message.
     */
    @Override
    public void responseFailPayment(int code, String message) {
        pg_bar.setVisibility(View.GONE);
        btn_collect.setEnabled(true);
        btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
        ISIUtils.showToast(getContext(),message, Toast.LENGTH_SHORT);
    }

    /**
     * Called by the Accept SDK when card encryption fails. No payment request has been sent at
     * this point, so the button is re-enabled and the SDK's first error message is logged and
     * shown.
     */
    @Override
    public void onErrorReceived(ErrorTransactionResponse errorTransactionResponse) {
        Log.w(TAG, errorTransactionResponse.getResultCode() + " "  + errorTransactionResponse
                .getFirstErrorMessage().getMessageText());

        btn_collect.setEnabled(true);
        btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
        ISIUtils.showToast(getContext(), errorTransactionResponse
                .getFirstErrorMessage().getMessageText(), Toast.LENGTH_LONG);
    }

    /**
     * Second half of the card flow started in createRequest. The SDK's opaque token replaces raw
     * card data in the request, and the request is then sent with the stored auth token.
     */
    @Override
    public void onEncryptionFinished(EncryptTransactionResponse encryptTransactionResponse) {

        Log.w(TAG, encryptTransactionResponse.getDataDescriptor());

        try {
            // Takes the last four characters of the formatted card text on screen. If this throws,
            // the exception is only printed and the request is still sent without last_four or
            // opaque data.
            String last_four = edt_card.getText().toString().substring(
                    edt_card.getText().length() - 4,
                    edt_card.getText().length()
            );

            Log.w("ISI_last_four", last_four);

            paymentRequest.setLast_four(last_four);
            paymentRequest.setOpaque_data(encryptTransactionResponse.getDataValue());
        }catch (Exception e){
            e.printStackTrace();
        }

       apiRequest.setRequestPaymentOrder(SharedPreferencesManager.getInstance().getToken(), paymentRequest);
    }

    /**
     * Creates transactionObject
     *
     * @return EncryptTransactionObject
     */
    private EncryptTransactionObject prepareTransactionObject(String cardNumber, String month, String year, String cvv) {
        // The merchant login id and client key are read from SharedPreferencesManager each time,
        // not cached in the dialog.
        ClientKeyBasedMerchantAuthentication merchantAuthentication =
                ClientKeyBasedMerchantAuthentication.
                        createMerchantAuthentication(
                                SharedPreferencesManager.getInstance().getAuthorizeNetApiLoginId(),
                                SharedPreferencesManager.getInstance().getAuthorizeNetClientKey()
                        );

        return TransactionObject.createTransactionObject(
                TransactionType.SDK_TRANSACTION_ENCRYPTION)
                .cardData(prepareCardData(cardNumber, month, year, cvv))
                .merchantAuthentication(merchantAuthentication)
                .build();
    }

    /**
     * Prepares cardData for transactionObject
     *
     * @param cardNumber card number
     * @param month      card expiry date month value
     * @param year       card expiry date year value
     * @param cvv        cvv security code
     * @return Card instance
     */
    private CardData prepareCardData(String cardNumber, String month, String year, String cvv) {
        return new CardData.Builder(cardNumber, month, year).cvvCode(cvv).build();
    }

    /**
     * @return order instance
     */
    public Order getOrder() {
        return order;
    }

    /**
     * Takes the formatted text with its spaces. It fails on empty text or on fewer than
     * MIN_CARD_NUMBER_LENGTH characters, and sets the matching error on til_card.
     */
    private boolean isCheckCard(String card_number){

        if (card_number.isEmpty()) {
            til_card.setError("Card number is empty!");
            return false;
        }
        if (card_number.length() < MIN_CARD_NUMBER_LENGTH){
            til_card.setError("Card number is invalid!");
            return false;
        }

        return true;
    }

    /**
     * Fails on empty text or on a value above 12. Integer.valueOf throws NumberFormatException if
     * the text is not an integer, for example "1a", and 0 passes this check.
     */
    private boolean isCheckMonth(String month){


        if (month.isEmpty()){
            til_month.setError("Month number is empty!");
            return false;
        }

        int val = Integer.valueOf(month);

        if (val>MONTH_COUNT){
            til_month.setError("Month is invalid!");
            return false;
        }

        return true;
    }

    /**
     * Checks only that the year is not empty; there is no range or length check.
     */
    private boolean isCheckYear(String year){
        if (year.isEmpty()){
            til_year.setError("Year number is empty!");
            return false;
        }
        return true;
    }

    /**
     * Requires at least three characters, so both 3- and 4-digit codes pass.
     */
    private boolean isCheckCVV(String cvv){
        if (cvv.isEmpty()){
            til_cvv.setError("CVV is empty!");
            return false;
        }

        if (cvv.length() < CVV_COUNT){
            til_cvv.setError("CVV is invalid!");
            return false;
        }
        return true;
    }

    /**
     * Returns false on empty input, so createRequest just leaves the email off the request. An
     * empty email does not block a card payment, even though this check reports it as a failure.
     */
    private boolean isCheckEmail(String email){
        if (email.isEmpty()){
            til_email.setError("Email is optional!");
            return false;
        }

        if (!ISIHelper.checkEmail(email)){
            til_email.setError("Email is invalid!");
            return false;
        }
        return true;
    }

    /**
     * Used both by the watcher on each edit and by createRequest before a check payment is sent.
     */
    private boolean isCheckCheckNumber(String number){

        if (number.isEmpty()){
            til_check_number.setError("Check number is empty!");
            return false;
        }

        return true;
    }

    /**
     * Keeps only digits, caps them at 16, and puts a space before every fourth digit after the
     * first group. For example, "4111111111111111999" becomes "4111 1111 1111 1111"; letters and
     * extra digits are dropped.
     */
    private String formatText(CharSequence text) {
        StringBuilder formatted = new StringBuilder();
        int count = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (Character.isDigit(text.charAt(i))) {
                if (count % 4 == 0 && count > 0 && count < 16)
                    formatted.append(" ");

                if (count < 16)
                    formatted.append(text.charAt(i));

                ++count;
            }
        }

        return formatted.toString();
    }



    /**
     * Stores the method on both the adapter and the request, and shows at most one details panel:
     * check number for CHECK, card fields for CREDIT_CARD, voucher fields for VOUCHER. Cash and
     * method 0 show none.
     */
    private void paymentLogic(int payment_method){


        paymentTripAdapter.setPayment_type(payment_method);


        if (payment_method == 0){
            paymentRequest.setPayment_method(0);
            card_info_content.setVisibility(View.GONE);
            voucher_info_content.setVisibility(View.GONE);
            check_info_content.setVisibility(View.GONE);
        }

        if (payment_method == ISIConstants.PaymentMethod.CASH){
            paymentRequest.setPayment_method(ISIConstants.PaymentMethod.CASH);

            card_info_content.setVisibility(View.GONE);
            voucher_info_content.setVisibility(View.GONE);
            check_info_content.setVisibility(View.GONE);

        }

        if (payment_method == ISIConstants.PaymentMethod.CHECK){
            paymentRequest.setPayment_method(ISIConstants.PaymentMethod.CHECK);

            card_info_content.setVisibility(View.GONE);
            voucher_info_content.setVisibility(View.GONE);
            check_info_content.setVisibility(View.VISIBLE);
        }

        if (payment_method == ISIConstants.PaymentMethod.CREDIT_CARD){
            paymentRequest.setPayment_method(ISIConstants.PaymentMethod.CREDIT_CARD);


            card_info_content.setVisibility(View.VISIBLE);
            voucher_info_content.setVisibility(View.GONE);
            check_info_content.setVisibility(View.GONE);
        }

        if (payment_method == ISIConstants.PaymentMethod.VOUCHER){
            paymentRequest.setPayment_method(ISIConstants.PaymentMethod.VOUCHER);

            card_info_content.setVisibility(View.GONE);
            voucher_info_content.setVisibility(View.VISIBLE);
            check_info_content.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the payment in the way the selected method requires. Card payments go to the Accept
     * SDK first and continue in onEncryptionFinished or onErrorReceived. Cash is sent at once.
     * Check and voucher payments are sent only if their inputs pass validation; otherwise the
     * Collect button is re-enabled here.
     */
    private void createRequest(){


        if (paymentRequest.getPayment_method() == ISIConstants.PaymentMethod.CREDIT_CARD){
            try {
                String card_number = edt_card.getText().toString();
                // formatText adds spaces for display, so they are stripped here to get the plain
                // digits the SDK needs.
                card_number = card_number.replace(" ","");

                String month = edt_month.getText().toString();

                String year = YEAR_PREFIX + edt_year.getText().toString();
                String cvv = edt_cvv.getText().toString();

                if (isCheckEmail(edt_email.getText().toString())){
                    paymentRequest.setEmail(edt_email.getText().toString());
                }

                Log.w(TAG, "Month: "+month+"\nYear: "+year+"\nEmail: "+edt_email.getText().toString());

                EncryptTransactionObject transactionObject = prepareTransactionObject(
                        card_number, month, year, cvv
                );

                //Get token
                apiClient.getTokenWithRequest(transactionObject, this);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // Cash has no validation step, so the button stays disabled until the payment
            // callback.
            if (paymentRequest.getPayment_method() == ISIConstants.PaymentMethod.CASH){
                apiRequest.setRequestPaymentOrder(SharedPreferencesManager.getInstance().getToken(), paymentRequest);
            }

            if (paymentRequest.getPayment_method() == ISIConstants.PaymentMethod.CHECK) {
                if (isCheckCheckNumber(edt_check_number.getText().toString())){
                    paymentRequest.setCheck_number(edt_check_number.getText().toString());
                    apiRequest.setRequestPaymentOrder(SharedPreferencesManager.getInstance().getToken(), paymentRequest);
                } else {
                    btn_collect.setEnabled(true);
                    btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
                }

            }

            if (paymentRequest.getPayment_method() == ISIConstants.PaymentMethod.VOUCHER) {
                if (isCheckAllVouchers()){

                    paymentRequest.setVoucher_number(createVoucherString());
                    apiRequest.setRequestPaymentOrder(SharedPreferencesManager.getInstance().getToken(), paymentRequest);

                } else {
                    btn_collect.setEnabled(true);
                    btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
                }
            }
        }
    }

    /**
     * Rebuilds the summary from scratch each time. For methods other than voucher, it appends "$"
     * and the rounded total when the total is above zero. For VOUCHER, it also resizes the voucher
     * fields to total_voucher; for example, 3 gives three fields and "3 voucher". Any exception is
     * printed and the summary is left as it is.
     */
    private void setPrice(int payment_type){

        try{
            tv_summery.setText(getContext().getResources().getString(R.string.summary));

            if (payment_type != ISIConstants.PaymentMethod.VOUCHER && total_amount > 0){
                tv_summery.append("$");
                tv_summery.append(String.valueOf(ISIHelper.DoubleRound(total_amount)));
            }

            if (payment_type == ISIConstants.PaymentMethod.VOUCHER){
                tv_summery.append(" ");
                addVoucherNumber(total_voucher);

                if (total_voucher > 0){
                    tv_summery.append(String.valueOf(total_voucher));
                    tv_summery.append(" ");
                    tv_summery.append(getContext().getResources().getString(R.string.voucher));
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Each method code in the order's list reveals its radio button. Unknown codes and duplicates
     * have no further effect.
     */
    private void paymentPermission(Order order){

        for (int i=0; i<order.getPayment_methods().size(); i++){

            if (order.getPayment_methods().get(i) == ISIConstants.PaymentMethod.CASH){
                radio_cash.setVisibility(View.VISIBLE);
            }

            if (order.getPayment_methods().get(i) == ISIConstants.PaymentMethod.CHECK){
                radio_check.setVisibility(View.VISIBLE);
            }

            if (order.getPayment_methods().get(i) == ISIConstants.PaymentMethod.CREDIT_CARD){
                radio_credit_card.setVisibility(View.VISIBLE);
            }

            if (order.getPayment_methods().get(i) == ISIConstants.PaymentMethod.VOUCHER){
                radio_voucher.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Collect is usable only when a method is chosen and at least one order is in the request; an
     * empty selection or method 0 keeps it gray and disabled.
     */
    private void checkPayment(){
        if (paymentRequest.getPayment_method() == 0 || paymentRequest.getOrders().isEmpty()) {
            btn_collect.setEnabled(false);
            btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner_gray));
        } else {
            btn_collect.setEnabled(true);
            btn_collect.setBackground(getContext().getResources().getDrawable(R.drawable.btn_bg_corner));
        }
    }

    /**
     * Grows or shrinks the voucher inputs to exactly number fields, adding or removing at the end
     * so that earlier fields keep what was typed. For example, 5 fields and number 2 removes the
     * last 3 views from both the list and the layout.
     */
    private void addVoucherNumber(int number){

        if (number < voucherNumberViews.size()){

            int remove = voucherNumberViews.size()-number;

            // Drop surplus voucher fields from the end
            for (int i=0;i<remove;i++){
                int last = voucherNumberViews.size() - 1;
                voucherNumberViews.remove(last);
                voucher_info_content.removeViewAt(last);
            }

        } else {
            int add = number - voucherNumberViews.size() ;
            for (int i=0;i<add;i++){
                VoucherNumberView voucherNumberView = new VoucherNumberView(getContext());
                voucherNumberViews.add(voucherNumberView);
                voucher_info_content.addView(voucherNumberView.getView());
            }
        }

    }

    /**
     * True only when the list is not empty and every field reports a voucher; the loop stops at
     * the first field that fails. With no fields it returns false, so no voucher payment is sent.
     */
    private boolean isCheckAllVouchers(){

        boolean result = false;

        for (int i=0; i<voucherNumberViews.size(); i++){

            if (voucherNumberViews.get(i).isVoucher()){
                result = true;
            } else {
                result = false;
                break;
            }

        }

        return result;
    }

    /**
     * Joins the voucher numbers with commas in field order, with no trailing comma; for example,
     * fields "A" and "B" give "A,B".
     */
    private String createVoucherString(){
        StringBuilder stringBuilder = new StringBuilder();

        for (int i=0; i<voucherNumberViews.size();i++){
            stringBuilder.append(voucherNumberViews.get(i).getVoucherNumber());

            if (i != voucherNumberViews.size()-1){
                stringBuilder.append(",");
            }
        }

        Log.w(TAG, "voucher_string: " + stringBuilder.toString());

        return stringBuilder.toString();
    }


    public void setOnPaymentDialogListener(IPaymentDialog iPaymentDialog){
        this.iPaymentDialog = iPaymentDialog;
    }


    /**
     * When a connectivity event reports internet access, the unpaid-order request is sent again
     * through ApiRequest. The map runs on the computation scheduler and the result is handled on
     * the main thread; after one second with no result, timeout sends the observer to onError.
     */
    @Subscribe
    public void onEvent(InternetConnection connection){

        Observable.just(connection)
                .observeOn(Schedulers.computation())
                .map(new Function<InternetConnection, Boolean>() {
                    @Override
                    public Boolean apply(InternetConnection internetConnection) throws Exception {
                        return internetConnection.isInternet();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .timeout(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            UnPaidOrderRequest unPaidOrderRequest = new UnPaidOrderRequest();
                            unPaidOrderRequest.setOrder_id(order.getId());
                            apiRequest.setRequestUnPaidOrder(SharedPreferencesManager.getInstance().getToken(), unPaidOrderRequest);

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
     * A websocket "orders_paid" message for this dialog's own order closes the dialog on the main
     * thread; messages for other order ids are ignored.
     */
    @Subscribe
    public void onEvent(final Order order){

        if (order.getWebSocketMessage().equals("orders_paid")){
            if (order.getId() == this.order.getId()){

                Observable.just(order)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Order>() {
                            @Override
                            public void accept(Order order) throws Exception {
                                dismiss();
                            }
                        });
            }
        }

    }

    /**
     * Registers for EventBus events only while the dialog is shown. The isRegistered guard avoids
     * a second registration, which EventBus rejects.
     */
    @Override
    public void show() {
        super.show();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregisters before closing, so no paid-order or connectivity event reaches a dismissed
     * dialog. The success, back, hide and event paths all close the dialog through this method.
     */
    @Override
    public void dismiss() {

        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        super.dismiss();
    }

    @Override
    public void responsePrivatePay(PrivatePayResponse privatePayResponse) {

    }

    /**
     * Progress display requested by OrdersLogic while the unpaid-order list is loading.
     */
    @Override
    public void onShowProgress() {
        pg_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideProgress() {
        pg_bar.setVisibility(View.GONE);
    }

    /**
     * If loading fails, the list falls back to this dialog's own order alone, so it can still be
     * selected and paid; the totals are reset and the error text is shown.
     */
    @Override
    public void getOnRequestFail(String str) {
        if (order != null){
            List<Order> orders = new ArrayList<>();
            orders.add(order);
            paymentTripAdapter.addAllData(orders);
            clearAmount();
        }
        ISIUtils.showToast(getContext(), str, Toast.LENGTH_SHORT);
    }

    /**
     * Left empty: from OrdersLogic the dialog reacts only to the unpaid-order list, failures and
     * progress.
     */
    @Override
    public void onAvailableOrder(Order order) {

    }

    @Override
    public void onSearchNewOrder(Order order) {

    }

    @Override
    public void onNoOrders() {

    }

    @Override
    public void findOrderForPayment(Order order) {

    }

    @Override
    public void getOnScheduleOrders(List<Order> orders) {

    }

    /**
     * Replaces the list with the loaded unpaid orders, then resets the totals to match the new
     * data.
     */
    @Override
    public void onGetUnPaidOrders(List<Order> orders) {
        paymentTripAdapter.addAllData(orders);
        clearAmount();
    }

    @Override
    public void onMoreOrdersScreen() {

    }

    @Override
    public void onGetAvailableOrders(List<Order> orders) {

    }

    @Override
    public void onFutureOrders(List<Order> orders) {

    }

    @Override
    public void onGetActiveOrders(List<Order> orders) {

    }

    @Override
    public void onDispatchOrderSuccess(Order order) {

    }

    @Override
    public void onKeepWaitingOrder(Order order) {

    }

    @Override
    public void onGetHistoryOrders(OrderResponse orderResponse) {

    }

    @Override
    public void onGetPreAssignedOrders(OrderResponse orderResponse) {

    }

    @Override
    public void onCancelOrderApproved(CancelOrderResponse cancelOrderResponse) {

    }

    @Override
    public void onCancelOrderNoApproved(CancelOrderResponse cancelOrderResponse) {

    }
}
