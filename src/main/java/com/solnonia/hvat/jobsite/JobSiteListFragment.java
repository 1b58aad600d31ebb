/*
 * Lists the job sites from the local provider, sorted by full address, and lets admins add, edit
 * or delete them or create work orders from them. It also reflects sync progress in the empty-list
 * message and the refresh menu item. onCreate fetches helpers from the app component; onCreateView
 * builds the views and adapter, requests syncs and starts the cursor loader; the loader callbacks
 * then swap cursors into the adapter. Between onResume and onPause a content observer on the user
 * table refreshes admin rights, and a local broadcast receiver follows sync events. Deletion takes
 * two steps: a confirmation dialog targets this fragment, and a positive result marks the row
 * DELETING and requests a sync.
 */
package com.solnonia.hvat.jobsite;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.DrawableRes;
import app.IdRes;
import app.LayoutRes;
import app.StringRes;
import app.dialogs.ConfirmationDialog;
import app.request.ServerRequestType;

import com.solnonia.hos.model.impl.RestState;
import com.solnonia.hvat.workorder.AddOrEditWorkOrderActivity;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.provider.dao.JobSiteProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestManager;
import com.solnonia.vtlib.util.BaseVtSupportFragment;
import com.solnonia.vtlib.util.UserPermissionChecker;

import java.util.HashMap;

public final class JobSiteListFragment extends BaseVtSupportFragment implements LoaderManager.LoaderCallbacks<Cursor> {

   /**
    * Factory entry point; newInstance attaches an empty arguments bundle.
    */
   public static final Companion companion = new Companion();

   /**
    * Request code that ties the confirmation dialog's result back to onActivityResult;
    * showDeleteConfirmation and onActivityResult both use this field.
    */
   private final int deleteRequestCode = 1;

   /**
    * Nothing here assigns it, so it keeps Java's default of 0; onCreateView and onCreateLoader
    * both use this field, so they agree on the id.
    */
   private int loaderId;

   private final SyncStatusReceiver syncReceiver = new SyncStatusReceiver(this);

   /**
    * The Handler is made when the fragment is constructed, so change callbacks run on that
    * thread's looper; both this observer and the receiver are registered only between onResume and
    * onPause.
    */
   private final JobSiteContentObserver contentObserver = new JobSiteContentObserver(this, new Handler());

   private ContentResolver resolver;

   private JobSiteCursorAdapter jobSiteCursorAdapter;

   private JobSiteProvider jobSiteDbHelper;

   private SyncRequestManager syncHelper;
   private VtDevicePreferences devicePrefs;
   private UserPermissionChecker userUtils;
   /**
    * Set in onCreateOptionsMenu and null until then, which is why both state methods check it
    * before looking up the refresh item.
    */
   private Menu optionsMenu;
   private Button addJobSiteButton;
   private TextView emptyTextView;
   private TextView selectedDateTextView;
   /**
    * Admin flag read by the adapter on every bind and used for the add button's visibility; set in
    * onCreateView and rewritten by JobSiteContentObserver.
    */
   private boolean canManageJobSites;
   private HashMap _$_findViewCache;

   /**
    * Static bridges that let the package's listener, observer and receiver classes reach this
    * fragment's private members.
    */
   public static final void startAddJobSiteActivity(JobSiteListFragment fragment) {
      fragment.startAddJobSiteActivity();
   }

   public static final void startEditJobSiteActivity(JobSiteListFragment fragment, JobSite jobSite) {
      fragment.startEditJobSiteActivity(jobSite);
   }

   public static final void startAddWorkOrderActivity(JobSiteListFragment fragment, JobSite jobSite) {
      fragment.startAddWorkOrderActivity(jobSite);
   }

   public static final JobSiteProvider getJobSiteDbHelper(JobSiteListFragment fragment) {
      return fragment.jobSiteDbHelper;
   }

   public static final boolean getCanManageJobSites(JobSiteListFragment fragment) {
      return fragment.canManageJobSites;
   }

   public static final void setCanManageJobSites(JobSiteListFragment fragment, boolean canManageJobSites) {
      fragment.canManageJobSites = canManageJobSites;
   }

   public static final Button getAddJobSiteButton(JobSiteListFragment fragment) {
      return fragment.addJobSiteButton;
   }

   public static final TextView getSelectedDateTextView(JobSiteListFragment fragment) {
      return fragment.selectedDateTextView;
   }

   public static final UserPermissionChecker getUserUtils(JobSiteListFragment fragment) {
      return fragment.userUtils;
   }

