/*
 * Reads key-value settings from the config.properties asset and derives values such as the API
 * base URL and the check interval from them. The Properties object is static, so the first
 * instance loads the file and every later instance reuses it without touching the asset again.
 */
package ar.com.talmedex.akoko.common;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {

    private static final String CONFIG_FILE = "config.properties";

    private static Properties properties;
    private InputStream inputStream;

    public AppConfig(Context context) {
        if (properties == null) {
            AssetManager assetManager = context.getResources().getAssets();
            try {
                inputStream = assetManager.open(CONFIG_FILE);
                properties = new Properties();
                properties.load(inputStream);
            } catch (IOException e) {
                // A missing or unreadable file is turned into an unchecked exception, so the
                // constructor needs no throws clause and callers get the cause attached.
                throw new RuntimeException("Error loading config file (" + CONFIG_FILE + ")", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public String getApiServer() {
        return getString("api_protocol", "http") + "://" + getString("api_host") + ":" + getString("api_port") + getString("api_path", "/");
    }

    public int getCheckInterval() {
        try {
            // Any value that does not parse as an int falls back to 1, the same as when the key is
            // absent.
            return Integer.parseInt(getString("check_interval", "1"));
        } catch(Exception e) {
            return 1;
        }
    }
}
