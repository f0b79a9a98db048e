/*
 * Shows the about screen. The layout is inflated first. onViewCreated then fills the version text
 * from DbHelper, makes the privacy-policy links respond to taps, and hooks up the donate button.
 * The share and contact buttons reach onShare and onContact through AboutFragment_ViewBinding.
 * Each handler builds a string from resources, BuildConfig or AppConfig values and passes it to a
 * BaseFragment helper: $openPlayStore, $email or $share.
 */
package ar.com.talmedex.akoko.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.com.talmedex.akoko.BuildConfig;
import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.AppConfig;
import ar.com.talmedex.akoko.db.DbHelper;

import butterknife.BindView;
import butterknife.OnClick;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.tv_privacy_policy)
    TextView tvPrivacyPolicy;

    @BindView(R.id.tv_about_version_value)
    TextView tvAboutVersionValue;


    @Override
    protected Integer getMenuPosition() {
        return 1;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDonate carries no @OnClick, so this listener is the only thing that connects it to the
        // donate button.
        view.findViewById(R.id.btn_about_donated).setOnClickListener(this::onDonate);
        final DbHelper databaseInfo = new DbHelper(getMainActivity());
        tvAboutVersionValue.setText(databaseInfo.getVersion());
        // Without LinkMovementMethod, links in the privacy-policy text are displayed but do
        // nothing when tapped.
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onDonate(View v) {
        final AppConfig appConfig = new AppConfig(getActivity());
        $openPlayStore(appConfig.getString("play_donated_package"));
    }

    @OnClick(R.id.btn_about_contact)
    public void onContact(View v) {
        final String to = getString(R.string.contact_email);
        final String subject = getString(R.string.contact_subject) + " (" + BuildConfig.VERSION_NAME + ")";
        // With version name 2.0 and code 20 this gives "v2.0/20". The subject carries only the
        // name, while the body carries both.
        final String versionAppName = "v" + BuildConfig.VERSION_NAME + "/" + BuildConfig.VERSION_CODE;

        final String osVersion = Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + "/" + Build.VERSION.INCREMENTAL;
        // The body opens with one line of app, OS and SDK details, then a blank line, then the
        // contact start text.
        final String message = getString(R.string.about_version) + " " + versionAppName +
                " | " + getString(R.string.os) + " " + osVersion + " | SDK " + Build.VERSION.SDK_INT +
                "\n\n" +
                getString(R.string.contact_message_start) + "\n";
        $email(to, subject, message);
    }

    @OnClick(R.id.btn_about_share)
    public void onShare(View v) {
        final AppConfig appConfig = new AppConfig(getActivity());
        // The site and Play links come from AppConfig keys, each on its own line under the share
        // title.
        final String text = getString(R.string.share_title) + "\n" +
                getString(R.string.share_see) + " " + appConfig.getString("url_site") + "\n" +
                getString(R.string.share_install) + " " + appConfig.getString("url_play");
        $share(text);
    }

}
