package isi.technology.navigator.DataLogic;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import isi.technology.navigator.API.ApiRequest;
import isi.technology.navigator.DataLogic.Interface.ISignatureLogic;
import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.Model.Signature.SignatureData;
import isi.technology.navigator.R;
import isi.technology.navigator.Singleton.SharedPreferencesManager;
import isi.technology.navigator.UI.Dialogs.Interface.ISendSignatureDialog;
import isi.technology.navigator.UI.Dialogs.SignatureDialog;

import java.io.File;

/**
 * Asks for signatures through SignatureDialog and hands each saved file on as a SignatureData
 * (object id, content type, kind from ISIConstants.SignatureType) to the ISignatureLogic listener,
 * which uploads or queues it. A signature taken for logout is sent here directly instead.
 */
public class SignatureLogic {

    private Context context;
    private ApiRequest apiRequest;
    private ISignatureLogic iSignatureLogic;

    public SignatureLogic(Context context) {
        this.context = context;
        // Used only for the logout upload. Other signatures go to the listener instead.
        apiRequest = new ApiRequest(context);
    }

    public void setOnSignatureLogicListener(ISignatureLogic iSignatureLogic) {
        this.iSignatureLogic = iSignatureLogic;
    }

    /**
     * A driver whose profile has no signature on file (has_signature at login) signs once; the
     * signature is kept against the driver profile.
     */
    public void startLogic() {
        // False means no login signature has been saved yet. sendSignature sets it to true once
        // one is saved, so this dialog isn't shown again.
        if (!SharedPreferencesManager.getInstance().getSignatureDialog()) {
            // An empty file name gets a time-based name. There is no back button, and the file
            // goes to the listener rather than being uploaded here.
            createSignature(false, "/Pictures/ISI_Login/",
                    SharedPreferencesManager.getInstance().getUserProfileID(),
                    SharedPreferencesManager.getInstance().getUserProfileCT(),
                    ISIConstants.SignatureType.TYPE_LOGIN,
                    context.getString(R.string.signature),
                    false, "", false);
        }
    }

    /**
     * Shows SignatureDialog over dir/file_name (an empty name gets a time-based one). The signed file
     * goes to onPostCreateSignature, or, when is_log_out, is uploaded here and reported through
     * onSignatureSendForLogOut or onRequestSendSignatureFail.
     */
    public void createSignature(boolean many_routes, String dir, String id, String ct, String type,
                                String title, boolean is_button_back, String file_name, boolean is_log_out) {
        SignatureDialog dialog = new SignatureDialog(context, dir, file_name);
        dialog.setUITitle(title);
        dialog.setButtonBack(is_button_back);
        dialog.setOnSignatureSendListener(new ISendSignatureDialog() {
            @Override
            public void sendSignature(File file) {
                if (file == null) {
                    // The flag is left unset, so startLogic asks again next time.
                    if (iSignatureLogic != null) iSignatureLogic.onRequestSendSignatureFail("The signature could not be saved");
                    return;
                }
                // type must not be null. Only TYPE_LOGIN marks the signature as on file.
                if (type.equals(ISIConstants.SignatureType.TYPE_LOGIN)) {
                    // Set once the file is saved, before any upload, so a failed upload doesn't
                    // bring the dialog back.
                    SharedPreferencesManager.getInstance().setIsSignatureDialog(true);
                }
                SignatureData signatureData = formatDataForSignature(many_routes, file, id, ct, type);
                // A logout signature never reaches onPostCreateSignature.
                if (is_log_out) {
                    sendSignatureForLogOut(signatureData);
                } else if (iSignatureLogic != null) {
                    iSignatureLogic.onPostCreateSignature(signatureData);
                }
            }
        });
        dialog.show();
    }

    /**
     * Public so a caller can build the upload data for a file it already has.
     */
    public SignatureData formatDataForSignature(boolean many_routes, File file, String id, String ct, String type) {
        SignatureData signatureData = new SignatureData();
        signatureData.formatData(many_routes, file, id, ct, type);
        return signatureData;
    }

    /**
     * The reply has no body, so only completion or an error is read.
     */
    private void sendSignatureForLogOut(SignatureData signatureData) {
        // The token is read at send time. The request runs on the io scheduler, and the listener
        // is called on the main thread.
        apiRequest.requestSignatureRx(SharedPreferencesManager.getInstance().getToken(), signatureData)
                .ignoreElements()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (iSignatureLogic != null) iSignatureLogic.onSignatureSendForLogOut();
                }, throwable -> {
                    // The throwable's message is passed on as it is.
                    if (iSignatureLogic != null) iSignatureLogic.onRequestSendSignatureFail(throwable.getMessage());
                });
    }
}
