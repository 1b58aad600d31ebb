/*
 * Builds a fixed catalogue of driving-time limit records once, when the class is initialised, and
 * hands them out through one shared instance. A static initializer fills each DriveLimits field in
 * the same way: it creates a DriveLimitsBuilder, calls its setters with a cycle, an optional cargo
 * and hour or day values, then calls build(). The finished records are gathered into two arrays,
 * eight federal and Alaska entries and thirty-three state entries. The two getters return those
 * arrays as they are. Nothing is computed at call time; every value the getters expose is fixed
 * when the class loads.
 */
package app.cycle.rules;

import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Cycle;

/**
 * This class holds the various rules sets for HOS specification.  It contains
 * logic for the federal and state definitions.
 */
public final class HosRuleSets {

    /**
     * Static initializers run in source order, so INSTANCE is created before the static block
     * below assigns any DriveLimits field. The constructor must therefore not read those fields,
     * because at that moment they are still null. The getters read the static arrays only when
     * called, and by then class initialisation has finished.
     */
    public static final HosRuleSets INSTANCE = new HosRuleSets();

    /**
     * Each federal record is built once in the static block and is used here only to fill
     * federalRules. The names pair a cycle with a cargo type. The passenger and property variants
     * of one cycle differ in their shift and reset values.
     */
    private static final DriveLimits usProperty60hr7days;
    private static final DriveLimits usPassenger60hr7days;
    private static final DriveLimits usProperty70hr8days;
    private static final DriveLimits usPassenger70hr8days;
    /**
     * The Alaska records use much larger shift windows than the US records: 15 driving and 20
     * elapsed hours, against 11 and 14 for US property. None of the four sets a minimum on-duty
     * value.
     */
    private static final DriveLimits alaskaProperty70hr7days;
    private static final DriveLimits alaskaPassenger70hr7days;
    private static final DriveLimits alaskaPassenger80hr8days;
    private static final DriveLimits alaskaProperty80hr8days;

    /**
     * Holds the eight federal and Alaska records in the order of the mandoCycles literal, with
     * passenger before property for each cycle. That order differs from the field declaration
     * order above. Any code that picks entries by index relies on the literal's order, not on the
     * declarations.
     */
    private static final DriveLimits [] federalRules;

    /**
     * One record per state and cycle, each built in the static block. Unlike the federal records,
     * none of these is given a cargo type, so the Cycle constant passed to setCycle is all that
     * tells one state record from another.
     */
    private static final DriveLimits alabama60hr7days;
    private static final DriveLimits alabama70hr8days;
    private static final DriveLimits california80hr8days;
    private static final DriveLimits florida70hr7days;
    private static final DriveLimits florida80hr8days;
    private static final DriveLimits illinois60hr7days;
    private static final DriveLimits illinois70hr8days;
    private static final DriveLimits maryland70hr7days;
    private static final DriveLimits maryland80hr8days;
    private static final DriveLimits massachusetts60hr7days;
    private static final DriveLimits massachusetts70hr8days;
    private static final DriveLimits michigan60hr7days;
    private static final DriveLimits michigan70hr8days;
    private static final DriveLimits newHampshire60hr7days;
    private static final DriveLimits newHampshire70hr8days;
    private static final DriveLimits newYork60hr7days;
    private static final DriveLimits newYork70hr8days;
    private static final DriveLimits northCarolina70hr7days;
    private static final DriveLimits northCarolina80hr8days;
    private static final DriveLimits northDakota70hr7days;
    private static final DriveLimits pennsylvania60hr7days;
    private static final DriveLimits pennsylvania70hr8days;
    private static final DriveLimits southCarolina70hr7days;
    private static final DriveLimits southCarolina80hr8days;
    private static final DriveLimits tennessee60hr7days;
    private static final DriveLimits tennessee70hr8days;
    private static final DriveLimits texas70hr7days;
    private static final DriveLimits vermont60hr7days;
    private static final DriveLimits vermont70hr8days;
    private static final DriveLimits virginia70hr7days;
    private static final DriveLimits virginia80hr8days;
    private static final DriveLimits wisconsin70hr7days;
    private static final DriveLimits wisconsin80hr8days;

    /**
     * Holds the thirty-three state records in alphabetical order by state. Where a state has two
     * cycles, the shorter one comes first.
     */
    private static final DriveLimits [] stateRules;

    /**
     * This singleton class is not instantiable.
     */
    private HosRuleSets() {

    }

    /**
     * Returns the array object assigned in the static block itself, not a copy. Every call
     * therefore yields the same reference, holding the thirty-three entries in the order of the
     * stateCycles literal.
     */
    public DriveLimits [] getStateRules() {
        return stateRules;
    }

    /**
     * Returns the array object assigned in the static block, not a copy. Every call yields the
     * same reference, holding the eight federal and Alaska entries in the order of the mandoCycles
     * literal.
     */
    public DriveLimits [] getFederalRules() {
        return federalRules;
    }

