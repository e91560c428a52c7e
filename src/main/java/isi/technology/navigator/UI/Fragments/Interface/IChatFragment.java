/*
 * Declares one callback, onCloseChat, for reacting when a chat is closed.
 */
package isi.technology.navigator.UI.Fragments.Interface;

public interface IChatFragment {
    void onCloseChat();
}
