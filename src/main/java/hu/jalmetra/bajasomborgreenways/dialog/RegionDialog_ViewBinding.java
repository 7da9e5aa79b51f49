/*
 * Connects RegionDialog's rvRegions and btOk fields to views in its window and clears them again
 * on unbind. The one-argument constructor searches the dialog's decor view, so setContentView must
 * have run first. findRequiredViewAsType fails when a view is missing or has another type.
 */
package hu.jalmetra.bajasomborgreenways.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.jalmetra.bajasomborgreenways.R;

public class RegionDialog_ViewBinding implements Unbinder {
  private RegionDialog target;

  public RegionDialog_ViewBinding(RegionDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegionDialog_ViewBinding(RegionDialog target, View source) {
    this.target = target;

    target.rvRegions = Utils.findRequiredViewAsType(source, R.id.rv_regions, "field 'rvRegions'", RecyclerView.class);
    target.btOk = Utils.findRequiredViewAsType(source, R.id.bt_ok, "field 'btOk'", Button.class);
  }

  @Override
  public void unbind() {
    RegionDialog target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRegions = null;
    target.btOk = null;
  }
}
