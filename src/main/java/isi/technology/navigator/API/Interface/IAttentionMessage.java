/*
 * Void hooks for a no-argument step, a List of AttentionMessage, a second success case and a
 * code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Attention.AttentionMessage;

import java.util.List;

public interface IAttentionMessage {
    void onPrepareRequest();
    void responseSuccessAttentionMessage(List<AttentionMessage> attentionMessages);
    /**
     * Carries no data, unlike the list-taking success hook above it.
     */
    void responseSuccessAttentionMessageRead();
    void responseFail(int code, String message);
}
