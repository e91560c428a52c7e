/*
 * Holds one node of a tree of offline map entries, with its name, parent, children and download
 * resource. Nodes sort alphabetically by name, and a missing name on either side counts as equal.
 */
package isi.technology.navigator.SKOfflineMaps;

import isi.technology.navigator.SKOfflineMaps.database.DownloadResource;

import java.util.List;

public class MapItem implements Comparable<MapItem> {

    public String name;
    public List<MapItem> children;
    public MapItem parent;
    public DownloadResource downloadResource;

    @Override
    public int compareTo(MapItem another) {
        if (another == null || another.name == null || name == null) {
            return 0;
        }

        return name.compareTo(another.name);
    }
}
