package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.Adapter.Interface.ITaxiAdapter;
import isi.technology.navigator.Adapter.TaxiAdapter;
import isi.technology.navigator.DataLogic.Interface.ITaxiUILogic;
import isi.technology.navigator.Model.Order.AvailableOrder;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet of available (taxi) orders. It stays hidden until orders are offered; then its
 * header peeks with their count, a tap on the header opens (onTaxiBottomSheetOpen) or closes
 * (onTaxiBottomSheetClose) the list, and an accepted order goes to onTaxiAcceptOrder.
 */
public class TaxiUILogic implements ITaxiAdapter {

    private ITaxiUILogic iTaxiUILogic;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private TextView tv_taxi_count;
    private TaxiAdapter taxiAdapter;
    /**
     * True from reaching expanded until the next collapse or hide. This keeps the sheet's first
     * peek from being reported as a close.
     */
    private boolean is_open;

    public TaxiUILogic(Context context, View bottom_sheet_content) {
        View taxi_header = bottom_sheet_content.findViewById(R.id.taxi_header);
        tv_taxi_count = bottom_sheet_content.findViewById(R.id.tv_taxi_count);

        RecyclerView recycler_taxi = bottom_sheet_content.findViewById(R.id.recycler_taxi);
        recycler_taxi.setLayoutManager(new LinearLayoutManager(context));
        taxiAdapter = new TaxiAdapter(context, R.layout.taxi_order_item, new ArrayList<>());
        taxiAdapter.setOnTaxiAdapterListener(this);
        recycler_taxi.setAdapter(taxiAdapter);

        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet_content);
        // Collapsed shows the header only.
        bottomSheetBehavior.setPeekHeight(taxi_header.getLayoutParams().height);
        // The sheet is hidden before the callback is set, so this first hide reports nothing.
        // showCount raises the sheet once a count above 0 arrives.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A close is reported only after an open. The change from hidden to collapsed,
                // when the header first peeks, leaves is_open false and sends nothing.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    is_open = true;
                    if (iTaxiUILogic != null) iTaxiUILogic.onTaxiBottomSheetOpen();
                } else if (is_open && (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN)) {
                    is_open = false;
                    if (iTaxiUILogic != null) iTaxiUILogic.onTaxiBottomSheetClose();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // A tap in any state but expanded expands the sheet, including collapsed or a state still
        // settling.
        RxView.clicks(taxi_header).subscribe(o -> {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    public void setOnTaxiLogicListener(ITaxiUILogic iTaxiUILogic) {
        this.iTaxiUILogic = iTaxiUILogic;
    }

    /**
     * Shows the count the socket reports: the header peeks while it is above 0, and the sheet hides
     * at 0 unless the driver has the list open.
     */
    public void setCount(AvailableOrder availableOrder) {
        showCount(availableOrder.getCount());
    }

    /**
     * The number of orders in the list, which the caller compares with the reported count.
     */
    public int getCount() {
        return taxiAdapter.getItemCount();
    }

    /**
     * Replaces the list with the orders now available.
     */
    public void addAvailableOrders(List<Order> orders) {
        // A copy is passed, so the caller's own list object is not given to the adapter.
        taxiAdapter.addAll(new ArrayList<>(orders));
        showCount(taxiAdapter.getItemCount());
    }

    /**
     * Removes the order (matched by id) once it is taken.
     */
    public void removeAvailableOrder(Order order) {
        // Walks backwards so a removal does not shift items still to be checked. Every item with
        // the id is removed, not only the first.
        for (int i = taxiAdapter.getItemCount() - 1; i >= 0; i--) {
            if (taxiAdapter.getItem(i).getId() == order.getId()) {
                taxiAdapter.remove(taxiAdapter.getItem(i));
            }
        }
        showCount(taxiAdapter.getItemCount());
    }

    @Override
    public void onAcceptTaxiOrder(Order order) {
        // Without a listener the accepted order goes nowhere.
        if (iTaxiUILogic != null) iTaxiUILogic.onTaxiAcceptOrder(order);
    }

    private void showCount(int count) {
        tv_taxi_count.setText(String.valueOf(count));
        // Above 0, only a hidden sheet is raised. A collapsed or expanded sheet keeps its state.
        if (count > 0) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        } else if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
