/*
 * Declares two callbacks: one takes an AttentionRead and the other takes an attention id.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Attention.AttentionRead;

public interface IAttentionMessageDialog {
    void onAttentionView(AttentionRead attentionRead);
    void onAttentionSign(int attentionId);
}
