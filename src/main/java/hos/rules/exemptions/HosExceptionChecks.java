/*
 * Answers yes/no questions about which hours-of-service exceptions and cycles apply to one driver
 * daily, judged under a given country. Most checks read the daily's exception set and return false
 * at once when the country is not the one the exception belongs to. A few, such as the Canadian
 * cycle checks and hasCycleReset2RestPeriods, read the daily with no country gate. isNoLogExempt,
 * isLocalNoLogApplicable and hasOnDutyTimeRemaining reuse isShortHaulExempt and
 * hasNonCmvException. The account properties fetched at construction are read only by
 * isLocalNoLogApplicable.
 */
package hos.rules.exemptions;

import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.HosAccountProperties;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.joda.time.Duration;

public final class HosExceptionChecks {
   private final IDriverDaily daily;
   private final Country country;
   private final HosAccountProperties accountProperties;
   
   /**
    * Private helper that is true only for a USA daily flagged NotCmv, so it reads as unset under
    * any other country.
    */
   private final boolean hasNonCmvException() {
      return this.country != Country.USA ? false : this.daily.getExceptions().contains(HosException.NotCmv);
   }
   
   public final boolean isProperty16HourException() {
      if (this.country != Country.USA) {
         return false;
      } else {
         EnumSet<HosException> exceptions = this.daily.getExceptions();
         return this.daily.getCargo() == Cargo.PROPERTY && exceptions.contains(HosException.DrivingWindow16Hour);
      }
   }
   
   /**
    * There is no country gate here. Canada reads the Canadian flag, and every other country, not
    * just the USA, reads the US AdverseDrivingConditions flag.
    */
   public final boolean isAdverseDrivingConditions() {
      EnumSet<HosException> exceptions = this.daily.getExceptions();
      return this.country == Country.Canada
         ? exceptions.contains(HosException.CanAdverseDrivingConditions)
         : exceptions.contains(HosException.AdverseDrivingConditions);
   }
   
   public final boolean hasAsphaltBreakException() {
      return this.country != Country.USA ? false : this.daily.getExceptions().contains(HosException.Asphalt30MinOnDutyBreak);
   }
   
   /**
    * Checks the origin cycle, not the current cycle type. A driver flagged CaliforniaTankDriver
    * whose origin cycle is any other cycle gets false.
    */
   public final boolean isCaliforniaTankDriver() {
      if (this.country != Country.USA) {
         return false;
      } else {
         return this.daily.getExceptions().contains(HosException.CaliforniaTankDriver) && this.daily.getOriginCycle() == Cycle.California80hr8days;
      }
   }
   
   public final boolean isCanadaAdverseConditions() {
      return this.country != Country.Canada ? false : this.daily.getExceptions().contains(HosException.CanAdverseDrivingConditions);
   }
   
   /**
    * Looks only at the cycle type, with no country check, so it answers the same whatever country
    * the daily is judged under.
    */
   public final boolean isCanada7DayCycle() {
      return this.daily.getCycleType() == Cycle.Can70hr7daysSouth || this.daily.getCycleType() == Cycle.Can80hr7daysNorth;
   }
   
   public final boolean isCanada14DayCycle() {
      return this.daily.getCycleType() == Cycle.Can120hr14daysSouth || this.daily.getCycleType() == Cycle.Can120hr14daysNorth;
   }
   
   /**
    * For Canada this is true whenever the daily has a non-null date; no exception flag is read.
    */
   public final boolean hasCanadaOverride() {
      return this.country != Country.Canada ? false : this.daily.getDate() != null;
   }
   
   public final boolean hasCanOilWellServicePermit() {
      return this.country != Country.Canada ? false : this.daily.getExceptions().contains(HosException.CanOilWellServicePermit);
   }
   
   public final boolean isCanadaSouthCycle() {
      return this.daily.getCycleType() == Cycle.Can70hr7daysSouth || this.daily.getCycleType() == Cycle.Can120hr14daysSouth;
   }
   
   public final boolean hasCanSpecialPermit() {
      return this.country != Country.Canada ? false : this.daily.getExceptions().contains(HosException.CanSpecialPermit);
   }
   
