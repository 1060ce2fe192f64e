/*
 * Sends a request over HttpURLConnection on a worker thread and delivers the outcome to a Handler
 * on the main looper. send either runs execute at once or, while TokenMaintainer reports a
 * refresh, parks the request in Tasks.suspended until handleAllSuspense drains that list. execute
 * snapshots the shared headers, resolves the URL and writes a JSON or multipart body. It parses a
 * success body into the Handler's type argument through JsonUtil, and turns HTTP errors and
 * exceptions into a WsResult for onFailed. Each Handler keeps a generation number and a count of
 * open requests, and cancel bumps the generation so that answers already on their way are dropped.
 */
package com.vellanex.Ucare.protocal;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.vellanex.Ucare.MyApplication;
import com.vellanex.Ucare.R;
import com.vellanex.Ucare.TokenMaintainer;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The network layer: sends an api class's request to the server (R.string.server_url + target)
 * over HTTP with a JSON body, on a background thread, and hands the answer to the Handler on the
 * main thread. The response class is the type argument of the Handler's anonymous subclass.
 */
public class ProtocalScheduler {

    /**
     * Each constant's name is sent as the HTTP method; only POST and PUT write a body.
     */
    public enum HttpMethod { GET, POST, PUT, DELETE }

    // screen flags and the red-dot flags that the screens read and write
    public static boolean myCenterOpen, sharedFriendOpen, indicatorCreated;
    public static int indicatorsinfo, reportinfo, consultationinfo, goodfriendinfo, tipsinfo;

    /**
     * Used only to look up R.string.server_url; when it is unset, the application object supplies
     * the string. Replacing it changes the server for requests started afterwards.
     */
    private static Context sContext;
    /**
     * Written by callers of setHeader and read by execute on possibly different threads, so every
     * access holds its lock.
     */
    private static final Map<String, String> sHeaders = new HashMap<String, String>();
    /**
     * The pool makes a new thread whenever none is idle, so requests never queue behind one
     * another; daemon threads do not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ProtocalScheduler");
        t.setDaemon(true);
        return t;
    });

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setHeader(String name, String value) {
        synchronized (sHeaders) {
            sHeaders.put(name, value);
        }
    }

    public static <T> void send(final String target, final HttpMethod method, final Object request, final Handler<T> handler) {
        // a login in flight (TokenMaintainer cancels its handler before it sends the login itself)
        boolean suspend = TokenMaintainer.isRefreshing();
        // The generation is captured now, so a cancel before the answer arrives, including while
        // the request is parked, makes that answer stale.
        final int generation = handler.transactingGeneration;
        // Counted even when parked, so isTransacting is already true while the request waits for
        // the login.
        handler.transactingCount++;
        if (suspend) {
            // the request waits for the login's answer (Tasks.handleAllSuspense)
            Tasks.suspended.add(() -> {
                // A handler that was cancelled while its request was parked loses the request
                // here, with no callback.
                if (generation == handler.transactingGeneration) execute(target, method, request, handler, generation);
            });
        } else {
            execute(target, method, request, handler, generation);
        }
    }

    public static class Tasks {
        private static final List<Runnable> suspended = new ArrayList<Runnable>();

        public static void handleAllSuspense() {
            // Copied and cleared before the tasks run, so anything added meanwhile lands in the
            // emptied list for the next drain instead of the one being iterated.
            List<Runnable> tasks = new ArrayList<Runnable>(suspended);
            suspended.clear();
            for (Runnable task : tasks) task.run();
        }
    }

    /**
     * Subclass it anonymously with a concrete type, as new Handler<X>() { ... }, because
     * readResponse reads X from that declaration. A plain new Handler<X>() has no such declaration
     * and receives the body as a raw org.json value.
     */
    public static class Handler<T> {
        // a cancel starts a new generation; answers of an older one are dropped
        private int transactingGeneration;
        private int transactingCount;

        public Handler() { }

        protected void onSuccess(T response) { }

        /**
         * execute always calls this two-argument form; override it to get the raw body text as
         * well, or the one-argument form for the parsed object only.
         */
        protected void onSuccess(T response, String json) {
            onSuccess(response);
        }

        protected void onFailed(WsObject.WsResult response) { }

