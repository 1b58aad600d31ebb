/*
 * View model that wraps one user session and exposes its HOS algorithm, its preferences and the
 * session itself.
 */
package com.solnonia.drivertraq.dialogs;

import androidx.lifecycle.ViewModel;

import com.solnonia.vtlib.model.IHosAlgUpdateManager;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;

public class UserSessionViewModel extends ViewModel {
   private final IHosAlgUpdateManager hosAlgUpdateManager;
   private final String username;
   private final long userServerId;
   private final IUserPreferenceUtil userPreferences;
   private final IUserSession userSession;

   /**
    * Asks the session on each call, so it follows the session's current algorithm rather than a
    * value fixed at construction.
    */
   public final IHosAlgorithm getHosAlgorithm() {
      return this.userSession.getHosAlgorithm();
   }

   public final IUserPreferenceUtil getUserPreferences() {
      return this.userPreferences;
   }

   public final IUserSession getUserSession() {
      return this.userSession;
   }

   /**
    * The update manager, username, preferences and last sync id as server id are read once here,
    * so later session changes do not reach these fields.
    */
   public UserSessionViewModel(IUserSession userSession) {
      super();
      this.userSession = userSession;
      this.hosAlgUpdateManager = this.userSession.getHosAlgUpdateManager();
      this.username = this.userSession.getUsername();
      this.userPreferences = this.userSession.getUserPreferenceUtil();
      this.userServerId = this.userPreferences.getLastSyncId();
   }
}
