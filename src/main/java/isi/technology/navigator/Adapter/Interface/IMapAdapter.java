/*
 * Single callback handing the selected MapInfo to its implementer.
 */
package isi.technology.navigator.Adapter.Interface;

import isi.technology.navigator.Model.Map.MapInfo;

public interface IMapAdapter
{
    void onSelectMap(MapInfo mapInfo);
}
