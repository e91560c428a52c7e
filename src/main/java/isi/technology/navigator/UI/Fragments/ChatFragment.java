package isi.technology.navigator.UI.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.ChatsAdapter;
import isi.technology.navigator.Adapter.Interface.IChatsAdapter;
import isi.technology.navigator.DataLogic.ChatLogic;
import isi.technology.navigator.DataLogic.Interface.IChatLogic;
import isi.technology.navigator.DataLogic.Interface.ILogic;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Message.Participant;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.UI.Fragments.Interface.IChatFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The chat drawer: the driver's chat rooms in pages, or the client chats (ClientChatFragment as a
 * child). A room opens MessagesFragment in the drawer; the close icon tells the host through
 * IChatFragment.
 */
public class ChatFragment extends BaseFragment implements ILogic, IChatLogic {

    private RecyclerView recycler_rooms;
    private LinearLayoutManager mLayoutManager;
    private View client_chat_content;
    private TextView tv_chats, tv_clients;
    private ImageView img_close;

    private ChatsAdapter chatsAdapter;
    private ChatLogic chatLogic;
    private IChatFragment iChatFragment;

    /**
     * Paging values go as strings; offset becomes null once the server reports no further page.
     */
    private String limit = "10";
    private String offset = "0";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        chatLogic = new ChatLogic(getContext());
        chatLogic.setOnLogicListener(this);
        chatLogic.setOnChatLogicListener(this);

        chatsAdapter = new ChatsAdapter(getActivity(), R.layout.chat_room_item, new ArrayList<ChatRoom>());
        chatsAdapter.setOnChatsItemClickListener(new IChatsAdapter() {
            @Override
            public void onItemClick(ClientThread clientThread) {
            }

            @Override
            public void onItemClick(ChatRoom chatRoom) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("CHAT_ROOM", chatRoom);
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null)
                    mainActivity.openFragment(new MessagesFragment(), bundle, R.id.chat_fragment_content, true);
            }
        });
        recycler_rooms.setAdapter(chatsAdapter);
        recycler_rooms.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last row in full view asks for the next page while there is one.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.getItemCount() - 1 && offset != null
                        && !offset.equals("0")) {
                    requestChatRooms();
                }
            }
        });

        if (getChildFragmentManager().findFragmentById(R.id.client_chat_content) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.client_chat_content, new ClientChatFragment()).commit();
        }

        RxView.clicks(tv_chats).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showClientChats(false);
            }
        });
        RxView.clicks(tv_clients).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                showClientChats(true);
            }
        });
        RxView.clicks(img_close).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iChatFragment != null)
                    iChatFragment.onCloseChat();
            }
        });
    }

    @Override
    public void setUIContent(View view) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        recycler_rooms = view.findViewById(R.id.recycler_rooms);
        recycler_rooms.setLayoutManager(mLayoutManager);
        client_chat_content = view.findViewById(R.id.client_chat_content);
        tv_chats = view.findViewById(R.id.tv_chats);
        tv_clients = view.findViewById(R.id.tv_clients);
        img_close = view.findViewById(R.id.img_close);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IChatFragment)
            iChatFragment = (IChatFragment) context;
    }

    /**
     * Loads the first page each time the drawer content starts, e.g. back from a conversation.
     */
    @Override
    public void onStart() {
        super.onStart();
        reloadChatRooms();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void showClientChats(boolean isClients) {
        client_chat_content.setVisibility(isClients ? View.VISIBLE : View.GONE);
        recycler_rooms.setVisibility(isClients ? View.GONE : View.VISIBLE);
        tv_clients.setTextColor(getResources().getColor(isClients ? R.color.text_dark : R.color.gray_dark));
        tv_chats.setTextColor(getResources().getColor(isClients ? R.color.gray_dark : R.color.text_dark));
    }

    private void reloadChatRooms() {
        offset = "0";
        requestChatRooms();
    }

    private void requestChatRooms() {
        Map<String, String> map = new HashMap<>();
        map.put("limit", limit);
        map.put("offset", offset);
        chatLogic.requestGetChatRooms(map);
    }

    /**
     * A new or deleted thread reloads the list.
     */
    @Subscribe
    public void onEvent(ChatRoom chatRoom) {
        Observable.just(chatRoom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatRoom>() {
                    @Override
                    public void accept(ChatRoom chatRoom) throws Exception {
                        reloadChatRooms();
                    }
                });
    }

    @Subscribe
    public void onEvent(Message message) {
        chatsAdapter.setLastMessage(message);
    }

    @Subscribe
    public void onEvent(Participant participant) {
        chatsAdapter.setParticipantOnline(participant);
    }

    @Override
    public void onStartProgress() {

    }

    @Override
    public void onStopProgress() {

    }

    /**
     * The first page replaces the list and later pages are appended; the next offset is read from
     * the "next" link as in MessagesFragment.
     */
    @Override
    public void onThreads(ChatRoomResponse chatRoomResponse) {
        if (offset != null && offset.equals("0"))
            chatsAdapter.AddAllData(chatRoomResponse.getThreads());
        else
            chatsAdapter.AddData(chatRoomResponse.getThreads());
        if (chatRoomResponse.getNext() != null)
            offset = Uri.parse(chatRoomResponse.getNext()).getQueryParameter("offset");
        else
            offset = null;
    }

    @Override
    public void onThreads(List<ClientThread> clientThreads) {

    }

    @Override
    public void onMessages(List<Message> messages) {

    }

    @Override
    public void onMessages(MessageResponse messageResponse) {

    }

    @Override
    public void onThread(ChatRoom chatRoom) {

    }

    @Override
    public void onSendMessage(Message message) {

    }

    @Override
    public void onMessageError(String error) {
        if (getView() != null)
            Snackbar.make(getView(), error, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Nothing is retried here; the list loads again when the drawer content starts or a thread
     * event arrives.
     */
    @Override
    public void onNoInternetConnection() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
