/*
 * Builds a lookup table that turns each Cycle into a small integer case label. mapToUsCycle in
 * HosExceptionChecks switches on that label to fold state cycles into the two federal US cycles.
 * The table is filled once, in the static initializer, when the class is first used. It is read by
 * indexing with a cycle's ordinal.
 */
package hos.rules.exemptions;

import com.solnonia.hos.model.impl.Cycle;

public final class CycleSwitchMap {
   /**
    * The array is sized to the number of Cycle constants, so any ordinal is in range. Slots not
    * assigned below keep Java's default of 0, which matches no case label in mapToUsCycle, so
    * those cycles pass through unchanged.
    */
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Cycle = new int[Cycle.values().length];

   static {
      // Labels 1 to 17 are the 7-day state cycles, which mapToUsCycle maps to US60hr7days. The
      // exact values matter because they must agree with the case labels there.
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Alabama60hr7days.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Florida70hr7days.ordinal()] = 2;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Illinois60hr7days.ordinal()] = 3;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Maryland70hr7days.ordinal()] = 4;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Massachusetts60hr7days.ordinal()] = 5;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Michigan60hr7days.ordinal()] = 6;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NewHampshire60hr7days.ordinal()] = 7;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NewYork60hr7days.ordinal()] = 8;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NorthCarolina70hr7days.ordinal()] = 9;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NorthDakota70hr7days.ordinal()] = 10;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Pennsylvania60hr7days.ordinal()] = 11;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.SouthCarolina70hr7days.ordinal()] = 12;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Tennessee60hr7days.ordinal()] = 13;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Texas70hr7days.ordinal()] = 14;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Vermont60hr7days.ordinal()] = 15;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Virginia70hr7days.ordinal()] = 16;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Wisconsin70hr7days.ordinal()] = 17;
      // Labels 18 to 33 are the 8-day state cycles, which are mapped to US70hr8days. A new state
      // cycle needs both a slot here and a matching case in mapToUsCycle, or it reads as 0 and is
      // returned unmapped.
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Alabama70hr8days.ordinal()] = 18;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.California80hr8days.ordinal()] = 19;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Florida80hr8days.ordinal()] = 20;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Illinois70hr8days.ordinal()] = 21;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Maryland80hr8days.ordinal()] = 22;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Massachusetts70hr8days.ordinal()] = 23;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Michigan70hr8days.ordinal()] = 24;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NewHampshire70hr8days.ordinal()] = 25;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NewYork70hr8days.ordinal()] = 26;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.NorthCarolina80hr8days.ordinal()] = 27;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Pennsylvania70hr8days.ordinal()] = 28;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.SouthCarolina80hr8days.ordinal()] = 29;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Tennessee70hr8days.ordinal()] = 30;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Vermont70hr8days.ordinal()] = 31;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Virginia80hr8days.ordinal()] = 32;
      $SwitchMap$com$solnonia$hos$model$impl$Cycle[Cycle.Wisconsin80hr8days.ordinal()] = 33;
   }
}
