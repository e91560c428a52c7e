package isi.technology.navigator.OfflineMode.Repository;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Reads and writes the offline queue; every call blocks, so DBRepository runs them off the main
 * thread.
 */
@Dao
public interface RequestRoomDAO {

    @Insert
    long insert(RequestRoom requestRoom);

    /**
     * Ordering by id replays the queued requests in the order they were queued.
     */
    @Query("SELECT * FROM RequestRoom WHERE kind IN (:kinds) ORDER BY id")
    List<RequestRoom> getByKinds(String... kinds);

    @Delete
    int delete(RequestRoom... requestRooms);

    /**
     * Matching is case-sensitive, as SQLite compares TEXT by default.
     */
    @Query("DELETE FROM RequestRoom WHERE kind IN (:kinds)")
    int deleteByKinds(String... kinds);
}
