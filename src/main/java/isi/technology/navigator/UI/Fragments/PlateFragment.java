/*
 * Asks for a plate number and uses it to start the websocket connection. On confirm, a non-empty
 * plate is saved with the stored QR code cleared, and "try_to_connect_websocket" is posted on
 * EventBus. The fragment then waits for EventBus replies: "websocket_connect_success" finishes the
 * host activity, and a "pinit_error" websocket response shows its message as the field's error.
 * EventBus registration lasts from onViewCreated until onDestroy.
 */
package isi.technology.navigator.UI.Fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import isi.technology.navigator.Model.WebSocket.WebSocketResponseData;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlateFragment extends BaseFragment {
    private final String TAG = "ISI_PlateFragment";
    //UI
    private Button btn_confirm;
    private TextInputLayout til_plate;
    private EditText edt_plate;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_plate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        //UI
        super.onViewCreated(view, savedInstanceState);
        Log.w(TAG, "onViewCreated");
        setUIContent(view);
        // Unregistered only in onDestroy, so a view recreated without destroying the fragment
        // finds it registered already; EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Each tap checks the current text. Only a non-empty plate is saved and triggers a
        // connection attempt.
        RxView.clicks(btn_confirm)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (checkPlate(edt_plate.getText().toString())) {
                            // The QR code is cleared and the plate saved before the event is
                            // posted, so whatever handles the event already sees the new values.
                            SharedPreferencesManager.getInstance().setQrCode(null);
                            SharedPreferencesManager.getInstance().setPlate(edt_plate.getText().toString());
                            EventBus.getDefault().post("try_to_connect_websocket");
                        }
                    }
                });
    }

    /**
     * Only emptiness is checked, so a plate of spaces passes. A failure puts its message under the
     * input field.
     */
    private boolean checkPlate(String plate) {
        if (plate.isEmpty()) {
            til_plate.setError("Plate number is Empty!");
            return false;
        }
        return true;
    }

    @Subscribe
    public void onEvent(String event) {
        // The event can be posted from any thread, so the handling is moved to the main thread
        // before the activity is finished.
        Observable.just(event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        switch (s) {
                            // A successful connection finishes the whole host activity, not just
                            // this fragment; every other string is ignored.
                            case "websocket_connect_success":
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                break;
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

    @Subscribe
    public void onEvent(WebSocketResponseData data) {
        // Only "pinit_error" responses are handled. The filter drops those without a message, so
        // the error text is never set to null.
        switch (data.getType()) {
            case "pinit_error":
                Observable.just(data)
                        .filter(new Predicate<WebSocketResponseData>() {
                            @Override
                            public boolean test(@NonNull WebSocketResponseData data) throws Exception {
                                return data.getMsg() != null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<WebSocketResponseData>() {
                            @Override
                            public void accept(@NonNull WebSocketResponseData data) throws Exception {
                                // The server's message replaces any error already shown under the
                                // plate field.
                                til_plate.setError(data.getMsg());
                            }
                        });
                break;
        }
    }

    @Override
    public void onResume() {
        Log.w(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.w(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.w(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.w(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.w(TAG, "onDetach");
    }

    @Override
    public void onDestroy() {
        // This unregister pairs with the guarded register in onViewCreated. It is placed here
        // rather than in onDestroyView, so events keep arriving while the view is being recreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void setUIContent(View view) {
        // Binds the three views that the click handler and the event handlers use.
        btn_confirm = view.findViewById(R.id.btn_confirm);
        til_plate = view.findViewById(R.id.til_plate);
        edt_plate = view.findViewById(R.id.edt_plate);
    }
}