        /**
         * The scheduler never calls this; it is a helper for onFailed overrides and does nothing
         * when the context is null.
         */
        protected void showToast(WsObject.WsResult response, Context context) {
            if (context != null) {
                Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Answers of the old generation return before the decrement in execute, so they cannot
         * undo the reset to zero and the count never goes negative.
         */
        public void cancel() {
            transactingGeneration++;
            transactingCount = 0;
        }

        public boolean isTransacting() {
            return transactingCount > 0;
        }
    }

    private static <T> void execute(String target, final HttpMethod method, final Object request,
                                    final Handler<T> handler, final int generation) {
        boolean signedIn = TokenMaintainer.setTokenForHeader();
        final Map<String, String> headers;
        synchronized (sHeaders) {
            if (!signedIn) sHeaders.clear(); // no login: no token of an earlier one goes out
            // The copy is taken under the lock, so the worker thread sends a fixed set even if
            // setHeader runs meanwhile.
            headers = new HashMap<String, String>(sHeaders);
        }
        // A target that already starts with http (https included) is used as it is; any other
        // target is appended to server_url.
        final String url = target.startsWith("http") ? target
                : (sContext != null ? sContext : MyApplication.getMyApplication()).getString(R.string.server_url) + target;
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                T response = null;
                String body = null;
                WsObject.WsResult failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method.name());
                    // 15 s to connect and 30 s per read; a timeout throws and becomes a failure
                    // that carries the exception's message.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (method == HttpMethod.POST || method == HttpMethod.PUT) {
                        writeBody(connection, request);
                    }
                    int status = connection.getResponseCode();
                    // getInputStream throws for status 400 and above, so the error stream is read
                    // instead; it can be null, which gives an empty body. The body is decoded as
                    // UTF-8 whatever charset the response declares.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    String statusText = connection.getResponseMessage();
                    connection.disconnect();
                    // Any status of 300 or more is a failure; HttpURLConnection follows redirects
                    // by default, so only the ones it did not follow end up here.
                    if (status >= 300) {
                        failure = failure(errorMessage(body, statusText, status));
                    } else {
                        // A success body that does not parse for the type throws inside
                        // readResponse and reaches onFailed through the catch below.
                        response = readResponse(body, handler);
                    }
                } catch (Exception e) {
                    // Some exceptions carry no message, so their toString is used instead.
                    failure = failure(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                final T result = response;
                final String json = body;
                final WsObject.WsResult failed = failure;
                // Callbacks run on the main thread, which is also where the generation check and
                // the count decrement take place.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale answer stops here, before the decrement and without calling the
                        // handler.
                        if (generation != handler.transactingGeneration) return;
                        handler.transactingCount--;
                        if (failed != null) {
                            handler.onFailed(failed);
                        } else {
                            handler.onSuccess(result, json);
                        }
                    }
                });
            }
        });
    }

    // JSON of the request, or multipart/form-data when it holds a File (upload)
    private static void writeBody(HttpURLConnection connection, Object request) throws Exception {
        // Must be set before getOutputStream can carry a body.
        connection.setDoOutput(true);
        File file = null;
        String name = null;
        // Every public File field is checked and the last non-null one wins. The form then carries
        // only that file, named after its field, and the request's other fields are not sent.
        for (Field f : request.getClass().getFields()) {
            if (f.getType() == File.class && f.get(request) != null) {
                file = (File) f.get(request);
                name = f.getName();
            }
        }
        if (file == null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonUtil.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        // The boundary changes with every request.
        String boundary = "----ProtocalScheduler" + System.nanoTime();
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            Files.copy(file.toPath(), out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readResponse(String body, Handler<T> handler) throws Exception {
        Class<?> type = Object.class;
        // Walks up from the handler's class to the first superclass declared as Handler<X>. For an
        // anonymous new Handler<X>() {} that is its direct superclass; for a named subclass of
        // one, it is a step further up. X becomes the class that JsonUtil fills.
        for (Class<?> c = handler.getClass(); c != Handler.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == Handler.class) {
                type = (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
                break;
            }
        }
        return (T) JsonUtil.fromJson(body, type);
    }

    private static String errorMessage(String body, String statusText, int status) {
        try {
            // An error body shaped like {"Result":{"msg":...}} supplies its msg. Otherwise the
            // status text is used, and if that is missing too, "HTTP " plus the code, for example
            // "HTTP 502".
            JSONObject result = new JSONObject(body).optJSONObject("Result");
            if (result != null && result.has("msg")) return result.getString("msg");
        } catch (Exception e) {
            // not a JSON body: the status text below
        }
        return statusText != null ? statusText : "HTTP " + status;
    }

    private static WsObject.WsResult failure(String msg) {
        WsObject.WsResult result = new WsObject.WsResult();
        // Failures built here always carry code 0 together with the message.
        result.code = 0;
        result.msg = msg;
        return result;
    }
}
