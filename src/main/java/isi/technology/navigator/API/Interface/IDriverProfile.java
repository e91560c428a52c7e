/*
 * Void hooks: a no-argument one, one taking a UserProfile, and one taking an int code with
 * message.
 */
package isi.technology.navigator.API.Interface;

import isi.technology.navigator.Model.Profile.UserProfile;

public interface IDriverProfile {
    void onPrepareRequest();
    void responseSuccess(UserProfile profile);
    void responseFail(int code, String message);
}
