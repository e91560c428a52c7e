/*
 * Callback contract: onResponse is overloaded for a ChatRoom or a ChatRoomResponse, with separate
 * handlers for a ClientThread list and for failures.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;

import java.util.List;

public interface IChatRoom
{
    void onResponse(ChatRoom chatRoom);
    void onResponse(ChatRoomResponse chatRoomResponse);
    void onClientResponse(List<ClientThread> clientThreadList);
    void onFail(int code, String message);
}
