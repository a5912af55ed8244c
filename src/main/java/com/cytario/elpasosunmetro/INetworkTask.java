/*
 * API listener: response on success, error text on failure, finish hook.
 */
package com.cytario.elpasosunmetro;

public interface INetworkTask {

    void onCompleted(ApiResponse response);

    void onTaskFailed(String error);

    void onTaskFinished();

}
