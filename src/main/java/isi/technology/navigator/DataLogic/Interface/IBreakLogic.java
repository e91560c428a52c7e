/*
 * Callbacks reporting the start and stop of a break, both carrying the same response type.
 */
package isi.technology.navigator.DataLogic.Interface;

import isi.technology.navigator.Model.Break.BreakResponse;

public interface IBreakLogic {
    void onStartBreak(BreakResponse breakResponse);
    void onStopBreak(BreakResponse breakResponse);
}
