/*
 * Void hooks: a no-argument one, one receiving ISISettings, and a code-and-message failure.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.ISISettings;

public interface ISettings {
    void onPrepareRequest();
    void responseSuccessSettings(ISISettings settings);
    void responseFail(int code, String message);
}
