// Stand-in for the asynchronous HTTP client: does the request over HttpURLConnection on a background
// thread and hands the outcome to the handler on the main thread.
package p9;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs HTTP requests one after the other in the background. */
public final class HttpClient {
    private static HttpClient instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getDefault() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /** Runs the request; the handler gets the response with its body read as UTF-8 text. */
    public void executeString(final Request request, final Callbacks.ResponseHandler handler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                Response response = null;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setRequestMethod(request.method);
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = in != null ? read(in) : "";
                    response = new Response(status);
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Exception finalError = error;
                final Response finalResponse = response;
                final String finalBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onResponse(finalError, finalResponse, finalBody);
                    }
                });
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
