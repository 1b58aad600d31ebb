package com.solnonia.vtlib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** VIN check digit of 49 CFR 565.15: transliterate, weight 8 7 6 5 4 3 2 10 0 9 8 7 6 5 4 3 2, sum mod 11, 10 = X. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VinValidatorTest {

    @Test
    public void acceptsVinsWhoseNinthCharacterIsTheCheckDigit() {
        // weighted sum 311, 311 mod 11 = 3
        assertTrue(VinValidator.INSTANCE.isValidVin("1HGCM82633A004352"));
        // weighted sum 351, 351 mod 11 = 10 -> X
        assertTrue(VinValidator.INSTANCE.isValidVin("1M8GDM9AXKP042788"));
    }

    @Test
    public void rejectsAWrongCheckDigit() {
        assertFalse(VinValidator.INSTANCE.isValidVin("1HGCM82643A004352"));
        assertFalse(VinValidator.INSTANCE.isValidVin("1M8GDM9A0KP042788"));
    }

    /** I, O and Q never occur in a VIN, even where they would give the right sum as 1 or 0. */
    @Test
    public void rejectsLettersIOAndQ() {
        assertFalse(VinValidator.INSTANCE.isValidVin("1HGCM82633A0O4352"));
        assertFalse(VinValidator.INSTANCE.isValidVin("1HGCM82633AQ04352"));
        assertFalse(VinValidator.INSTANCE.isValidVin("IHGCM82633A004352"));
    }

    @Test
    public void rejectsMissingOrWrongLengthVins() {
        assertFalse(VinValidator.INSTANCE.isValidVin(null));
        assertFalse(VinValidator.INSTANCE.isValidVin(""));
        assertFalse(VinValidator.INSTANCE.isValidVin("1HGCM82633A00435"));
        assertFalse(VinValidator.INSTANCE.isValidVin("1HGCM82633A0043521"));
    }
}
