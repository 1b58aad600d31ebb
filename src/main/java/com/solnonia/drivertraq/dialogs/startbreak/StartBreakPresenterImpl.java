/*
 * Presenter for the start-break dialog. attachView stores the view and pushes the auto-duty
 * preference and the country's break options into it; startBreak turns the chosen break type into
 * a duration and event type through BreakRules, saves preferences, closes the view and records the
 * break event. attachView must run before cancel or startBreak, since both call the stored view.
 */
package com.solnonia.drivertraq.dialogs.startbreak;

import android.content.Context;
import android.widget.Toast;

import app.StringRes;
import app.driverhistory.EventFactory;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.vtlib.model.IHosAlgorithm;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.util.BreakRules;

import org.joda.time.Duration;

public final class StartBreakPresenterImpl implements StartBreakPresenter {

   private final Context appContext;
   private final IUserSession userSession;
   private final EventFactory eventFactory;
   private final IUserPreferenceUtil userPrefs;
   private final IHosAlgorithm hosAlgorithm;
   public StartBreakView startBreakView;

   public StartBreakPresenterImpl(Context appContext, IUserSession userSession, EventFactory eventFactory) {
      super();
      this.appContext = appContext;
      this.userSession = userSession;
      this.eventFactory = eventFactory;
      // Preferences and the HOS algorithm are fetched once here and reused by every later call.
      this.userPrefs = this.userSession.getUserPreferenceUtil();
      this.hosAlgorithm = userSession.getHosAlgUpdateManager().getHosAlgorithm();
   }

   @Override
   public void attachView(StartBreakView view) {
      this.startBreakView = view;
      if (this.userPrefs.isAutoDutyEnabled()) {
         this.startBreakView.checkAlarm();
      } else {
         this.startBreakView.uncheckAlarm();
      }

      this.startBreakView.setCountryOptions(this.userPrefs.getCountry());
   }

   @Override
   public void cancel() {
      this.startBreakView.cancel();
   }

   @Override
   public void startBreak(long breakTypeId, String breakNote, boolean turnOnAutoLogout) {
      // Duration and event type are both looked up from the same country and break type id pair.
      Duration breakDuration = BreakRules.Companion.getBreakDuration(this.userPrefs.getCountry(), breakTypeId);
      EventType breakEventType = BreakRules.Companion.getBreakEventType(this.userPrefs.getCountry(), breakTypeId);
      this.userPrefs.setAutoLogout(turnOnAutoLogout);
      this.userPrefs.setBreakDuration(breakDuration);
      this.startBreakView.close();
      Toast.makeText(this.appContext, this.appContext.getResources().getString(StringRes.alert_break_time_started), Toast.LENGTH_SHORT).show();
      // The note wraps the spinner text, so a row labelled "Rest" yields "Starting Rest Break".
      BreakRules.Companion.addBreakEvent(this.userSession, this.hosAlgorithm, breakEventType, "Starting " + breakNote + " Break", this.eventFactory);
   }
}
