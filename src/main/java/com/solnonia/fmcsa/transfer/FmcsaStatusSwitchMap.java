/*
 * Holds a table that maps each FmcsaValidationStatus ordinal to a switch case number: Error to 1,
 * Warning to 2 and Information to 3. Any other constant keeps the default value 0.
 */
package com.solnonia.fmcsa.transfer;

import com.solnonia.hos.model.impl.FmcsaResponseModel;

public final class FmcsaStatusSwitchMap {
    public static final int[] $SwitchMap$com$solnonia$hos$model$impl$FmcsaResponseModel$FmcsaValidationStatus = new int[FmcsaResponseModel.FmcsaValidationStatus.values().length];

    static {
        $SwitchMap$com$solnonia$hos$model$impl$FmcsaResponseModel$FmcsaValidationStatus[FmcsaResponseModel.FmcsaValidationStatus.Error.ordinal()] = 1;
        $SwitchMap$com$solnonia$hos$model$impl$FmcsaResponseModel$FmcsaValidationStatus[FmcsaResponseModel.FmcsaValidationStatus.Warning.ordinal()] = 2;
        $SwitchMap$com$solnonia$hos$model$impl$FmcsaResponseModel$FmcsaValidationStatus[FmcsaResponseModel.FmcsaValidationStatus.Information.ordinal()] = 3;
    }
}
