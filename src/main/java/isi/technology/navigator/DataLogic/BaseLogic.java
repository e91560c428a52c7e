/*
 * Base for the logic classes: it turns ApiRequest template callbacks into progress start and stop
 * signals on an optional ILogic listener. It also holds the Context that subclasses use to build
 * their ApiRequest.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.Interface.IApiRequestBase;
import isi.technology.navigator.DataLogic.Interface.ILogic;
import isi.technology.navigator.Model.Error.ErrorResponse;

public class BaseLogic implements IApiRequestBase {

    /**
     * Null until setOnLogicListener is called; every template callback checks it, so without a
     * listener progress signals are skipped.
     */
    protected ILogic iLogic;
    protected Context context;

    public BaseLogic(Context context) {
        this.context = context;
    }

    public void setOnLogicListener(ILogic iLogic) {
        this.iLogic = iLogic;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void onPrepareRequestTemplate() {
        // Preparing a request starts progress, and a success or failure stops it.
        if (iLogic != null) {
            iLogic.onStartProgress();
        }
    }

    @Override
    public void onResponseSuccessTemplate(String message) {
        // Success and failure both stop progress. Subclasses that override these should call super
        // to keep the start/stop pairing, as ChatLogic does for failures.
        if (iLogic != null) {
            iLogic.onStopProgress();
        }
    }

    @Override
    public void onResponseFailTemplate(int responseCode, String error) {
        if (iLogic != null) {
            iLogic.onStopProgress();
        }
    }

    @Override
    public void onRequestError(ErrorResponse errorResponse) {

    }
}