   /**
    * A USA daily flagged OilFieldOperations returns true at once. Otherwise the result is true
    * when the cycle for this country is neither Alberta nor NorthDakota70hr7days, and the daily is
    * not a Canadian one with CanOilWellServicePermit. For example, a USA daily on US70hr8days with
    * no flags gives otherCycle true and canadaOilWellPermit false, so the result is true; the same
    * daily on NorthDakota70hr7days gives false.
    */
   public final boolean isOilFieldExempt() {
      if (Country.USA == this.country && this.daily.getExceptions().contains(HosException.OilFieldOperations)) {
         return true;
      } else {
         Cycle currentCycle = this.daily.getCycleFor(this.country);
         boolean otherCycle = currentCycle != Cycle.Alberta && currentCycle != Cycle.NorthDakota70hr7days;
         boolean canadaOilWellPermit = Country.Canada == this.country && this.daily.getExceptions().contains(HosException.CanOilWellServicePermit);
         return otherCycle && !canadaOilWellPermit;
      }
   }
   
   /**
    * Canada accepts only its emergency or local no-log flags. Under any other country,
    * Agricultural, DriverSalesPerson, EmergencyConditions, StateOfEmergency and
    * UtilityServiceVehicle count regardless of country. The NotCmv and short-haul checks count
    * only for the USA, because those helpers gate on it.
    */
   public final boolean isNoLogExempt() {
      EnumSet<HosException> exceptions = this.daily.getExceptions();
      return this.country == Country.Canada
         ? exceptions.contains(HosException.CanEmergencyConditions) || exceptions.contains(HosException.CanLocalNoLog)
         : exceptions.contains(HosException.Agricultural)
            || exceptions.contains(HosException.DriverSalesPerson)
            || exceptions.contains(HosException.EmergencyConditions)
            || this.hasNonCmvException()
            || this.isShortHaulExempt()
            || exceptions.contains(HosException.StateOfEmergency)
            || exceptions.contains(HosException.UtilityServiceVehicle);
   }
   
   public final boolean hasHazMatAttendanceBreak() {
      return this.country != Country.USA ? false : this.daily.getExceptions().contains(HosException.HazMatInAttendanceBreak);
   }
   
   public final boolean hasHiRailException() {
      return this.country != Country.USA ? false : this.daily.getExceptions().contains(HosException.HiRail);
   }
   
   
   /**
    * Both arguments are kept as given. The account properties come from the application singleton,
    * which must therefore be set up before any instance is constructed.
    */
   public HosExceptionChecks(@NotNull IDriverDaily daily, @NotNull Country country) {
      this.daily = daily;
      this.country = country;
      HosAccountProperties accountPropertyUtil = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyUtil();
      this.accountProperties = accountPropertyUtil;
   }
   
   public final boolean isLocalNoLogApplicable() {
      EnumSet<HosException> exceptions = this.daily.getExceptions();
      // This is computed before the country branch, so the short-haul check and the account
      // property are read even for Canada, where the value goes unused. A short-haul exemption
      // counts only while short-haul logging is not disabled for the account.
      boolean shortHaulLogged = this.isShortHaulExempt() && !this.accountProperties.isDisableShorthaulLogging();
      return this.country == Country.Canada
         ? exceptions.contains(HosException.CanLocalNoLog)
         : shortHaulLogged || this.hasNonCmvException();
   }
   
   /**
    * Needs both the exception flag and an origin cycle of either Michigan cycle.
    */
   public final boolean isMichiganSeasonalConstruction() {
      if (this.country != Country.USA) {
         return false;
      } else {
         return this.daily.getExceptions().contains(HosException.MichiganSeasonalConstruction)
            && (this.daily.getOriginCycle() == Cycle.Michigan60hr7days || this.daily.getOriginCycle() == Cycle.Michigan70hr8days);
      }
   }
   
   public final boolean isShortHaul12HourNoBreak() {
      return this.country == Country.USA && this.daily.getExceptions().contains(HosException.ShortHaul12HourNoBreak);
   }
   
