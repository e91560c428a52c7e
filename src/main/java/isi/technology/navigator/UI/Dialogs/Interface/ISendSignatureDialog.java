/*
 * Declares one callback that hands a signature File to the listener.
 */
package isi.technology.navigator.UI.Dialogs.Interface;

import java.io.File;

public interface ISendSignatureDialog {
    void sendSignature(File file);
}