   public static final void showLoadingState(JobSiteListFragment fragment) {
      fragment.showLoadingState();
   }

   public static final void showEmptyState(JobSiteListFragment fragment) {
      fragment.showEmptyState();
   }

   private final void startAddJobSiteActivity() {
      this.startActivity(new Intent(this.getActivity(), AddOrEditJobSiteActivity.class));
   }

   /**
    * Puts the loading message in the empty view and swaps the refresh item for an indeterminate
    * progress layout; showEmptyState reverses both.
    */
   private final void showLoadingState() {
      this.emptyTextView.setText(StringRes.jobsite_loading);
      MenuItem refreshItem = null;
      if (this.optionsMenu != null) {
         refreshItem = this.optionsMenu.findItem(IdRes.menu_refresh);
      }

      if (refreshItem != null) {
         refreshItem.setActionView(LayoutRes.actionbar_indeterminate_progress);
      }
   }

   private final void showEmptyState() {
      this.emptyTextView.setText(StringRes.jobsite_no_jobsites);
      MenuItem refreshItem;
      if (this.optionsMenu != null) {
         refreshItem = this.optionsMenu.findItem(IdRes.menu_refresh);
      } else {
         refreshItem = null;
      }

      if (refreshItem != null) {
         // Clearing the action view returns the refresh item to a plain menu item.
         refreshItem.setActionView(null);
      }
   }

