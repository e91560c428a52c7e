/*
 * Robolectric tests of taking payment for an order that is picked up but unpaid. After login,
 * WhereToPayDialog asks about the order, and choosing pick-up opens NewPaymentDialog, whose
 * unpaid-trip list and payment radios are driven through invalid inputs before a valid voucher
 * payment. The results are read from the payment record received by the server and the order's
 * is_payed flag. A second test closes the question with an orders_paid push. A third test
 * exercises PaymentRequest.updateOrders directly, without the UI.
 */
package isi.technology.navigator.UI.Dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.Model.Payment.PaymentRequest;
import isi.technology.navigator.R;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;

/**
 * Taking payment for a picked-up order: where to pay, the unpaid trips, cash, check, voucher and
 * card (refused by the payment SDK stand-in), and orders_paid closing the question.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentDialogTest {

    @Test
    public void pickedUpOrderIsPaidAtPickUp() {
        // The order is marked picked up, without is_payed, before login, which makes the app ask
        // where to pay.
        pickUp(101);
        JsonArray methods = new JsonArray();
        // Offering methods 1 to 4 is what makes the cash, check, voucher and card radios all
        // visible.
        for (int m = 1; m <= 4; m++) methods.add(m);
        TestSupport.stored("orders", 101).add("payment_methods", methods);
        TestSupport.stored("orders", 101).addProperty("vouchers", 1);
        TestSupport.loginDriver("driver1", "secret1");
        WhereToPayDialog where = TestSupport.showing(WhereToPayDialog.class);
        assertEquals(101, where.getOrder().getId());
        where.findViewById(R.id.radio_pu).performClick();
        where.findViewById(R.id.btn_ok).performClick();
        NewPaymentDialog pay = TestSupport.showing(NewPaymentDialog.class);
        assertFalse(where.isShowing());

        // The driver's unpaid trips: the picked-up order and the completed unpaid 103.
        RecyclerView trips = pay.findViewById(R.id.recycler_trip);
        // The list fills asynchronously, so the test polls until both trips are in the adapter.
        TestSupport.idleUntil("unpaid trips", () -> trips.getAdapter().getItemCount() == 2);
        trips.measure(1000, 2000);
        trips.layout(0, 0, 1000, 2000);
        // Both trips are selected, which yields one voucher field for each of them further down.
        for (int i = 0; i < 2; i++)
            ((CheckBox) trips.getChildAt(i).findViewById(R.id.cb_trip)).setChecked(true);

        for (int radio : new int[]{R.id.radio_cash, R.id.radio_check, R.id.radio_voucher, R.id.radio_credit_card})
            assertEquals(View.VISIBLE, pay.findViewById(radio).getVisibility());
        // An empty check number, an empty voucher and a card the stand-in refuses: nothing is paid.
        pay.findViewById(R.id.radio_check).performClick();
        // Collecting by check with no number only sets the check field's error.
        pay.findViewById(R.id.btn_collect).performClick();
        assertEquals("Check number is empty!", error(pay, R.id.til_check_number));
        pay.findViewById(R.id.radio_voucher).performClick();
        // Collecting with empty vouchers keeps the button enabled, and no payment record reaches
        // the server, as checked below.
        pay.findViewById(R.id.btn_collect).performClick();
        assertTrue(pay.findViewById(R.id.btn_collect).isEnabled());
        pay.findViewById(R.id.radio_credit_card).performClick();
        // The card error shows as soon as the card radio is selected, before any attempt to
        // collect.
        assertEquals("Card number is empty!", error(pay, R.id.til_card));
        ((EditText) pay.findViewById(R.id.edt_card)).setText("4111111111111111");
        ((EditText) pay.findViewById(R.id.edt_month)).setText("12");
        ((EditText) pay.findViewById(R.id.edt_year)).setText("30");
        ((EditText) pay.findViewById(R.id.edt_cvv)).setText("123");
        pay.findViewById(R.id.btn_collect).performClick();
        // The card is refused with a toast, the dialog stays open and the server has received no
        // payment.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Card payments are not available"));
        assertTrue(pay.isShowing());
        assertNull(TestSupport.received("payment"));

        // One voucher field for each trip; a field typed in and cleared again shows its error.
        pay.findViewById(R.id.radio_voucher).performClick();
        ViewGroup vouchers = pay.findViewById(R.id.voucher_info_content);
        ((EditText) vouchers.getChildAt(0).findViewById(R.id.edt_voucher_number)).setText("V-77");
        // The second field is typed in and then cleared, because its error appears only after a
        // change. The looper is idled so the change is handled.
        EditText second = vouchers.getChildAt(1).findViewById(R.id.edt_voucher_number);
        second.setText("x");
        second.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Voucher number is empty!", ((TextInputLayout) vouchers.getChildAt(1).findViewById(R.id.til_voucher_number)).getError().toString());
        // One empty voucher is enough to block the payment.
        pay.findViewById(R.id.btn_collect).performClick();
        assertNull(TestSupport.received("payment"));
        second.setText("V-78");
        pay.findViewById(R.id.btn_collect).performClick();
        TestSupport.idleUntil("payment sent", () -> !pay.isShowing());
        JsonObject paid = TestSupport.received("payment");
        // The voucher payment is sent as method 4, with the numbers joined by commas in trip
        // order: V-77 then V-78.
        assertEquals(4, paid.get("payment_method").getAsInt());
        assertEquals("V-77,V-78", paid.get("voucher_number").getAsString());
        assertTrue(TestSupport.stored("orders", 101).get("is_payed").getAsBoolean());
    }

    @Test
    public void ordersPaidClosesTheQuestion() {
        pickUp(101);
        TestSupport.loginDriver("driver1", "secret1");
        WhereToPayDialog where = TestSupport.showing(WhereToPayDialog.class);
        JsonObject data = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(101);
        data.add("orders", ids);
        // An orders_paid push listing order 101 is enough to close the open where-to-pay dialog
        // without an answer.
        TestApp.server.notifyDriver(1, "orders_paid", "data", data);
        TestSupport.idleUntil("where-to-pay closed", () -> !where.isShowing());
    }

    @Test
    public void anOrderSelectedTwiceThenDeselectedIsNotPaid() {
        // The same order is selected twice, then deselected once. The list ends up empty, so
        // either the second call adds no duplicate or deselecting removes every copy.
        PaymentRequest request = new PaymentRequest();
        Order order = new Gson().fromJson("{\"id\":101}", Order.class);
        order.setSelected(true);
        request.updateOrders(order);
        request.updateOrders(order);
        order.setSelected(false);
        request.updateOrders(order);
        assertTrue(request.getOrders().isEmpty());
    }

    private static void pickUp(int id) {
        JsonObject o = TestSupport.stored("orders", id);
        o.addProperty("status", 6);
        o.addProperty("status_value", "Picked up");
    }


    /**
     * Returns null when the layout has no error, so assertEquals can compare against an absent
     * error without calling toString on null.
     */
    private static String error(Dialog d, int til) {
        CharSequence e = ((TextInputLayout) d.findViewById(til)).getError();
        return e == null ? null : e.toString();
    }

}
