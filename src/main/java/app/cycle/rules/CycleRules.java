/*
 * Builds the fixed limit sets for five duty cycles once, in the static initializer, and hands them
 * out as two arrays through the shared INSTANCE. Each set comes from its own
 * DriveLimits.DriveLimitsBuilder, so a value set on one builder never carries into another set.
 * The four Canadian sets share one array, and the Alberta set sits alone in a second. The getters
 * do no work beyond returning those arrays.
 */
package app.cycle.rules;

import com.solnonia.hos.model.impl.Cycle;

public final class CycleRules {
    /**
     * Assigned first in the static block. Every field is static, so this object exists only to
     * reach the two getters.
     */
    public static final CycleRules INSTANCE;
    private static final DriveLimits[] albertaCycles;
    private static final DriveLimits[] canadianCycles;
    private static final DriveLimits north120Config;
    private static final DriveLimits north80Config;
    private static final DriveLimits south120Config;
    private static final DriveLimits south70Config;
    private static final DriveLimits albertaConfig;

    /**
     * Private, so INSTANCE is the only object this class creates.
     */
    private CycleRules() {
    }

    /**
     * Returns the same array object on every call, in the order south 70, south 120, north 80,
     * north 120, so each index picks a fixed cycle. A write into the array is seen by every later
     * caller.
     */
    public final DriveLimits[] getCanadianCycles() {
        return canadianCycles;
    }

    /**
     * Returns the same one-element array on every call; a write into it is seen by every later
     * caller.
     */
    public final DriveLimits[] getAlbertaCycles() {
        return albertaCycles;
    }

    static {
        INSTANCE = new CycleRules();

        DriveLimits.DriveLimitsBuilder south70Builder = new DriveLimits.DriveLimitsBuilder();
        south70Builder.setCycle(Cycle.Can70hr7daysSouth);
        south70Builder.setDailyDriveLimit(13);
        south70Builder.setDailyOffDutyLimit(10);
        south70Builder.setDailyDutyLimit(14);
        south70Builder.setShiftDriveLimit(13);
        south70Builder.setShiftElapsedLimit(16);
        south70Builder.setShiftDutyLimit(14);
        south70Builder.setShiftResetLimit(8);
        // The cycle duty limit and cycle days here, 70 and 7, match the numbers in the Cycle
        // constant's name; the same holds for the other three Canadian sets.
        south70Builder.setCycleDutyLimit(70);
        south70Builder.setCycleDays(7);
        south70Builder.setCycleResetLimit(36);
        south70Config = south70Builder.build();

        DriveLimits.DriveLimitsBuilder south120Builder = new DriveLimits.DriveLimitsBuilder();
        south120Builder.setCycle(Cycle.Can120hr14daysSouth);
        south120Builder.setDailyDriveLimit(13);
        south120Builder.setDailyOffDutyLimit(10);
        south120Builder.setDailyDutyLimit(14);
        south120Builder.setShiftDriveLimit(13);
        south120Builder.setShiftElapsedLimit(16);
        south120Builder.setShiftDutyLimit(14);
        south120Builder.setShiftResetLimit(8);
        south120Builder.setCycleDutyLimit(120);
        south120Builder.setCycleDays(14);
        south120Builder.setCycleResetLimit(72);
        // Only the two 14-day sets get a secondary cycle duty limit. It equals the cycle duty
        // limit of the 7-day set from the same region: 70 here and 80 for the north set.
        south120Builder.setSecondaryCycleDutyLimit(70);
        south120Config = south120Builder.build();

        DriveLimits.DriveLimitsBuilder north80Builder = new DriveLimits.DriveLimitsBuilder();
        north80Builder.setCycle(Cycle.Can80hr7daysNorth);
        // The north sets differ from the south sets in the daily and shift values (15 drive, 8 off
        // duty, 18 duty, 20 elapsed). Shift reset, cycle days and cycle reset match the south set
        // of the same length.
        north80Builder.setDailyDriveLimit(15);
        north80Builder.setDailyOffDutyLimit(8);
        north80Builder.setDailyDutyLimit(18);
        north80Builder.setShiftDriveLimit(15);
        north80Builder.setShiftElapsedLimit(20);
        north80Builder.setShiftDutyLimit(18);
        north80Builder.setShiftResetLimit(8);
        north80Builder.setCycleDutyLimit(80);
        north80Builder.setCycleDays(7);
        north80Builder.setCycleResetLimit(36);
        north80Config = north80Builder.build();

        DriveLimits.DriveLimitsBuilder north120Builder = new DriveLimits.DriveLimitsBuilder();
        north120Builder.setCycle(Cycle.Can120hr14daysNorth);
        north120Builder.setDailyDriveLimit(15);
        north120Builder.setDailyOffDutyLimit(8);
        north120Builder.setDailyDutyLimit(18);
        north120Builder.setShiftDriveLimit(15);
        north120Builder.setShiftElapsedLimit(20);
        north120Builder.setShiftDutyLimit(18);
        north120Builder.setShiftResetLimit(8);
        north120Builder.setCycleDutyLimit(120);
        north120Builder.setCycleDays(14);
        north120Builder.setCycleResetLimit(72);
        north120Builder.setSecondaryCycleDutyLimit(80);
        north120Config = north120Builder.build();

        // Built after all four Canadian configs exist; this order fixes what each index of
        // getCanadianCycles returns.
        canadianCycles = new DriveLimits[]{south70Config, south120Config, north80Config, north120Config};

        DriveLimits.DriveLimitsBuilder albertaBuilder = new DriveLimits.DriveLimitsBuilder();
        albertaBuilder.setCycle(Cycle.Alberta);
        albertaBuilder.setDailyDriveLimit(24);
        albertaBuilder.setDailyOffDutyLimit(8);
        albertaBuilder.setDailyDutyLimit(24);
        albertaBuilder.setShiftDriveLimit(13);
        albertaBuilder.setShiftElapsedLimit(15);
        albertaBuilder.setShiftDutyLimit(15);
        albertaBuilder.setShiftResetLimit(8);
        // 168 is the daily duty limit of 24 times the 7 cycle days. The cycle reset limit is set
        // to 0 here, while the Canadian sets use 36 or 72.
        albertaBuilder.setCycleDutyLimit(168);
        albertaBuilder.setCycleResetLimit(0);
        albertaBuilder.setCycleDays(7);
        albertaConfig = albertaBuilder.build();

        albertaCycles = new DriveLimits[]{albertaConfig};
    }
}
