/*
 * Shows one chat thread as a scrolling list, loads its history page by page, sends typed or spoken
 * messages, and reacts to EventBus events for new messages, typing signals, online status and
 * thread removal. The room either comes as a parcelable argument or is fetched by client id
 * through ChatLogic, whose callbacks (onThread, onMessages, onSendMessage, onMessageError) feed
 * results back here. The single messages list is the shared state: older pages are put at its
 * front, new messages go at its end, and after each change the whole list is handed to
 * MessageAdapter. Events are handled between onViewCreated and onDestroyView. A Timer driving an
 * ISITimer decides when "typing" and "end_typing" are written straight to the WebSocket.
 */
package isi.technology.navigator.UI.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.neovisionaries.ws.client.WebSocket;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.WebSocketManager;
import isi.technology.navigator.Adapter.MessageAdapter;
import isi.technology.navigator.DataLogic.ChatLogic;
import isi.technology.navigator.DataLogic.Interface.IChatLogic;
import isi.technology.navigator.DataLogic.Interface.ILogic;
import isi.technology.navigator.ISITimer;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.ChatRoomResponse;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.MessageRead;
import isi.technology.navigator.Model.Message.MessageResponse;
import isi.technology.navigator.Model.Message.Participant;
import isi.technology.navigator.Model.Message.TypingOrStopTypingRequest;
import isi.technology.navigator.Model.Message.TypingOrStopTypingResponse;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Activity.MainActivity;
import isi.technology.navigator.Utils.ISIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessagesFragment extends BaseFragment implements ILogic,IChatLogic {

    private final String TAG = "ISI_MessagesFragment";
    /**
     * Request code that lets onActivityResult recognise the result of the speech dialog started by
     * promptSpeechInput.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Null until it is read from the arguments or delivered by onThread; sending, typing signals
     * and event matching all check it or use its id.
     */
    private ChatRoom chatRoom;
    /**
     * The one list holding the conversation shown on screen; every change to it is followed by
     * AddAllData with the whole list.
     */
    private List<Message> messages;
    private RecyclerView recycler_messages;
    private LinearLayoutManager mLayoutManager;
    private ImageView img_back, img_online,btn_mic;
    private TextView tv_sender_name,tv_typing,tv_type;
    private Button btn_send;
    private EditText edt_message;
    private MessageAdapter messageAdapter;
    /**
     * Page size sent as the "limit" parameter; kept as a string because the request parameters are
     * a string map.
     */
    private String limit = "10";
    /**
     * Starts at "0" for the first page. After each response it takes the offset query parameter of
     * the next link, or becomes null when there is no next link or the page is empty, which stops
     * paging.
     */
    private String offset = "0";
    // The offset of the older page last asked for by scrolling.
    private String requested_offset;
    private ChatLogic chatLogic;
    /**
     * False while the text field is shown, true while the tap-to-speak label replaces it.
     */
    private boolean isMicInput = false;
    /**
     * Non-null only while a typing burst is active: created on the first keystroke, then cancelled
     * and set back to null by iTimer.
     */
    private Timer mTimer;
    private ISITimer mTypingTask;
    /**
     * Only used when no room argument is given; sent together with the user's own id to
     * requestThread.
     */
    private int client_id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the fragment machinery adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_messages,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because setDataParticipant below writes the sender name and
        // online dot into them.
        setUIContent(view);
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its view exists; the check keeps a recreated view from registering the same instance
        // twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        chatLogic = new ChatLogic(getContext());
        // Both listeners are set before any request is made, so every result of the requests below
        // reaches this fragment.
        chatLogic.setOnChatLogicListener(this);
        chatLogic.setOnLogicListener(this);
        try {
            // A missing argument bundle or parcel throws and is caught here, which leaves chatRoom
            // null and sends control to the client-id path below.
            chatRoom = getArguments().getParcelable("CHAT_ROOM");
            setDataParticipant(chatRoom);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (chatRoom == null){
            try {
                // Defaults to 0 when the key is absent; a null bundle is caught below.
                client_id = getArguments().getInt("BUNDLE_CLIENT_ID",0);
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        messages = new ArrayList<>();
        messageAdapter = new MessageAdapter(getActivity(), R.layout.messages_item, messages);
        recycler_messages.setAdapter(messageAdapter);
        recycler_messages.scrollToPosition(messages.size()-1);
        recycler_messages.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging only triggers when the first item is fully in view, the adapter reports
                // position 0, there is more than one item and offset is not null and not yet asked
                // for. The null check is what ends paging after the last page has been loaded.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() <= 0 && messageAdapter.getCurrent_position() == 0 && messageAdapter.getItemCount() > 1 && offset != null
                        && !offset.equals(requested_offset)){
                    Log.w(TAG,"load more...");
                    // Storing the offset before requesting stops further scroll events from asking
                    // for the same page while it loads; paging resumes only after onMessages sets
                    // a new offset.
                    requested_offset = offset;
                    requestMessages(chatRoom);
                }
                // When the last item is fully visible, the ids the adapter has gathered are
                // reported as read, and the adapter marks its messages read even when that id list
                // was empty.
                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.getItemCount()-1){
                    Log.w(TAG,"I read\n"+messageAdapter.getMessage_ids().size());
                    if (messageAdapter.getMessage_ids().size() != 0){
                        MessageRead messageRead = new MessageRead();
                        messageRead.setIds(messageAdapter.getMessage_ids());
                        chatLogic.requestReadMessages(messageRead);
                    }
                    messageAdapter.setReadMessage();
                }
            }
        });
        // tv_type is the tap target shown in mic mode; a tap opens the speech dialog, whose result
        // is sent from onActivityResult.
        RxView.clicks(tv_type)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        promptSpeechInput();
                    }
                });
        edt_message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Nothing is sent before the room is known (the client-id path).
                if (!s.toString().isEmpty() && chatRoom != null){
                    // Only the first keystroke of a burst creates the timer and sends "typing".
                    // Later keystrokes reset the tick to 0, so "end_typing" is sent only after two
                    // one-second ticks with no new input. The timer thread cancels under the same
                    // lock.
                    synchronized (iTimer){
                        if (mTimer == null){
                            mTimer = new Timer();
                            mTypingTask = new ISITimer();
                            mTypingTask.setDelay_typing(2);
                            mTypingTask.setOnTickListener(iTimer);
                            // The first tick runs at once and then every 1000 ms on the Timer's
                            // own thread, not the main thread.
                            mTimer.schedule(mTypingTask, 0, 1000);
                            TypingOrStopTypingRequest typingOrStopTypingRequest = new TypingOrStopTypingRequest();
                            typingOrStopTypingRequest.setType("typing");
                            typingOrStopTypingRequest.setThread_id(chatRoom.getId());
                            // With no socket the "typing" signal is skipped, but the timer still
                            // runs so the burst ends normally.
                            if (WebSocketManager.getWebSocket() != null){
                                Log.w(TAG,"start_typing");
                                WebSocketManager.getWebSocket().sendText(new Gson().toJson(typingOrStopTypingRequest));
                            }
                        }else {
                            mTypingTask.setTick(0);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each tap swaps between typing mode and mic mode, changing the icon and showing one input
        // view while hiding the other.
        RxView.clicks(btn_mic)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!isMicInput){
                            btn_mic.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone));
                            tv_type.setVisibility(View.VISIBLE);
                            edt_message.setVisibility(View.GONE);
                            isMicInput = true;
                        }else {
                            btn_mic.setImageDrawable(getResources().getDrawable(R.drawable.ic_microphone_grey));
                            tv_type.setVisibility(View.GONE);
                            edt_message.setVisibility(View.VISIBLE);
                            isMicInput = false;
                        }
                    }
                });
        RxView.clicks(btn_send)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Empty input is not sent, nor anything before the room is known. The field
                        // is cleared after the request, and the message is appended to the list
                        // only when onSendMessage confirms it.
                        if (!TextUtils.isEmpty(edt_message.getText().toString()) && chatRoom != null){
                            String my_message = edt_message.getText().toString();
                            Log.w(TAG,"my_message: "+my_message);
                            Message message = new Message();
                            message.setThread(chatRoom.getId());
                            message.setMessage_text(edt_message.getText().toString());
                            chatLogic.requestSendMessages(message);
                            // Clearing the field fires onTextChanged with empty text, which the
                            // empty check there ignores, so no new typing burst starts.
                            edt_message.setText("");
                        }
                    }
                });
        RxView.clicks(img_back)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (getActivity() != null)
                            getActivity().onBackPressed();
                    }
                });
        // With a room, the first page is requested at once at offset "0"; without one, the thread
        // is fetched first and onThread starts loading.
        if (chatRoom != null){
            requestMessages(chatRoom);
        }else {
            // The thread is looked up from the logged-in user's profile id and the client id given
            // as an argument.
            int id = SharedPreferencesManager.getInstance().getUserProfile().getId();
            chatLogic.requestThread(id,client_id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here keeps event handlers from touching views that no longer exist.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void setUIContent(View v) {
        mLayoutManager = new LinearLayoutManager(getActivity());
        recycler_messages = v.findViewById(R.id.recycler_messages);
        // The list's own size does not follow its content, so item changes do not force the
        // RecyclerView to be measured again.
        recycler_messages.setHasFixedSize(true);
        recycler_messages.setLayoutManager(mLayoutManager);
        img_back = v.findViewById(R.id.img_back);
        img_online = v.findViewById(R.id.img_online);
        btn_mic = v.findViewById(R.id.btn_mic);
        btn_send = v.findViewById(R.id.btn_send);
        edt_message = v.findViewById(R.id.edt_message);
        tv_sender_name = v.findViewById(R.id.tv_sender_name);
        tv_typing = v.findViewById(R.id.tv_typing);
        tv_type = v.findViewById(R.id.tv_type);
    }
    /**
     * Showing google speech input dialog
     * */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Free-form model for ordinary speech rather than short commands; the prompt text is shown
        // in the system dialog.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            ISIUtils.showToast(getActivity(),getString(R.string.speech_not_supported),Toast.LENGTH_SHORT);
        }
    }

    /**
     * Receiving speech input
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // Only the first entry of the recognizer's results is used: it is put into the
                    // field and then sent at once, with the same checks as the send button.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    edt_message.setText(result.get(0));
                    if (!TextUtils.isEmpty(edt_message.getText()) && chatRoom != null){
                        Log.w(TAG,"speak_message_result"+edt_message.getText().toString());
                        Message message = new Message();
                        message.setThread(chatRoom.getId());
                        message.setMessage_text(edt_message.getText().toString());
                        chatLogic.requestSendMessages(message);
                        edt_message.setText("");
                    }
                }
            }
        }
    }

    /**
     * Runs on the Timer thread, not the main thread. When the tick count reaches the typing delay,
     * "end_typing" is sent and the timer is cancelled. Setting mTimer to null lets the next
     * keystroke start a fresh "typing" cycle. It holds the lock that keystrokes take, so a
     * keystroke sees the timer either running or gone.
     */
    ISITimer.ITimer iTimer = new ISITimer.ITimer() {
        @Override
        public synchronized void onTick() {
            // The count is compared before Tick() advances it, so this check sees the value left
            // by the previous tick or by a keystroke's reset to 0.
            if (mTypingTask.getTick() == mTypingTask.getDelay_typing()){
                TypingOrStopTypingRequest typingOrStopTypingRequest = new TypingOrStopTypingRequest();
                typingOrStopTypingRequest.setType("end_typing");
                // The room id is read on the Timer thread; a timer only starts when chatRoom is
                // non-null.
                typingOrStopTypingRequest.setThread_id(chatRoom.getId());
                WebSocket openSocket = WebSocketManager.getWebSocket();
                if (openSocket != null){
                    Log.w(TAG,"end_typing");
                    openSocket.sendText(new Gson().toJson(typingOrStopTypingRequest));
                }
                if (mTimer != null){
                    mTimer.cancel();
                    mTimer = null;
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
            mTypingTask.Tick();
        }
    };

    private void setDataParticipant(ChatRoom chatRoom){
        // The header reads first name, a space, then last name of the room's discovered sender.
        tv_sender_name.setText(chatRoom.getDiscoverSender().getFirst_name());
        tv_sender_name.append(" ");
        tv_sender_name.append(chatRoom.getDiscoverSender().getLast_name());
        setOnlineSender(chatRoom.getDiscoverSender().is_online());
    }

    private void requestMessages(ChatRoom chatRoom){
        // Every request carries limit, the current offset and the thread id; the first call sends
        // limit "10" and offset "0".
        Map<String,String> param = new HashMap<>();
        param.put("limit",limit);
        param.put("offset",offset);
        param.put("thread",chatRoom.getId());
        chatLogic.requestMessages(param);
    }

    /**
     * Socket messages for other threads are dropped. Matching ones are added to the shared list on
     * the main thread, as pages and sent messages are, and the adapter receives the whole list
     * again.
     */
    @Subscribe
    public void onEvent(Message message){
        // The thread check runs on the computation scheduler and the list change on the main
        // thread, the same thread that changes the list when the user scrolls.
        Observable.just(message)
                .observeOn(Schedulers.computation())
                .map(new Function<Message, Boolean>() {
                    @Override
                    public Boolean apply(Message message) throws Exception {
                        if (message.getThread().equals(chatRoom.getId())){
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            // The message goes at the end of the list, since incoming messages are
                            // newer than any loaded page.
                            messages.add(message);
                            if (messageAdapter != null) {
                                messageAdapter.AddAllData(messages);
                                // Scrolls to the new last item only when the last visible row is
                                // fully shown; otherwise the current scroll position is kept.
                                if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.findLastVisibleItemPosition()){
                                    recycler_messages.scrollToPosition(messages.size()-1);
                                }
                            }
                        }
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
    public void onEvent(ChatRoom chatRoom){
        // A ChatRoom event whose id matches the open room is treated as that chat being removed: a
        // toast is shown and the screen is left.
        Observable.just(chatRoom)
                .observeOn(Schedulers.computation())
                .map(new Function<ChatRoom, Boolean>() {
                    @Override
                    public Boolean apply(ChatRoom thread) throws Exception {
                        // Events that arrive before the room is known are ignored because of the
                        // null check.
                        if (MessagesFragment.this.chatRoom != null && thread.getId().equals(MessagesFragment.this.chatRoom.getId())){
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            ISIUtils.showToast(getActivity(),getResources().getText(R.string.chat_delete),Toast.LENGTH_SHORT);
                            MainActivity mainActivity = (MainActivity) getActivity();
                            if (mainActivity != null){
                                mainActivity.onBackPressed();
                            }
                        }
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
    public void onEvent(TypingOrStopTypingResponse typingOrStopTypingResponse){
        // Only events for this room are handled; "typing" and "client_typing" show the label, any
        // other type clears it.
        if (chatRoom != null && typingOrStopTypingResponse.getSender().getThread().equals(chatRoom.getId())){
            Observable.just(typingOrStopTypingResponse)
                    .observeOn(Schedulers.computation())
                    .map(new Function<TypingOrStopTypingResponse, Boolean>() {
                        @Override
                        public Boolean apply(TypingOrStopTypingResponse typingOrStopTypingResponse) throws Exception {
                            if (typingOrStopTypingResponse.getType().equals("typing") || typingOrStopTypingResponse.getType().equals("client_typing")){
                                return true;
                            }
                            return false;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (aBoolean){
                                // The name shown comes from the room's discovered sender, not from
                                // the event.
                                tv_typing.setText(chatRoom.getDiscoverSender().getFirst_name()+" "+chatRoom.getDiscoverSender().getLast_name()+" is typing...");
                            }else {
                                tv_typing.setText("");
                            }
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
    }

    @Subscribe
    public void onEvent(Participant participant){
        // The online dot follows status events whose username matches the room's discovered
        // sender.
        Observable.just(participant)
                .observeOn(Schedulers.computation())
                .map(new Function<Participant, Boolean>() {
                    @Override
                    public Boolean apply(Participant participant) throws Exception {
                        if (participant.getUsername().equals(chatRoom.getDiscoverSender().getUsername())){
                            return true;
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            setOnlineSender(participant.is_online());
                        }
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

    private void setOnlineSender(boolean is_sender_online){
        if (is_sender_online)
            img_online.setVisibility(View.VISIBLE);
        else
            img_online.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStartProgress() {

    }

    @Override
    public void onStopProgress() {

    }

    @Override
    public void onMessages(List<Message> list) {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onSendMessage(Message message) {
        // Called when a send is confirmed: the message is appended and the list scrolls to it.
        messages.add(message);
        messageAdapter.AddAllData(messages);
        recycler_messages.scrollToPosition(messages.size()-1);
    }

    @Override
    public void onMessages(MessageResponse messageResponse) {
        // An empty page sets offset to null below, which ends paging for this room.
        if (!messageResponse.getMessages().isEmpty()){
            // A null previous link marks the first page: it is appended and the list scrolls to
            // its end.
            if (messageResponse.getPrevious() == null){
                messages.addAll(messageResponse.getMessages());
                messageAdapter.AddAllData(messages);
                recycler_messages.scrollToPosition(messages.size()-1);
            }else {
                if (offset != null){
                    // Older pages are inserted at index 0 from last to first, so the page keeps
                    // its order ahead of what is there. Example: page [a,b,c] with list [d,e]
                    // inserts c, then b, then a, giving [a,b,c,d,e].
                    for (int i = messageResponse.getMessages().size()-1; i >= 0; i--){
                        messages.add(0,messageResponse.getMessages().get(i));
                    }
                    messageAdapter.AddAllData(messages);
                }
            }
            if (messageResponse.getNext() != null){
                // Example: a next link whose query holds offset=20 sets offset to "20", and the
                // next scroll to the top asks for that page.
                Uri uri = Uri.parse(messageResponse.getNext());
                offset = uri.getQueryParameter("offset");
            }else {
                offset = null;
            }
        }else {
            offset = null;
        }
    }

    @Override
    public void onThreads(ChatRoomResponse chatRoomResponse) {

    }

    @Override
    public void onThread(ChatRoom chatRoom) {
        // Reached on the client-id path: once the room is stored, sending and typing signals start
        // working because they check chatRoom.
        this.chatRoom = chatRoom;
        setDataParticipant(chatRoom);
        requestMessages(chatRoom);
    }

    @Override
    public void onThreads(List<ClientThread> threads) {

    }

    @Override
    public void onMessageError(String error) {
        // The view is null once it has been destroyed; the error is then not shown.
        if (getView() != null)
            Snackbar.make(getView(),error,Snackbar.LENGTH_LONG).show();
    }

    /**
     * Retries the message request for the current room, once there is one.
     */
    @Override
    public void onNoInternetConnection() {
        if (chatRoom != null)
            requestMessages(chatRoom);
    }
}
