package isi.technology.navigator.UI.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding2.view.RxView;

import isi.technology.navigator.ISIConstants;
import isi.technology.navigator.R;
import isi.technology.navigator.UI.Fragments.PlateFragment;

/**
 * Vehicle choice, opened from the login screen with BUNDLE_SELECT: "QR_VALUE" returns the scanned
 * code as the "QR_VALUE" extra (request 2002); "PLATE_VALUE" hosts PlateFragment, which stores the
 * plate and closes this screen once the socket connects with it. The QR code is read from a text
 * input, filled by a scanner that types like a keyboard or by hand.
 */
public class VehicleActivity extends BaseActivity {

    private LinearLayout qr_content;
    private EditText edt_qr;
    private Button btn_qr_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);
        setUIContent();

        if (ISIConstants.BundleKey.PLATE_VALUE.equals(getIntent().getStringExtra(ISIConstants.BundleKey.BUNDLE_SELECT))) {
            qr_content.setVisibility(View.GONE);
            if (savedInstanceState == null)
                openFragment(new PlateFragment(), null, R.id.vehicle_fragment_content, false);
        }

        RxView.clicks(btn_qr_confirm).subscribe(o -> {
            if (edt_qr.getText().toString().isEmpty())
                return;

            setResult(RESULT_OK, new Intent().putExtra(ISIConstants.BundleKey.QR_VALUE, edt_qr.getText().toString()));
            finish();
        });
    }

    @Override
    public void setUIContent() {
        qr_content = findViewById(R.id.qr_content);
        edt_qr = findViewById(R.id.edt_qr);
        btn_qr_confirm = findViewById(R.id.btn_qr_confirm);
    }
}
