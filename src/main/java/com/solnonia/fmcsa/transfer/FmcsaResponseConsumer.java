/*
 * Handles the result of a data transfer. A response counts as success if its status is not Error
 * or it lists no errors. On success, a success broadcast is sent and the fragment closes. A
 * failing response shows an alert with the error list and reports failure with the first
 * Error-type message. An absent response reports failure with no message.
 */
package com.solnonia.fmcsa.transfer;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;

import com.google.common.base.Optional;
import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.hos.model.impl.FmcsaResponseModel.FmcsaValidationStatus;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

final class FmcsaResponseConsumer implements Consumer<Optional<FmcsaResponseModel>> {

    final FmcsaTransferFragment fragment;

    @Override
    public final void accept(Optional<FmcsaResponseModel> fmcsaResponseModelOptional) {
        Intrinsics.checkExpressionValueIsNotNull(fmcsaResponseModelOptional, "fmcsaResponseModelOptional");
        if (fmcsaResponseModelOptional.isPresent()) {
            FmcsaResponseModel fmcsaResponse = fmcsaResponseModelOptional.get();
            // The failure path needs both conditions: status Error and at least one listed error.
            if (fmcsaResponse.getStatus() != FmcsaValidationStatus.Error || fmcsaResponse.getErrors().isEmpty()) {
                FmcsaTransferFragment.sendSuccessBroadcastFor(this.fragment);
                this.fragment.dismiss();
                return;
            }
            // Inflated with no parent, because the alert dialog becomes its container.
            View errorView = this.fragment.requireActivity().getLayoutInflater().inflate(LayoutRes.fmcsa_data_transfer_error_layout, null);
            ExpandableListView expandableListView = (ExpandableListView) errorView.findViewById(IdRes.expandableErrorLv);
            Context context = this.fragment.requireContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
            expandableListView.setAdapter(new FmcsaErrorExpandableAdapter(context, LayoutRes.fmcsa_data_transfer_error_list_row, fmcsaResponse.getErrors()));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.fragment.requireContext());
            dialogBuilder.setTitle("Data Transfer Error");
            dialogBuilder.setView(errorView);
            dialogBuilder.setNegativeButton(StringRes.cancel, null);
            // The fragment is not dismissed on this path, so it stays beneath the alert while the
            // failure is reported.
            dialogBuilder.show();
            Iterable<FmcsaResponseModel.Error> errors = fmcsaResponse.getErrors();
            // Keeps only errors typed Error, then maps them to their messages. For errors Warning
            // "late", Error "bad date" and Error "bad id", the reported message is "bad date".
            Collection destination = new ArrayList();
            for (Object element : errors) {
                if (((FmcsaResponseModel.Error) element).getErrorType() == FmcsaValidationStatus.Error) {
                    destination.add(element);
                }
            }
            Iterable<FmcsaResponseModel.Error> filteredErrors = (List) destination;
            destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(filteredErrors, 10));
            for (FmcsaResponseModel.Error message : filteredErrors) {
                destination.add(message.getMessage());
            }
            String messageString = (String) CollectionsKt.firstOrNull((List) destination);
            // An empty string is reported instead when no listed error is typed Error or when the
            // first such message is null.
            if (messageString == null) {
                messageString = "";
            }
            FmcsaTransferFragment.notifyTransferFailure(this.fragment, messageString);
            return;
        }
        // An absent value, such as the one FmcsaErrorFallback returns, reports failure with a null
        // message.
        FmcsaTransferFragment.notifyTransferFailure(this.fragment, null);
    }

    FmcsaResponseConsumer(FmcsaTransferFragment fmcsaTransferFragment) {
        this.fragment = fmcsaTransferFragment;
    }
}
