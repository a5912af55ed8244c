/*
 * Single-method callback that passes one payload string to its implementer.
 */
package com.cytario.elpasosunmetro;

public interface IPayloadCallback {

    void callback(String payload);
}
