/*
 * Tells the server that setup is complete, sending the token stored in SharedPreferencesManager.
 * On a successful response it sets the setup-complete flag in preferences and posts nothing to
 * observers. On failure it tries to turn the HTTP error body into an ErrorState and publishes it
 * through liveData. Failures that are not HTTP errors, or that have no response or error body, are
 * only logged, so observers see nothing for them.
 */
package isi.technology.navigator.ViewModel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.Converters.ErrorConverter;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.State.ErrorState;
import isi.technology.navigator.State.State;

import java.io.IOException;

import retrofit2.HttpException;

public class MainActivityViewModel extends AndroidViewModel {

    private String TAG = "ISI_MainActivityViewModel";

    /**
     * Only ErrorState values are posted here. A successful request never updates this LiveData.
     */
    private MutableLiveData<State> liveData = new MutableLiveData<>();
    private ApiRequest apiRequest;
    private ErrorConverter errorConverter;

    public MainActivityViewModel(Application application) {
        super(application);

        this.apiRequest = new ApiRequest(getApplication());
        this.errorConverter = new ErrorConverter();
    }

    public MutableLiveData<State> getLiveData() {
        return liveData;
    }

    public void completeSetup() {
        // The token is read at the moment completeSetup is called. The returned Disposable is not
        // kept.
        this.apiRequest.requestComplete_setup(SharedPreferencesManager.getInstance().getToken()).subscribe(new Observer<JsonElement>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JsonElement jsonElement) {
                Log.w(TAG, "API: complete_setup");
                // Success is recorded only in preferences, which is where later code must look to
                // learn that setup finished.
                SharedPreferencesManager.getInstance().setSetupComplete(true);
            }

            @Override
            public void onError(Throwable e) {
                Log.w(TAG, e.getMessage());
                try {
                    // A non-HTTP failure, such as a network error, fails this cast with
                    // ClassCastException, which is caught below.
                    HttpException error = (HttpException) e;
                    // A missing response or error body throws NullPointerException, which is
                    // caught below. Reading the body with string() consumes it.
                    String errMessage = error.response().errorBody().string();
                    Log.w(TAG, errMessage);
                    // LiveData.setValue must be called on the main thread, so this relies on
                    // onError being delivered there.
                    liveData.setValue(new ErrorState(errorConverter.getError(error, errMessage)));
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException | ClassCastException ex) {
                    ex.printStackTrace();
                }
                e.fillInStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
