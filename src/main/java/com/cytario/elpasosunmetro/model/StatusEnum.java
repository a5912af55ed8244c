/*
 * Four fixed statuses; the order of declaration sets each ordinal, from ACTIVE at 0 to EXPIRED at
 * 3.
 */
package com.cytario.elpasosunmetro.model;

public enum StatusEnum {
    ACTIVE, INACTIVE, TRANSFER, EXPIRED
}
