/*
 * Connects a SearchFragment to its inflated view. The constructor fills the four Spinner fields
 * and sends clicks on the swap and search buttons to onSwapFromTo and onSearch; unbind undoes this
 * once. The target field doubles as the flag that unbind checks.
 */
package ar.com.talmedex.akoko.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment target;

    private View view2131230758;
    private View view2131230757;

    @UiThread
    public SearchFragment_ViewBinding(final SearchFragment target, View source) {
        this.target = target;

        // A view that is missing, or that is not a Spinner, fails here, so all four spinner fields
        // are non-null after binding.
        target.spFrom = Utils.findRequiredViewAsType(source, R.id.spFrom, "field 'spFrom'", Spinner.class);
        target.spTo = Utils.findRequiredViewAsType(source, R.id.spTo, "field 'spTo'", Spinner.class);
        target.spDay = Utils.findRequiredViewAsType(source, R.id.spDay, "field 'spDay'", Spinner.class);
        target.spTours = Utils.findRequiredViewAsType(source, R.id.spTour, "field 'spTours'", Spinner.class);

        view2131230758 = Utils.findRequiredView(source, R.id.btnSwapFromTo, "method 'onSwapFromTo'");
        view2131230758.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onSwapFromTo(p0);
            }
        });

        view2131230757 = Utils.findRequiredView(source, R.id.btnSearch, "method 'onSearch'");
        // Debouncing drops a tap that comes close behind another, so a quick double tap on search
        // runs onSearch only once.
        view2131230757.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onSearch(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this line, a second unbind reaches the check above and throws
        // IllegalStateException.
        this.target = null;

        target.spFrom = null;
        target.spTo = null;
        target.spDay = null;
        target.spTours = null;

        // Detaching the listeners stops the buttons from holding the fragment after unbind.
        view2131230758.setOnClickListener(null);
        view2131230758 = null;
        view2131230757.setOnClickListener(null);
        view2131230757 = null;
    }
}
