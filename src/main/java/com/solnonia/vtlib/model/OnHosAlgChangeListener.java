package com.solnonia.vtlib.model;

/**
 * Told each time the HOS algorithm has been recalculated.
 */
public interface OnHosAlgChangeListener {
    void onHosAlgChanged(IHosAlgorithm hosAlg);
}
