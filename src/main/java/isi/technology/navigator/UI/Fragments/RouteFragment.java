/*
 * Builds the route tab. An empty adapter is set first and the orders child fragment is added once.
 * A TripPresenter is attached and asked for trips; it reports back through the TripView methods,
 * which toggle the progress bar, show errors and fill the adapter. An "update_processes" string on
 * the bus asks the presenter again. onDestroyView unregisters from the bus and then detaches the
 * presenter.
 */
package isi.technology.navigator.UI.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.TripAdapter;
import isi.technology.navigator.Model.Route.MultiVehicleRoute;
import isi.technology.navigator.Presenter.TripPresenter;
import isi.technology.navigator.Presenter.TripPresenterImpl;
import isi.technology.navigator.Presenter.TripView;
import isi.technology.navigator.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The route tab: the stops of the vehicle route, grouped by address, beside the active orders,
 * which OrdersFragment shows as a child. The stops reload when the processes change.
 */
public class RouteFragment extends BaseFragment implements TripView {

    private RecyclerView recycler_trips;
    private ProgressBar pg_bar;
    private TripAdapter tripAdapter;
    /**
     * Created in onViewCreated and detached in onDestroyView, so it lives as long as one view.
     */
    private TripPresenter tripPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts with an empty list, which is filled once onShowTripView delivers the stops.
        tripAdapter = new TripAdapter(getContext(), R.layout.trip_item, new ArrayList<MultiVehicleRoute>());
        recycler_trips.setAdapter(tripAdapter);

        // The child manager keeps the orders fragment when this view is rebuilt.
        if (getChildFragmentManager().findFragmentById(R.id.orders_content) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.orders_content, new OrdersFragment()).commit();
        }

        // Checked because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        tripPresenter = new TripPresenterImpl(getContext());
        // Attached before onGetTrips, so the first results already reach this view.
        tripPresenter.onAttachView(this);
        tripPresenter.onGetTrips();
    }

    @Override
    public void setUIContent(View view) {
        recycler_trips = view.findViewById(R.id.recycler_trips);
        // The layout manager is set as soon as the list is found, before any adapter is set on it.
        recycler_trips.setLayoutManager(new LinearLayoutManager(getActivity()));
        pg_bar = view.findViewById(R.id.pg_bar);
    }

    /**
     * "update_processes" follows every change of the driver's orders, so the stops are asked for
     * again.
     */
    @Subscribe
    public void onEvent(String message) {
        if (message.equals("update_processes")) {
            Observable.just(message)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            // Null until onViewCreated has run, in which case the reload is
                            // skipped.
                            if (tripPresenter != null)
                                tripPresenter.onGetTrips();
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // Detached after unregistering, so no bus event asks it for trips afterwards.
        tripPresenter.onDetachView();
        super.onDestroyView();
    }

    @Override
    public void onShowTripProgressView() {
        pg_bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowErrorView(String error) {
        // No view means nothing to anchor the snackbar to, so the error is dropped.
        if (getView() != null)
            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onStopTripProgressView() {
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void onShowTripView(List<MultiVehicleRoute> vehicleRouteList) {
        // The adapter receives the presenter's list exactly as it arrives.
        tripAdapter.addAllData(vehicleRouteList);
    }
}
