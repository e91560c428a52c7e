/*
 * Single parameterless callback for an app update event.
 */
package isi.technology.navigator.DataLogic.Interface;

public interface IUpdateAppLogic {
    void onUpdateApp();
}
