/*
 * One argument-free success hook and one code-and-message failure hook.
 */
package isi.technology.navigator.API.Interface;

public interface ITrainingVideo {
    public void onSeenTrainingVideoResponseSuccess();
    public void responseFail(int code, String message);
}
