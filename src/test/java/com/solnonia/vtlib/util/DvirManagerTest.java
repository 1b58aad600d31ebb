/*
 * Logs a driver in before each test with DriverSession.login, closes the session afterwards and
 * resets PartnerSession, with the account manager and sync manager replaced by the configured
 * shadows. One test copies the first active template into a new inspection form and then tries to
 * copy that copy. The other sets a Canadian country, a phone GPS fix and a shadowed geocoder
 * result, and expects createDvir to put the looked-up address on the new DVIR.
 */
package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;
import com.solnonia.vtlib.services.gps.GpsFix;
import com.solnonia.vtlib.services.gps.ReverseGeocoder;

import jobs.BoundSyncManager;
import jobs.DriverSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** A new inspection's form is a copy of the template: its areas and points, unanswered, stamped with the inspection time; the DVIR carries where it was made. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirManagerTest {

    // Set in login and closed in logout; its component supplies the DvirManager and the session
    // state the tests use.
    private DriverSession driver;

    @Before
    public void login() throws Exception {
        driver = DriverSession.login();
    }

    @After
    public void logout() throws Exception {
        driver.close();
        jobs.PartnerSession.reset();
    }

    @Test
    public void copyFormCopiesTemplateAreasOnly() {
        DvirManager dvirs = driver.component.getDvirManager();
        // Assumes that the logged-in session provides at least one active template with at least
        // one area and one point.
        DvirForm template = dvirs.getActiveTemplates().get(0);
        DateTime time = new DateTime(2026, 3, 2, 8, 0);

        DvirForm copy = dvirs.copyForm(template, 501, time);
        assertFalse(copy.isTemplate());
        assertEquals(Long.valueOf(501), copy.getEquipmentId());
        assertEquals(template.getAreas().size(), copy.getAreas().size());
        DvirArea area = copy.getAreas().get(0);
        DvirPoint source = template.getAreas().get(0).getDvirPoints().get(0);
        DvirPoint point = area.getDvirPoints().get(0);
        assertEquals(template.getAreas().get(0).getName(), area.getName());
        assertEquals(source.getName(), point.getName());
        assertEquals(source.getType(), point.getType());
        assertEquals(time, point.getTimestamp());
        // A null value means the copied point is unanswered, even though the template point may
        // hold one.
        assertEquals(null, point.getValue());

        // A copy is not a template, so copying it again gives no areas.
        assertTrue(dvirs.copyForm(copy, 501, time).getAreas().isEmpty());
    }

    /** A Canadian driver's new DVIR carries the address looked up for it, which comes on another thread. */
    @Test
    public void canadianDvirGetsLookedUpAddress() {
        UserSessionManager app = driver.component.getApplicationState();
        app.requireForegroundSession().getUserPreferenceUtil().setCountry(Country.Canada);
        // The phone's GPS gives a fix, and the device's geocoder an address for it.
        app.setLocationState(new ReverseGeocoder(new GpsFix(43.65, -79.38, 0, GpsSource.MOBILE_DEVICE, DateTime.now()), 0.0, false));
        Address address = new Address(Locale.CANADA);
        address.setAddressLine(0, "1 Main St, Toronto");
        // The shadowed geocoder reached through the location state returns this one address for
        // any lookup, so the expected text comes from here.
        shadowOf(ReverseGeocoder.getGeocoder(app.getLocationState())).setFromLocation(Collections.singletonList(address));

        // The assertion runs as soon as createDvir returns, so the address from the other thread
        // must already be on the DVIR by then.
        assertEquals("1 Main St, Toronto", driver.component.getDvirManager()
                .createDvir(new ArrayList<>(), InspectionType.PRE_TRIP, InspectorType.DRIVER).getLocation());
    }
}
