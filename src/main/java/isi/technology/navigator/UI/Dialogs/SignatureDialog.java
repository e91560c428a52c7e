/*
 * Collects a hand-drawn signature on a DrawableView canvas and passes the saved result to a
 * listener. The constructor binds the views through setUIContent, which also sizes the canvas for
 * the current orientation. It then wires three click streams: submit, clear and back. Submit goes
 * through only in offline mode or when the internet check succeeds, and a drawing equal to a blank
 * bitmap is rejected with a toast. While the dialog is shown it is registered on the default
 * EventBus, so a posted Configuration rebuilds the canvas, and dismiss unregisters it.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.OfflineMode.OfflineModeLogic;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.ISendSignatureDialog;
import isi.technology.navigator.Utils.ISIUtils;

import me.panavtec.drawableview.DrawableView;
import me.panavtec.drawableview.DrawableViewConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SignatureDialog extends BaseDialog {

    private View mView;
    private DrawableView signature_view;
    private TextView tv_signature;
    private RelativeLayout signature_container;
    private ISendSignatureDialog iSendSignatureDialog;
    private Button btn_signature_refresh, btn_signature;
    private ProgressBar pg_bar;
    private ImageView img_back;


    public SignatureDialog(Context context, String file_dir, String file_name) {
        super(context);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(layoutParams);
        this.setTitle(null);
        // Not cancelable, so the dialog closes only through submit, the back image or a caller's
        // dismiss.
        this.setCancelable(false);
        this.setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_signature, null);
        setUIContent(mView);

        RxView.clicks(btn_signature)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(Object o) throws Exception {
                        // Offline mode skips the connectivity check; otherwise a click made with
                        // no connection is dropped without any feedback.
                        if (OfflineModeLogic.getInstance().isOfflineMode()) return true;

                        if (ISIHelper.checkInternet(context)) {
                            return true;
                        } else return false;
                    }
                }).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {

                Bitmap bitmap = signature_view.obtainBitmap();
                // A new ARGB_8888 bitmap of the same size starts fully transparent, so sameAs
                // returning true means the canvas matches a blank one and the signature counts as
                // empty.
                Bitmap empty_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                if(!empty_bitmap.sameAs(bitmap)) {
                    Log.w("signature", "isn't Empty");
                    pg_bar.setVisibility(View.VISIBLE);
                    // The listener receives whatever ISIHelper.obtainBitmap returns for the canvas
                    // and the constructor's file_dir and file_name. It is dereferenced here, so
                    // setOnSignatureSendListener must have been called before the user submits.
                    iSendSignatureDialog.sendSignature(ISIHelper.obtainBitmap(context, signature_view, file_dir, file_name));
                    dismiss();
                } else {
                    Log.w("signature", "is Empty");
                    ISIUtils.showToast(getContext(), getContext().getResources().getString(R.string.signature_is_empty), Toast.LENGTH_SHORT);
                }
            }
        });

        RxView.clicks(btn_signature_refresh).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                signature_view.clear();
            }
        });

        RxView.clicks(img_back).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                dismiss();
            }
        });


        setContentView(mView);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        super.show();
        // Registration happens after super.show, and the isRegistered guard stops a second show
        // from registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        // Unregistering first stops Configuration events from reaching a dismissed dialog; the
        // submit and back paths both end here.
        if(EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    /**
     * Any Configuration posted to the default bus while the dialog is shown resizes the canvas and
     * wipes the current drawing.
     */
    @Subscribe()
    public void onEvent(Configuration configuration) {
        initSignatureCanvas();
    }

    /**
     * Picks one of two dimension resources by orientation and applies that height to both the
     * container and the canvas. The canvas width is the display width in pixels, read on each call
     * so that it follows rotation.
     */
    private void initSignatureCanvas() {
        int height;
        if(getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = getContext().getResources().getDimensionPixelOffset(R.dimen.size_new_message_content);
        } else {
            height = getContext().getResources().getDimensionPixelOffset(R.dimen.signature_login_size);
        }

        //change height
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);

        signature_container.setLayoutParams(layoutParams);

        DrawableViewConfig config = new DrawableViewConfig();
        config.setStrokeColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
        config.setStrokeWidth(3);
        // Setting min and max zoom both to 1 turns zooming off.
        config.setMaxZoom(1f);
        config.setMinZoom(1f);
        config.setCanvasHeight(height);
        config.setCanvasWidth(getContext().getResources().getDisplayMetrics().widthPixels);

        signature_view.setConfig(config);
        // Clearing after setConfig drops strokes drawn under the old size, so a rotation discards
        // a partly drawn signature.
        signature_view.clear();

    }

    public void setOnSignatureSendListener(ISendSignatureDialog listener) {
        iSendSignatureDialog = listener;
    }

    public void stopProgress() {
        pg_bar.setVisibility(View.GONE);
    }

    @Override
    public void setUIContent(View v) {
        signature_view = v.findViewById(R.id.signature_view);
        tv_signature = v.findViewById(R.id.tv_signature);
        signature_container = v.findViewById(R.id.signature_container);
        pg_bar = v.findViewById(R.id.pg_bar);
        img_back = v.findViewById(R.id.img_back);
        img_back.setVisibility(View.GONE);
        btn_signature_refresh = v.findViewById(R.id.btn_signature_refresh);
        btn_signature = v.findViewById(R.id.btn_signature);

        // Runs last because it needs signature_container and signature_view, which are bound
        // above.
        initSignatureCanvas();
    }

    public void setUITitle(String title) {
        tv_signature.setText(title);
    }

    public void setButtonBack(boolean is_visible) {
        if(is_visible) {
            img_back.setVisibility(View.VISIBLE);
        } else {
           // INVISIBLE keeps the image's space in the layout, unlike the GONE that setUIContent
           // sets at start.
           img_back.setVisibility(View.INVISIBLE);
        }
    }
}
