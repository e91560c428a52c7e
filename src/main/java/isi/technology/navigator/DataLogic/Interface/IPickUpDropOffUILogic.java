/*
 * Single parameterless callback telling an implementer to hide itself.
 */
package isi.technology.navigator.DataLogic.Interface;

public interface IPickUpDropOffUILogic {
    void onHide();
}
