/*
 * Fetches attention messages with the stored driver token, passes each unread one to a listener on
 * the Android main thread, and sends read confirmations. The constructor registers this object as
 * the attention callback of its own ApiRequest. startLogic and confirmAttention therefore only
 * send requests, and the answers come back through the interface methods below.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IAttentionMessage;
import isi.technology.navigator.DataLogic.Interface.IAttentionLogic;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;

public class AttentionLogic implements IAttentionMessage {

    /**
     * Stays null until setOnAttentionLogicListener is called; until then the null check in the
     * subscriber drops any unread message that arrives.
     */
    private IAttentionLogic iAttentionLogic;
    private ApiRequest apiRequest;

    public AttentionLogic(Context context) {
        apiRequest = new ApiRequest(context);
        apiRequest.setOnAttentionMessageListener(this);
    }

    public void startLogic(){
        // The token is read from SharedPreferencesManager at call time, so a login that happens
        // after construction is still picked up.
        apiRequest.setRequestAttentionMessages(SharedPreferencesManager.getInstance().getToken());
    }

    public void confirmAttention(AttentionRead attentionRead){
        apiRequest.setRequestAttentionMessageRead(SharedPreferencesManager.getInstance().getToken(), attentionRead);
    }

    @Override
    public void onPrepareRequest() {

    }

    @Override
    public void responseSuccessAttentionMessage(List<AttentionMessage> attentionMessages) {
        // Only unread messages are shown, delivered on the main thread
        Observable.fromIterable(attentionMessages)
                .filter(attentionMessage -> !attentionMessage.isIs_read())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(attentionMessage -> {
                    // The listener is read separately for each message when the main thread runs
                    // it, so attaching or clearing it between two messages changes which of them
                    // get shown.
                    if (iAttentionLogic != null) {
                        iAttentionLogic.onShowAttentionMessage(attentionMessage);
                    }
                });
    }

    @Override
    public void responseSuccessAttentionMessageRead() {

    }

    @Override
    public void responseFail(int code, String error) {

    }

    public void setOnAttentionLogicListener(IAttentionLogic iAttentionLogic) {
        this.iAttentionLogic = iAttentionLogic;
    }
}
