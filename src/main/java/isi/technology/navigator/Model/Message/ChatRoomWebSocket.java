package isi.technology.navigator.Model.Message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Socket message "new_thread" or "del_thread" carrying the thread.
 */
public class ChatRoomWebSocket {

    /**
     * Null when the message has no "chat_room" key.
     */
    @SerializedName("chat_room")
    @Expose
    protected ChatRoom chatRoom;

    public ChatRoom getChatRoom() {
        return chatRoom;
    }
}
