/*
 * Item-click callback overloaded for a ClientThread or a ChatRoom; the argument's static type
 * selects which method runs.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ClientThread;

public interface IChatsAdapter
{
    void onItemClick(ClientThread clientThread);
    void onItemClick(ChatRoom chatRoom);
}
