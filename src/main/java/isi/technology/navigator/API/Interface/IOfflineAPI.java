/*
 * Single hook taking two strings, apiHandler and apiPayload, and returning nothing.
 */
package isi.technology.navigator.API.Interface;

public interface IOfflineAPI {
    void onAddOfflineData(String apiHandler, String apiPayload);
}
