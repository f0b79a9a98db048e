/*
 * Binds SplashActivity's retry button, texts and progress bars to views looked up by id, and wires
 * the retry button's click to onRetry. Each lookup is required and typed, so a missing or wrong
 * view fails while binding. unbind nulls those fields and removes the listener, once only.
 */
package ar.com.talmedex.akoko.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  private View btnView;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(final SplashActivity target, View source) {
    this.target = target;

    View view;
    // The button is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.splash_btn, "field 'btn' and method 'onRetry'");
    target.btn = Utils.castView(view, R.id.splash_btn, "field 'btn'", Button.class);
    btnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry(p0);
      }
    });
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.splash_tvTitle, "field 'tvTitle'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.splash_tvInfo, "field 'tvInfo'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.splash_progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressCircle = Utils.findRequiredViewAsType(source, R.id.splash_progressCircle, "field 'progressCircle'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn = null;
    target.tvTitle = null;
    target.tvInfo = null;
    target.progressBar = null;
    target.progressCircle = null;

    btnView.setOnClickListener(null);
    btnView = null;
  }
}