   /**
    * Called from onResume because the sync receiver is unregistered while paused and may have
    * missed broadcasts. A pending job site sync for the current session means the loading state;
    * anything else means the empty message.
    */
   private final void updateSyncState() {
      if (this.syncHelper.isJobSitePending(this.getUserSession())) {
         this.showLoadingState();
      } else {
         this.showEmptyState();
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A cancelled dialog deletes nothing.
      if (requestCode == this.deleteRequestCode && resultCode == DialogInterface.BUTTON_POSITIVE) {
         long jobSiteId;
         if (data != null) {
            // A missing result intent falls back to id 0, which is still passed to deleteJobSite.
            jobSiteId = data.getLongExtra("jobSiteId", 0L);
         } else {
            jobSiteId = 0L;
         }

         this.deleteJobSite(jobSiteId);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Keeps this instance and its fields across configuration changes; onCreateView still runs
      // again for each new view.
      this.setRetainInstance(true);
      // onCreateView uses these helpers, so it depends on onCreate having run first, which the
      // fragment lifecycle ensures.
      this.devicePrefs = this.getAppComponent().getDevicePrefs();
      this.jobSiteDbHelper = this.getAppComponent().getJobSiteDbHelper();
      this.syncHelper = this.getAppComponent().getSyncHelper();
      this.userUtils = this.getAppComponent().getUserUtils();
   }

   @Override
   public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      String selection;
      String[] selectionArgs;
      // In debug mode, job sites that are being deleted stay visible
      if (this.devicePrefs.isDebugMode()) {
         selection = null;
         selectionArgs = null;
      } else {
         // Hides rows whose rest state is DELETING, so rows marked by deleteJobSite drop out of
         // the list on the next load.
         selection = "rest_state != ?";
         selectionArgs = new String[]{RestState.DELETING.name()};
      }

      // Any id other than loaderId is rejected with IllegalArgumentException.
      if (id != this.loaderId) {
         throw new IllegalArgumentException("No loader found for Id: " + this.getId());
      } else {
         // A null projection returns every column, and rows are sorted by full address in
         // ascending order.
         String sortOrder = VtContract.JobsiteTable.accessor.getFullAddressColumn() + " ASC";
         Context context = this.requireContext();
         Uri uri = VtContract.JobsiteTable.accessor.getUri();
         return new CursorLoader(context, uri, null, selection, selectionArgs, sortOrder);
      }
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Nothing is inflated here; the menu is kept only so the state methods can find the refresh
      // item.
      this.optionsMenu = menu;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(LayoutRes.jobsite_list, container, false);
      // The resolver is kept for onResume and onPause, which register and unregister the content
      // observer.
      this.resolver = this.getAppContext().getContentResolver();
      // Admin rights decide whether the add button is shown.
      this.canManageJobSites = this.userUtils.isAccountOrUserAdmin(this.getUserServerId());
      this.addJobSiteButton = (Button) view.findViewById(IdRes.add_jobsite_btn);
      this.addJobSiteButton.setOnClickListener(new AddJobSiteClickListener(this));
      this.addJobSiteButton.setVisibility(this.canManageJobSites ? View.VISIBLE : View.GONE);
      this.emptyTextView = (TextView) view.findViewById(android.R.id.empty);
      this.selectedDateTextView = (TextView) view.findViewById(IdRes.tvSelectedDate);
      Context context = this.requireContext();
      // The adapter starts without a cursor; onLoadFinished supplies one.
      this.jobSiteCursorAdapter = new JobSiteCursorAdapter(context, null);
      this.setListAdapter(this.jobSiteCursorAdapter);
      this.setHasOptionsMenu(true);
      // Each new view requests a full user sync and an incremental job site sync, the same pair
      // the refresh item sends.
      this.syncHelper.requestUser(ServerRequestType.FULL_SYNC, this.getUserSession());
      this.syncHelper.requestJobSite(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
      // With a retained instance the loader may already exist. A started loader is restarted so it
      // queries again; otherwise initLoader creates it or reconnects to the existing one.
      Loader<Cursor> loader = this.getLoaderManager().getLoader(this.loaderId);
      if (loader != null && loader.isStarted()) {
         this.getLoaderManager().restartLoader(this.loaderId, null, this);
      } else {
         this.getLoaderManager().initLoader(this.loaderId, null, this);
      }

      return view;
   }

   @Override
   public void onLoaderReset(Loader<Cursor> arg0) {
      // Clears the adapter's cursor when the loader's data is reset.
      this.jobSiteCursorAdapter.changeCursor(null);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == IdRes.menu_refresh) {
         // Shows the loading state at once instead of waiting for the receiver's STARTING
         // broadcast.
         this.showLoadingState();
         this.syncHelper.requestUser(ServerRequestType.FULL_SYNC, this.getUserSession());
         this.syncHelper.requestJobSite(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
         return true;
      }

      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Pairs with registration in onResume, so neither callback reaches the fragment while it is
      // paused.
      this.resolver.unregisterContentObserver(this.contentObserver);
      LocalBroadcastManager.getInstance(this.requireContext()).unregisterReceiver(this.syncReceiver);
   }

   @Override
   public void onResume() {
      super.onResume();
      // With notifyForDescendants set to false, only notifications for the user table URI itself
      // (or its ancestors) trigger the observer.
      this.resolver.registerContentObserver(VtContract.UserTable.accessor.getUri(), false, this.contentObserver);
      this.updateSyncState();
      // These four actions match the cases SyncStatusReceiver handles.
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_STARTING");
      filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_COMPLETED");
      filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_CANCELLED");
      filter.addAction("com.solnonia.vtlib.ACTION_SYNC_REQUEST_TIMEOUT");
      LocalBroadcastManager.getInstance(this.requireContext()).registerReceiver(this.syncReceiver, filter);
   }

   private final void startEditJobSiteActivity(JobSite jobSite) {
      Intent intent = new Intent(this.getActivity(), AddOrEditJobSiteActivity.class);
      // The editor gets the id under "jobSiteId"; the add path sends no extra.
      intent.putExtra("jobSiteId", jobSite.getId());
      this.startActivity(intent);
   }

   @Override
   public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      this.jobSiteCursorAdapter.changeCursor(cursor);
   }

   // Marks the job site for deletion and lets the next sync remove it on the server
   private final void deleteJobSite(long jobSiteId) {
      this.jobSiteDbHelper.setRestState(jobSiteId, RestState.DELETING);
      this.syncHelper.requestJobSite(ServerRequestType.INCREMENTAL_SYNC, this.getUserSession());
   }

   public final void showDeleteConfirmation(JobSite jobSite) {
      Bundle bundle = new Bundle();
      // The id travels in the dialog's bundle under the same "jobSiteId" key that onActivityResult
      // reads back.
      bundle.putLong("jobSiteId", jobSite.getId());
      ConfirmationDialog.Factory dialogFactory = ConfirmationDialog.Companion;
      String title = this.getString(StringRes.delete_jobsite);
      // The job site's full address fills the format slot in the message string.
      String message = String.format(this.getString(StringRes.delete_jobsite_message), jobSite.getFullAddress());
      ConfirmationDialog dialog = dialogFactory.newInstance(title, message, this.getString(StringRes.ok), this.getString(android.R.string.cancel), bundle);
      // Targeting this fragment with deleteRequestCode routes the dialog's result to
      // onActivityResult.
      dialog.setTargetFragment(this, this.deleteRequestCode);
      dialog.show(this.requireFragmentManager(), null);
   }

   private final void startAddWorkOrderActivity(JobSite jobSite) {
      Intent intent = new Intent(this.getActivity(), AddOrEditWorkOrderActivity.class);
      intent.putExtra("jobSiteId", jobSite.getId());
      this.startActivity(intent);
   }

   @Override
   public void _$_clearFindViewByIdCache() {
      HashMap cache = this._$_findViewCache;
      if (cache != null) {
         cache.clear();
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Empties the view lookup cache so that no views from the destroyed layout are held.
      this._$_clearFindViewByIdCache();
   }

   public static final class Companion {

      public final JobSiteListFragment newInstance() {
         Bundle args = new Bundle();
         JobSiteListFragment fragment = new JobSiteListFragment();
         fragment.setArguments(args);
         return fragment;
      }

      private Companion() {
      }
   }

   /**
    * Binds each row with an alternating background, the address and name text, and three action
    * buttons. The buttons are shown only to admins and carry listeners bound to that row's job
    * site.
    */
   final class JobSiteCursorAdapter extends CursorAdapter {

      private final int[] rowBackgrounds = new int[]{DrawableRes.list_view_even_row, DrawableRes.list_view_odd_row};
      private final LayoutInflater inflater;

      @Override
      public void bindView(View view, Context context, Cursor cursor) {
         // Uses a holder stored in the row's tag when one is present; otherwise it looks the views
         // up again.
         ViewHolder holder = (ViewHolder) view.getTag();
         if (holder == null) {
            holder = new ViewHolder(view);
         }

         // Position parity picks the background: row 0 gets the even drawable and row 3 the odd
         // one.
         view.setBackgroundResource(this.rowBackgrounds[cursor.getPosition() % 2]);
         // The provider maps the cursor's current row to a JobSite, which the listeners below
         // capture.
         JobSite jobSite = JobSiteListFragment.getJobSiteDbHelper(JobSiteListFragment.this).fromCursor(cursor);
         holder.getFullAddressView().setText(jobSite.getFullAddress());
         holder.getNameView().setText(jobSite.getSiteName());
         // The admin flag is read at bind time, so rows reflect a change made by the content
         // observer once they are rebound.
         holder.getCreateWorkOrderButton().setVisibility(JobSiteListFragment.getCanManageJobSites(JobSiteListFragment.this) ? View.VISIBLE : View.GONE);
         holder.getDeleteButton().setVisibility(JobSiteListFragment.getCanManageJobSites(JobSiteListFragment.this) ? View.VISIBLE : View.GONE);
         holder.getEditButton().setVisibility(JobSiteListFragment.getCanManageJobSites(JobSiteListFragment.this) ? View.VISIBLE : View.GONE);
         // Listeners are recreated on every bind because a recycled row view holds a different job
         // site each time.
         holder.getCreateWorkOrderButton().setOnClickListener(new CreateWorkOrderClickListener(this, jobSite));
         holder.getDeleteButton().setOnClickListener(new DeleteJobSiteClickListener(this, jobSite));
         holder.getEditButton().setOnClickListener(new EditJobSiteClickListener(this, jobSite));
      }

      @Override
      public View newView(Context context, Cursor cursor, ViewGroup parent) {
         return this.inflater.inflate(LayoutRes.jobsite_list_row, parent, false);
      }

      public JobSiteCursorAdapter(Context context, Cursor c) {
         super(context, c, 0);
         this.inflater = LayoutInflater.from(context);
      }

      // Lets the row click listeners reach the owning fragment
      JobSiteListFragment getFragment() {
         return JobSiteListFragment.this;
      }

      /**
       * Looks up the row's text views and buttons by id so bindView can fill them.
       */
      private final class ViewHolder {

         private TextView fullAddressView;
         private TextView nameView;
         private Button createWorkOrderButton;
         private Button deleteButton;
         private Button editButton;

         public final Button getCreateWorkOrderButton() {
            return this.createWorkOrderButton;
         }

         public final Button getDeleteButton() {
            return this.deleteButton;
         }

         public final Button getEditButton() {
            return this.editButton;
         }

         public final TextView getFullAddressView() {
            return this.fullAddressView;
         }

         public final TextView getNameView() {
            return this.nameView;
         }

         public ViewHolder(View row) {
            this.fullAddressView = (TextView) row.findViewById(IdRes.jobsiteFullAddress);
            this.nameView = (TextView) row.findViewById(IdRes.jobsiteName);
            this.createWorkOrderButton = (Button) row.findViewById(IdRes.jobsiteCreateWorkOrderBtn);
            this.deleteButton = (Button) row.findViewById(IdRes.jobsiteDeleteBtn);
            this.editButton = (Button) row.findViewById(IdRes.jobsiteEditJobSiteBtn);
         }
      }
   }
}
