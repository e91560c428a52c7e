/*
 * Lists client threads in rows that reuse the chat-row view ids, showing each thread's full name
 * and profile type text. The online dot and unread marker are hidden on every bind, because client
 * rows have no presence or read state here. A tap hands the thread to the IChatsAdapter listener,
 * which must first be set through setOnChatsItemClickListener. The list can be appended to,
 * replaced or cleared, and each change is followed by a full redraw.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import isi.technology.navigator.Adapter.Interface.IChatsAdapter;
import isi.technology.navigator.Model.Message.ClientThread;
import isi.technology.navigator.R;

import java.util.List;

public class ClientChatsAdapter extends RecyclerView.Adapter<ClientChatsAdapter.ViewHolder> {

    private Context context;
    private Integer layout;
    private List<ClientThread> clientThreads;
    private IChatsAdapter iChatsAdapter;

    public ClientChatsAdapter(Context context, Integer layout, List<ClientThread> clientThreads) {
        this.context = context;
        this.clientThreads = clientThreads;
        this.layout = layout;
    }

    public void addClientThread(ClientThread clientThread) {
        clientThreads.add(clientThread);
        notifyDataSetChanged();
    }

    public void clear() {
        clientThreads.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference. After this, AddData, addClientThread and clear act on the
     * passed list.
     */
    public void AddAllData(List<ClientThread> clientThreads) {
        this.clientThreads = clientThreads;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, so that list must be mutable.
     */
    public void AddData(List<ClientThread> clientThreads) {
        this.clientThreads.addAll(clientThreads);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_sender_name.setText(clientThreads.get(position).getFull_name());
        holder.tv_sender_type.setText(clientThreads.get(position).getProfile_type_value());
        // GONE rather than INVISIBLE, so these views take no space in client rows.
        holder.img_online.setVisibility(View.GONE);
        holder.tv_read_messages.setVisibility(View.GONE);

        // The click uses the index captured at this bind and reads the thread from the list that
        // is current at tap time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iChatsAdapter.onItemClick(clientThreads.get(position));
            }
        });
    }

    /**
     * Must be called before any row is tapped, because onClick calls the listener without a null
     * check.
     */
    public void setOnChatsItemClickListener(IChatsAdapter iChatsAdapter) {
        this.iChatsAdapter = iChatsAdapter;
    }

    @Override
    public int getItemCount() {
        return clientThreads.size();
    }

    /**
     * Looks up the same ids as the chat room row. The views that binding uses must exist in the
     * layout passed in.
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
