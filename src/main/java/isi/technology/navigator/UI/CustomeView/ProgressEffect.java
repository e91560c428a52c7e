package isi.technology.navigator.UI.CustomeView;

import android.content.Context;

import isi.technology.navigator.UI.Dialogs.DialogProgress;

/**
 * Class for start progress in activity and stop progress in activity
 */

public class ProgressEffect {

    private DialogProgress dialogProgress;

    /**
     * The dialog is created once here and reused by every start and stop call.
     */
    public ProgressEffect(Context context)
    {
        dialogProgress = new DialogProgress(context);
    }


    /**
     * Start progress dialog
     */
    public void startProgress()
    {
        if (dialogProgress != null)
            dialogProgress.show();
    }

    /**
     * Stop progress dialog
     */
    public void stopProgress()
    {
        if (dialogProgress != null)
            dialogProgress.dismiss();
    }
}
