/*
 * Binds a MaintenanceAdapter.ViewHolder to its row view. The constructor finds the required
 * item_maintenance LinearLayout in the source view and stores it on the holder, and unbind clears
 * it again.
 */
package isi.technology.navigator.Adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import isi.technology.navigator.R;

public class MaintenanceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MaintenanceAdapter.ViewHolder target;

  public MaintenanceAdapter$ViewHolder_ViewBinding(MaintenanceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.item_maintenance = Utils.findRequiredViewAsType(source, R.id.item_maintenance, "field 'item_maintenance'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MaintenanceAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_maintenance = null;
  }
}
