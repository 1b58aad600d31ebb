/*
 * Background job behind the log email: it gathers the user id, the recipient text and the app name
 * as form parameters, attaches the certified log PDF of each selected driver daily as a multipart
 * part, and posts everything to the certified-log email endpoint. It returns an absent Optional on
 * success and a present ErrorMessageModel when a PDF file is missing. A daily id with no database
 * row throws instead.
 */
package com.solnonia.vtlib.activities;

import app.StringRes;
import app.network.ApiClient;

import com.google.common.base.Optional;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.vtlib.util.FileUtils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.Call;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.collections.CollectionsKt;

final class SendEmailTask implements Callable<Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    final SendEmailActivityDialog dialog;

    SendEmailTask(SendEmailActivityDialog sendEmailActivityDialog) {
        this.dialog = sendEmailActivityDialog;
    }

    @Override
    public final Optional<SendEmailActivityDialog.ErrorMessageModel> call() {
        String errorMessage;
        Map params = new HashMap();
        params.put(this.dialog.getUserIdKey(), String.valueOf(this.dialog.getUserPrefs().getUserId()));
        // The raw field text is sent, commas and spaces included, not the filtered list that
        // SendEmailClickListener validated.
        params.put(this.dialog.getEmailAddressKey(), this.dialog.getEmailAddressEt().getText().toString());
        String appNameKey = this.dialog.getAppNameKey();
        String appName = this.dialog.getString(StringRes.app_name);
        params.put(appNameKey, appName);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        Collection destination = new ArrayList(this.dialog.getDriverDailyIds().length);
        long[] driverDailyIds = this.dialog.getDriverDailyIds();
        int length = driverDailyIds.length;
        int i = 0;
        // Attach the certified log PDF of every daily; stop with an error message when one is missing
        while (i < length) {
            long id = driverDailyIds[i];
            IDriverDaily driverDaily = this.dialog.getDriverDailyDbHelper().getById(Long.valueOf(id));
            if (driverDaily == null) {
                throw new RuntimeException(this.dialog.getTag() + " daily");
            }
            File pdf = FileUtils.INSTANCE.getCertifiedLogFile(this.dialog, driverDaily);
            // The date is collected before the file check; when a file is missing the method
            // returns early, so the partial list is discarded.
            destination.add(driverDaily.getLocalDate().toString());
            if (pdf.exists()) {
                // Each part uses the file name as both its field name and its file name, and is
                // typed with the API client's PDF media type.
                builder.addFormDataPart(pdf.getName(), pdf.getName(), RequestBody.create(ApiClient.Companion.getPdfMediaType(), pdf));
                i++;
            } else {
                String string = this.dialog.getString(StringRes.error_no_pdf_found_for_certified_log);
                Object[] args = new Object[]{driverDaily.getLocalDate()};
                errorMessage = String.format(string, Arrays.copyOf(args, args.length));
                return Optional.of(new SendEmailActivityDialog.ErrorMessageModel(errorMessage));
            }
        }
        // Dates are joined with commas and a limit of -1, so two dailies give their two local
        // dates separated by a single comma, never truncated.
        params.put(this.dialog.getLogDateKey(), CollectionsKt.joinToString(destination, ",", "", "", -1, "...", null));
        Call newRequest = this.dialog.getOkHttpHelper().newPdfPostCall(this.dialog.getAppState().getUserSession().getAccount(), this.dialog.getString(StringRes.api_certified_log_send_email), builder.build(), params);
        // Only the body is closed; its content is not read, so any reply that executeCall returns
        // counts as success here.
        ResponseBody response = this.dialog.getOkHttpHelper().executeCall(newRequest).body();
        if (response != null) {
            response.close();
        }
        return Optional.absent();
    }
}
