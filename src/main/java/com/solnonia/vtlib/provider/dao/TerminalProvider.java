/*
 * Maps terminals between the terminal table and Terminal objects. Reading fills defaults where
 * stored data is missing or unusable. Country falls back to USA and state to PR when null or
 * unrecognised. Null coordinates become NaN, and an invalid time zone ID is logged and left unset.
 * Writing reverses these conventions: NaN coordinates are stored as null, enums as strings, and
 * the start time as milliseconds of the day.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.Terminal;
import com.solnonia.vtlib.provider.VtContract;
import com.solnonia.vtlib.util.EnumParser;

import kotlin.jvm.internal.DoubleCompanionObject;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public final class TerminalProvider extends BaseDao<Terminal> {

    /**
     * Log tag for time zone parse failures in fromCursor.
     */
    private final String TAG = TerminalProvider.class.getSimpleName();

    public TerminalProvider(Context context) {
        super(context, VtContract.TerminalTable.getUri(), VtContract.TerminalTable.getColumns());
    }

    @NotNull
    @Override
    public Terminal fromCursor(@NotNull Cursor cursor) {
        Terminal terminal = new Terminal();
        fillModel(cursor, terminal);

        String city = cursor.getString(cursor.getColumnIndex("city"));
        terminal.setCity(city);

        int column = cursor.getColumnIndex("country");
        Country country = null;
        if (! cursor.isNull(column)) {
            country = EnumParser.valueOfOrDefault(Country.class, cursor.getString(column), null);
        }

        // A null or unrecognised country name falls back to USA.
        terminal.setCountry((country == null) ? Country.USA : country);

        boolean mainOffice = getBoolean(cursor, "main_office", false);
        terminal.setMainOffice(mainOffice);

        String name = cursor.getString(cursor.getColumnIndex("name"));
        terminal.setName(name);

        String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
        terminal.setPhoneNumber(phoneNumber);

        String postalCode = cursor.getString(cursor.getColumnIndex("postal_code"));
        terminal.setPostalCode(postalCode);

        // Stored as milliseconds since midnight, so 30,600,000 reads back as 08:30.
        LocalTime fromMillisOfDay = LocalTime.fromMillisOfDay(cursor.getLong(cursor.getColumnIndex("start_time_of_day")));
        terminal.setStartTimeOfDay(fromMillisOfDay);

        int column2 = cursor.getColumnIndex("state");
        State state = null;
        if (! cursor.isNull(column2)) {
            state = EnumParser.valueOfOrDefault(State.class, cursor.getString(column2), null);
        }

        // A null or unrecognised state name falls back to PR.
        terminal.setState((state == null) ? State.PR : state);

        String street = cursor.getString(cursor.getColumnIndex("street"));
        terminal.setStreet(street);

        String terminalCode = cursor.getString(cursor.getColumnIndex("terminal_code"));
        terminal.setTerminalCode(terminalCode);

        Double aDouble = getDouble(cursor, "latitude");
        // A null latitude becomes NaN, which toContentValues turns back into null on write.
        double lat = (aDouble != null) ? aDouble : DoubleCompanionObject.INSTANCE.getNaN();
        terminal.setLatitude(lat);

        aDouble = getDouble(cursor, "longitude");
        double lng = (aDouble != null) ? aDouble : DoubleCompanionObject.INSTANCE.getNaN();
        terminal.setLongitude(lng);

        DateTime deletedAt = getNullableDateTime(cursor, "deleted_at");
        terminal.setDeletedAt(deletedAt);

        try{
            // DateTimeZone.forID throws IllegalArgumentException for an unknown ID; that is logged
            // and the terminal keeps whatever time zone it already had.
            DateTimeZone timeZone = DateTimeZone.forID(cursor.getString(cursor.getColumnIndex("time_zone")));

            terminal.setTimeZone(timeZone);
        } catch (IllegalArgumentException e){
            Log.e(TAG, "Error parsing timezone", e);
        }

        return terminal;
    }

    @NotNull
    @Override
    public ContentValues toContentValues(@NotNull Terminal terminal) {
        ContentValues c = getBaseContentValues(terminal);

        c.put("city", terminal.getCity());
        // Country and state are stored with toString, and fromCursor parses them back through
        // EnumParser.
        c.put("country", terminal.getCountry().toString());
        // Stored as a boolean value and read back with getBoolean, which falls back to false.
        c.put("main_office", terminal.isMainOffice());
        c.put("name", terminal.getName());
        c.put("phone_number", terminal.getPhoneNumber());
        c.put("postal_code", terminal.getPostalCode());
        // getMillisOfDay gives the value fromMillisOfDay reads back, e.g. 08:30 is 30,600,000.
        c.put("start_time_of_day", terminal.getStartTimeOfDay().getMillisOfDay());
        c.put("state", terminal.getState().toString());
        c.put("street", terminal.getStreet());
        c.put("terminal_code", terminal.getTerminalCode());
        // Stored by zone ID, the form DateTimeZone.forID parses when the row is read.
        c.put("time_zone", terminal.getTimeZone().getID());

        // Coordinates that are not set are stored as null
        putValue(c, "latitude", Double.isNaN(terminal.getLatitude())
                ? null
                : terminal.getLatitude());
        putValue(c, "longitude", Double.isNaN(terminal.getLongitude())
                ? null
                : terminal.getLongitude());
        // deleted_at goes through putValue, as fromCursor reads it back as a nullable date.
        putValue(c, "deleted_at", terminal.getDeletedAt());

        return c;
    }
}
