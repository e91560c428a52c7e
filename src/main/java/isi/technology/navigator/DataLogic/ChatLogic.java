/*
 * Wraps the chat endpoints: thread lists for drivers and for clients, message lists, sending
 * messages, marking them read, and opening a thread between a driver user and a client. Every
 * request uses the driver token stored in SharedPreferencesManager and goes through one
 * ApiRequest, which calls back here through the chat-room and message interfaces. Each successful
 * result is forwarded unchanged to the IChatLogic listener. Failures that arrive through the
 * template callback first stop progress via BaseLogic and are then reported to the listener.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.Adapter.Interface.IChatRoom;
import isi.technology.navigator.Adapter.Interface.IMessage;
import isi.technology.navigator.DataLogic.Interface.IChatLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageRead;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Message.ThreadRequest;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;
import java.util.Map;

public class ChatLogic extends BaseLogic implements IChatRoom, IMessage {

    private ApiRequest apiRequest;
    private IChatLogic iChatLogic;
    /**
     * Log tag used for the outgoing thread request below.
     */
    private String TAG = "ISI_ChatLogic";

    public ChatLogic(Context context) {
        super(context);
        apiRequest = new ApiRequest(getContext());
        apiRequest.setOnApiRequestTemplateListener(this);
        apiRequest.setOnChatRoomsResponseListener(this);
        // The same object is registered three times (template, chat rooms, messages), so all chat
        // traffic from this ApiRequest lands here.
        apiRequest.setOnMessageResponseListener(this);
    }

    public void requestGetChatRooms(Map<String, String> params) {
        apiRequest.setRequestChatRooms(SharedPreferencesManager.getInstance().getToken(), params);
    }

    public void requestGetClientChatRooms(Map<String, String> params) {
        apiRequest.setRequestClientChatRooms(SharedPreferencesManager.getInstance().getToken(), params);
    }

    public void requestMessages(Map<String, String> params) {
        apiRequest.setRequestGetMessages(SharedPreferencesManager.getInstance().getToken(), params);
    }

    public void requestSendMessages(Message message) {
        apiRequest.setRequestSendMessage(SharedPreferencesManager.getInstance().getToken(), message);
    }

    public void requestReadMessages(MessageRead messageRead) {
        apiRequest.setRequestSendReadMessages(SharedPreferencesManager.getInstance().getToken(), messageRead);
    }

    /**
     * For example, requestThread(12, 7) appends 12 to participants and 7 to client_participants.
     * The body is then logged as JSON at warning level and sent with the stored token.
     */
    public void requestThread(int driverUserId, int clientId) {
        ThreadRequest threadRequest = new ThreadRequest();
        threadRequest.getParticipants().add(driverUserId);
        threadRequest.getClient_participants().add(clientId);
        Log.w(TAG, "request: "+new Gson().toJson(threadRequest));
        apiRequest.requestGetThread(SharedPreferencesManager.getInstance().getToken(), threadRequest);
    }

    @Override
    public void onResponse(Message message) {
        if (iChatLogic != null) {
            iChatLogic.onSendMessage(message);
        }
    }

    /**
     * Messages arrive in two shapes, a plain list and a MessageResponse wrapper, and both go to
     * onMessages, so the listener needs both overloads.
     */
    @Override
    public void onResponse(List<Message> messages) {
        if (iChatLogic != null) {
            iChatLogic.onMessages(messages);
        }
    }

    @Override
    public void onResponse(MessageResponse messageResponse) {
        if (iChatLogic != null) {
            iChatLogic.onMessages(messageResponse);
        }
    }

    @Override
    public void onFail(int code, String message) {

    }

    @Override
    public void onReadMessages() {

    }

    /**
     * Driver threads arrive as a ChatRoomResponse and client threads as a List of ClientThread;
     * both are passed to onThreads in their own form.
     */
    @Override
    public void onResponse(ChatRoomResponse chatRooms) {
        if (iChatLogic != null) {
            iChatLogic.onThreads(chatRooms);
        }
    }

    @Override
    public void onClientResponse(List<ClientThread> chatRooms) {
        if (iChatLogic != null) {
            iChatLogic.onThreads(chatRooms);
        }
    }

    /**
     * A single room result goes to onThread, kept apart from the list callbacks.
     */
    @Override
    public void onResponse(ChatRoom chatRoom) {
        if (iChatLogic != null) {
            iChatLogic.onThread(chatRoom);
        }
    }

    public void setOnChatLogicListener(IChatLogic iChatLogic) {
        this.iChatLogic = iChatLogic;
    }

    @Override
    public void onResponseFailTemplate(int responseCode, String error) {
        // super runs first, so progress stops before the listener reacts to the error.
        super.onResponseFailTemplate(responseCode, error);
        if (iChatLogic != null) {
            // An internet error calls onNoInternetConnection and then still onMessageError, so
            // that case produces two listener calls and every other code produces one.
            if (responseCode == ISIConstants.ErrorCode.INTERNET_ERROR) {
                iChatLogic.onNoInternetConnection();
            }

            iChatLogic.onMessageError(error);
        }
    }
}
