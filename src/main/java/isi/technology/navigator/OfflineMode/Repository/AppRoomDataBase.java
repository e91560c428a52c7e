package isi.technology.navigator.OfflineMode.Repository;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's Room database ("ROOM_DB", built in App), holding the offline request queue.
 */
@Database(entities = {RequestRoom.class}, version = 1, exportSchema = false)
public abstract class AppRoomDataBase extends RoomDatabase {

    // Room generates this; a new entity or column needs version 1 raised and a migration.
    public abstract RequestRoomDAO requestRoomDAO();
}
