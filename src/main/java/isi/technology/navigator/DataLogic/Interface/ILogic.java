/*
 * Minimal pair of callbacks for starting and stopping a progress indicator.
 */
package isi.technology.navigator.DataLogic.Interface;

public interface ILogic {
    void onStartProgress();
    void onStopProgress();
}
