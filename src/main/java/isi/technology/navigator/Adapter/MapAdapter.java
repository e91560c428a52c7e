/*
 * Lists downloadable offline map resources, one row per MapDownloadResource, showing its name and
 * combined file size. Each row has a select button that reports the map's code and name as a
 * MapInfo to an optional IMapAdapter listener. AddAllData can replace the whole list at any time.
 * Taps are ignored while no listener is set.
 */
package isi.technology.navigator.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.Adapter.Interface.IMapAdapter;
import isi.technology.navigator.Model.Map.MapInfo;
import isi.technology.navigator.R;
import isi.technology.navigator.SKOfflineMaps.SKOfflineMapsHelper;
import isi.technology.navigator.SKOfflineMaps.database.MapDownloadResource;

import java.util.List;

public class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {

    private Context context;
    private List<MapDownloadResource> mapDownloadResourceList;
    private Integer layout;
    private IMapAdapter iMapAdapter;

    public MapAdapter(Context context, Integer layout, List<MapDownloadResource> mapDownloadResourceList) {
        this.context = context;
        this.mapDownloadResourceList = mapDownloadResourceList;
        this.layout = layout;
    }


    public void AddAllData(List<MapDownloadResource> listData){
        // Keeps the given list object itself, then redraws every row against it.
        this.mapDownloadResourceList = listData;
        notifyDataSetChanged();
    }

    public void setOnMapAdapterListener(IMapAdapter iMapAdapter){
        this.iMapAdapter = iMapAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        try {

            viewHolder.tv_map_info.setText(mapDownloadResourceList.get(position).getName());
            viewHolder.tv_map_info.append("     ");
            // The size shown is the SKM and TXG file sizes added together and formatted by
            // SKOfflineMapsHelper, set off from the name by five spaces.
            viewHolder.tv_map_info.append(SKOfflineMapsHelper.convertBytesToStringRepresentation(mapDownloadResourceList.get(position).getSkmFileSize()+
                    mapDownloadResourceList.get(position).getTXGFileSize()));
        }catch (Exception e){
            // A failure while building the text is only printed. The click wiring below lies
            // outside the try, so the button still works.
            e.printStackTrace();
        }

        // A new click subscription is made on every bind. The handler looks up the row by the
        // position captured at bind time, in whichever list the adapter holds when the tap
        // happens.
        RxView.clicks(viewHolder.btn_select_map)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Taps before setOnMapAdapterListener is called do nothing.
                        if (iMapAdapter != null){
                            MapInfo mapInfo = new MapInfo();
                            mapInfo.setMap_code(mapDownloadResourceList.get(position).getCode());
                            mapInfo.setMap_name(mapDownloadResourceList.get(position).getName());

                            iMapAdapter.onSelectMap(mapInfo);
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        return mapDownloadResourceList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_map_info;
        private Button btn_select_map;

        public ViewHolder(View view) {
            super(view);

            tv_map_info = view.findViewById(R.id.tv_map_info);
            btn_select_map = view.findViewById(R.id.btn_select_map);

        }
    }
}
