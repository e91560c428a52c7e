/*
 * Binds MaintenanceDialog's @BindView fields to views found by id, and clears them again in
 * unbind. The single-argument constructor searches the dialog's decor view; the other searches the
 * given source, as ButterKnife.bind(this, mView) supplies.
 */
package isi.technology.navigator.UI.Dialogs;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import isi.technology.navigator.R;

public class MaintenanceDialog_ViewBinding implements Unbinder {
    private MaintenanceDialog target;

    @UiThread
    public MaintenanceDialog_ViewBinding(MaintenanceDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MaintenanceDialog_ViewBinding(MaintenanceDialog target, View source) {
        this.target = target;

        // Fails naming the quoted field when the id is missing or the view has another type.
        target.recycler_defects = Utils.findRequiredViewAsType(source, R.id.recycler_defects, "field 'recycler_defects'", RecyclerView.class);
        target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
    }

    @Override
    public void unbind() {
        MaintenanceDialog target = this.target;
        // target is nulled on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recycler_defects = null;
        target.btn_save = null;
    }
}
