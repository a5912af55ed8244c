/*
 * Listener with success (no data), failure (error text) and finished callbacks.
 */
package com.cytario.elpasosunmetro;

public interface IDataCallback {

    void onCompleted();

    void onTaskFailed(String error);

    void onTaskFinished();
}
