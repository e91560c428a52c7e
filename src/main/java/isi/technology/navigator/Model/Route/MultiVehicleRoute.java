package isi.technology.navigator.Model.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Local group of vehicle route stops of one kind that share an address; the list starts empty.
 */
public class MultiVehicleRoute {

    /**
     * There are no Gson annotations; the getter hands out this live list for callers to fill.
     */
    protected List<VehicleRoute> vehicleRouteList = new ArrayList<>();

    public List<VehicleRoute> getVehicleRouteList() {
        return vehicleRouteList;
    }
}
