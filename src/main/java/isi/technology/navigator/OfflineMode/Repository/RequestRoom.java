package isi.technology.navigator.OfflineMode.Repository;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One queued offline request: its kind ("update_by_driver", "odometer", "SIGNATURE") and the
 * request body as JSON, replayed when the connection comes back.
 */
@Entity
public class RequestRoom {

    /**
     * Left at 0 on a new row, so Room assigns the next id. Ids grow with insertion order, which
     * getByKinds relies on.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Compared exactly in queries, so "SIGNATURE" must keep its upper case.
     */
    private String kind;
    private String json;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
