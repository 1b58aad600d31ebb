/*
 * Shows one work order, loaded by the id in its arguments, and lets the user check in and out,
 * take photos, edit the media report, collect customer and driver signatures, and close the order.
 * Time accounting goes through WorkOrderTimeTracker. Child activities and dialogs report back
 * through onActivityResult, keyed by request codes 1 to 8. A CursorLoader and a ModelObserver
 * watch the stored row, so outside changes redraw the screen. While the order is checked in, a
 * Handler ticks every 500 ms to refresh the time worked; onResume starts or stops it and onPause
 * cancels it.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import common.lib.app.R;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ConfirmationDialog;
import app.dialogs.ErrorDialogFragment;
import app.permission.Permission;
import app.permission.PermissionHelper;
import app.request.ServerRequestType;
import app.data.observer.ModelObserver;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaMessage;
import com.solnonia.vtlib.media.MediaReportActivity;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.WorkOrderCheckInOut;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.provider.dao.UserPreferenceProvider;
import com.solnonia.vtlib.provider.dao.WorkOrderProvider;
import com.solnonia.vtlib.signature.SignatureActivity;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.BaseVtFragment;
import com.solnonia.vtlib.util.TimeFormatter;
import com.solnonia.vtlib.util.VehicleBusHelper;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class WorkOrderCheckInFragment extends BaseVtFragment implements Handler.Callback, LoaderManager.LoaderCallbacks<Cursor>, ModelObserver.DataChangedListener, WorkOrderPermissionHost {

   private static final String ARG_WORK_ORDER_ID = "ARG_WORK_ORDER_ID";
   private static final String ARG_MEDIA_URI = "ARG_MEDIA_URI";

   private static final String TAG = "u";
   /**
    * Tick period of the time-worked display: 500 ms gives two refreshes per second.
    */
   private static final Duration REFRESH_INTERVAL = Duration.millis(500);

   /**
    * Delivers timer ticks, as message what 0, to handleMessage on the looper of the thread that
    * creates the fragment.
    */
   private Handler timerHandler = new Handler(this);
   private TextView workOrderIdText;
   private TextView timeWorkedText;
   private TextView statusText;
   private TextView checkInTimeText;
   private TextView taskDescriptionText;
   private Button checkOutButton;
   private Button checkInButton;
   private Button closeButton;
   private ImageView signatureImage;
   private ImageView workerSignatureImage;
   private WorkOrderProvider workOrderDao;
   private JobSiteProvider jobSiteDao;
   private TextView addressText;
   private TextView jobSiteNameText;
   private TextView jobSiteNoteText;
   private SyncRequestManager syncManager;
   /**
    * Checking in while any work order already has an open check-in first asks for confirmation
    * under request code 3. The answer arrives in onActivityResult, which checks that order out and
    * then checks in here.
    */
   private View.OnClickListener checkInClickListener = view -> {
      WorkOrder activeWorkOrder = this.checkInOutTracker.getActiveWorkOrder();
      if (activeWorkOrder != null) {

         String message = getString(R.string.warning_already_checked_in_message);
         ConfirmationDialog dialog = ConfirmationDialog.Companion.newInstance(getString(R.string.already_checked_in), message, null);
         dialog.setTargetFragment(this, 3);
         dialog.show(requireFragmentManager(), null);


      } else {
         String driverUsername = getUsername();
         checkIn(driverUsername);
      }
   };
   /**
    * Set in onAttach. It holds the check-in records and time totals, and it can find an open
    * check-in across all work orders.
    */
   private WorkOrderTimeTracker checkInOutTracker;
   private TextView imageCountText;
   private ModelObserver<WorkOrder> workOrderObserver;
   private UserPreferenceProvider userPreferenceDao;
   /**
    * Driver signature as the string kept in user preferences, decoded into a bitmap when shown. It
    * is cached after the first successful lookup and is null when nothing is stored.
    */
   private String driverSignature;
   /**
    * Output file of the pending camera capture. It is kept through saved state so that request 8
    * can still find the photo after recreation.
    */
   private Uri mediaUri;
   private TextView requestedStartTimeText;
   private LinearLayout customFieldContainer;
   /**
    * Time worked is measured when the button is pressed and is only displayed by the dialog.
    * Request code 5 brings the confirmation back with the work order id.
    */
   private View.OnClickListener checkOutClickListener = view -> {
      Duration timeWorked = checkInOutTracker.getTimeWorked(this.workOrder);
      CheckOutConfirmDialog newFragment = CheckOutConfirmDialog.newInstance(this.workOrder.getId(), timeWorked);
      newFragment.setTargetFragment(this, 5);
      newFragment.show(requireFragmentManager(), "ConfirmationCheckOutDialog");
   };
   /**
    * Current copy of the work order. It is replaced when a newer row loads, when the observer
    * reports a change, or when a check-out is confirmed.
    */
   private WorkOrder workOrder;

   public WorkOrderCheckInFragment() {
   }

   /**
    * Shows the count badge only when there is media: 3 items shows "3", while 0 hides the badge
    * and clears its text.
    */
   private void updateMediaCount() {
      int count = workOrder.getMedia().size();
      if (count > 0) {
         imageCountText.setVisibility(View.VISIBLE);
         imageCountText.setText(String.valueOf(count));
      } else {
         imageCountText.setVisibility(View.GONE);
         imageCountText.setText("");
      }
   }

   /**
    * Redraws both signature images and refreshes the close button. The driver signature is read
    * from preferences only while the cache is null, so later calls decode the cached string. If
    * nothing is stored, the image is cleared with a null bitmap on each call.
    */
   private void updateSignatures() {
      updateCheckOutEnabled();
      //Get customer signature
      if (workOrder.getSignatureFilename() != null) {
         // Set the signature for the work order
         signatureImage.setImageBitmap(workOrder.getSignature());
      }

      //Get driver signature
      if (driverSignature == null) {
         // Looked up under the work order's user server id, so every work order of the same user
         // shows the same driver signature.
         IUserPreference userPreference = userPreferenceDao.findByKey(workOrder.getUserServerId(), getString(R.string.key_prefs_driver_signature));
         driverSignature = userPreference == null ? null : userPreference.getStringValue();
         Bitmap signature = driverSignature != null ? VehicleBusHelper.Companion.decodeBase64ToBitmap(driverSignature) : null;
         workerSignatureImage.setImageBitmap(signature);
      } else {
         Bitmap bitmap = VehicleBusHelper.Companion.decodeBase64ToBitmap(driverSignature);
         workerSignatureImage.setImageBitmap(bitmap);
      }
   }

   private void updateStatusText() {
      statusText.setText(workOrder.getStatus().toString());
   }

   private void showCheckedIn() {
      checkInButton.setEnabled(false);
      checkOutButton.setEnabled(true);
      WorkOrderCheckInOut model = checkInOutTracker.getLastCheckInOut(workOrder);
      DateTime checkInTime = model.getCheckInTime();
      // The check-in time comes from the last check-in record and follows the device's 12- or
      // 24-hour setting.
      checkInTimeText.setText(TimeFormatter.instance.formatTime(checkInTime, DateFormat.is24HourFormat(getActivity())));

      updateStatusText();
   }

   private void showCheckedOut() {
      checkInButton.setEnabled(true);
      checkOutButton.setEnabled(false);

      // Runs here so the close button follows the updated time worked after a check-out.
      updateCheckOutEnabled();
      checkInTimeText.setText("");

      updateStatusText();
   }

   private void showCloseSuccess() {
      // The tracker checks out any open check-in and sets the completed time before the success
      // dialog appears. Dismissing that dialog finishes the activity.
      checkInOutTracker.finishWorkOrder(workOrder);
      CloseSuccessDialog closeSuccess = new CloseSuccessDialog();
      closeSuccess.show(requireFragmentManager(), "SuccessCloseDialogFragment");
   }

   private void updateUI() {
      JobSite jobSite = jobSiteDao.findById(workOrder.getJobSiteId());
      // The server id is zero-padded to nine digits, so 1234 becomes "WO-000001234".
      workOrderIdText.setText(String.format(Locale.getDefault(), "WO-%09d", workOrder.getServerId()));
      addressText.setText(jobSite.getFullAddress());
      jobSiteNameText.setText(jobSite.getName());
      jobSiteNoteText.setText(jobSite.getNote());
      taskDescriptionText.setText(workOrder.getDescription());

      // The requested start time is shown in the device's default time zone.
      WorkOrderAddOrEditFragment.setDateTimeText(requestedStartTimeText, workOrder.getRequestedStartTime().toDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault())));

      if (!workOrder.getFields().isEmpty()) {
         addCustomFields(customFieldContainer);
      }

      // Ends in updateCheckOutEnabled, so closeButton must already be found before updateUI is
      // called.
      updateSignatures();
   }

   /**
    * The uri is stored before the capture starts so that request 8 knows which file to add. If no
    * app can take the picture, startActivityForResult throws ActivityNotFoundException and an
    * error dialog is shown instead.
    */
   final void launchCamera() {
      mediaUri = MediaUtils.getOutputMediaUri(getAppContext(), MediaUtils.MediaType.IMAGE);
      try {
         Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
         startActivityForResult(imageCaptureIntent, 8);
      } catch (ActivityNotFoundException exception) {
         String errorMessage = getAppContext().getString(R.string.error_no_camera_application_installed);
         ErrorDialogFragment.Companion.newInstance(errorMessage).show(requireFragmentManager(), "ActivityNotFoundError");
         Log.e(TAG, errorMessage, exception);
      }
   }

   /**
    * Permission result from WorkOrderPermissionHost: once permissions are granted, the capture
    * starts just as if permission had already been held.
    */
   @Override
   public void onRequiredPermissionsGranted() {
      launchCamera();
   }

   /**
    * Sends the current comment and media to the report activity; request code 6 returns the edited
    * message.
    */
   private void openMediaReport() {
      MediaMessage message = new MediaMessage();
      message.setComment(workOrder.getComment());
      message.setMedia(workOrder.getMedia());
      Intent intent = new Intent(getActivity(), MediaReportActivity.class);
      intent.putExtra("mediaMessage", message);
      startActivityForResult(intent, 6);
   }

   /**
    * Clears any pending tick before posting a new one, so repeated calls never run two tick chains
    * at once.
    */
   private void startTimer() {
      timerHandler.removeMessages(0);
      timerHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());
      showCheckedIn();
      updateCheckOutEnabled();
   }

   /**
    * Removes every pending tick, which ends the self-rescheduling in handleMessage.
    */
   private void stopTimer() {
      timerHandler.removeCallbacksAndMessages(null);
      showCheckedOut();
   }

   // Closing needs time worked and a driver signature
   private void updateCheckOutEnabled() {
      // Enables close only when time worked is above zero and the cached driver signature string
      // is non-empty. For example, 0 s worked keeps the button disabled even with a signature.
      Duration timeWorked = checkInOutTracker.getTimeWorked(workOrder);
      boolean hasRequiredDuration = timeWorked.isLongerThan(Duration.ZERO);
      boolean hasSignedCustomer = driverSignature != null && !TextUtils.isEmpty(driverSignature);

      closeButton.setEnabled(hasSignedCustomer && hasRequiredDuration);
   }

   @Override
   public boolean handleMessage(Message msg) {
      // Each tick recomputes time worked, including any open check-in, and posts the next tick 500
      // ms later. The chain runs until stopTimer or onPause removes it.
      Duration timeWorked = checkInOutTracker.getTimeWorked(workOrder);
      String timeWorkedDisplay = TimeFormatter.instance.formatTripTime(timeWorked);

      timeWorkedText.setText(timeWorkedDisplay);
      timerHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());

      return false;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request codes: 1 customer signature, 2 driver signature, 3 already-checked-in
      // confirmation, 4 close confirmation, 5 check-out confirmation, 6 media report, 7 close
      // report, 8 camera.
      switch (requestCode) {
         case 5:
            // Check-out confirmed
            long workOrderId = data.getLongExtra("workOrderId", 0);
            // The work order is reloaded by the id the dialog returned; the result code is not
            // checked for this request. stopTimer then also switches the buttons to the
            // checked-out state.
            workOrder = workOrderDao.findById(workOrderId);
            checkInOutTracker.checkOut(workOrder);
            stopTimer();

            break;
         case 2:
            // Driver signature
            if (resultCode == Activity.RESULT_OK) {
               Bundle bundle = data.getExtras();
               driverSignature = bundle.getString("EXTRA_SIGNATURE_RESULT_KEY");
               if (driverSignature != null) {
                  // Stored as a user preference and sent with an incremental user preference sync
                  // request.
                  userPreferenceDao.setStringPreference(workOrder.getUserServerId(), getString(R.string.key_prefs_driver_signature), driverSignature);
                  syncManager.requestUserPreference(ServerRequestType.INCREMENTAL_SYNC, getUserSession());
                  updateSignatures();
               }
            }
            break;
         case 3:
            // Already checked in elsewhere: check out of that work order, then check in here
            if (resultCode == Activity.RESULT_OK) {
               WorkOrder activeWorkOrder = checkInOutTracker.getActiveWorkOrder();
               // Closes the open check-in on the other order before checking in on this one.
               checkInOutTracker.checkOut(activeWorkOrder);
               checkIn(getUsername());
            }
            break;
         case 8:
            // Image capture; without an output uri (no picture folder) there is no file to add.
            if (resultCode == Activity.RESULT_OK && mediaUri != null) {
               Media photoToAdd = new Media(workOrder.getId(), mediaUri, Media.VtMediaType.PHOTO);
               workOrder.getMedia().add(photoToAdd);
               MediaUtils.compressImage(photoToAdd, getAppContext());
               workOrder.setRestState(RestState.DIRTY);
               workOrderDao.update(workOrder);
            } else if (resultCode == Activity.RESULT_CANCELED) {
               Toast.makeText(getActivity(), getString(R.string.image_capture_canceled), Toast.LENGTH_LONG).show();
            } else {
               Toast.makeText(getActivity(), getString(R.string.image_capture_failed), Toast.LENGTH_LONG).show();
            }
            break;
         case 1:
            // Customer signature
            if (resultCode == Activity.RESULT_OK) {
               Bundle bundle = data.getExtras();
               String signatureAsString = bundle.getString("EXTRA_SIGNATURE_RESULT_KEY");
               // The signature arrives as an encoded string. It is decoded to a bitmap and saved
               // with the work order, and updateSignatures then displays it.
               Bitmap signatureBmp = VehicleBusHelper.Companion.decodeBase64ToBitmap(signatureAsString);
               workOrder.saveSignature(signatureBmp);
               workOrder.setRestState(RestState.DIRTY);
               workOrderDao.update(workOrder);

               updateSignatures();
            }
            break;
         case 6:
            // Media report
            if (data != null) {
               // A null intent leaves the work order unchanged, and the returned comment and media
               // are applied only on RESULT_OK.
               Bundle bun = data.getExtras();
               MediaMessage msg = (MediaMessage) bun.get("mediaMessage");
               if (resultCode == Activity.RESULT_OK) {
                  workOrder.setComment(msg.getComment());
                  workOrder.setMedia(msg.getMedia());
                  workOrder.setRestState(RestState.DIRTY);
                  workOrderDao.update(workOrder);
               }
            }
            break;
         case 7:
            // Close report
            if (resultCode == Activity.RESULT_OK) {
               String closeReport = data.getStringExtra("EXTRA_CLOSE_REPORT");
               workOrder.setComment(closeReport);
               workOrderDao.update(workOrder);
            }
            break;
         case 4:
            // Close confirmed
            showCloseSuccess();
            break;
         default:
            break;
      }
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);

      // All collaborators come from the app component here, before any other callback uses them.
      checkInOutTracker = getAppComponent().getWorkOrderTimeTracker();
      jobSiteDao = getAppComponent().getJobSiteDao();
      syncManager = getAppComponent().getSyncRequestManager();
      userPreferenceDao = getAppComponent().getUserPreferenceDao();
      workOrderDao = getAppComponent().getWorkOrderDao();

      Bundle args = getArguments();
      long workOrderId = args.getLong(ARG_WORK_ORDER_ID);

      // Must be loaded before initLoader, because creating the loader reads workOrder.getId() for
      // its selection.
      workOrder = workOrderDao.findById(workOrderId);

      getLoaderManager().initLoader(0, null, this);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // A retained instance keeps fields such as workOrder and the cached signature across
      // configuration changes. mediaUri is also restored from saved state for the case where the
      // fragment is recreated.
      setRetainInstance(true);

      if (savedInstanceState != null) {
         mediaUri = savedInstanceState.getParcelable(ARG_MEDIA_URI);
      }
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Watches only the row whose _id matches this work order. Loader 0 is the only id; any other
      // id throws.
      String[] selectionArgs = {String.valueOf(workOrder.getId())};

      switch (id) {
         case 0:
            return new CursorLoader(getActivity(), VtContract.WorkorderTable.getUri(), null, "_id= ?", selectionArgs,
                    VtContract.TableColumns.defaultSortOrder.getSortOrder());
         default:
            throw new IllegalArgumentException("No loader found with Id: " + id);
      }
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      View root = layoutInflater.inflate(R.layout.workorder_check_in, viewGroup, false);
      // The observer is registered in onResume and unregistered in onPause, so changes are
      // reported only while the fragment is resumed.
      workOrderObserver = new ModelObserver<>(getAppContext().getContentResolver(), workOrderDao, this.workOrder, this);

      customFieldContainer = root.findViewById(R.id.customFieldContainer);
      requestedStartTimeText = root.findViewById(R.id.requestedStartTime);
      jobSiteNameText = root.findViewById(R.id.workOrderJobSiteName);
      jobSiteNoteText = root.findViewById(R.id.workOrderJobSiteNote);
      signatureImage = root.findViewById(R.id.signatureIV);
      workerSignatureImage = root.findViewById(R.id.workerSignatureIV);
      addressText = root.findViewById(R.id.workOrderAddress);
      workOrderIdText = root.findViewById(R.id.workOrderId);
      taskDescriptionText = root.findViewById(R.id.workOrderTaskDescription);
      View changeSignatureBtn = root.findViewById(R.id.changeSignatureBtn);
      View changeWorkerSignatureBtn = root.findViewById(R.id.changeWorkerSignatureBtn);
      View addReportBtn = root.findViewById(R.id.workOrderAddReportBtn);
      // Launches the camera directly when permission is held; otherwise it requests the camera
      // permission through PermissionHelper with request code 0.
      root.findViewById(R.id.btnCamera).setOnClickListener(view -> {
         PermissionHelper permissionHelper;
         if (PermissionHelper.hasPermission(getAppContext(), Permission.Camera)) {
            launchCamera();
         } else {
            permissionHelper = new PermissionHelper(getActivity());
            permissionHelper.requestPermissions(new Permission[]{Permission.Camera}, 0, new WorkOrderSyncListener(this));
         }
      });
      imageCountText = (TextView) root.findViewById(R.id.txtImageCount);
      closeButton = (Button) root.findViewById(R.id.workOrderCloseBtn);
      closeButton.setOnClickListener(view -> {
         // A missing customer signature blocks closing only when the work order requires one.
         // Otherwise the confirmation shows the time worked and answers under request code 4.
         if (workOrder.isSignatureRequired() && workOrder.getSignatureFilename() == null) {
            ErrorDialogFragment.Companion.newInstance(getString(R.string.error_required_work_order_customer_signature)).show(requireFragmentManager(), null);
         } else {
            Duration timeWorked = checkInOutTracker.getTimeWorked(workOrder);
            ConfirmCloseDialog newFragment = ConfirmCloseDialog.newInstance(timeWorked);
            newFragment.setTargetFragment(this, 4);
            newFragment.show(requireFragmentManager(), "ConfirmActionClose");
         }
      });
      // Runs before the status, check-in and time views below are found, so updateUI and the
      // methods it calls must not touch those views.
      updateUI();

      statusText = (TextView) root.findViewById(R.id.workOrderStatus);
      checkInButton = (Button) root.findViewById(R.id.checkInButton);
      checkInButton.setOnClickListener(checkInClickListener);
      checkInTimeText = (TextView) root.findViewById(R.id.checkInTime);
      checkOutButton = (Button) root.findViewById(R.id.checkOutButton);
      checkOutButton.setOnClickListener(checkOutClickListener);
      timeWorkedText = (TextView) root.findViewById(R.id.timeWorkedTV);

      // Fills the time worked now, so the text is set before the first tick and also when no timer
      // runs.
      Duration timeWorked = checkInOutTracker.getTimeWorked(workOrder);
      String timeWorkedDisplay = TimeFormatter.instance.formatTripTime(timeWorked);
      timeWorkedText.setText(timeWorkedDisplay);

      // Both signature buttons open the same SignatureActivity; request code 1 means customer and
      // 2 means driver.
      changeSignatureBtn.setOnClickListener(view -> {
         Intent intent = new Intent(getActivity(), SignatureActivity.class);
         startActivityForResult(intent, 1);
      });

      changeWorkerSignatureBtn.setOnClickListener(view -> {
         Intent intent = new Intent(getActivity(), SignatureActivity.class);
         startActivityForResult(intent, 2);
      });

      addReportBtn.setOnClickListener(view -> openMediaReport());

      updateStatusText();

      return root;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Stopping the observer and all ticks here pairs with onResume, which starts them again.
      workOrderObserver.unregister();
      timerHandler.removeCallbacksAndMessages(null);
   }

   @Override
   public void onResume() {
      super.onResume();
      workOrderObserver.register();

      // A closed work order never starts the timer and gets a disabled close button. Otherwise,
      // the tracker's open check-in decides between running the timer and showing the checked-out
      // state.
      if (workOrder.getStatus() != WorkOrder.WorkOrderStatus.CLOSED) {

         if (checkInOutTracker.isCheckedIn(workOrder)) {
            startTimer();
         } else {
            stopTimer();
         }
      } else {
         closeButton.setEnabled(false);
      }

      updateMediaCount();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Saved so that a camera result arriving after recreation still has its file uri.
      outState.putParcelable(ARG_MEDIA_URI, mediaUri);
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      // A cursor with no row closes the activity. A row replaces the current copy only when its
      // last changed date is newer, so an equal date keeps the current copy and view.
      WorkOrder model = workOrderDao.readFirst(data);
      if (model == null) {
         getActivity().finish();
      } else if (model.getLastChangedDate().isAfter(workOrder.getLastChangedDate())) {
         workOrder = model;
         updateUI();
      }
   }

   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
   }

   private void checkIn(String driverUsername) {
      checkInOutTracker.checkIn(workOrder, driverUsername);
      startTimer();
   }

   public static WorkOrderCheckInFragment newInstance(long workOderId) {
      Bundle args = new Bundle();
      args.putLong(ARG_WORK_ORDER_ID, workOderId);
      WorkOrderCheckInFragment fragment = new WorkOrderCheckInFragment();
      fragment.setArguments(args);
      return fragment;
   }

   private void addCustomFields(LinearLayout fieldsContainer) {
      LinearLayout customFieldTableLayout;
      TextView customFieldText;
      TextView customFieldValueText;
      LayoutInflater inflater = LayoutInflater.from(getActivity());

      // Clearing first keeps repeated updateUI calls from adding duplicate rows.
      fieldsContainer.removeAllViews();
      for (Map.Entry<String, String> entry : workOrder.getFields().entrySet()) {
         // Keys starting with "__" are internal and not shown
         if (!entry.getKey().startsWith("__")) {
            // Each row comes from a template and is filled with the key plus a colon and the
            // value, so key "Color" with value "Red" shows "Color:" and "Red".
            customFieldTableLayout = (LinearLayout) inflater.inflate(R.layout.workorder_field_template, fieldsContainer, false);
            fieldsContainer.addView(customFieldTableLayout);

            customFieldText = (TextView) customFieldTableLayout.findViewById(R.id.fieldName);
            customFieldText.setText(entry.getKey() + ":");

            customFieldValueText = (TextView) customFieldTableLayout.findViewById(R.id.fieldValue);
            customFieldValueText.setText(entry.getValue());
         }
      }
   }

   @Override
   public void onDataChanged(long id, long version) {
      workOrder = workOrderDao.findById(id);

      AlertDialogFragment.Companion.newInstance(
              getString(R.string.warning_work_order_updated_title),
              getString(R.string.warning_work_order_updated_message),
              getString(R.string.ok),
                  null).show(requireFragmentManager(), null);

      updateUI();
   }

   /**
    * Reports a successful close. Any dismissal, from the OK button or otherwise, finishes the host
    * activity, and the null check covers a dismissal after the fragment has detached.
    */
   public static class CloseSuccessDialog extends AppCompatDialogFragment {

      public CloseSuccessDialog() {
      }

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(getString(R.string.close_successful))
                 .setNegativeButton(getString(R.string.ok),
                         (dialog, which) -> dialog.dismiss());

         return builder.create();
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         super.onDismiss(dialog);
         if (getActivity() != null) {
            getActivity().finish();
         }
      }
   }

   public static class ConfirmCloseDialog extends AppCompatDialogFragment {

      public static ConfirmCloseDialog newInstance(Duration timeWorked) {
         Bundle args = new Bundle();
         args.putSerializable("timeWorked", timeWorked);

         ConfirmCloseDialog fragment = new ConfirmCloseDialog();
         fragment.setArguments(args);
         return fragment;
      }

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         Duration timeWorked = (Duration) getArguments().getSerializable("timeWorked");
         String messageFormat = getString(R.string.confirm_work_order_close);
         // The formatted time worked fills the placeholder in the confirm_work_order_close format
         // string.
         String message = String.format(messageFormat, TimeFormatter.instance.formatTripTime(timeWorked));

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setTitle(getString(R.string.close_work_order)).setMessage(message)
                 .setPositiveButton(getString(R.string.ok), new ConfirmCloseListener())
                 .setNegativeButton(getString(R.string.cancel), new CancelCloseListener());

         return builder.create();
      }

      class CancelCloseListener implements DialogInterface.OnClickListener {

         CancelCloseListener() {
         }

         @Override
         public void onClick(DialogInterface dialog, int which) {
            dismiss();
         }
      }

      class ConfirmCloseListener implements DialogInterface.OnClickListener {

         ConfirmCloseListener() {
         }

         @Override
         public void onClick(DialogInterface dialog, int which) {

            // Reports RESULT_OK with no data under the target request code, which the check-in
            // fragment handles as a confirmed close. Cancel only dismisses and reports nothing.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            dismiss();
         }
      }
   }
}
