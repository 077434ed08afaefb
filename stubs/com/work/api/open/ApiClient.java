// Stand-in for the app's API client library (com.work.api.open): the client's configuration and its HTTP
// transport. Each call POSTs the request's fields merged with the common parameters as one JSON object to
// hostName + method on a background thread and hands the parsed answer to the listener on the main thread.
// The system property "solriria.api.host" (e.g. "http://127.0.0.1:43210") replaces the scheme://host[:port]
// of the configured host name, so the app can talk to the local stand-in server (com.work.api.server).
package com.work.api.open;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.http.network.task.ObjectMapperFactory;
import com.work.api.open.model.DownFileReq;
import com.work.api.open.model.DownFileResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiClient {
    public static final String HOST_PROPERTY = "solriria.api.host";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "api-client");
        t.setDaemon(true);
        return t;
    });
    private static ApiConfig sConfig = new ApiConfig();

    public static void setApiConfig(ApiConfig config) {
        sConfig = config;
    }

    public static class ApiConfig {
        private String hostName;
        private Object paramObj;

        public ApiConfig setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public ApiConfig setParamObj(Object paramObj) {
            this.paramObj = paramObj;
            return this;
        }
    }

    static String url(String method) {
        String host = sConfig.hostName == null ? "" : sConfig.hostName;
        String local = System.getProperty(HOST_PROPERTY);
        if (local != null && !local.isEmpty()) {
            int scheme = host.indexOf("://");
            int path = scheme < 0 ? -1 : host.indexOf('/', scheme + 3);
            host = local + (path < 0 ? "" : host.substring(path));
        }
        return host + method;
    }

    static void post(final String method, final RequestWork req, final Class<? extends ResponseWork> type,
                     final OnResultDataListener listener, final Object... params) {
        EXECUTOR.execute(() -> {
            ResponseWork resp;
            try {
                ObjectMapperFactory.JsonMapper mapper = ObjectMapperFactory.getObjectMapper();
                ObjectNode body = mapper.createObjectNode();
                if (sConfig.paramObj != null)
                    body.setAll((ObjectNode) mapper.valueToTree(sConfig.paramObj));
                body.setAll((ObjectNode) mapper.valueToTree(req));
                HttpURLConnection conn = (HttpURLConnection) new URL(url(method)).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(mapper.writeValueAsBytes(body));
                }
                byte[] answer = read(conn);
                resp = mapper.readValue(answer, type);
            } catch (Exception e) {
                resp = failure(type, e);
            }
            deliver(req, resp, listener, params);
        });
    }

    static void download(final DownFileReq req, final OnResultDataListener listener) {
        EXECUTOR.execute(() -> {
            DownFileResp resp = new DownFileResp();
            try {
                byte[] bytes = read((HttpURLConnection) new URL(req.getDownloadUrl()).openConnection());
                if (req.getDirFile() != null && req.getFileName() != null) {
                    File file = new File(req.getDirFile(), req.getFileName());
                    try (OutputStream out = new FileOutputStream(file)) {
                        out.write(bytes);
                    }
                    resp.setSaveFilePath(file.getAbsolutePath());
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null)
                        throw new IOException("not an image: " + req.getDownloadUrl());
                    resp.setBitmap(bitmap);
                }
                resp.setCode(0);
            } catch (Exception e) {
                resp = (DownFileResp) failure(DownFileResp.class, e);
            }
            deliver(req, resp, listener);
        });
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status + " " + conn.getURL());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; )
                    out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    private static ResponseWork failure(Class<? extends ResponseWork> type, Exception e) {
        ResponseWork resp;
        try {
            resp = type.getDeclaredConstructor().newInstance();
        } catch (Exception ignored) {
            resp = new ResponseWork();
        }
        resp.setCode(-1);
        resp.setMessage("网络请求失败: " + e.getMessage());
        return resp;
    }

    private static void deliver(final RequestWork req, final ResponseWork resp,
                                final OnResultDataListener listener, final Object... params) {
        resp.setPositionParams(params);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (listener != null)
                    listener.onResult(req, resp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
