/*
 * Model that carries a map of named string fields, as IDriverDaily does.
 */
package com.solnonia.hos.model;

import java.util.Map;

public interface IFields extends IModel {
    Map<String, String> getFields();
}
