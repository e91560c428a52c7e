/*
 * Shows a list of downloadable offline map packages and passes the one the user picks to a
 * listener. The constructor sets up the layout and adapter, then runs initializeMapResources on a
 * computation thread. That method reads map records from the local DAO, and downloads and stores
 * the maps JSON when nothing is cached or the "mapResourcesUpdateNeeded" preference is set.
 * getMaps then filters the records into mapDownloadResourceList, which the main thread hands to
 * the adapter. The map records sit in static fields, so every instance of the dialog shares them.
 */
package isi.technology.navigator.UI.Dialogs;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;
import com.zentatec.ngx.packages.SKPackageManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.Adapter.Interface.IMapAdapter;
import isi.technology.navigator.Adapter.MapAdapter;
import isi.technology.navigator.App;
import isi.technology.navigator.Model.Map.MapInfo;
import isi.technology.navigator.R;
import isi.technology.navigator.SKOfflineMaps.MapItem;
import isi.technology.navigator.SKOfflineMaps.database.MapDataParser;
import isi.technology.navigator.SKOfflineMaps.database.MapDownloadResource;
import isi.technology.navigator.SKOfflineMaps.database.MapsDAO;
import isi.technology.navigator.SKOfflineMaps.database.ResourcesDAOHandler;
import isi.technology.navigator.UI.Dialogs.Interface.IOfflineMapDialog;
import isi.technology.navigator.Utils.ISIUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapsDialog extends BaseDialog {

    private View mView;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView recycler_map;
    /**
     * getMaps appends to this list on the computation thread, and onNext passes it to the adapter
     * on the main thread once the observable emits.
     */
    private List<MapDownloadResource> mapDownloadResourceList = new ArrayList<>();
    private MapAdapter mapAdapter;
    private App appContext;
    /**
     * Static, so a later dialog reuses the DAO and records loaded by an earlier one. A null
     * allMapResources means nothing has been loaded yet.
     */
    private static MapsDAO mapsDAO;
    private static Map<String, MapDownloadResource> allMapResources;

    //interface
    private IOfflineMapDialog iOfflineMapDialog;
    //butons
    private Button btn_close;

    public OfflineMapsDialog(final Activity activity) {
        super(activity);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;

        this.getWindow().setAttributes(params);
        this.setTitle(null);
        this.setCancelable(true);
        this.setOnCancelListener(null);

        mView = View.inflate(activity, R.layout.dialog_offline_maps, null);
        // Must run before the adapter and click wiring below, because it assigns recycler_map and
        // btn_close.
        setUIContent(mView);

        mapAdapter = new MapAdapter(getContext(), R.layout.map_item, new ArrayList<>());
        mapAdapter.setOnMapAdapterListener(new IMapAdapter() {
            @Override
            public void onSelectMap(MapInfo mapInfo) {
                // The listener may be unset; the dialog is dismissed either way.
                if (iOfflineMapDialog != null)
                    iOfflineMapDialog.onDownloadMap(mapInfo);
                dismiss();
            }
        });

        recycler_map.setAdapter(mapAdapter);

        appContext = (App) activity.getApplication();
        // The true value only starts the chain. The first observeOn moves the database and HTTP
        // work off the main thread, and the second brings the result back to the main thread for
        // the toast and the adapter.
        Observable.just(true)
                .observeOn(Schedulers.computation())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        return initializeMapResources();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // False means no records were available after loading, for example when
                        // the download failed and nothing was stored.
                        if (!aBoolean) {
                            ISIUtils.showToast(getContext(), "Could not retrieve map data from the server", Toast.LENGTH_SHORT);
                        } else {
                            mapAdapter.AddAllData(mapDownloadResourceList);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Exceptions other than the IOException caught inside
                        // initializeMapResources end up here and are only printed, with no toast.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


        RxView.clicks(btn_close)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        this.setContentView(mView);
        // Set after setContentView: full width, with height wrapping the content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View mView) {
        btn_close = mView.findViewById(R.id.btn_close);
        mLayoutManager = new LinearLayoutManager(getContext());
        recycler_map = mView.findViewById(R.id.recycler_map);
        recycler_map.setHasFixedSize(true);
        recycler_map.setLayoutManager(mLayoutManager);
    }


    /**
     * Returns true when at least one map record is loaded. A first open with the flag unset reads
     * the DAO and contacts the server only if that read returns null. When the flag is set, the
     * stored maps are deleted and the JSON is downloaded again. This method never clears the flag,
     * so every call made while it stays set repeats the delete and the download.
     */
    private boolean initializeMapResources() {
        mapsDAO = ResourcesDAOHandler.getInstance(getContext()).getMapsDAO();
        if (allMapResources == null || appContext.getMapPreferences().getBooleanPreference("mapResourcesUpdateNeeded")) {
            if (appContext.getMapPreferences().getBooleanPreference("mapResourcesUpdateNeeded")) {
                // Removes the stored map records before they are re-read and re-downloaded below.
                mapsDAO.deleteMaps();
            }
            allMapResources = mapsDAO.getAvailableMapsForACertainType(null);
            // Still null after the database read, or the flag is set, so the list is fetched from
            // the server.
            if (allMapResources == null || appContext.getMapPreferences().getBooleanPreference("mapResourcesUpdateNeeded")) {
                ArrayList<MapDownloadResource> mapsList = new ArrayList<>();
                HashMap<String, String> mapImages = new HashMap<String, String>();
                HashMap<String, String> keyImages = new HashMap<String, String>();

                try {
                    // The URL comes from the package manager for the current map version.
                    String sMapsJSONPath = SKPackageManager.getInstance().getMapsJSONPathForCurrentVersion();
                    URL url = new URL(sMapsJSONPath);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    MapDataParser mapDataParser = new MapDataParser();
                    // The parser fills the list and both image maps from the response stream. They
                    // are inserted together, then re-read so allMapResources gets the DAO's keyed
                    // form.
                    mapDataParser.parseMapJsonData(mapsList, mapImages, keyImages, connection.getInputStream());
                    mapsDAO.insertMaps(mapsList, mapImages, keyImages, getContext());
                    allMapResources = mapsDAO.getAvailableMapsForACertainType(null);

                } catch (IOException e) {
                    // Network or read failures are printed only. allMapResources keeps whatever
                    // the earlier read returned, so the method may return false.
                    e.printStackTrace();
                }

            }

        }

        getMaps();
        return allMapResources != null && allMapResources.size() > 0;
    }

    /**
     * Keeps records whose code contains "US" but neither "RUS" nor "CITY". For example, "US" is
     * kept, "RUS" is dropped, "US_CITY" is dropped, and "AUS" is kept because it contains "US"
     * without "RUS".
     */
    private void getMaps() {
        if (allMapResources == null)
            return;

        // One MapItem is overwritten on every match and used only for the log line; only the
        // resource itself is added to the list.
        MapItem mapItem = new MapItem();

        for (MapDownloadResource mdr : allMapResources.values()) {
            if (mdr.getCode().contains("US") && !mdr.getCode().contains("RUS") && !mdr.getCode().contains("CITY")) {
                mapItem.name = mdr.getName();
                mapItem.downloadResource = mdr;
                Log.w("ISI_SKMap", mapItem.downloadResource.getCode() + " " + mdr.getName());
                mapDownloadResourceList.add(mdr);
            }
        }
    }

    public void setOnOfflineMapDialogListener(IOfflineMapDialog iOfflineMapDialog) {
        this.iOfflineMapDialog = iOfflineMapDialog;
    }
}
