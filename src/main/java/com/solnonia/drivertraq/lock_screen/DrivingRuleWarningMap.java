/*
 * Lookup table from hours-of-service rule types to the string resource id of the warning shown for
 * each rule. The constructor fills in eighteen fixed entries across the plain, CAN-prefixed and
 * ALBERTA-prefixed rules. Several rules share one resource, so a warning id does not identify a
 * single rule and values() holds repeats. The Map overrides check their argument types and forward
 * to the typed methods, which call the HashMap versions on super. Lookups with a key of any other
 * type answer false, null or the given default without touching the table.
 */
package com.solnonia.drivertraq.lock_screen;

import app.StringRes;

import com.solnonia.hos.model.impl.DrivingRuleType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Map that associates driving rule types with warning text resources.
 */

public final class DrivingRuleWarningMap extends HashMap {
    /**
     * Keys are unique but ids repeat: SHIFT_DRIVE_HOURS, CAN_DAILY_DRIVE_HOURS,
     * CAN_SHIFT_DRIVE_HOURS and ALBERTA_SHIFT_DRIVE_HOURS all map to drive_time_warning.
     */
    DrivingRuleWarningMap() {
        put(DrivingRuleType.BREAK_DRIVE_HOURS, StringRes.break_warning);
        put(DrivingRuleType.SHIFT_ELAPSED_HOURS, StringRes.shift_warning);
        put(DrivingRuleType.SHIFT_DRIVE_HOURS, StringRes.drive_time_warning);
        put(DrivingRuleType.CYCLE_DUTY_HOURS, StringRes.weekly_cycle_warning);
        
        put(DrivingRuleType.CAN_DAILY_DRIVE_HOURS, StringRes.drive_time_warning);
        put(DrivingRuleType.CAN_DAILY_DUTY_HOURS, StringRes.duty_time_warning);
        put(DrivingRuleType.CAN_DAILY_OFF_DUTY_HOURS, StringRes.off_duty_time_warning);
        put(DrivingRuleType.CAN_SHIFT_DRIVE_HOURS, StringRes.drive_time_warning);
        put(DrivingRuleType.CAN_SHIFT_DUTY_HOURS, StringRes.duty_time_warning);
        put(DrivingRuleType.CAN_SHIFT_ELAPSED_HOURS, StringRes.shift_warning);
        put(DrivingRuleType.CAN_24MAN_OFF_DUTY_HOURS, StringRes.off_duty_time_warning);
        put(DrivingRuleType.CAN_CYCLE1_DUTY_HOURS, StringRes.weekly_cycle_warning);
        put(DrivingRuleType.CAN_CYCLE2_DUTY_HOURS, StringRes.weekly_cycle_warning);
        put(DrivingRuleType.CAN_CYCLE2_24OFF_DUTY_HOURS, StringRes.weekly_off_duty_time_warning);
        put(DrivingRuleType.CAN_OIL_WELL_SERVICE, StringRes.off_duty_time_warning);
        
        put(DrivingRuleType.ALBERTA_SHIFT_DRIVE_HOURS, StringRes.drive_time_warning);
        put(DrivingRuleType.ALBERTA_SHIFT_DUTY_HOURS, StringRes.duty_time_warning);
        put(DrivingRuleType.ALBERTA_BREAK_HOURS, StringRes.break_warning);
    }

    /**
     * Calls super.containsKey rather than containsKey, because the override below forwards here
     * and would recurse without end; the other typed methods follow the same rule.
     */
    public boolean hasRule(DrivingRuleType rule) {
        return super.containsKey(rule);
    }

    /**
     * Returns null when the rule has no entry, so callers either check hasRule first or use
     * getRuleWarningOrDefault.
     */
    public Integer getWarningId(DrivingRuleType rule) {
        return (Integer) super.get(rule);
    }

    public int count() {
        return super.size();
    }

    public boolean containsWarningId(Integer warningId) {
        return super.containsValue(warningId);
    }

    /**
     * keySet, entrySet and values hand out the HashMap's live views, so removing through them
     * changes this table.
     */
    public Set ruleKeys() {
        return super.keySet();
    }

    public Integer removeRule(DrivingRuleType rule) {
        return (Integer) super.remove(rule);
    }

    public boolean removeRuleMapping(DrivingRuleType rule, Integer warningId) {
        return super.remove(rule, warningId);
    }

    public Set entryList() {
        return super.entrySet();
    }

    /**
     * For example, (BREAK_DRIVE_HOURS, 0) gives break_warning, and a rule with no entry gives 0.
     */
    public Integer getRuleWarningOrDefault(DrivingRuleType rule, Integer warningText) {
        return (Integer) super.getOrDefault(rule, warningText);
    }

    public Collection valueList() {
        return super.values();
    }

    // Overrides only accept rule keys and warning ids and delegate to the typed methods above.

    @Override
    public final boolean containsKey(Object rule) {
        if (rule instanceof DrivingRuleType) {
            return hasRule((DrivingRuleType) rule);
        }
        return false;
    }

    @Override
    public final boolean containsValue(Object warningId) {
        if (warningId instanceof Integer) {
            return containsWarningId((Integer) warningId);
        }
        return false;
    }

    @Override
    public final Set<Map.Entry<DrivingRuleType, Integer>> entrySet() {
        return entryList();
    }

    @Override
    public final Object get(Object rule) {
        if (rule instanceof DrivingRuleType) {
            return getWarningId((DrivingRuleType) rule);
        }
        return null;
    }

    @Override
    public final Object getOrDefault(Object rule, Object warningText) {
        if (rule instanceof DrivingRuleType) {
            // The default is cast to Integer here, so a non-Integer default passed with a rule key
            // throws ClassCastException; with any other key it is returned unchanged.
            return getRuleWarningOrDefault((DrivingRuleType) rule, (Integer) warningText);
        }
        return warningText;
    }

    @Override
    public final Set<DrivingRuleType> keySet() {
        return ruleKeys();
    }

    @Override
    public final Object remove(Object rule) {
        if (rule instanceof DrivingRuleType) {
            return removeRule((DrivingRuleType) rule);
        }
        return null;
    }

    @Override
    public final int size() {
        return count();
    }

    @Override
    public final Collection<Integer> values() {
        return valueList();
    }

    @Override
    public final boolean remove(Object rule, Object warningText) {
        // The key and the value must both have the expected types; otherwise nothing is removed
        // and false is returned.
        if (rule instanceof DrivingRuleType && warningText instanceof Integer) {
            return removeRuleMapping((DrivingRuleType) rule, (Integer) warningText);
        }
        return false;
    }
}
