/*
 * Three void hooks: one without data, and two that each receive a List of Item.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Vehicle.Item;

import java.util.List;

public interface IItem {
    void onAddItems();
    void onGetItems(List<Item> items);
    void onGetRouteItems(List<Item> items);
}
