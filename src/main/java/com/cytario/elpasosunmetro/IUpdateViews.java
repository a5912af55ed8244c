/*
 * Single-method callback that receives one Ticket object when called.
 */
package com.cytario.elpasosunmetro;

import com.cytario.elpasosunmetro.model.Ticket;

public interface IUpdateViews {

    void update(Ticket ticket);
}
