/*
 * Connects an AboutFragment to its inflated view. The constructor assigns the two TextView fields
 * and routes clicks on the share and contact buttons to onShare and onContact; unbind reverses all
 * of it once. The target field also records whether binding is still active.
 */
package ar.com.talmedex.akoko.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;

    private View view2131230761;
    private View view2131230759;

    @UiThread
    public AboutFragment_ViewBinding(final AboutFragment target, View source) {
        this.target = target;

        // Each lookup fails at once if source has no view with that id or the view is not a
        // TextView, so the fields are never left null after binding.
        target.tvAboutVersionValue = Utils.findRequiredViewAsType(source, R.id.tv_about_version_value, "field 'tvAboutVersionValue'", TextView.class);
        target.tvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'tvPrivacyPolicy'", TextView.class);

        view2131230761 = Utils.findRequiredView(source, R.id.btn_about_share, "method 'onShare'");
        // The debouncing listener drops a click that follows right behind another, so a quick
        // double tap runs onShare only once.
        view2131230761.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onShare(p0);
            }
        });

        view2131230759 = Utils.findRequiredView(source, R.id.btn_about_contact, "method 'onContact'");
        view2131230759.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View p0) {
                target.onContact(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest means any later unbind hits the check above and throws.
        this.target = null;

        target.tvAboutVersionValue = null;
        target.tvPrivacyPolicy = null;

        // Removing the listeners keeps the buttons from holding the anonymous classes, and through
        // them the fragment.
        view2131230761.setOnClickListener(null);
        view2131230761 = null;
        view2131230759.setOnClickListener(null);
        view2131230759 = null;
    }
}
