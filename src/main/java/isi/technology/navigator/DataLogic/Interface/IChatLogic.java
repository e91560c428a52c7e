/*
 * Callback contract for chat data: thread lists, message lists, a single room, a sent message, and
 * failures. Errors come as a string, while lost connectivity has its own callback with no
 * argument.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageResponse;

import java.util.List;

public interface IChatLogic {
    /**
     * onThreads and onMessages are overloaded: one form takes ready lists, the other the wrapping
     * response object, so an implementer must handle both forms.
     */
    void onThreads(List<ClientThread> clientThreads);
    void onMessages(List<Message> messages);
    void onThreads(ChatRoomResponse clientRooms);
    void onMessages(MessageResponse messageResponse);
    void onThread(ChatRoom chatRoom);
    void onSendMessage(Message message);
    void onMessageError(String error);
    void onNoInternetConnection();
}
