/*
 * Declares one no-argument method, so a lambda can implement it.
 */
package com.cytario.elpasosunmetro;

public interface IDBCallback {
    void callback();
}
