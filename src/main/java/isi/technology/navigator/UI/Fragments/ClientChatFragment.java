/*
 * Shows the driver a paged list of client chat threads and opens a thread's messages when one is
 * tapped. ChatLogic fetches pages through requestChatRooms and delivers them back through
 * onThreads. The shared offset field decides both which page is asked for and whether the result
 * replaces or extends the list. The first page is reloaded on start, on each ChatRoom or Message
 * event, on some order status events, and when a short list is scrolled to its end. A full list
 * scrolled to its end asks for the next page. EventBus is registered in onViewCreated and
 * unregistered in onDestroyView, so events are only handled while the view exists.
 */
package isi.technology.navigator.UI.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.Adapter.ClientChatsAdapter;
import isi.technology.navigator.Adapter.Interface.IChatsAdapter;
import isi.technology.navigator.DataLogic.ChatLogic;
import isi.technology.navigator.DataLogic.Interface.IChatLogic;
import isi.technology.navigator.DataLogic.Interface.ILogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Order.Order;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClientChatFragment extends BaseFragment implements ILogic, IChatLogic {

    private final String TAG = "ISI_ClientChatFragment";

    private RecyclerView recycler_chat_rooms;
    /**
     * The scroll listener reads the row count and the last fully visible position from this
     * manager to decide when to load more.
     */
    private LinearLayoutManager mLayoutManager;

    /**
     * Created empty in onViewCreated and filled only by onThreads.
     */
    private ClientChatsAdapter clientChatsAdapter;

    /**
     * Created in onViewCreated. The first call to requestChatRooms comes from onStart, which the
     * fragment lifecycle runs after onViewCreated, so chatLogic is set by then.
     */
    private ChatLogic chatLogic;

    /**
     * Paging values are sent as strings in the request map; offset is where the last request
     * started, and "0" asks for the first page again.
     */
    private String limit = "10";
    private String offset = "0";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_client_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUIContent(view);

        // onViewCreated runs again each time the view is recreated; the check avoids registering
        // twice, since EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        chatLogic = new ChatLogic(getContext());
        // ChatLogic reports errors and connectivity through the ILogic callbacks and reports
        // thread lists through the IChatLogic callbacks, and this fragment implements both.
        chatLogic.setOnLogicListener(this);
        chatLogic.setOnChatLogicListener(this);

        clientChatsAdapter = new ClientChatsAdapter(getActivity(), R.layout.chat_room_item, new ArrayList<>());
        clientChatsAdapter.setOnChatsItemClickListener(new IChatsAdapter() {

            // Taps on ChatRoom items do nothing here; only ClientThread items open a conversation.
            @Override
            public void onItemClick(ChatRoom chatRoom) {}

            @Override
            public void onItemClick(ClientThread clientThread) {

                Bundle bundle = new Bundle();
                // The thread's id is passed under BUNDLE_CLIENT_ID as the only argument for
                // MessagesFragment.
                bundle.putInt("BUNDLE_CLIENT_ID", clientThread.getId());

                MainActivity mainActivity = (MainActivity)getActivity();
                // getActivity is null once the fragment is detached; a tap in that state is
                // ignored.
                if (mainActivity != null){
                    mainActivity.openFragment(new MessagesFragment(), bundle, R.id.chat_fragment_content, true);
                }

            }
        });

        recycler_chat_rooms.setAdapter(clientChatsAdapter);
        recycler_chat_rooms.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reaching the last fully visible row requests the threads after the shown ones,
                // once (offset equals the row count until that page comes), and only while every
                // page so far was full. A list shorter than one page asks for the first page
                // again, so that it also lists the clients of orders assigned since it came.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.getItemCount() - 1 && offset != null) {
                    // Worked example with limit 10: 20 rows with offset "10" gives 10 < 20 and 20
                    // % 10 == 0, so offset becomes "20" and the next page is requested. Another
                    // scroll before that page arrives gives 20 < 20, which is false, so nothing is
                    // sent. If the page brings 5 rows, the list has 25 and 25 % 10 != 0, so no
                    // more pages are asked for. With 7 rows, the else branch reloads the first
                    // page.
                    if (Integer.parseInt(offset) < mLayoutManager.getItemCount()
                            && mLayoutManager.getItemCount() % Integer.parseInt(limit) == 0) {

                        Log.w("ChatRoom", "Load more...");
                        offset = String.valueOf(mLayoutManager.getItemCount());
                        requestChatRooms();
                    } else if (mLayoutManager.getItemCount() < Integer.parseInt(limit)) {
                        offset = "0";
                        requestChatRooms();
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEvent(ChatRoom chatRoom){

        // EventBus may deliver on the poster's thread; this moves the work to the main thread, so
        // offset is only changed there, alongside the scroll listener and lifecycle calls.
        Observable.just(chatRoom)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ChatRoom>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ChatRoom value) {

                        // Resetting offset to "0" before the request makes onThreads replace the
                        // list instead of appending to it.
                        offset = "0";
                        requestChatRooms();
                    }

                    @Override
                    public void onError(Throwable e) {

                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Subscribe
    public void onEvent(Message message){

        // Only the last observeOn decides where the consumer runs, so the reset and the request
        // happen on the main thread.
        Observable.just(message)
        .observeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Message>() {
            @Override
            public void accept(Message message) throws Exception {

                offset = "0";
                requestChatRooms();
            }
        });
    }

    /**
     * Unlike the other two handlers, this one runs on the thread that posted the event. Only these
     * four statuses reload the list, and any other status is ignored.
     */
    @Subscribe
    public void onEvent(Order order){

        if (order.getStatus() == ISIConstants.OrderStatus.COMPLETE || order.getStatus() == ISIConstants.OrderStatus.NO_SHOW
                || order.getStatus() == ISIConstants.OrderStatus.CANCEL || order.getStatus() == ISIConstants.OrderStatus.UNASSIGNED) {

            offset = "0";
            requestChatRooms();
        }
    }

    /**
     * Loads the first page each time the fragment starts, on top of any loads from scroll or
     * events.
     */
    @Override
    public void onStart() {
        super.onStart();

        offset = "0";
        requestChatRooms();
    }

    private void requestChatRooms(){

        // ChatLogic receives the paging values as strings; limit is always "10" and offset is
        // whatever the caller last set.
        Map<String, String> map = new HashMap<String, String>();
        map.put("limit", limit);
        map.put("offset", offset);
        chatLogic.requestGetClientChatRooms(map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // Unregistering here, not in onDestroy, stops events from reaching the adapter while no
        // view exists, for example while the fragment sits on the back stack.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public void setUIContent(View view) {

        mLayoutManager = new LinearLayoutManager(getActivity());
        recycler_chat_rooms = view.findViewById(R.id.recycler_chat_rooms);
        // Lets the RecyclerView skip measuring itself again when rows change, because its size
        // comes from the layout and not from its contents.
        recycler_chat_rooms.setHasFixedSize(true);
        recycler_chat_rooms.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onStartProgress() {

    }

    @Override
    public void onStopProgress() {

    }

    @Override
    public void onMessageError(String errorMessage) {

        // getView is null after the view is destroyed; the message is then dropped.
        if (getView() != null)
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onNoInternetConnection() {

        // Sends the same request again at once with the current offset, so the page that failed is
        // the one asked for again.
        requestChatRooms();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * The first page (offset "0") replaces the threads through AddAllData; a later page is added
     * after them.
     */
    @Override
    public void onThreads(List<ClientThread> clientThreads) {

        // offset is read when the response arrives, not when the request was sent, so whichever
        // value it holds then decides between replacing and appending.
        if (offset.equals("0"))
            clientChatsAdapter.AddAllData(clientThreads);
        else
            clientChatsAdapter.AddData(clientThreads);
    }

    /**
     * This screen does not use these IChatLogic callbacks, so they do nothing.
     */
    @Override
    public void onThreads(ChatRoomResponse chatRoomResponse) {

    }

    @Override
    public void onThread(ChatRoom chatRoom) {

    }

    @Override
    public void onMessages(MessageResponse messageResponse) {

    }

    @Override
    public void onSendMessage(Message message) {

    }

    @Override
    public void onMessages(List<Message> messages) {

    }

}
