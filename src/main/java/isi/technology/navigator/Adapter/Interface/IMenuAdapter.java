/*
 * Single callback receiving a chosen menu item's position and name.
 */
package isi.technology.navigator.Adapter.Interface;

public interface IMenuAdapter
{
    void onSelectItem(int position, String menuName);
}
