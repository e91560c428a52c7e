/*
 * Requests vehicle items, route items and item additions with the stored driver token and forwards
 * each result to an IItemLogic listener. Template callbacks go to BaseLogic, so progress starts
 * and stops around each request when a logic listener is set. Results that arrive before
 * setOnItemLogicListener is called are dropped.
 */
package isi.technology.navigator.DataLogic;

import android.content.Context;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.API.Interface.IItem;
import isi.technology.navigator.DataLogic.Interface.IItemLogic;
import isi.technology.navigator.Model.Vehicle.Item;
import isi.technology.navigator.Model.Vehicle.ItemRequest;
import isi.technology.navigator.Singleton.SharedPreferencesManager;

import java.util.List;
import java.util.Map;

public class ItemLogic extends BaseLogic implements IItem {

    private ApiRequest apiRequest;
    private IItemLogic iItemLogic;

    public ItemLogic(Context context) {
        super(context);
        // Uses the constructor argument directly; it is the same Context that BaseLogic stores and
        // getContext returns.
        this.apiRequest = new ApiRequest(context);
        apiRequest.setOnApiRequestTemplateListener(this);
        apiRequest.setOnItemListener(this);

    }

    public void setOnItemLogicListener(IItemLogic iItemLogic) {
        this.iItemLogic = iItemLogic;
    }

    public void requestItems(Map<String, String> params) {
        apiRequest.setRequestGetItems(SharedPreferencesManager.getInstance().getToken(), params);
    }

    public void requestRouteItems(Map<String, String> params) {
        apiRequest.setRequestGetRouteItems(SharedPreferencesManager.getInstance().getToken(), params);
    }

    /**
     * The listener's onAddItems carries no data, so getting the updated lists takes a separate
     * requestItems or requestRouteItems call.
     */
    public void requestAddItems(ItemRequest itemRequest) {
        apiRequest.setRequestAddItems(SharedPreferencesManager.getInstance().getToken(), itemRequest);
    }

    /**
     * Item results are passed through unchanged; null checks keep this safe when no listener has
     * been set yet.
     */
    @Override
    public void onGetItems(List<Item> items) {
        if (iItemLogic != null) {
            iItemLogic.onGetItems(items);
        }
    }

    @Override
    public void onGetRouteItems(List<Item> routeItems) {
        if (iItemLogic != null) {
            iItemLogic.onGetRouteItems(routeItems);
        }
    }

    @Override
    public void onAddItems() {
        if (iItemLogic != null) {
            iItemLogic.onAddItems();
        }
    }
}
