/*
 * Callbacks for vehicle item lists, general or per route, plus a confirmation that items were
 * added, which carries no data.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Vehicle.Item;

import java.util.List;

public interface IItemLogic {
    void onGetItems(List<Item> items);
    void onAddItems();
    void onGetRouteItems(List<Item> items);
}
