/*
 * Declares one private name field and no methods.
 */
package com.cytario.elpasosunmetro.model;

public class Prediction {

   private String name;
}
