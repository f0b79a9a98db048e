/*
 * Binds ResultActivity's toolbar, message text and results list to views looked up by id. Each
 * lookup is required and typed, so a missing or mistyped view fails while binding. unbind clears
 * the same three fields, and calling it more than once is rejected.
 */
package ar.com.talmedex.akoko.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ResultActivity_ViewBinding implements Unbinder {
  private ResultActivity target;

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target) {
    // With no explicit root, the window decor view is searched, so every view in the content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ResultActivity_ViewBinding(ResultActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.result_toolbar, "field 'toolbar'", Toolbar.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.result_tv_message, "field 'tvMessage'", TextView.class);
    target.results = Utils.findRequiredViewAsType(source, R.id.result_rv_results, "field 'results'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultActivity target = this.target;
    // Unbinding a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The activity reference is released first, then each bound field is nulled.
    this.target = null;

    target.toolbar = null;
    target.tvMessage = null;
    target.results = null;
  }
}
