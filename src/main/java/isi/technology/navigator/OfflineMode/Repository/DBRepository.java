package isi.technology.navigator.OfflineMode.Repository;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.App;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Rx access to the offline queue in App's Room database. Room refuses the main thread, so every
 * call runs on Rx's single background thread, one after another in the order they were made, and
 * delivers its result on the main thread.
 */
public class DBRepository {

    private RequestRoomDAO requestRoomDAO;

    /**
     * App's instance and its database must exist before any repository is built.
     */
    public DBRepository() {
        this.requestRoomDAO = App.getInstance().getDatabase().requestRoomDAO();
    }

    /**
     * Emits the generated row id.
     */
    public Single<Long> insertToRoom(final RequestRoom requestRoom) {
        return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Room returns the rowid of the inserted row; a failed insert reaches onError
                // instead.
                return requestRoomDAO.insert(requestRoom);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the rows of the given kinds, oldest first, an empty list when there are none.
     */
    public Maybe<List<RequestRoom>> getRequestRoom(final String... kind) {
        return Maybe.fromCallable(new Callable<List<RequestRoom>>() {
            @Override
            public List<RequestRoom> call() throws Exception {
                // Room expands the varargs into the IN list; with no kinds given nothing matches
                // and an empty list comes back.
                return requestRoomDAO.getByKinds(kind);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the number of rows deleted, 0 when the rows are already gone.
     */
    public Single<Integer> deleteRequestRoom(final RequestRoom... requestRooms) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Rows are matched by primary key only, so the kind and json of the passed objects
                // play no part.
                return requestRoomDAO.delete(requestRooms);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes every row of the given kinds and emits how many went.
     */
    public Single<Integer> deleteRequestRoomKind(final String... kind) {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // An empty kinds list deletes nothing and emits 0.
                return requestRoomDAO.deleteByKinds(kind);
            }
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }
}
