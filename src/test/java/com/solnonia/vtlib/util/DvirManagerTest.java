package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solnonia.vtlib.model.impl.DvirArea;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.model.impl.DvirPoint;

import jobs.BoundSyncManager;
import jobs.DriverSession;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.StartApp;

/** A new inspection's form is a copy of the template: its areas and points, unanswered, stamped with the inspection time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.HostAccountManager.class, BoundSyncManager.class})
public class DvirManagerTest {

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
        assertEquals(null, point.getValue());

        assertTrue(dvirs.copyForm(copy, 501, time).getAreas().isEmpty());
    }
}
