/*
 * Shows a list of chat rooms, one row per room with the other participant's name, role label,
 * online dot and avatar, plus an unread marker for the last message. The list is supplied at
 * construction and can be appended to, replaced or cleared. setParticipantOnline and
 * setLastMessage find a room in place and redraw only when one matched. Row taps go to the
 * listener given to setOnChatsItemClickListener, which onClick calls without a null check, so it
 * must be set before the first tap.
 */
package isi.technology.navigator.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import isi.technology.navigator.Adapter.Interface.IChatsAdapter;
import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.Model.Message.Message;
import isi.technology.navigator.Model.Message.Participant;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;

public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.ViewHolder> {

    /**
     * Used for strings, drawables and colours, and passed to ISIHelper.setImage when loading
     * avatars.
     */
    private Activity activity;
    private Integer layout;
    private List<ChatRoom> chatRooms;
    /**
     * Tap listener; it stays null until setOnChatsItemClickListener is called.
     */
    private IChatsAdapter iChatsAdapter;

    public ChatsAdapter(Activity activity, Integer layout, List<ChatRoom> chatRooms) {
        this.activity = activity;
        this.chatRooms = chatRooms;
        this.layout = layout;
    }

    public void addChatRoom(ChatRoom chatRoom) {
        chatRooms.add(chatRoom);
        notifyDataSetChanged();
    }

    public void clear() {
        chatRooms.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference rather than appending. Compare AddData, which appends to the
     * current list.
     */
    public void AddAllData(List<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list is current, including one installed by AddAllData or setChatRooms,
     * so that list must be mutable.
     */
    public void AddData(List<ChatRoom> chatRooms) {
        this.chatRooms.addAll(chatRooms);
        notifyDataSetChanged();
    }

    /**
     * The search and the refresh run on the main thread, where the list is changed and adapter
     * notifications belong. Only the first room whose sender username matches gets the new online
     * state.
     */
    public void setParticipantOnline(Participant participant) {
        Observable.just(participant).observeOn(AndroidSchedulers.mainThread()).map(new Function<Participant, Boolean>() {
            @Override
            public Boolean apply(Participant participant) throws Exception {
                boolean isFound = false;
                for (int i = 0; i < chatRooms.size(); i++) {
                    if (chatRooms.get(i).getDiscoverSender().getUsername().equals(participant.getUsername())) {
                        // The participant object itself is not stored; only its online flag is
                        // copied onto the room's existing sender.
                        chatRooms.get(i).getDiscoverSender().setIs_online(participant.is_online());
                        isFound = true;
                        break;
                    }
                }
                return isFound;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isFound) {
                // Without a match nothing is redrawn.
                if (isFound)
                    notifyDataSetChanged();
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

    public void setLastMessage(final Message lastMessage) {
        // Follows the same main-thread pattern as setParticipantOnline. The room whose id equals
        // the message's thread gets it as its last message, and only the first match is updated.
        Observable.just(lastMessage).observeOn(AndroidSchedulers.mainThread()).map(new Function<Message, Boolean>() {
            @Override
            public Boolean apply(Message message) throws Exception {
                boolean isFound = false;
                for (int i = 0; i < chatRooms.size(); i++) {
                    // Ids are compared with equals. An exception thrown in this loop ends in
                    // onError, which only prints it.
                    if (chatRooms.get(i).getId().equals(lastMessage.getThread())) {
                        chatRooms.get(i).setLastMessage(lastMessage);
                        isFound = true;
                        break;
                    }
                }
                return isFound;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isFound) {
                if (isFound)
                    notifyDataSetChanged();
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

    public List<ChatRoom> getChatRooms() {
        return chatRooms;
    }

    /**
     * Swaps the list without notifying, so the view changes only after a later notification.
     */
    public void setChatRooms(List<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // With no sender the text is set to null, which a TextView shows as empty.
        holder.tv_sender_name.setText(chatRooms.get(position).getDiscoverSender() != null ? chatRooms.get(position).getDiscoverSender().getName() : null);
        // A profile_type of 0 shows the sender's staff type. Any other value, or no sender, shows
        // the dispatcher label.
        if (chatRooms.get(position).getDiscoverSender() != null && chatRooms.get(position).getDiscoverSender().getProfile_type() == 0)
            holder.tv_sender_type.setText(chatRooms.get(position).getDiscoverSender().getProfile().getStaff_type_value());
        else
            holder.tv_sender_type.setText(activity.getString(R.string.dispatcher));

        // The online dot and avatar are set only when a sender exists. Otherwise a recycled row
        // keeps whatever an earlier room gave these two views.
        if (chatRooms.get(position).getDiscoverSender() != null) {
            if (chatRooms.get(position).getDiscoverSender().is_online())
                holder.img_online.setBackground(activity.getResources().getDrawable(R.drawable.circle_online));
            else
                holder.img_online.setBackground(activity.getResources().getDrawable(R.drawable.circle_offline));

            if (chatRooms.get(position).getDiscoverSender().getAvatar() != null)
                ISIHelper.setImage(activity, holder.img_user, chatRooms.get(position).getDiscoverSender().getAvatar());
            else {
                holder.img_user.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_profile_blue));
                ISIHelper.imageIconColor(holder.img_user, activity.getResources().getColor(android.R.color.holo_blue_light));
            }
        }

        if (chatRooms.get(position).getLastMessage() != null) {
            // The row is drawn as read (gray1, marker hidden) when the current user sent the last
            // message or it is flagged read; otherwise it gets gray3 and a visible marker.
            // Example: a last message from another user with is_read false gives gray3 and shows
            // the marker.
            if (chatRooms.get(position).getLastMessage().getSender().getId().equals(SharedPreferencesManager.getInstance().getUserID()) || chatRooms.get(position).getLastMessage().is_read()) {
                holder.chat_room_content.setBackgroundColor(activity.getResources().getColor(R.color.gray1));
                holder.tv_read_messages.setVisibility(View.INVISIBLE);
            } else {
                holder.chat_room_content.setBackgroundColor(activity.getResources().getColor(R.color.gray3));
                holder.tv_read_messages.setVisibility(View.VISIBLE);
            }
        } else {
            // A room with no last message is drawn as read.
            holder.chat_room_content.setBackgroundColor(activity.getResources().getColor(R.color.gray1));
            holder.tv_read_messages.setVisibility(View.INVISIBLE);
        }


        // The position is captured at bind time. The tap looks up the room at that index in
        // whatever list is current when the tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iChatsAdapter.onItemClick(chatRooms.get(position));
            }
        });
    }

    public void setOnChatsItemClickListener(IChatsAdapter iChatsAdapter) {
        this.iChatsAdapter = iChatsAdapter;
    }

    @Override
    public int getItemCount() {
        return chatRooms.size();
    }

    /**
     * Caches the row views by id, so the inflated layout must contain all six ids that binding
     * uses.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_user, img_online;
        private TextView tv_sender_name, tv_sender_type, tv_read_messages;
        private LinearLayout chat_room_content;

        private ViewHolder(View itemView) {
            super(itemView);
            img_user = itemView.findViewById(R.id.img_user);
            img_online = itemView.findViewById(R.id.img_online);
            tv_sender_name = itemView.findViewById(R.id.tv_sender_name);
            tv_sender_type = itemView.findViewById(R.id.tv_sender_type);
            tv_read_messages = itemView.findViewById(R.id.tv_read_messages);
            chat_room_content = itemView.findViewById(R.id.chat_room_content);
        }
    }
}
