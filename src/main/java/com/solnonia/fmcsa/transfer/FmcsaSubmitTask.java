/*
 * Submits the FMCSA log report for an email address directly to the FMCSA API and returns the
 * response in a Guava Optional, which is absent when submit returns null. Unlike CsvExportTask, it
 * writes no file: the report content is built in memory and placed on the submit model.
 */
package com.solnonia.fmcsa.transfer;

import com.solnonia.hos.model.impl.FmcsaResponseModel;
import com.solnonia.hos.model.impl.FmcsaSubmitModel;

import app.eld.export.EldFileWriter;
import app.eld.export.LogReport;
import com.google.common.base.Optional;

import java.util.concurrent.Callable;

final class FmcsaSubmitTask implements Callable<Optional<FmcsaResponseModel>> {
    final FmcsaTransferFragment fragment;
    final String email;

    FmcsaSubmitTask(FmcsaTransferFragment fragment, String email) {
        super();
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public Optional<FmcsaResponseModel> call() {
        FmcsaTransferFragment.sendMonitoringBroadcastFor(fragment);
        LogReport report = FmcsaTransferFragment.buildFmcsaDataFor(fragment, email);
        EldFileWriter writer = new EldFileWriter(report);
        // The email travels as the submission comment, next to the ELD identifier, the
        // registration id, and the file name and content from the same writer.
        FmcsaSubmitModel model = new FmcsaSubmitModel.Builder()
                .setComment(email)
                .setEldIdentifier(FmcsaTransferFragment.getEldIdentifier(fragment))
                .setEldFilename(writer.buildFileName())
                .setEldFileContent(writer.buildOutput())
                .setEldRegistrationId(FmcsaTransferFragment.getEldRegistrationId(fragment))
                .build();
        return Optional.fromNullable(fragment.getFmcsaApiRequest().submit(fragment.getUserSession().getAccount(), model));
    }

}
