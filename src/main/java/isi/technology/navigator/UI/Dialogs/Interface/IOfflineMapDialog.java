/*
 * Declares one callback that hands a MapInfo to download to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import isi.technology.navigator.Model.Map.MapInfo;

public interface IOfflineMapDialog {
    void onDownloadMap(MapInfo mapInfo);
}
