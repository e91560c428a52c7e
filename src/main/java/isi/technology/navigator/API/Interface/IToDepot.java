/*
 * No-argument prepare and success hooks, plus a code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

public interface IToDepot {
    public void onPrepareRequest();
    void responseToDepotSuccess();
    void responseFail(int code, String message);

}
