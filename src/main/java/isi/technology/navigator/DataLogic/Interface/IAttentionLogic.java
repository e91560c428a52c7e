/*
 * Callback contract through which attention messages are handed to an implementer to show.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Attention.AttentionMessage;

public interface IAttentionLogic {
    void onShowAttentionMessage(AttentionMessage attentionMessage);
}
