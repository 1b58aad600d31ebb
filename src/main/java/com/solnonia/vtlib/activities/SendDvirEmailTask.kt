/*
 * Builds and posts a DVIR report email for the dialog, reading all inputs from the dialog's fields
 * and helpers. It finds the DVIR by id and collects the user id, email address, ISO timestamp and
 * lower-case inspection type as extras. It then looks for the DVIR's PDF file. If the file exists,
 * it sends the file as a multipart form post and returns absent. Otherwise it returns an error
 * model naming the inspection type.
 */
package com.solnonia.vtlib.activities

import app.StringRes
import app.network.ApiClient
import com.google.common.base.Optional
import com.solnonia.vtlib.exceptions.ObjectNotFoundException
import com.solnonia.vtlib.util.DateTimeParser
import com.solnonia.vtlib.util.FileUtils
import java.util.concurrent.Callable
import okhttp3.MultipartBody
import okhttp3.RequestBody

internal class SendDvirEmailTask(
    private val dialog: SendEmailActivityDialog
) : Callable<Optional<SendEmailActivityDialog.ErrorMessageModel>> {

    override fun call(): Optional<SendEmailActivityDialog.ErrorMessageModel> {
        // A missing DVIR throws `ObjectNotFoundException` instead of returning an error model.
        val dvir = dialog.dvirDbHelper.findById(dialog.dvirId) ?: throw ObjectNotFoundException("${dialog.tag} DVIR")

        val extras = HashMap<String, String>()
        extras[dialog.userIdKey] = dialog.userPrefs.getUserId().toString()
        extras[dialog.emailAddressKey] = dialog.emailAddressEt.text.toString()
        extras[dialog.dvirTimestampKey] = DateTimeParser.isoDateTimeMillisZuluFormat.print(dvir.startTime)
        // This lower-case label is also used in the missing-PDF message below.
        extras[dialog.dvirTypeKey] = dvir.inspectionType.getLabel(dialog).toLowerCase()

        val file = FileUtils.INSTANCE.getDvirFile(dialog, dvir, dialog.appState.requireForegroundSession().username)

        val requestBodyBuilder = MultipartBody.Builder()
        requestBodyBuilder.setType(MultipartBody.FORM)
        if (file.exists()) {
            requestBodyBuilder.addFormDataPart("file", file.name, RequestBody.create((ApiClient.Companion).pdfMediaType, file))
            val call = dialog.okHttpHelper.newPdfPostCall(
                dialog.appState.requireForegroundSession().account,
                dialog.getString(StringRes.api_dvir_report_send_email),
                requestBodyBuilder.build(), extras
            )
            val response = dialog.okHttpHelper.executeCall(call)
            // Closing frees the response; success is reported once the call has executed, without
            // checking the response.
            response?.close()
            return Optional.absent()
        }

        // For example, with a label of "pre-trip", this label fills the placeholder in the no-PDF
        // message.
        return Optional.of(SendEmailActivityDialog.ErrorMessageModel(
            dialog.getString(
                StringRes.error_no_pdf_found_for_certified_dvir
            ).format(
                extras[dialog.dvirTypeKey]
            )
        ))
    }
}
