/*
 * Drives the chat drawer of a logged-in driver against the fake server in TestApp.server. Messages
 * and threads are added to its JSON state, pushes are sent through notifyDriver and sendMessage,
 * and stored messages and threads are read back. Small helpers flatten a view's texts into one
 * string, find the open MessagesFragment, count stored messages and look up thread t1. Paging
 * tests add old read messages before login, and the first page of 10 followed by totals of 14 and
 * 24 shows pages of at most ten. The remaining tests build a ChatsAdapter and a parcelled ChatRoom
 * directly, and check that a message arriving before the main screen exists becomes a system
 * notification.
 */
package isi.technology.navigator.UI.Fragments;

import static isi.technology.navigator.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;

import isi.technology.navigator.Adapter.ChatsAdapter;
import isi.technology.navigator.Model.Message.ChatRoom;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.TestApp;
import isi.technology.navigator.TestSupport;
import isi.technology.navigator.UI.Activity.LoginActivity;
import isi.technology.navigator.UI.Activity.MainActivity;

/** The chat drawer: rooms and client chats, a thread with its pages, sending, typing, pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h400dp")
public class ChatFragmentTest {

    /**
     * Flattens a view tree depth first, each TextView's text followed by "|": a group holding
     * TextViews "A" and "B" gives "A|B|". Views that are neither TextView nor ViewGroup add
     * nothing, and a TextView subclass such as a Button counts as text.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Returns null both when another fragment fills the chat area and when the thread's view does
     * not exist yet, so the tests can wait on a non-null result and treat null as a closed thread.
     */
    private static MessagesFragment thread(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_content);
        return f instanceof MessagesFragment && f.getView() != null ? (MessagesFragment) f : null;
    }

    /**
     * Counts stored messages with this sender id and exactly this text; the tests expect 1, which
     * shows a send was stored once and not twice.
     */
    private static long messagesFrom(int sender, String text) {
        long n = 0;
        for (JsonElement m : TestApp.server.state().getAsJsonArray("messages"))
            if (m.getAsJsonObject().get("sender").getAsInt() == sender && text.equals(m.getAsJsonObject().get("text").getAsString())) n++;
        return n;
    }

    /** Read messages from the dispatcher in thread t1, three hours old. */
    private static void olderMessages(int count) {
        JsonArray messages = TestApp.server.state().getAsJsonArray("messages");
        for (int i = 0; i < count; i++) {
            JsonObject m = new JsonObject();
            // Ids start at 100 and rise with i, and each message is one minute newer than the one
            // before, so the order of ids follows the order of times.
            m.addProperty("id", 100 + i);
            m.addProperty("thread", "t1");
            m.addProperty("sender", 90);
            m.addProperty("text", "Older note " + i);
            // The pattern writes the offset without a colon, such as +0000.
            m.addProperty("created", OffsetDateTime.now().minusHours(3).plusMinutes(i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx")));
            m.addProperty("is_read", true);
            messages.add(m);
        }
    }

    /**
     * State is searched afresh on each call, so the waits below see the flags the server sets on
     * the thread; the result is null when no thread has id t1.
     */
    private static JsonObject thread1() {
        for (JsonElement t : TestApp.server.state().getAsJsonArray("threads"))
            if ("t1".equals(t.getAsJsonObject().get("id").getAsString())) return t.getAsJsonObject();
        return null;
    }

    @Test
    public void driverReadsPagesSendsTypesAndGetsPushedMessages() {
        // With the thread's other messages the thread holds 14: the first page shows 10 and the
        // older page adds the last 4.
        olderMessages(12); // so the thread has a second page
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        main.findViewById(R.id.img_chat).performClick();

        // The rooms: the dispatcher, online, with an unread message.
        idleUntil("chat rooms", () -> main.findViewById(R.id.recycler_rooms) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_rooms)).getChildCount() == 1);
        RecyclerView rooms = main.findViewById(R.id.recycler_rooms);
        View room = rooms.getChildAt(0);
        assertTrue(texts(room).contains("Dana Dispatch"));
        // The unread marker on the room row must be visible before the room is opened.
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_read_messages).getVisibility());
        // The client chats tab lists the clients of the driver's orders.
        main.findViewById(R.id.tv_clients).performClick();
        RecyclerView clients = main.findViewById(R.id.recycler_chat_rooms);
        // The clients tab hides the rooms list and shows the client area, and the list must have
        // rows before its text is checked.
        idleUntil("client chats", () -> rooms.getVisibility() == View.GONE && ((View) main.findViewById(R.id.client_chat_content)).getVisibility() == View.VISIBLE
                && clients.getChildCount() > 0);
        assertTrue(texts(clients).contains("Ann Client"));
        // Switching back to the chats tab makes the room row visible again for the click below.
        main.findViewById(R.id.tv_chats).performClick();

        // Opening the room shows the newest page and marks the unread message read at the bottom.
        room.performClick();
        idleUntil("first page", () -> thread(main) != null
                && ((RecyclerView) thread(main).getView().findViewById(R.id.recycler_messages)).getAdapter().getItemCount() == 10);
        RecyclerView list = thread(main).getView().findViewById(R.id.recycler_messages);
        // The server's second stored message is the unread one, and it becomes read after the
        // thread opens.
        idleUntil("set_read", () -> TestApp.server.state().getAsJsonArray("messages").get(1).getAsJsonObject().get("is_read").getAsBoolean());
        assertTrue(texts(list).contains("Please call the clinic before order 101."));
        // Scrolling to the top loads the older page.
        list.scrollBy(0, -100000);
        idleUntil("older page", () -> list.getAdapter().getItemCount() == 14);

        // An empty message is not sent; a typed one is, with typing and end_typing around it.
        View view = thread(main).getView();
        // The empty Send must add nothing: the count of 15 below allows only the one typed
        // message.
        view.findViewById(R.id.btn_send).performClick();
        EditText edit = view.findViewById(R.id.edt_message);
        edit.setText("On my way");
        // Typing into the field alone must set the server's typing flag on t1, before Send is
        // tapped.
        idleUntil("typing", () -> thread1().has("_driver_typing") && thread1().get("_driver_typing").getAsBoolean());
        view.findViewById(R.id.btn_send).performClick();
        // Both the single stored copy and the listed row are needed: 14 loaded plus the one sent
        // makes 15.
        idleUntil("sent", () -> messagesFrom(1, "On my way") == 1 && list.getAdapter().getItemCount() == 15);
        idleUntil("end_typing", () -> !thread1().get("_driver_typing").getAsBoolean());

        // The dispatcher types, then writes: the open thread shows both.
        JsonObject sender = new JsonObject();
        sender.addProperty("thread", "t1");
        // A typing push from the dispatcher on t1 must show the dispatcher's name with "is
        // typing..." in the open thread.
        TestApp.server.notifyDriver(1, "typing", "sender", sender);
        TextView typing = view.findViewById(R.id.tv_typing);
        idleUntil("is typing", () -> typing.getText().toString().equals("Dana Dispatch is typing..."));
        TestApp.server.notifyDriver(1, "end_typing", "sender", sender);
        // The end_typing push must clear the typing text completely.
        idleUntil("stopped typing", () -> typing.getText().length() == 0);
        TestApp.server.sendMessage(1, "Thanks, see you there");
        // The pushed message adds a 16th row to the open thread.
        idleUntil("pushed message in thread", () -> list.getAdapter().getItemCount() == 16);

        // The dispatcher deletes the thread: the driver is told and taken back.
        JsonObject deleted = new JsonObject();
        deleted.addProperty("id", "t1");
        // Deleting t1 on the server side must close the open thread.
        TestApp.server.notifyDriver(1, "del_thread", "chat_room", deleted);
        idleUntil("thread closed", () -> thread(main) == null);

        // With no thread open, a new message shows the banner, and Reply opens its thread.
        TestApp.server.sendMessage(1, "Gate code is 42");
        View banner = main.findViewById(R.id.new_message_content);
        // The banner must be visible and carry the new message's text.
        idleUntil("banner", () -> banner.getVisibility() == View.VISIBLE && texts(banner).contains("Gate code is 42"));
        main.findViewById(R.id.btn_reply).performClick();
        idleUntil("reply opens the thread", () -> thread(main) != null);
    }

    @Test
    public void aRoomWithNoSenderIsListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoom room = new ChatRoom();
        // A null entry in the participants list stands for a room with no known sender; binding it
        // must show an empty name and not fail.
        room.getParticipants_list().add(null);
        RecyclerView.Adapter adapter = new ChatsAdapter(activity, R.layout.chat_room_item, new ArrayList<>(Collections.singletonList(room)));
        // A bare FrameLayout parent and view type 0 are enough to inflate one row outside any
        // activity layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tv_sender_name)).getText().toString());
    }

    @Test
    public void aParcelledRoomStillNamesTheOtherParty() {
        // The current user is 1, so of participants 1 and 90 the other party is 90, Dana Dispatch.
        SharedPreferencesManager.getInstance().setUserID("1");
        ChatRoom room = new Gson().fromJson("{\"id\":\"t1\",\"participants\":[1,90],"
                + "\"participants_list\":[{\"id\":\"1\",\"name\":\"Dan Driver\"},{\"id\":\"90\",\"name\":\"Dana Dispatch\"}]}", ChatRoom.class);
        Parcel parcel = Parcel.obtain();
        room.writeToParcel(parcel, 0);
        // The parcel must be rewound after writing; read from the end position, it would yield no
        // data.
        parcel.setDataPosition(0);
        assertEquals("Dana Dispatch", ChatRoom.CREATOR.createFromParcel(parcel).getDiscoverSender().getName());
    }

    @Test
    public void olderPagesComeOnceEachWhateverTheScrolling() {
        // The 22 added messages plus the thread's other two make 24: pages of 10, 10 and 4.
        olderMessages(22); // so the thread has three pages
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        main.findViewById(R.id.img_chat).performClick();
        idleUntil("chat rooms", () -> main.findViewById(R.id.recycler_rooms) != null
                && ((RecyclerView) main.findViewById(R.id.recycler_rooms)).getChildCount() == 1);
        ((RecyclerView) main.findViewById(R.id.recycler_rooms)).getChildAt(0).performClick();
        idleUntil("first page", () -> thread(main) != null
                && ((RecyclerView) thread(main).getView().findViewById(R.id.recycler_messages)).getAdapter().getItemCount() == 10);
        RecyclerView list = thread(main).getView().findViewById(R.id.recycler_messages);
        // The top is reached twice before the second page's answer.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 300);
        list.scrollBy(0, -100000);
        // The wait accepts 20 or more so that a duplicate page is caught by the exact assertion at
        // the end rather than by a timeout here.
        idleUntil("second page", () -> list.getAdapter().getItemCount() >= 20);
        long settled = System.currentTimeMillis() + 2000;
        // The two-second pause gives any duplicate answer time to arrive before the last page is
        // asked for.
        idleUntil("any further answer", () -> System.currentTimeMillis() > settled);
        list.scrollBy(0, 300);
        list.scrollBy(0, -100000);
        long last = System.currentTimeMillis() + 2000;
        idleUntil("the last page", () -> System.currentTimeMillis() > last);
        // Exactly 24 rows means each of the three pages came once.
        assertEquals(24, list.getAdapter().getItemCount());
    }

    @Test
    public void clientOfAnOrderAssignedDuringTheShiftIsListedAndHerThreadTakesMessages() {
        MainActivity main = TestSupport.loginDriver("driver1", "secret1");
        RecyclerView clients = main.findViewById(R.id.recycler_chat_rooms);
        // The five clients of the shift's start must be listed before the new order is added, so
        // the count of 6 below shows one added client.
        idleUntil("the start's clients", () -> clients.getAdapter().getItemCount() == 5);
        JsonObject order = TestApp.server.order(105);
        order.add("client_detail", JsonParser.parseString("{\"id\":777,\"first_name\":\"Rosa\",\"last_name\":\"Marquez\"}"));
        // The copied order with its new client 777 is created and then assigned to driver 1 while
        // the main screen is running.
        TestApp.server.assignOrder(TestApp.server.createOrder(order).get("id").getAsInt(), 1);
        main.findViewById(R.id.img_chat).performClick();
        main.findViewById(R.id.tv_clients).performClick();
        // Scrolled to the end of the list (taller than this screen), it lists the new client too.
        TestSupport.idleWithFramesUntil("clients shown", () -> clients.getChildCount() > 0);
        clients.scrollBy(0, 10000);
        TestSupport.idleWithFramesUntil("the new client listed", () -> clients.getAdapter().getItemCount() == 6);
        // Scrolling back up makes the attached rows match the text check and the click loop below.
        clients.scrollBy(0, -10000);
        TestSupport.idleWithFramesUntil("her row", () -> texts(clients).contains("Rosa Marquez"));
        for (int i = 0; i < clients.getChildCount(); i++)
            if (texts(clients.getChildAt(i)).contains("Rosa Marquez")) clients.getChildAt(i).performClick();
        // The pending fragment transaction runs at once, so thread() already finds the new
        // MessagesFragment without idling.
        main.getSupportFragmentManager().executePendingTransactions();
        // Typing and Send wait for the thread with the client, whose answer has not come yet.
        View view = thread(main).getView();
        EditText edit = view.findViewById(R.id.edt_message);
        edit.setText("Running late");
        view.findViewById(R.id.btn_send).performClick();
        // Send before the client's thread exists neither sends nor clears the field, so the typed
        // text is still there.
        assertEquals("Running late", edit.getText().toString());

        // The thread names the client; an empty Send sends nothing, a typed message is stored and listed.
        TextView name = view.findViewById(R.id.tv_sender_name);
        // The thread's header shows the client's name once the server has answered with her
        // thread.
        idleUntil("the client's thread", () -> name.getText().toString().equals("Rosa Marquez"));
        edit.setText("");
        view.findViewById(R.id.btn_send).performClick();
        edit.setText("Hello Rosa, I am 5 minutes away");
        view.findViewById(R.id.btn_send).performClick();
        RecyclerView list = view.findViewById(R.id.recycler_messages);
        // The new thread holds only this message, so the list has one row and the server one
        // stored copy.
        idleUntil("sent", () -> messagesFrom(1, "Hello Rosa, I am 5 minutes away") == 1 && list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("Hello Rosa, I am 5 minutes away"));
        JsonArray messages = TestApp.server.state().getAsJsonArray("messages");
        String sentIn = messages.get(messages.size() - 1).getAsJsonObject().get("thread").getAsString();
        for (JsonElement t : TestApp.server.state().getAsJsonArray("threads"))
            if (t.getAsJsonObject().get("id").getAsString().equals(sentIn))
                assertEquals("[777]", t.getAsJsonObject().get("client_participants").toString());
        // The same view means the fragment was kept when the thread arrived, not replaced.
        assertSame(view, thread(main).getView());
    }

    @Test
    public void messageWithNoChatOnScreenBecomesANotification() {
        // Logged in, with the main screen not yet made: only the app's service hears the socket.
        LoginActivity login = TestSupport.connectedLoginScreen();
        ((EditText) login.findViewById(R.id.edt_driver_id)).setText("driver1");
        ((EditText) login.findViewById(R.id.edt_driver_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        // Robolectric records the MainActivity intent without starting it, so no main screen
        // exists when the message comes.
        idleUntil("logged in", () -> shadowOf(login).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(login).peekNextStartedActivity().getComponent().getClassName()));
        TestApp.server.sendMessage(1, "Call the office please");
        NotificationManager manager = (NotificationManager) login.getSystemService(Context.NOTIFICATION_SERVICE);
        // String.valueOf turns a missing text into "null", so notifications without text do not
        // match and do not fail the check.
        idleUntil("notification", () -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Call the office please".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
    }
}
