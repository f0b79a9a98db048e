/*
 * Startup screen that decides whether the local tour database must be checked against the server,
 * and does so before opening MainActivity. A check happens when none was recorded for the current
 * app version code, or when enough time has passed since the last one. The check asks the server
 * for its versions and compares the data version with the one in DbHelper. If they differ, it
 * imports, showing progress, and records a fresh check time once done. Errors branch by type.
 * Network failures fall back to existing data or show a retry button, while other failures show an
 * error code and are reported to Crashlytics.
 */
package ar.com.talmedex.akoko.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.talmedex.akoko.BuildConfig;
import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.api.ApiHelper;
import ar.com.talmedex.akoko.common.AppConfig;
import ar.com.talmedex.akoko.common.Constants;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.db.DbHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class SplashActivity extends BaseActivity {

    public static String TAG = "SplashActivity";
    /**
     * Never assigned, so it holds 0. isTimeToCheck also treats any value at or below 0 as no
     * check.
     */
    public static long LAST_CHECK_INVALID;

    @BindView(R.id.splash_btn)
    Button btn;

    @BindView(R.id.splash_tvTitle)
    TextView tvTitle;

    @BindView(R.id.splash_tvInfo)
    TextView tvInfo;

    @BindView(R.id.splash_progressBar)
    ProgressBar progressBar;

    @BindView(R.id.splash_progressCircle)
    ProgressBar progressCircle;

    AppConfig appConfig;
    DbHelper dbHelper;

    @Override
    protected int getLayoutId() { return R.layout.activity_splash; }

    /**
     * appConfig and dbHelper must exist before initDB, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appConfig = new AppConfig(this);
        dbHelper = new DbHelper(this);

        resetView();
        initDB();
    }

    private void showError(String code, String title, String info) {
        String msg = code + " " + title;
        showMessage(msg, info);
    }
    
    private void showMessage(String title, String info) {
        Log.d(TAG, "showMessage: title: " + title);
        Log.d(TAG, "showMessage: info: " + info);
        tvTitle.setText(title);
        tvInfo.setText(info);
        tvTitle.setVisibility(View.VISIBLE);
        tvInfo.setVisibility(View.VISIBLE);
    }

    private void setProgressPercent(Integer percent) {
        progressBar.setProgress(percent);
    }

    private void goToMain() {

        setProgressPercent(100);

        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
    
    /**
     * The retry button and the spinning circle are always shown in turn, never together.
     */
    private void showBtn(Boolean visible) {
        progressCircle.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        btn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
    
    private void resetView() {
        setProgressPercent(1);
        showBtn(false);
        tvTitle.setVisibility(View.INVISIBLE);
        tvInfo.setVisibility(View.INVISIBLE);
        progressCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Also the retry entry point, so it clears any earlier error text and button first.
     */
    private void initDB() {
        
        resetView();

        if (isTimeToCheck()) {

            // await for new version
            showMessage(getString(R.string.verifying_tours), getString(R.string.checking_new_tours) + " " + getString(R.string.please_wait));
            ApiHelper apiHelper = new ApiHelper(this);

            apiHelper.getVersion().onNext(

                    versionResponseDTO -> {

                        // A server app code above the build's code only shows a toast and does not
                        // block startup. Example: 30018 < 30020 shows it.
                        if (BuildConfig.VERSION_CODE < Integer.parseInt(versionResponseDTO.app)) {
                            Toast.makeText(this, getString(R.string.playstore_new_version), Toast.LENGTH_LONG).show();
                        }

                        String currentVersion = dbHelper.getVersion();

                        Log.d(TAG, "initDB: currentVersion=" + currentVersion);

                        // A null local version, meaning no data yet, always leads to an import.
                        if (currentVersion != null && currentVersion.equals(versionResponseDTO.version)) {
                            Log.d(TAG, "initDB: updated");
                            setLastCheck();

                            goToMain();
                        } else {
                            Log.d(TAG, "initDB: updating...");
                            showMessage(getString(R.string.downloading_tours), getString(R.string.downloading_new_tours) + " " + getString(R.string.please_wait));
                            doImportDB();
                        }

                    }

            ).onError(

                    this::importOnError

            ).run();
        } else {
            goToMain();
        }

    }

    /**
     * Progress values from DbHelper drive the bar. The same error handler as the version request
     * handles failures.
     */
    private void doImportDB() {
        showMessage(getString(R.string.downloading_tours), getString(R.string.downloading_new_tours) + " " + getString(R.string.please_wait));

        dbHelper.initDB().onNext(

                percent -> {
                    
                    // The start-of-import marker value swaps in the longer importing message
                    // before the bar moves.
                    if (DbHelper.PERCENT_START_IMPORT.equals(percent)) {
                        showMessage(getString(R.string.importing), getString(R.string.importing_new_tours) + "\n\n" + getString(R.string.importing_new_tours_message_1) + "\n\n"  + getString(R.string.importing_new_tours_message_2) + "\n\n" + getString(R.string.please_wait));
                    }

                    setProgressPercent(percent);
                }

        ).onError(

                this::importOnError

        ).onComplete(
                
                () -> {
                    // The check time is recorded only after a full import, so an interrupted
                    // import is checked again on the next start.
                    setLastCheck();
                    goToMain();
                }
                
        ).run();
    }

    /**
     * The only path that shows the retry button is a network failure with no local data. E1 and E2
     * leave the spinner up and only ask the user to reinstall.
     */
    private void importOnError(Throwable throwable) {

        if (throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof UnknownHostException) {
            
            // With local data already present, a network failure warns with a toast and opens the
            // main screen with the old data.
            if (dbHelper.isInitialized()) {
                
                // continue with last data
                Toast.makeText(this, Constants.WARN.SERVER_CONNECTION + " " + getString(R.string.err_server_connection_error), Toast.LENGTH_LONG).show();
                goToMain();
                
            } else {
                
                showBtn(true);
                showError(Constants.ERR.SERVER_CONNECTION, getString(R.string.err_server_connection_error), getString(R.string.msg_internet_required));
                
            }

        } else {

            if (throwable instanceof DbHelper.ImportErrorException) {

                showError(Constants.ERR.INIT_APP, getString(R.string.error_init_data), getString(R.string.msg_reinstall_app));

            } else {

                showError(Constants.ERR.UNKNOWN, getString(R.string.err_unknown), getString(R.string.err_unknown_error) + "\n" + getString(R.string.msg_reinstall_app));

                throwable.printStackTrace();
            }

            // Only non-network failures are sent to Crashlytics.
            Crashlytics.log("Init Exception!");
            Crashlytics.logException(throwable);

        }
        
    }

    @OnClick(R.id.splash_btn)
    public void onRetry(View view) {
        
        initDB();
        
    }

    /**
     * A private preferences file named "db" holds the last check time and the app version code
     * that made it.
     */
    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(Constants.DB.KEY, Context.MODE_PRIVATE);
    }

    private long getLastCheck() {

        SharedPreferences sp = getSharedPreferences();

        // A time saved by another app version code is ignored, so every update forces a new check.
        if (sp.getInt(Constants.DB.APP_VERSION, -1) == BuildConfig.VERSION_CODE) {
            // if current version is same than current
            return  sp.getLong(Constants.DB.LAST_CHECK, LAST_CHECK_INVALID);
        } else {
            return LAST_CHECK_INVALID;
        }

    }

    /**
     * Saves the time and the current version code together, so that getLastCheck accepts them.
     */
    private void setLastCheck() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(Constants.DB.LAST_CHECK, Utils.timeStamp());
        editor.putInt(Constants.DB.APP_VERSION, BuildConfig.VERSION_CODE);
        editor.apply();
    }

    private boolean isTimeToCheck() {

        long lastCheck = getLastCheck();

        Log.d(TAG, "isTimeToCheck: lastCheck=" + lastCheck);

        // A missing, zeroed or negative time counts as no previous check.
        if (lastCheck == LAST_CHECK_INVALID || lastCheck <= 0) {
            // last check not found, or app was updated
            return true;

        } else {
            // last check found

            int checkInterval = appConfig.getCheckInterval();

            long currentTimestamp = Utils.timeStamp();

            long diff = currentTimestamp - lastCheck;

            // The timestamp difference is divided by 1,000,000 before being compared with the
            // configured interval. Example: a difference of 7,200,000,000 becomes 7200, which
            // meets an interval of 3600.
            diff = diff / 1000000;

            return (diff >= checkInterval);

        }

    }

}
