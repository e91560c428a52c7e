/*
 * Listener contract with three callbacks: two carry a MultiLoad, and one takes no arguments and
 * closes the view.
 */
package isi.technology.navigator.UI.CustomeView.MultiLoadView.Interface;

import isi.technology.navigator.Model.MultiLoad.MultiLoad;

public interface IMultiLoadView {

    void onMultiView(MultiLoad multiLoad);
    void onMultiAccept(MultiLoad multiLoad);
    void onMultiViewClose();

}
