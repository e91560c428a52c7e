/*
 * Shows a chat-style message list in which each row has a date header, a divider and one message
 * bubble. The bubble is aligned right for the current user's own messages and left for everyone
 * else's. Binding a row also queues the id of an unread message from another sender into
 * message_ids, and setReadMessage later flags those messages as read. unread_position marks the
 * first unread message from another sender and is worked out again whenever the list changes. The
 * header of that row shows the new_messages text instead of the date.
 */
package isi.technology.navigator.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    private Activity activity;
    private List<Message> messages;
    private Integer layout;
    /**
     * Holds the most recently bound position. Rows bind as they scroll into view, so it need not
     * be the first or last visible row.
     */
    private int current_position = 0;
    /**
     * -1 means there is no unread row; no position equals it, so no header is replaced.
     */
    private int unread_position = -1;
    /**
     * A set, so a row bound many times still queues its id only once.
     */
    private Set<String> message_ids;

    public MessageAdapter(Activity activity, Integer layout, List<Message> messages) {
        this.activity = activity;
        this.messages = messages;
        this.layout = layout;
        message_ids = new HashSet<>();
    }

    public void addMessage(Message message){
        // Appends to the held list, which may be the caller's own list object.
        messages.add(message);
        getUnreadPosition();
        notifyDataSetChanged();
    }

    public void clear(){
        messages.clear();
        getUnreadPosition();
        notifyDataSetChanged();
    }

    /**
     * The unread position is worked out again here, as in addMessage and clear.
     */
    public void AddAllData(List<Message> messages){
        this.messages = messages;
        getUnreadPosition();
        notifyDataSetChanged();
    }

    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        current_position = position;
        // The holder may be recycled, so the previous bubble and spacer are removed before new
        // ones are added.
        viewHolder.messages_content.removeAllViews();
        viewHolder.tv_messages_date.setText(ISIHelper.getDate(messages.get(position).getDate()));
        LinearLayout linearLayout = new LinearLayout(activity);
        // The spacer fills the full width and takes its height from the text_values dimension. It
        // is added below the bubble.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,activity.getResources().getDimensionPixelSize(R.dimen.text_values));
        linearLayout.setLayoutParams(params);
        viewHolder.messages_content.addView(setMessageContent(position,messages.get(position)));
        viewHolder.messages_content.addView(linearLayout);

        // The first row always shows the divider. A later row hides it when its formatted date
        // matches the previous row's, so the second of two messages from the same day has no
        // divider.
        viewHolder.divider_line_content.setVisibility(View.VISIBLE);
        if (position > 0){
            if (ISIHelper.getDate(messages.get(position).getDate()).equals(ISIHelper.getDate(messages.get(position - 1).getDate())))
            {
                viewHolder.divider_line_content.setVisibility(View.GONE);
            }
            else {
                viewHolder.divider_line_content.setVisibility(View.VISIBLE);
            }
        }
        // The unread row overrides both: its header reads new_messages, and the divider shows even
        // when the date matches the previous row.
        if (position == unread_position){
            viewHolder.tv_messages_date.setText(activity.getResources().getText(R.string.new_messages));
            viewHolder.divider_line_content.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    private View setMessageContent(int position, Message message){
        View view;
        // A message counts as the user's own only when its sender id equals the stored user id. A
        // null sender gets the left-aligned layout.
        if (message.getSender() != null && message.getSender().getId().equals(SharedPreferencesManager.getInstance().getUserID())){
            view = activity.getLayoutInflater().inflate(R.layout.message_right_item,null,true);
        }
        else {
            view = activity.getLayoutInflater().inflate(R.layout.message_left_item,null,true);
        }

        TextView tv_time = view.findViewById(R.id.tv_time);
        TextView tv_message = view.findViewById(R.id.tv_message);

        try {
            // If the time cannot be formatted, the error is printed and tv_time keeps the layout's
            // text; the message text is still set.
            tv_time.setText(ISIHelper.get12hTime(message.getDate()));
        }catch (Exception e){
            e.printStackTrace();
        }

        tv_message.setText(message.getMessage_text());

        // Only unread messages with a known sender other than the user are queued. Own messages
        // and messages with a null sender never are.
        if (!message.is_read()){
            if (message.getSender() != null && !message.getSender().getId().equals(SharedPreferencesManager.getInstance().getUserID())){
                message_ids.add(message.getMessage_id());
            }
        }

        return view;
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_messages_date;
        private LinearLayout messages_content;
        private LinearLayout divider_line_content;

        private ViewHolder(View view) {
            super(view);

            tv_messages_date = view.findViewById(R.id.tv_messages_date);
            messages_content = view.findViewById(R.id.messages_content);
            divider_line_content = view.findViewById(R.id.divider_line_content);
        }
    }

    public int getCurrent_position(){
        return current_position;
    }

    public Set<String> getMessage_ids() {
        // Returns the set itself, so changes a caller makes to it change the queue.
        return message_ids;
    }

    public void setMessage_ids(Set<String> message_ids) {
        this.message_ids = message_ids;
    }

    /**
     * Marks every message whose id was queued as read, then empties the queue; nothing is sent
     * anywhere and the adapter is not notified. It runs at once on the calling (main) thread, where
     * rows are bound and ids queued.
     */
    public void setReadMessage(){
        Observable.just(message_ids)
                .observeOn(Schedulers.trampoline())
                .map(new Function<Set<String>, List<Message>>() {
                    @Override
                    public List<Message> apply(Set<String> strings) throws Exception {
                        // Each message is compared with every queued id, and any match is flagged
                        // read. unread_position stays as it was until the next addMessage, clear
                        // or AddAllData.
                        if (message_ids.size() > 0){
                            for (int j = 0; j < messages.size(); j++) {
                                Iterator it = message_ids.iterator();
                                while (it.hasNext())
                                {
                                    if (messages.get(j).getMessage_id().equals(it.next())){
                                        messages.get(j).setIs_read(true);
                                      }
                                }
                            }

                            // The queue is emptied only after the flags are set, so ids queued by
                            // a later bind start a new batch.
                            message_ids.clear();
                        }

                        return messages;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Message>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<Message> messages) {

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

    /**
     * Finds the first message from another user that is unread; an empty list, or one with no
     * such message, gives -1.
     */
    private int getUnreadPosition(){
        // Reset first so that an empty list gives -1.
        unread_position = -1;
        for (int i = 0; i < messages.size(); i++) {
            // Messages with a null sender are skipped, matching how setMessageContent queues ids.
            if (messages.get(i).getSender() != null && !messages.get(i).getSender().getId().equals(SharedPreferencesManager.getInstance().getUserID()) && !messages.get(i).is_read()){
                unread_position = i;
                break;
            }
            else {
                unread_position = -1;
            }
        }

        return unread_position;
    }
}