   /**
    * Unlike isShortHaulExempt, ShortHaulReadyMixed cancels the result here: a daily with both
    * flags gives false.
    */
   public final boolean isShortHaulNoLogOnly() {
      if (this.country != Country.USA) {
         return false;
      } else {
         EnumSet<HosException> exceptions = this.daily.getExceptions();
         return exceptions.contains(HosException.ShortHaulNoLog) && !exceptions.contains(HosException.ShortHaulReadyMixed);
      }
   }
   
   public final boolean isShortHaulExempt() {
      if (this.country != Country.USA) {
         return false;
      } else {
         EnumSet<HosException> exceptions = this.daily.getExceptions();
         return exceptions.contains(HosException.ShortHaulNoLog) || exceptions.contains(HosException.ShortHaulReadyMixed);
      }
   }
   
   /**
    * Applies in any country; the exception set is read without a country gate.
    */
   public final boolean hasCycleReset2RestPeriods() {
      return this.daily.getExceptions().contains(HosException.CycleReset2RestPeriods1amTo5am);
   }
   
   public final boolean hasTwentyFourHourRestart() {
      return this.country != Country.USA ? false : this.daily.getExceptions().contains(HosException.TwentyFourHourRestart);
   }
   
   /**
    * Returns false for Canada, for passenger cargo, or for any listed exception or exemption.
    * Otherwise it asks whether the US drive limit before a break is still positive, and US limits
    * are read even for a country that is neither USA nor Canada. isLongerThan is strict, so a
    * remaining duration of exactly zero gives false.
    */
   public final boolean hasOnDutyTimeRemaining() {
      if (this.country != Country.Canada && this.daily.getCargo() != Cargo.PASSENGER) {
         EnumSet<HosException> exceptions = this.daily.getExceptions();
         if (!exceptions.contains(HosException.Agricultural)
            && !exceptions.contains(HosException.EmergencyConditions)
            && !exceptions.contains(HosException.OversizeLoads)
            && !exceptions.contains(HosException.PetroleumNoBreak)
            && !exceptions.contains(HosException.ShortHaulNoBreak)
            && !exceptions.contains(HosException.ShortHaul12HourNoBreak)
            && !this.isShortHaulExempt()
            && !this.hasNonCmvException()
            && !exceptions.contains(HosException.StateOfEmergency)
            && !exceptions.contains(HosException.TransportOfBeesOrLivestock)
            && !exceptions.contains(HosException.UtilityServiceVehicle)) {
            Duration remaining = this.daily.getDriveLimits(Country.USA).getDriveLimitBeforeBreak();
            return remaining.isLongerThan(Duration.ZERO);
         } else {
            return false;
         }
      } else {
         return false;
      }
   }
   
   /**
    * True only for a USA daily flagged OilFieldOperations whose origin cycle is US70hr8days,
    * Texas70hr7days or NorthDakota70hr7days.
    */
   public final boolean isOilFieldCycleException() {
      if (this.country != Country.USA) {
         return false;
      } else {
         return this.daily.getExceptions().contains(HosException.OilFieldOperations)
            && (this.daily.getOriginCycle() == Cycle.US70hr8days || this.daily.getOriginCycle() == Cycle.Texas70hr7days || this.daily.getOriginCycle() == Cycle.NorthDakota70hr7days);
      }
   }
   
   
   // Maps state-specific cycles to the matching federal US cycle
   @NotNull
   public final Cycle mapToUsCycle(@NotNull Cycle currentCycle) {
      // The case label is looked up by ordinal in CycleSwitchMap. Texas70hr7days has label 14 and
      // becomes US60hr7days, and California80hr8days has label 19 and becomes US70hr8days. A cycle
      // with no slot, such as US70hr8days itself, reads 0, matches no case and is returned as
      // passed.
      switch(CycleSwitchMap.$SwitchMap$com$solnonia$hos$model$impl$Cycle[currentCycle.ordinal()]) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
         currentCycle = Cycle.US60hr7days;
         break;
      case 18:
      case 19:
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
         currentCycle = Cycle.US70hr8days;
      }
      
      return currentCycle;
   }
}