    /*
     * Initializes the rules collections.
     */
    static {
        //Hos Rulesets
        //US Property 60hr7days;
        DriveLimits.DriveLimitsBuilder usProperty60hr7DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // The JVM runs this static block once, during class initialisation; other threads that
        // touch the class wait until it has finished, so the getters cannot see an unfilled field.
        // Each rule set follows one pattern: a fresh builder, one setter call per limit, then
        // build() into the matching final field. Java requires every blank static final field to
        // be assigned exactly once in this block, so dropping or duplicating a block fails to
        // compile instead of leaving a null behind.
        usProperty60hr7DaysBuilder.setCycle(Cycle.US60hr7days);
        usProperty60hr7DaysBuilder.setCargo(Cargo.PROPERTY);
        // The cycle length in days and the cycle duty limit in hours repeat the numbers in the
        // Cycle constant's name, 7 and 60 here. When adding or editing a rule set, keep these two
        // setters in step with the constant passed to setCycle.
        usProperty60hr7DaysBuilder.setCycleDays(7);                        //days
        usProperty60hr7DaysBuilder.setCycleDutyLimit(60);                  //hours
        usProperty60hr7DaysBuilder.setCycleResetLimit(34);                 //hours
        // Under the US property shift values the 14-hour elapsed limit exceeds the 11-hour driving
        // limit by 3 hours, and the shift reset is 10 hours. minOnDuty is set only on the four US
        // records and the two Michigan records. Every other record keeps whatever value the
        // builder holds when setMinOnDuty is not called.
        usProperty60hr7DaysBuilder.setShiftDriveLimit(11);                 //hours
        usProperty60hr7DaysBuilder.setShiftElapsedLimit(14);               //hours
        usProperty60hr7DaysBuilder.setShiftResetLimit(10);                 //hours
        usProperty60hr7DaysBuilder.setMinOnDuty(8);                        //hours
        usProperty60hr7days = usProperty60hr7DaysBuilder.build();

        //US Passenger 60hr7days;
        DriveLimits.DriveLimitsBuilder usPassenger60hr7DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Same 60-hour, 7-day cycle as the property record above, but with passenger values. The
        // cycle reset is 24 hours instead of 34, driving is 10 hours instead of 11, the elapsed
        // window is 15 instead of 14, and the shift reset is 8 instead of 10.
        usPassenger60hr7DaysBuilder.setCycle(Cycle.US60hr7days);
        usPassenger60hr7DaysBuilder.setCargo(Cargo.PASSENGER);
        usPassenger60hr7DaysBuilder.setCycleDays(7);                       //days
        usPassenger60hr7DaysBuilder.setCycleDutyLimit(60);                 //hours
        usPassenger60hr7DaysBuilder.setCycleResetLimit(24);                //hours
        usPassenger60hr7DaysBuilder.setShiftDriveLimit(10);                //hours
        usPassenger60hr7DaysBuilder.setShiftElapsedLimit(15);              //hours
        usPassenger60hr7DaysBuilder.setShiftResetLimit(8);                 //hours
        // setMaxOnDuty and setExtraDuration are called only for the four passenger records and for
        // the Alabama and Texas state records. The passenger records use 6 and 2; Alabama and
        // Texas use 2 and 2. Records that skip these setters keep the builder's default for both.
        usPassenger60hr7DaysBuilder.setMaxOnDuty(6);                       //hours
        usPassenger60hr7DaysBuilder.setExtraDuration(2);                   //hours
        // minOnDuty is 10 hours for the two US passenger records, against 8 for the US property
        // records and the Michigan records.
        usPassenger60hr7DaysBuilder.setMinOnDuty(10);                      //hours
        usPassenger60hr7days = usPassenger60hr7DaysBuilder.build();


        //US Property 70hr8days;
        DriveLimits.DriveLimitsBuilder usProperty70hr8DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Differs from the 60-hour property record only in the cycle constant, 8 cycle days and a
        // 70-hour duty limit. The shift limits and the 34-hour reset are identical, so a change to
        // one property shift rule has to be repeated in both blocks to keep them matched.
        usProperty70hr8DaysBuilder.setCycle(Cycle.US70hr8days);
        usProperty70hr8DaysBuilder.setCargo(Cargo.PROPERTY);
        usProperty70hr8DaysBuilder.setCycleDays(8);                        //days
        usProperty70hr8DaysBuilder.setCycleDutyLimit(70);                  //hours
        usProperty70hr8DaysBuilder.setCycleResetLimit(34);                 //hours
        usProperty70hr8DaysBuilder.setShiftDriveLimit(11);                 //hours
        usProperty70hr8DaysBuilder.setShiftElapsedLimit(14);               //hours
        usProperty70hr8DaysBuilder.setShiftResetLimit(10);                 //hours
        usProperty70hr8DaysBuilder.setMinOnDuty(8);                        //hours
        usProperty70hr8days = usProperty70hr8DaysBuilder.build();

        //US Passenger 70hr8days;
        DriveLimits.DriveLimitsBuilder usPassenger70hr8DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Passenger counterpart of the 70-hour, 8-day property record. Every value matches the
        // 60-hour passenger record except the cycle constant, the 8 days and the 70-hour limit.
        usPassenger70hr8DaysBuilder.setCycle(Cycle.US70hr8days);
        usPassenger70hr8DaysBuilder.setCargo(Cargo.PASSENGER);
        // The duty limit is set before the cycle days here, the reverse of the neighbouring
        // blocks. The values passed are still 70 and 8.
        usPassenger70hr8DaysBuilder.setCycleDutyLimit(70);                 //hours
        usPassenger70hr8DaysBuilder.setCycleDays(8);                       //days
        usPassenger70hr8DaysBuilder.setCycleResetLimit(24);                //hours
        usPassenger70hr8DaysBuilder.setShiftDriveLimit(10);                //hours
        usPassenger70hr8DaysBuilder.setShiftElapsedLimit(15);              //hours
        usPassenger70hr8DaysBuilder.setShiftResetLimit(8);                 //hours
        usPassenger70hr8DaysBuilder.setMaxOnDuty(6);                       //hours
        usPassenger70hr8DaysBuilder.setExtraDuration(2);                   //hours
        usPassenger70hr8DaysBuilder.setMinOnDuty(10);                      //hours
        usPassenger70hr8days = usPassenger70hr8DaysBuilder.build();

        //Alaska Property 70hr7days;
        DriveLimits.DriveLimitsBuilder alaskaProperty70hr7DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Alaska property record with a 7-day cycle and a 70-hour limit. It calls none of
        // setMinOnDuty, setMaxOnDuty or setExtraDuration, so those three come from the builder's
        // defaults.
        alaskaProperty70hr7DaysBuilder.setCycle(Cycle.Alaska70hr7days);
        alaskaProperty70hr7DaysBuilder.setCargo(Cargo.PROPERTY);
        alaskaProperty70hr7DaysBuilder.setCycleDays(7);                        //days
        // The cycle reset is set before the duty limit here, a different call order from the US
        // blocks. The values themselves, 34 and 70, follow the usual pattern.
        alaskaProperty70hr7DaysBuilder.setCycleResetLimit(34);               //hours
        alaskaProperty70hr7DaysBuilder.setCycleDutyLimit(70);                  //hours
        // These are the widest shift values in the class: 15 driving hours inside a 20-hour
        // window, a 5-hour gap. US property uses 11 and 14, a 3-hour gap, and no state record
        // exceeds 12 and 16.
        alaskaProperty70hr7DaysBuilder.setShiftDriveLimit(15);               //hours
        alaskaProperty70hr7DaysBuilder.setShiftElapsedLimit(20);             //hours
        alaskaProperty70hr7DaysBuilder.setShiftResetLimit(10);               //hours
        alaskaProperty70hr7days = alaskaProperty70hr7DaysBuilder.build();

        //Alaska Passenger 70hr7days;
        DriveLimits.DriveLimitsBuilder alaskaPassenger70hr7DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Alaska passenger record for the same cycle as the property record above. Unlike the US
        // passenger records, its cycle reset stays at 34 hours, and its drive and elapsed limits
        // equal the Alaska property ones. Its passenger values are therefore only the 8-hour shift
        // reset, maxOnDuty of 6 and extraDuration of 2.
        alaskaPassenger70hr7DaysBuilder.setCycle(Cycle.Alaska70hr7days);
        alaskaPassenger70hr7DaysBuilder.setCargo(Cargo.PASSENGER);
        alaskaPassenger70hr7DaysBuilder.setCycleDays(7);
        alaskaPassenger70hr7DaysBuilder.setCycleResetLimit(34);
        alaskaPassenger70hr7DaysBuilder.setCycleDutyLimit(70);
        alaskaPassenger70hr7DaysBuilder.setShiftDriveLimit(15);
        alaskaPassenger70hr7DaysBuilder.setShiftElapsedLimit(20);
        alaskaPassenger70hr7DaysBuilder.setShiftResetLimit(8);
        alaskaPassenger70hr7DaysBuilder.setMaxOnDuty(6);
        alaskaPassenger70hr7DaysBuilder.setExtraDuration(2);                   //hours
        alaskaPassenger70hr7days = alaskaPassenger70hr7DaysBuilder.build();

        //Alaska Passenger 80hr8days;
        DriveLimits.DriveLimitsBuilder alaskaPassenger80hr8DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Alaska 80-hour, 8-day passenger record. Its values are those of the 70-hour Alaska
        // passenger record with only the cycle constant, cycle days (8) and duty limit (80)
        // changed.
        alaskaPassenger80hr8DaysBuilder.setCycle(Cycle.Alaska80hr8days);
        alaskaPassenger80hr8DaysBuilder.setCargo(Cargo.PASSENGER);
        alaskaPassenger80hr8DaysBuilder.setCycleDays(8);
        alaskaPassenger80hr8DaysBuilder.setCycleDutyLimit(80);
        alaskaPassenger80hr8DaysBuilder.setCycleResetLimit(34);
        alaskaPassenger80hr8DaysBuilder.setShiftDriveLimit(15);
        alaskaPassenger80hr8DaysBuilder.setShiftElapsedLimit(20);
        alaskaPassenger80hr8DaysBuilder.setShiftResetLimit(8);
        alaskaPassenger80hr8DaysBuilder.setMaxOnDuty(6);
        alaskaPassenger80hr8DaysBuilder.setExtraDuration(2);                   //hours
        alaskaPassenger80hr8days = alaskaPassenger80hr8DaysBuilder.build();

        //Alaska Property 80hr8days;
        DriveLimits.DriveLimitsBuilder alaskaProperty80hr8DaysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Alaska 80-hour property record. It carries the 70-hour Alaska property values with 8
        // cycle days and an 80-hour limit, and it keeps the 10-hour property shift reset rather
        // than the passenger 8.
        alaskaProperty80hr8DaysBuilder.setCycle(Cycle.Alaska80hr8days);
        alaskaProperty80hr8DaysBuilder.setCargo(Cargo.PROPERTY);
        alaskaProperty80hr8DaysBuilder.setCycleDays(8);
        alaskaProperty80hr8DaysBuilder.setCycleDutyLimit(80);
        alaskaProperty80hr8DaysBuilder.setCycleResetLimit(34);
        alaskaProperty80hr8DaysBuilder.setShiftDriveLimit(15);
        alaskaProperty80hr8DaysBuilder.setShiftElapsedLimit(20);
        alaskaProperty80hr8DaysBuilder.setShiftResetLimit(10);
        alaskaProperty80hr8days = alaskaProperty80hr8DaysBuilder.build();

        // The array literal stores references to the eight fields as they stand at this point.
        // Java's definite-assignment rule rejects reading a blank final field by simple name
        // before it is assigned, so every builder block above must come before this literal. The
        // order written here, passenger then property within each cycle, is exactly what
        // getFederalRules returns.
        DriveLimits [] mandoCycles = {

            usPassenger60hr7days,        //Commercial Motor Vehicles delivering Passengers
            usProperty60hr7days,         //Commercial Motor Vehicles delivering Property
            usPassenger70hr8days,        //Commercial Motor Vehicles delivering Passengers
            usProperty70hr8days,         //Commercial Motor Vehicles delivering Property
            alaskaPassenger70hr7days,    //Commercial Motor Vehicles delivering Passengers
            alaskaProperty70hr7days,     //Commercial Motor Vehicles delivering Property
            alaskaPassenger80hr8days,     //Commercial Motor Vehicles delivering Passengers
            alaskaProperty80hr8days      //Commercial Motor Vehicles delivering Property
        };

        // The local array is fully populated before this single assignment, so federalRules goes
        // straight from unassigned to complete. As a final field it can receive no other
        // assignment.
        federalRules = mandoCycles;

        //State Rulesets
        //Alabama 60hr7days
        DriveLimits.DriveLimitsBuilder alabama60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // State records start here. None of them calls setCargo, so each carries whatever cargo
        // the builder holds by default, and only the cycle constant distinguishes them. Alabama
        // uses the passenger-style shift values (10 driving, 15 elapsed, 8 reset) together with
        // the 34-hour cycle reset.
        alabama60hr7daysBuilder.setCycle(Cycle.Alabama60hr7days);
        alabama60hr7daysBuilder.setCycleDays(7);
        alabama60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        alabama60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        alabama60hr7daysBuilder.setShiftDriveLimit(10);                 //hours
        alabama60hr7daysBuilder.setShiftElapsedLimit(15);               //hours
        alabama60hr7daysBuilder.setShiftResetLimit(8);                  //hours
        // Alabama and Texas set maxOnDuty to 2, where the federal passenger records use 6.
        // extraDuration is 2 in every record that sets it.
        alabama60hr7daysBuilder.setMaxOnDuty(2);                        //hours
        alabama60hr7daysBuilder.setExtraDuration(2);                    //hours
        alabama60hr7days = alabama60hr7daysBuilder.build();

        //Alabama 70hr8days
        DriveLimits.DriveLimitsBuilder alabama70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Alabama 8-day record, identical to the 7-day one except for the cycle constant, 8 cycle
        // days and a 70-hour duty limit.
        alabama70hr8daysBuilder.setCycle(Cycle.Alabama70hr8days);
        alabama70hr8daysBuilder.setCycleDays(8);
        alabama70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        alabama70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        alabama70hr8daysBuilder.setShiftDriveLimit(10);                 //hours
        alabama70hr8daysBuilder.setShiftElapsedLimit(15);               //hours
        alabama70hr8daysBuilder.setShiftResetLimit(8);                  //hours
        alabama70hr8daysBuilder.setMaxOnDuty(2);                        //hours
        alabama70hr8daysBuilder.setExtraDuration(2);                    //hours
        alabama70hr8days = alabama70hr8daysBuilder.build();

        //California 80hr8days
        DriveLimits.DriveLimitsBuilder california80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // California has only the 80-hour, 8-day cycle, so it contributes one entry to stateRules.
        // Its shift values (12 driving, 16 elapsed, 10 reset) are one of two state patterns built
        // on 12 and 16. The other pattern uses an 8-hour reset and appears in the Maryland, North
        // Carolina, South Carolina and Virginia records.
        california80hr8daysBuilder.setCycle(Cycle.California80hr8days);
        california80hr8daysBuilder.setCycleDays(8);
        california80hr8daysBuilder.setCycleDutyLimit(80);               //hours
        california80hr8daysBuilder.setCycleResetLimit(34);              //hours
        california80hr8daysBuilder.setShiftDriveLimit(12);              //hours
        california80hr8daysBuilder.setShiftElapsedLimit(16);            //hours
        california80hr8daysBuilder.setShiftResetLimit(10);              //hours
        california80hr8days = california80hr8daysBuilder.build();

        //Florida 70hr7days
        DriveLimits.DriveLimitsBuilder florida70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // The two Florida records share the 12, 16 and 10 shift values with California, North
        // Dakota and Wisconsin. They differ from each other only in cycle constant, days and duty
        // limit: 70 over 7 against 80 over 8.
        florida70hr7daysBuilder.setCycle(Cycle.Florida70hr7days);
        florida70hr7daysBuilder.setCycleDays(7);
        florida70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        florida70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        florida70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        florida70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        florida70hr7daysBuilder.setShiftResetLimit(10);                  //hours
        florida70hr7days = florida70hr7daysBuilder.build();

        //Florida 80hr8days
        DriveLimits.DriveLimitsBuilder florida80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Averaged over the cycle, 80 hours across 8 days and 70 hours across 7 days both come to
        // 10 hours a day. By contrast, 60 over 7 is about 8.6 hours a day and 70 over 8 is 8.75.
        florida80hr8daysBuilder.setCycle(Cycle.Florida80hr8days);
        florida80hr8daysBuilder.setCycleDays(8);
        florida80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        florida80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        florida80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        florida80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        florida80hr8daysBuilder.setShiftResetLimit(10);                  //hours
        florida80hr8days = florida80hr8daysBuilder.build();

        //Illinois 60hr7days
        DriveLimits.DriveLimitsBuilder illinois60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Illinois, Massachusetts, New Hampshire, New York, Pennsylvania, Tennessee and Vermont
        // repeat the US property shift values (11 driving, 14 elapsed, 10 reset) and the 34-hour
        // cycle reset. They set no minOnDuty and no cargo. Michigan uses the same values and
        // additionally sets minOnDuty.
        illinois60hr7daysBuilder.setCycle(Cycle.Illinois60hr7days);
        illinois60hr7daysBuilder.setCycleDays(7);
        illinois60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        illinois60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        illinois60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        illinois60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        illinois60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        illinois60hr7days = illinois60hr7daysBuilder.build();

        //Illinois 70hr8days
        DriveLimits.DriveLimitsBuilder illinois70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Illinois 8-day record: the 7-day values with the cycle constant changed, 8 days and a
        // 70-hour duty limit.
        illinois70hr8daysBuilder.setCycle(Cycle.Illinois70hr8days);
        illinois70hr8daysBuilder.setCycleDays(8);
        illinois70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        illinois70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        illinois70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        illinois70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        illinois70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        illinois70hr8days = illinois70hr8daysBuilder.build();

        //Maryland 70hr7days
        DriveLimits.DriveLimitsBuilder maryland70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Maryland, like North Carolina, South Carolina and Virginia, pairs 12 driving hours and a
        // 16-hour window with an 8-hour shift reset rather than 10. With 12 and 16, the window
        // exceeds driving time by 4 hours.
        maryland70hr7daysBuilder.setCycle(Cycle.Maryland70hr7days);
        maryland70hr7daysBuilder.setCycleDays(7);
        maryland70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        maryland70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        maryland70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        maryland70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        maryland70hr7daysBuilder.setShiftResetLimit(8);                  //hours
        maryland70hr7days = maryland70hr7daysBuilder.build();

        //Maryland 80hr8days
        DriveLimits.DriveLimitsBuilder maryland80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Maryland 8-day record: same shift values as the 7-day record, with an 80-hour duty limit
        // over 8 days.
        maryland80hr8daysBuilder.setCycle(Cycle.Maryland80hr8days);
        maryland80hr8daysBuilder.setCycleDays(8);
        maryland80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        maryland80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        maryland80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        maryland80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        maryland80hr8daysBuilder.setShiftResetLimit(8);                  //hours
        maryland80hr8days = maryland80hr8daysBuilder.build();

        //Massachusetts 60hr7days
        DriveLimits.DriveLimitsBuilder massachusetts60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // The Massachusetts records match the Illinois ones value for value, apart from the cycle
        // constants.
        massachusetts60hr7daysBuilder.setCycle(Cycle.Massachusetts60hr7days);
        massachusetts60hr7daysBuilder.setCycleDays(7);
        massachusetts60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        massachusetts60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        massachusetts60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        massachusetts60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        massachusetts60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        massachusetts60hr7days = massachusetts60hr7daysBuilder.build();

        //Massachusetts 70hr8days
        DriveLimits.DriveLimitsBuilder massachusetts70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        massachusetts70hr8daysBuilder.setCycle(Cycle.Massachusetts70hr8days);
        massachusetts70hr8daysBuilder.setCycleDays(8);
        massachusetts70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        massachusetts70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        massachusetts70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        massachusetts70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        massachusetts70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        massachusetts70hr8days = massachusetts70hr8daysBuilder.build();

        //Michigan 60hr7days
        DriveLimits.DriveLimitsBuilder michigan60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Michigan is the only state whose records call setMinOnDuty, giving the same 8 hours as
        // the US property records. With that, each Michigan record equals the US property record
        // of the same cycle length in every value set here except cargo, which is not set.
        michigan60hr7daysBuilder.setCycle(Cycle.Michigan60hr7days);
        michigan60hr7daysBuilder.setCycleDays(7);
        michigan60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        michigan60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        michigan60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        michigan60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        michigan60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        michigan60hr7daysBuilder.setMinOnDuty(8);                        //hours
        michigan60hr7days = michigan60hr7daysBuilder.build();

        //Michigan 70hr8days
        DriveLimits.DriveLimitsBuilder michigan70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // The 8-day Michigan record also sets minOnDuty. Removing it from only one of the pair
        // would make the two Michigan cycles disagree on that limit.
        michigan70hr8daysBuilder.setCycle(Cycle.Michigan70hr8days);
        michigan70hr8daysBuilder.setCycleDays(8);
        michigan70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        michigan70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        michigan70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        michigan70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        michigan70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        michigan70hr8daysBuilder.setMinOnDuty(8);                        //hours
        michigan70hr8days = michigan70hr8daysBuilder.build();

        //NewHampshire 60hr7days
        DriveLimits.DriveLimitsBuilder newHampshire60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // New Hampshire follows the Illinois pattern: 60 hours over 7 days with 11 driving, 14
        // elapsed and 10 reset hours.
        newHampshire60hr7daysBuilder.setCycle(Cycle.NewHampshire60hr7days);
        newHampshire60hr7daysBuilder.setCycleDays(7);
        newHampshire60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        newHampshire60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        newHampshire60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        newHampshire60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        newHampshire60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        newHampshire60hr7days = newHampshire60hr7daysBuilder.build();

        //NewHampshire 70hr8days
        DriveLimits.DriveLimitsBuilder newHampshire70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        newHampshire70hr8daysBuilder.setCycle(Cycle.NewHampshire70hr8days);
        newHampshire70hr8daysBuilder.setCycleDays(8);
        newHampshire70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        newHampshire70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        newHampshire70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        newHampshire70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        newHampshire70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        newHampshire70hr8days = newHampshire70hr8daysBuilder.build();

        //NewYork 60hr7days
        DriveLimits.DriveLimitsBuilder newYork60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // New York follows the same 11, 14 and 10 shift pattern and 34-hour reset as Illinois and
        // New Hampshire.
        newYork60hr7daysBuilder.setCycle(Cycle.NewYork60hr7days);
        newYork60hr7daysBuilder.setCycleDays(7);
        newYork60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        newYork60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        newYork60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        newYork60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        newYork60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        newYork60hr7days = newYork60hr7daysBuilder.build();

        //NewYork 70hr8days
        DriveLimits.DriveLimitsBuilder newYork70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        newYork70hr8daysBuilder.setCycle(Cycle.NewYork70hr8days);
        newYork70hr8daysBuilder.setCycleDays(8);
        newYork70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        newYork70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        newYork70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        newYork70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        newYork70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        newYork70hr8days = newYork70hr8daysBuilder.build();

        //NorthCarolina 70hr7days
        DriveLimits.DriveLimitsBuilder northCarolina70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // North Carolina uses the 12, 16 and 8 pattern shared with Maryland, South Carolina and
        // Virginia, here over the 70-hour, 7-day cycle.
        northCarolina70hr7daysBuilder.setCycle(Cycle.NorthCarolina70hr7days);
        northCarolina70hr7daysBuilder.setCycleDays(7);
        northCarolina70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        northCarolina70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        northCarolina70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        northCarolina70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        northCarolina70hr7daysBuilder.setShiftResetLimit(8);                  //hours
        northCarolina70hr7days = northCarolina70hr7daysBuilder.build();

        //NorthCarolina 80hr8days
        DriveLimits.DriveLimitsBuilder northCarolina80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // North Carolina's 80-hour, 8-day record has the same shift values as its 7-day record;
        // only the cycle constant, days and limit change.
        northCarolina80hr8daysBuilder.setCycle(Cycle.NorthCarolina80hr8days);
        northCarolina80hr8daysBuilder.setCycleDays(8);
        northCarolina80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        northCarolina80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        northCarolina80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        northCarolina80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        northCarolina80hr8daysBuilder.setShiftResetLimit(8);                  //hours
        northCarolina80hr8days = northCarolina80hr8daysBuilder.build();

        //NorthDakota 70hr7days
        DriveLimits.DriveLimitsBuilder northDakota70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // North Dakota has only the 70-hour, 7-day cycle, so it contributes one entry. Its shift
        // reset is 10 hours, unlike the 8 used by the Carolina records beside it in the array.
        northDakota70hr7daysBuilder.setCycle(Cycle.NorthDakota70hr7days);
        northDakota70hr7daysBuilder.setCycleDays(7);
        northDakota70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        northDakota70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        northDakota70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        northDakota70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        northDakota70hr7daysBuilder.setShiftResetLimit(10);                  //hours
        northDakota70hr7days = northDakota70hr7daysBuilder.build();

        //Pennsylvania 60hr7days
        DriveLimits.DriveLimitsBuilder pennsylvania60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Pennsylvania repeats the Illinois values for its 60-hour, 7-day cycle.
        pennsylvania60hr7daysBuilder.setCycle(Cycle.Pennsylvania60hr7days);
        pennsylvania60hr7daysBuilder.setCycleDays(7);
        pennsylvania60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        pennsylvania60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        pennsylvania60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        pennsylvania60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        pennsylvania60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        pennsylvania60hr7days = pennsylvania60hr7daysBuilder.build();

        //Pennsylvania 70hr8days
        DriveLimits.DriveLimitsBuilder pennsylvania70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        pennsylvania70hr8daysBuilder.setCycle(Cycle.Pennsylvania70hr8days);
        pennsylvania70hr8daysBuilder.setCycleDays(8);
        pennsylvania70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        pennsylvania70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        pennsylvania70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        pennsylvania70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        pennsylvania70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        pennsylvania70hr8days = pennsylvania70hr8daysBuilder.build();

        //SouthCarolina 70hr7days
        DriveLimits.DriveLimitsBuilder southCarolina70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // South Carolina mirrors North Carolina: 12 driving hours, a 16-hour window and an 8-hour
        // shift reset.
        southCarolina70hr7daysBuilder.setCycle(Cycle.SouthCarolina70hr7days);
        southCarolina70hr7daysBuilder.setCycleDays(7);
        southCarolina70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        southCarolina70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        southCarolina70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        southCarolina70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        southCarolina70hr7daysBuilder.setShiftResetLimit(8);                  //hours
        southCarolina70hr7days = southCarolina70hr7daysBuilder.build();

        //SouthCarolina 80hr8days
        DriveLimits.DriveLimitsBuilder southCarolina80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // South Carolina's 8-day record keeps the 8-hour reset and raises the duty limit to 80.
        southCarolina80hr8daysBuilder.setCycle(Cycle.SouthCarolina80hr8days);
        southCarolina80hr8daysBuilder.setCycleDays(8);
        southCarolina80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        southCarolina80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        southCarolina80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        southCarolina80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        southCarolina80hr8daysBuilder.setShiftResetLimit(8);                  //hours
        southCarolina80hr8days = southCarolina80hr8daysBuilder.build();

        //Tennessee 60hr7days
        DriveLimits.DriveLimitsBuilder tennessee60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Tennessee follows the Illinois pattern of 11, 14 and 10 hours for both of its cycles.
        tennessee60hr7daysBuilder.setCycle(Cycle.Tennessee60hr7days);
        tennessee60hr7daysBuilder.setCycleDays(7);
        tennessee60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        tennessee60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        tennessee60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        tennessee60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        tennessee60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        tennessee60hr7days = tennessee60hr7daysBuilder.build();

        //Tennessee 70hr8days
        DriveLimits.DriveLimitsBuilder tennessee70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        tennessee70hr8daysBuilder.setCycle(Cycle.Tennessee70hr8days);
        tennessee70hr8daysBuilder.setCycleDays(8);
        tennessee70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        tennessee70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        tennessee70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        tennessee70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        tennessee70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        tennessee70hr8days = tennessee70hr8daysBuilder.build();

        //Texas 70hr7days
        DriveLimits.DriveLimitsBuilder texas70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Texas has a single 70-hour, 7-day record. It is the only state pattern that puts 12
        // driving hours inside a 15-hour window, a 3-hour gap, with an 8-hour reset. Together with
        // Alabama, it is one of only two states that set maxOnDuty and extraDuration.
        texas70hr7daysBuilder.setCycle(Cycle.Texas70hr7days);
        texas70hr7daysBuilder.setCycleDays(7);
        texas70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        texas70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        texas70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        texas70hr7daysBuilder.setShiftElapsedLimit(15);               //hours
        texas70hr7daysBuilder.setShiftResetLimit(8);                  //hours
        texas70hr7daysBuilder.setMaxOnDuty(2);                       //hours
        texas70hr7daysBuilder.setExtraDuration(2);                   //hours
        texas70hr7days = texas70hr7daysBuilder.build();

        //Vermont 60hr7days
        DriveLimits.DriveLimitsBuilder vermont60hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Vermont follows the Illinois pattern for its 60-hour, 7-day cycle.
        vermont60hr7daysBuilder.setCycle(Cycle.Vermont60hr7days);
        vermont60hr7daysBuilder.setCycleDays(7);
        vermont60hr7daysBuilder.setCycleDutyLimit(60);                  //hours
        vermont60hr7daysBuilder.setCycleResetLimit(34);                 //hours
        vermont60hr7daysBuilder.setShiftDriveLimit(11);                 //hours
        vermont60hr7daysBuilder.setShiftElapsedLimit(14);               //hours
        vermont60hr7daysBuilder.setShiftResetLimit(10);                  //hours
        vermont60hr7days = vermont60hr7daysBuilder.build();

        //Vermont 70hr8days
        DriveLimits.DriveLimitsBuilder vermont70hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Vermont's 8-day record differs from its 7-day record only in cycle constant, days and
        // duty limit.
        vermont70hr8daysBuilder.setCycle(Cycle.Vermont70hr8days);
        vermont70hr8daysBuilder.setCycleDays(8);
        vermont70hr8daysBuilder.setCycleDutyLimit(70);                  //hours
        vermont70hr8daysBuilder.setCycleResetLimit(34);                 //hours
        vermont70hr8daysBuilder.setShiftDriveLimit(11);                 //hours
        vermont70hr8daysBuilder.setShiftElapsedLimit(14);               //hours
        vermont70hr8daysBuilder.setShiftResetLimit(10);                  //hours
        vermont70hr8days = vermont70hr8daysBuilder.build();

        //Virginia 70hr7days
        DriveLimits.DriveLimitsBuilder virginia70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Virginia uses the 12, 16 and 8 pattern, as Maryland and the Carolinas do.
        virginia70hr7daysBuilder.setCycle(Cycle.Virginia70hr7days);
        virginia70hr7daysBuilder.setCycleDays(7);
        virginia70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        virginia70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        virginia70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        virginia70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        virginia70hr7daysBuilder.setShiftResetLimit(8);                  //hours
        virginia70hr7days = virginia70hr7daysBuilder.build();

        //Virginia 80hr8days
        DriveLimits.DriveLimitsBuilder virginia80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Virginia's 80-hour, 8-day record keeps the same shift values as its 70-hour record.
        virginia80hr8daysBuilder.setCycle(Cycle.Virginia80hr8days);
        virginia80hr8daysBuilder.setCycleDays(8);
        virginia80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        virginia80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        virginia80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        virginia80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        virginia80hr8daysBuilder.setShiftResetLimit(8);                  //hours
        virginia80hr8days = virginia80hr8daysBuilder.build();

        //Wisconsin 70hr7days
        DriveLimits.DriveLimitsBuilder wisconsin70hr7daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Wisconsin uses the 12, 16 and 10 pattern, as California, Florida and North Dakota do.
        wisconsin70hr7daysBuilder.setCycle(Cycle.Wisconsin70hr7days);
        wisconsin70hr7daysBuilder.setCycleDays(7);
        wisconsin70hr7daysBuilder.setCycleDutyLimit(70);                  //hours
        wisconsin70hr7daysBuilder.setCycleResetLimit(34);                 //hours
        wisconsin70hr7daysBuilder.setShiftDriveLimit(12);                 //hours
        wisconsin70hr7daysBuilder.setShiftElapsedLimit(16);               //hours
        wisconsin70hr7daysBuilder.setShiftResetLimit(10);                  //hours
        wisconsin70hr7days = wisconsin70hr7daysBuilder.build();

        //Wisconsin 80hr8days
        DriveLimits.DriveLimitsBuilder wisconsin80hr8daysBuilder = new DriveLimits.DriveLimitsBuilder();
        // Wisconsin's 8-day record, the last record built, keeps the 10-hour shift reset and
        // raises the duty limit to 80.
        wisconsin80hr8daysBuilder.setCycle(Cycle.Wisconsin80hr8days);
        wisconsin80hr8daysBuilder.setCycleDays(8);
        wisconsin80hr8daysBuilder.setCycleDutyLimit(80);                  //hours
        wisconsin80hr8daysBuilder.setCycleResetLimit(34);                 //hours
        wisconsin80hr8daysBuilder.setShiftDriveLimit(12);                 //hours
        wisconsin80hr8daysBuilder.setShiftElapsedLimit(16);               //hours
        wisconsin80hr8daysBuilder.setShiftResetLimit(10);                  //hours
        wisconsin80hr8days = wisconsin80hr8daysBuilder.build();


        // The literal lists the thirty-three state fields. As with the federal array, each field
        // must already be assigned above for the class to compile. A new state rule set has to be
        // both built above and added here, otherwise getStateRules does not return it.
        DriveLimits [] stateCycles = {
           alabama60hr7days,
           alabama70hr8days,
           california80hr8days,
           florida70hr7days,
           florida80hr8days,
           illinois60hr7days,
           illinois70hr8days,
           maryland70hr7days,
           maryland80hr8days,
           massachusetts60hr7days,
           massachusetts70hr8days,
           michigan60hr7days,
           michigan70hr8days,
           newHampshire60hr7days,
           newHampshire70hr8days,
           newYork60hr7days,
           newYork70hr8days,
           northCarolina70hr7days,
           northCarolina80hr8days,
           northDakota70hr7days,
           pennsylvania60hr7days,
           pennsylvania70hr8days,
           southCarolina70hr7days,
           southCarolina80hr8days,
           tennessee60hr7days,
           tennessee70hr8days,
           texas70hr7days,
           vermont60hr7days,
           vermont70hr8days,
           virginia70hr7days,
           virginia80hr8days,
           wisconsin70hr7days,  
           wisconsin80hr8days};

        // Last statement of the static block. After it, class initialisation completes and both
        // getters return fully populated arrays.
        stateRules = stateCycles;
    }
}
