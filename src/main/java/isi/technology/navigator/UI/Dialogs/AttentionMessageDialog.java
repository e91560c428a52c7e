/*
 * Non-cancelable dialog that shows one attention message: optional text, plus a document or image
 * taken from the message URL. Depending on whether the message needs confirmation, it shows either
 * a view button or a sign button. Both buttons report the message as read through one shared
 * AttentionRead holding the message id. Sign also reports the signature, and both then close the
 * dialog.
 */
package isi.technology.navigator.UI.Dialogs;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.functions.Consumer;

import isi.technology.navigator.ISIHelper;
import isi.technology.navigator.Model.Attention.AttentionMessage;
import isi.technology.navigator.Model.Attention.AttentionRead;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Dialogs.Interface.IAttentionMessageDialog;

public class AttentionMessageDialog extends BaseDialog {

    private IAttentionMessageDialog iAttentionMessageDialog;

    private View mView;
    private Button btn_view;
    private Button btn_sing;

    private TextView tv_text;

    private ImageView img_doc;
    private WebView web_doc;

    public AttentionMessageDialog(Context context, AttentionMessage attentionMessage) {
        super(context);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        setTitle(null);
        // Cannot be dismissed with back or an outside touch; only the two buttons close it.
        setCancelable(false);
        setOnCancelListener(null);

        mView = View.inflate(context, R.layout.dialog_attention_message, null);
        setUIContent(mView);

        if (attentionMessage.getUrl() != null) {
            // PDFs and Word files open in a web viewer with the file URL, encoded, as its url
            // parameter. Any other URL is treated as an image.
            if (attentionMessage.getUrl().contains(".pdf") ||
                    attentionMessage.getUrl() .contains(".doc")) {
                web_doc.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(attentionMessage.getUrl()));
            } else {
                web_doc.setVisibility(View.GONE);
                ISIHelper.setImageSimple(context, img_doc, attentionMessage.getUrl());
            }
        } else {
            // Without a URL, the web view is hidden and the image view is left as the layout has
            // it.
            web_doc.setVisibility(View.GONE);
        }
        // A null text leaves whatever text the layout defines.
        if (attentionMessage.getText() != null) {
            tv_text.setText(attentionMessage.getText());
        }

        // Exactly one of the two buttons is visible: sign when confirmation is needed, view
        // otherwise.
        if (attentionMessage.isNeed_confirm()) {
            btn_view.setVisibility(View.GONE);
            btn_sing.setVisibility(View.VISIBLE);
        } else {
            btn_view.setVisibility(View.VISIBLE);
            btn_sing.setVisibility(View.GONE);
        }

        // Built once per dialog with only this message's id, and shared by both buttons.
        final AttentionRead attentionRead = new AttentionRead();
        attentionRead.addMessage(attentionMessage.getId());

        RxView.clicks(btn_view).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iAttentionMessageDialog != null) {
                    iAttentionMessageDialog.onAttentionView(attentionRead);
                }
                // Dismissed even when no listener is set, in which case the message closes without
                // being reported.
                dismiss();
            }
        });

        RxView.clicks(btn_sing).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (iAttentionMessageDialog != null) {
                    iAttentionMessageDialog.onAttentionView(attentionRead);
                    // Reports the read first and then the signature for the same message id.
                    iAttentionMessageDialog.onAttentionSign(attentionMessage.getId());
                }
                dismiss();
            }
        });

        setContentView(mView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setUIContent(View view) {
        img_doc = view.findViewById(R.id.img_doc);
        tv_text = view.findViewById(R.id.tv_text);
        btn_view = view.findViewById(R.id.btn_view);
        btn_sing = view.findViewById(R.id.btn_sing);
        web_doc = view.findViewById(R.id.web_doc);
        web_doc.getSettings().setAllowContentAccess(true);
        web_doc.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // The document viewer page loaded into this WebView runs with JavaScript enabled.
        web_doc.getSettings().setJavaScriptEnabled(true);
        web_doc.setWebChromeClient(new WebChromeClient());
    }

    public void setOnIAttentionMessageDialogListener(IAttentionMessageDialog iAttentionMessageDialog) {
        this.iAttentionMessageDialog = iAttentionMessageDialog;
    }

}
