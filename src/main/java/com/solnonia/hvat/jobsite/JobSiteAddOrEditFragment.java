/*
 * Edits an existing job site or creates a new one. onAttach loads the site by the ID argument, and
 * a missing site means add mode. onCreateView binds the fields, fills them in edit mode and wires
 * the OK and cancel buttons; OK validates, saves the site as dirty and requests a sync. A
 * ModelObserver is registered in onResume and unregistered in onPause; while registered, its
 * onDataChanged callback reloads the site and refreshes the form when the stored site changes.
 */
package com.solnonia.hvat.jobsite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.data.observer.ModelObserver;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ErrorDialogFragment;
import app.request.ServerRequestType;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.BaseVtFragment;

public class JobSiteAddOrEditFragment extends BaseVtFragment implements ModelObserver.DataChangedListener {
   private JobSiteProvider jobSiteRepo;
   private SyncRequestManager syncAdapter;
   private ModelObserver<JobSite> observer;
   private JobSite jobSite;
   private EditText streetAddressInput;
   private EditText noteInput;
   private EditText nameInput;
   /**
    * True only when onAttach found an existing site; it picks the header and decides whether
    * populateFields writes anything.
    */
   private boolean editing;
   /**
    * Set by the first button action so double taps cannot save twice or finish the activity twice.
    */
   private boolean actionTaken = false;

   public static JobSiteAddOrEditFragment newInstance(long jobSiteId) {
      Bundle args = new Bundle();
      args.putLong("jobSiteId", jobSiteId);
      JobSiteAddOrEditFragment fragment = new JobSiteAddOrEditFragment();
      fragment.setArguments(args);
      return fragment;
   }

   /**
    * Trimmed, so an address of spaces counts as empty in validate.
    */
   private String getAddress() {
      return this.streetAddressInput.getText().toString().trim();
   }

   private String getName() {
      return this.nameInput.getText().toString().trim();
   }

   private String getNote() {
      return this.noteInput.getText().toString().trim();
   }

   /**
    * Only the address is required; name and note may be empty. Example: "   " trims to "", so an
    * error dialog is shown and false is returned.
    */
   private boolean validate() {
      if (TextUtils.isEmpty(this.getAddress())) {
         ErrorDialogFragment.Companion.newInstance(this.getString(StringRes.error_required_address)).show(this.requireFragmentManager(), null);
         return false;
      } else {
         return true;
      }
   }

   /**
    * The site is marked DIRTY before saving, then an incremental sync is requested for the current
    * user session.
    */
   private void saveJobSite() {
      this.jobSite.setFullAddress(this.getAddress());
      this.jobSite.withNote(this.getNote());
      this.jobSite.withName(this.getName());
      this.jobSite.setRestState(RestState.DIRTY);
      this.jobSiteRepo.save(this.jobSite);
      this.syncAdapter.requestJobSite(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
   }

   /**
    * Add mode leaves the fields empty; edit mode writes the site's values into them and overwrites
    * anything typed.
    */
   private void populateFields() {
      if (this.editing) {
         this.streetAddressInput.setText(this.jobSite.getFullAddress());
         this.noteInput.setText(this.jobSite.getNote());
         this.nameInput.setText(this.jobSite.getName());
      }

   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      // getLong returns 0 when the key is missing.
      long jobSiteId = this.getArguments().getLong("jobSiteId");
      this.jobSiteRepo = this.getAppComponent().jobSiteProvider();
      this.syncAdapter = this.getAppComponent().syncRequestManager();
      this.jobSite = this.jobSiteRepo.findById(jobSiteId);
      // No stored site means add mode with a fresh, empty JobSite; editing stays false.
      if (this.jobSite == null) {
         this.jobSite = new JobSite();
      } else {
         this.editing = true;
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutRes.jobsite_add_or_edit, container, false);
      if (this.jobSite != null) {
         // The observer is tied to this job site and reports changes through onDataChanged; it is
         // only registered in onResume.
         this.observer = new ModelObserver<>(this.getActivity().getApplicationContext().getContentResolver(), this.jobSiteRepo, this.jobSite, this);
      }

      this.streetAddressInput = (EditText)view.findViewById(IdRes.add_jobsite_street_address);
      this.noteInput = (EditText)view.findViewById(IdRes.add_jobsite_note);
      this.nameInput = (EditText)view.findViewById(IdRes.add_jobsite_name);
      TextView header = (TextView)view.findViewById(IdRes.jobsite_add_or_edit_header);
      if (this.editing) {
         this.populateFields();
         header.setText(this.getResources().getString(StringRes.jobsite_add_or_edit_edit_header));
      } else {
         header.setText(this.getResources().getString(StringRes.jobsite_add_or_edit_add_header));
      }

      Button cancelButton = (Button)view.findViewById(IdRes.add_jobsite_cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The first tap sets the flag, so later taps on either button do nothing.
            if (!actionTaken) {
               actionTaken = true;
               // Result code 0 is Activity.RESULT_CANCELED.
               JobSiteAddOrEditFragment.this.getActivity().setResult(0);
               JobSiteAddOrEditFragment.this.getActivity().finish();
            }

         }
      });
      Button okButton = (Button)view.findViewById(IdRes.add_jobsite_ok);
      okButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!actionTaken) {
               // A failed validation returns before setting actionTaken, so the user can correct
               // the address and tap OK again.
               if (!validate()) {
                  return;
               }

               actionTaken = true;
               saveJobSite();
               // Finishes without calling setResult.
               JobSiteAddOrEditFragment.this.getActivity().finish();
            }

         }
      });
      return view;
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pairs with register in onResume; both use the observer created in onCreateView, which runs
      // before either callback.
      this.observer.unregister();
   }

   @Override
   public void onResume() {
      super.onResume();
      this.observer.register();
   }

   @Override
   public void onDataChanged(long id, long restCallId) {
      // If the site can no longer be found, the current copy and the fields are kept unchanged.
      JobSite reloaded = this.jobSiteRepo.findById(id);
      if (reloaded == null) {
         return;
      }

      // Later saves use the reloaded object, so saveJobSite applies the form values to the newest
      // stored copy.
      this.jobSite = reloaded;
      AlertDialogFragment.Companion.newInstance(this.getString(StringRes.warning_job_site_updated_title), this.getString(StringRes.warning_job_site_updated_message), this.getString(StringRes.ok), null).show(this.requireFragmentManager(), null);
      // In edit mode this replaces the visible fields with the reloaded values, discarding unsaved
      // typing; in add mode the fields are left as they are.
      this.populateFields();
   }
}
