/*
 * Message callbacks: onResponse is overloaded for one Message, a MessageResponse or a Message
 * list, alongside failure and read notifications.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageResponse;

import java.util.List;

public interface IMessage
{
    void onResponse(Message message);
    void onResponse(MessageResponse messageResponse);
    void onResponse(List<Message> messageList);
    void onFail(int code, String message);
    void onReadMessages();
}
