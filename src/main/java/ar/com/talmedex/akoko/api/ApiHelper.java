package ar.com.talmedex.akoko.api;

import android.content.Context;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;
import ar.com.talmedex.akoko.api.response.VersionResponseDTO;
import ar.com.talmedex.akoko.common.AppConfig;
import ar.com.talmedex.akoko.common.AsyncRunner;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client for the timetable API whose base address comes from AppConfig.
 */
public class ApiHelper {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final String baseUrl;
    private final Gson gson = new Gson();

    public ApiHelper(Context context) {
        baseUrl = new AppConfig(context).getApiServer();
    }

    /**
     * App version code and data version known to the server.
     */
    public AsyncRunner<VersionResponseDTO> getVersion() {
        return get("version", VersionResponseDTO.class);
    }

    /**
     * All tables of the timetable data.
     */
    public AsyncRunner<AllResponseDTO> getAll() {
        return get("all", AllResponseDTO.class);
    }

    /**
     * GETs base + path when run and emits the body parsed as type. Network exceptions reach
     * onError unwrapped; a status other than 200 is an IOException.
     */
    private <T> AsyncRunner<T> get(String path, Class<T> type) {
        return AsyncRunner.create(type, emitter -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + status + " from " + baseUrl + path);
                }
                T result;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    result = gson.fromJson(reader, type);
                }
                emitter.onNext(result);
                emitter.onComplete();
            } finally {
                connection.disconnect();
            }
        });
    }
}
