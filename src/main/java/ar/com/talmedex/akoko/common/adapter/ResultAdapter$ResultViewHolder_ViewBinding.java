/*
 * Connects a ResultViewHolder's public view fields to the views in a list row and routes taps on
 * the alarm button to its alarmClicked method. The constructor fills the fields from the row view;
 * unbind clears them and removes the click listener, and may run only once per binding.
 */
package ar.com.talmedex.akoko.common.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ResultAdapter$ResultViewHolder_ViewBinding implements Unbinder {

  private ResultAdapter.ResultViewHolder target;

  private View btnSetAlarmView;

  @UiThread
  public ResultAdapter$ResultViewHolder_ViewBinding(final ResultAdapter.ResultViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the row layout lacks that id.
    target.tvTitleFromTime = Utils.findRequiredViewAsType(source, R.id.list_item_title_from_time, "field 'tvTitleFromTime'", TextView.class);
    target.tvTitleFromCity = Utils.findRequiredViewAsType(source, R.id.list_item_title_from_city, "field 'tvTitleFromCity'", TextView.class);
    target.tvTitleToTime = Utils.findRequiredViewAsType(source, R.id.list_item_title_to_time, "field 'tvTitleToTime'", TextView.class);
    target.tvTitleToCity = Utils.findRequiredViewAsType(source, R.id.list_item_title_to_city, "field 'tvTitleToCity'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.list_item_desc, "field 'tvDescription'", TextView.class);
    target.tvTour = Utils.findRequiredViewAsType(source, R.id.list_item_tour, "field 'tvTour'", TextView.class);
    view = Utils.findRequiredView(source, R.id.list_item_set_alarm, "field 'btnSetAlarm' and method 'alarmClicked'");
    // The button view is also kept in this binding so unbind can remove its listener after the
    // target's field is cleared.
    target.btnSetAlarm = Utils.castView(view, R.id.list_item_set_alarm, "field 'btnSetAlarm'", ImageButton.class);
    btnSetAlarmView = view;
    // The debouncing listener ignores a tap arriving right after another, so a quick double tap
    // does not call alarmClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.alarmClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ResultAdapter.ResultViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitleFromTime = null;
    target.tvTitleFromCity = null;
    target.tvTitleToTime = null;
    target.tvTitleToCity = null;
    target.tvDescription = null;
    target.tvTour = null;
    target.btnSetAlarm = null;

    btnSetAlarmView.setOnClickListener(null);
    btnSetAlarmView = null;
  }
}
