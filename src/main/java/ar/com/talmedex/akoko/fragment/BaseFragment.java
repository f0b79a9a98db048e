package ar.com.talmedex.akoko.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import ar.com.talmedex.akoko.activity.MainActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base for the fragments shown in MainActivity: binds the views, checks the fragment's drawer row
 * and offers toast, e-mail, share and Play Store helpers.
 */
public abstract class BaseFragment extends Fragment {

    private Unbinder unbinder;

    /**
     * Position of this fragment's row in the drawer menu, or null to uncheck every row.
     */
    protected abstract Integer getMenuPosition();

    /**
     * Subclasses read bound fields right after calling this.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        getMainActivity().setNavigationViewSelectedItem(getMenuPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected void $toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens a mail app through a chooser, which shows an empty list instead of throwing when none
     * is installed.
     */
    protected void $email(String to, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(intent, null));
    }

    protected void $share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Opens the Play Store app on the given package.
     */
    protected void $openPlayStore(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

}
