package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * A carrier terminal.
 */
public interface ITerminal extends IModel {
}
