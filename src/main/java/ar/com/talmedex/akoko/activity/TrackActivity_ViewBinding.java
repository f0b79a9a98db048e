/*
 * Binds TrackActivity's toolbar, tour and city spinners and start/stop button to views looked up
 * by id, and wires the button's click to onToggle. Each lookup is required and typed, so a missing
 * or wrong view fails while binding. unbind nulls those fields and removes the listener, once only.
 */
package ar.com.talmedex.akoko.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrackActivity_ViewBinding implements Unbinder {
  private TrackActivity target;

  private View btnView;

  @UiThread
  public TrackActivity_ViewBinding(TrackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackActivity_ViewBinding(final TrackActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.track_toolbar, "field 'toolbar'", Toolbar.class);
    target.spTour = Utils.findRequiredViewAsType(source, R.id.track_sp_tour, "field 'spTour'", Spinner.class);
    target.spCity = Utils.findRequiredViewAsType(source, R.id.track_sp_city, "field 'spCity'", Spinner.class);
    // The button is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.track_btn, "field 'btn' and method 'onToggle'");
    target.btn = Utils.castView(view, R.id.track_btn, "field 'btn'", Button.class);
    btnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToggle(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.spTour = null;
    target.spCity = null;
    target.btn = null;

    btnView.setOnClickListener(null);
    btnView = null;
  }
}
