/*
 * Returns the PDF of a certified daily log for the date in the request's CL_DATE extra. The date
 * is parsed first and refused with code 80 if it is after today. It is refused with code 81 if
 * that day's daily log is not locked. A locked day whose PDF file already exists is answered at
 * once with a file URI. Otherwise the request is passed to CertifiedLogPdfGeneratorActivity,
 * started in a new task with all of the request's extras.
 */
package com.solnonia.hos_integration.receivers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos_integration.driverlogs.CertifiedLogPdfGeneratorActivity;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.FileUtils;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.LocalDate;

public final class CertifiedLogPdfReceiver extends AbstractReceiver {
   private final String TAG;
   public static final CertifiedLogPdfReceiver.Companion Companion = new CertifiedLogPdfReceiver.Companion(null);

   public CertifiedLogPdfReceiver(Context context, Intent intent, IUserSession userSession) {
      super(context, intent, userSession);
      this.TAG = CertifiedLogPdfReceiver.class.getSimpleName();
   }

   private final LocalDate parseLogDate() {
      LocalDate logDate;
      try {
         // A CL_DATE text that cannot be parsed fails here. The failure is reported with code 80
         // and the exception message, or an empty text when it has none, and null is returned.
         logDate = LocalDate.parse(this.getIntent().getStringExtra("CL_DATE"));
      } catch (Exception e) {
         logDate = null;
         String errorMessage = e.getMessage();
         String message = errorMessage;
         if (errorMessage == null) {
            message = "";
         }

         this.sendErrorResult(80, message);
      }

      return logDate;
   }

   @Override
   public void execute() {
      // A null date means parseLogDate has already sent the error reply.
      LocalDate date = this.parseLogDate();
      if (this.isAuthenticated()) {
         if (date != null) {
            // Today and earlier dates pass; tomorrow compares greater than now() and is refused.
            if (date.compareTo(LocalDate.now()) > 0) {
               this.sendErrorResult(80, "Log with date ['" + date + "'] was not yet exists");
            } else {
               IDriverDaily daily = this.getHosAlgorithm().getDaily(date);
               if (!daily.isLocked()) {
                  this.sendErrorResult(81, "Log was not yet certified, cannot retrieve its pdf report");
               } else {
                  File certifiedLogPdf = FileUtils.INSTANCE.getCertifiedLogFile(this.getContext(), daily);
                  if (certifiedLogPdf.exists()) {
                     Companion.broadcastPdfResult(this.getContext(), this.getIntent().getAction(), certifiedLogPdf, date);
                  } else {
                     Intent intent = new Intent(this.getContext(), CertifiedLogPdfGeneratorActivity.class);
                     intent.setAction(this.getIntent().getAction());
                     intent.putExtras(this.getIntent());
                     // The new task flag is needed when the context is not an activity, and the
                     // multiple task flag gives each request its own task.
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                     this.getContext().startActivity(intent);
                  }
               }
            }
         }
      }

   }

   public static final class Companion {
      private Companion() {
      }

      public final void broadcastPdfResult(Context context, String action, File certifiedLogPdf, LocalDate certifiedLogDate) {
         // The reply carries no REQUEST_CODE, only the result code, the date text and the file
         // URI.
         Uri uri = FileUtils.INSTANCE.getUriForFile(context, certifiedLogPdf);
         Intent resultIntent = new Intent(action + "_RESULT");
         resultIntent.putExtra("RESULT_CODE", -1);
         resultIntent.putExtra("CL_DATE", certifiedLogDate.toString());
         resultIntent.putExtra("HOS_EXTRA_CL_PDF_FILE", uri);
         context.sendBroadcast(resultIntent);
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
