/*
 * Builds the FMCSA log report for an email address, writes it as a CSV file in the app cache
 * directory, emails that file through the FMCSA API request and returns whether a file was sent.
 */
package com.solnonia.fmcsa.transfer;

import app.eld.export.EldFileWriter;
import app.eld.export.LogReport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

final class CsvExportTask implements Callable<Boolean> {
    final FmcsaTransferFragment fragment;
    final String email;

    CsvExportTask(FmcsaTransferFragment fragment, String email) {
        super();
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public Boolean call() throws FileNotFoundException {
        FmcsaTransferFragment.sendMonitoringBroadcastFor(fragment);
        LogReport report = FmcsaTransferFragment.buildFmcsaDataFor(fragment, email);
        EldFileWriter writer = new EldFileWriter(report);
        File dataFile = new File(fragment.getAppContext().getCacheDir(), writer.buildFileName() + ".csv");
        FileOutputStream output = new FileOutputStream(dataFile);
        writer.writeTo(output);

        if (dataFile.exists()) {
            fragment.getFmcsaApiRequest().sendEmail(fragment.getUserSession().getAccount(), dataFile,
                    FmcsaTransferFragment.getEldIdentifier(fragment), FmcsaTransferFragment.getEldRegistrationId(fragment), email);
            // The file is removed as soon as sendEmail returns, so sendEmail must be done reading
            // it by then; false comes back when the file is absent after writing.
            dataFile.delete();
            return true;
        }
        return false;
    }

}
