/*
 * Two callback contracts for asynchronous requests: one delivers JSON success or error bodies
 * tagged with a call code, the other an OkHttp Response or a failure message with a code, each
 * with a completion hook.
 */
package com.cytario.elpasosunmetro;

import okhttp3.Response;

import org.json.JSONObject;

public class AppListeners {
    public interface MyAPICallingClassListener {
        public abstract void onResponse(JSONObject response, int callCode);
        public abstract void onError(JSONObject errorResponse, int callCode);
        public abstract void onFinished();
    }
    public interface DownloadListener {
        void onDownloaded(Response response);
        void onDownloadFailed(String message, int errorCode);
        void onFinished();
    }
}
