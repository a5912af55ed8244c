/*
 * Generic one-item callback; HomeActivity's tile grid passes it HomeScreenUI items.
 */
package com.cytario.elpasosunmetro;

public interface IListItemClickCallback<T> {
    void onCallback(T item);
}
