/*
 * Declares the presenter calls a trip screen uses: attach, detach and fetch trips.
 */
package isi.technology.navigator.Presenter;

public interface TripPresenter {

    void onAttachView(TripView view);

    void onDetachView();

    void onGetTrips();
}
