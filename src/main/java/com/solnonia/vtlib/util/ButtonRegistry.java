/*
 * Builds two lookup tables of menu buttons when the class is loaded: one for driver options and
 * one for the main dashboard. Each table is keyed by a tag string read from app resources, and
 * both are published through one shared instance. The static initializer reads resources through
 * VtApplication.instance, so that object must already be set when ButtonRegistry is first touched.
 * Each MenuButton pairs a ButtonType with a label resource id and looks up the text only when
 * getLabel is called with a Context. Callers receive the registry's own map objects, not copies.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;

import app.StringRes;

import com.solnonia.vtlib.app.VtApplication;

import java.util.HashMap;
import java.util.Map;

public class ButtonRegistry {

    /**
     * Set once, at the end of the static block, after both maps are built.
     */
    static final ButtonRegistry instance;

    public static class ButtonMap {
        public static class ButtonMapBuilder {
            /**
             * ButtonMap keeps this same map object rather than a copy, so puts made through the
             * builder after build() also appear in the built map.
             */
            private Map<String, MenuButton> buttons;

            public ButtonMapBuilder() {
                buttons = new HashMap<>();
            }

            /**
             * A key that is already present is overwritten, so if two tag resources resolve to the
             * same string only the later button survives; returns the builder for chaining.
             */
            ButtonMapBuilder put(String key, MenuButton btn) {
                buttons.put(key, btn);
                return this;
            }

            public ButtonMap build() {
                return new ButtonMap(this);
            }
        }

        private final Map<String, MenuButton> buttons;

        private ButtonMap(ButtonMapBuilder builder) {
            this.buttons = builder.buttons;
        }

        /**
         * getButtons and getAllButtons return the same live map.
         */
        public Map<String, MenuButton> getButtons() {
            return buttons;
        }

        public Map<String, MenuButton> getAllButtons() {
            return buttons;
        }

        /**
         * Returns null for a tag with no registered button.
         */
        public MenuButton getButton(String s) {
            return buttons.get(s);
        }
    }

    private final ButtonMap driverOptions;
    private final ButtonMap dashboardButtons;

    /**
     * getDriverOptions and getDriverOptionButtons return the same map; the two dashboard getters
     * likewise share one.
     */
    public ButtonMap getDriverOptions() {
        return driverOptions;
    }

    public ButtonMap getDashboardButtons() {
        return dashboardButtons;
    }

    public ButtonMap getDriverOptionButtons() {
        return driverOptions;
    }

    public ButtonMap getMainDashboardButtons() {
        return dashboardButtons;
    }

    public enum ButtonType {
        GAIN_TIME,
        EQUIPMENT,
        SHIPPING_DOCS,
        REMARK,
        ROADSIDE_INSPECTION,
        LOGON_CODRIVER,
        EXCEPTION,
        SWITCH_CODRIVER,
        RETURN_TO_HOS,
        DOCUMENT,
        RECAP,
        DATA_TRANSFER,
        OPTIONS,
        SHIFT_CYCLE,
        LOGS,
        DVIR;
    }

    static {
        // Resources.getString throws NotFoundException for an unknown id, which here would abort
        // class initialization and leave ButtonRegistry unusable.
        Context ctx = VtApplication.instance;
        Resources r = ctx.getResources();

        // HashMap keeps no insertion order, so code walking these ten entries must not expect them
        // in btn0 to btn9 order.
        ButtonMap opt = new ButtonMap.ButtonMapBuilder()
                .put(r.getString(StringRes.driver_options_btn0_tag), new MenuButton(ButtonType.EQUIPMENT, StringRes.do_switch_equipment))
                .put(r.getString(StringRes.driver_options_btn1_tag), new MenuButton(ButtonType.SHIPPING_DOCS, StringRes.do_shipping_docs))
                .put(r.getString(StringRes.driver_options_btn2_tag), new MenuButton(ButtonType.REMARK, StringRes.do_remark))
                .put(r.getString(StringRes.driver_options_btn3_tag), new MenuButton(ButtonType.LOGON_CODRIVER, StringRes.do_logon_co_driver))
                .put(r.getString(StringRes.driver_options_btn4_tag), new MenuButton(ButtonType.GAIN_TIME, StringRes.do_gain_time))
                .put(r.getString(StringRes.driver_options_btn5_tag), new MenuButton(ButtonType.EXCEPTION, StringRes.do_exception))
                .put(r.getString(StringRes.driver_options_btn6_tag), new MenuButton(ButtonType.DATA_TRANSFER, StringRes.main_hos_data_transfer))
                .put(r.getString(StringRes.driver_options_btn7_tag), new MenuButton(ButtonType.SWITCH_CODRIVER, StringRes.do_switch_co_driver))
                .put(r.getString(StringRes.driver_options_btn8_tag), new MenuButton(ButtonType.RETURN_TO_HOS, StringRes.do_return_hos_main))
                .put(r.getString(StringRes.driver_options_btn9_tag), new MenuButton(ButtonType.DOCUMENT, StringRes.do_add_document))
                .build();

        ButtonMap dash = new ButtonMap.ButtonMapBuilder()
                .put(r.getString(StringRes.main_dashboard_btn0_tag), new MenuButton(ButtonType.RECAP, StringRes.recap))
                .put(r.getString(StringRes.main_dashboard_btn1_tag), new MenuButton(ButtonType.ROADSIDE_INSPECTION, StringRes.do_roadside_inspection))
                .put(r.getString(StringRes.main_dashboard_btn2_tag), new MenuButton(ButtonType.OPTIONS, StringRes.main_hos_driver_options))
                .put(r.getString(StringRes.main_dashboard_btn3_tag), new MenuButton(ButtonType.LOGS, StringRes.main_hos_logs))
                .put(r.getString(StringRes.main_dashboard_btn4_tag), new MenuButton(ButtonType.DVIR, StringRes.main_hos_dvir))
                .put(r.getString(StringRes.main_dashboard_btn5_tag), new MenuButton(ButtonType.SHIFT_CYCLE, StringRes.main_hos_shift_cycle))
                .build();

        instance = new ButtonRegistry(opt, dash);
    }

    ButtonRegistry(ButtonMap driverOptions, ButtonMap dashboardButtons) {
        this.driverOptions = driverOptions;
        this.dashboardButtons = dashboardButtons;
    }

    public static class MenuButton {
        private final ButtonType type;
        private int labelResId;
        private String label;

        /**
         * label stays null here, so getLabel resolves labelResId instead.
         */
        MenuButton(ButtonType type, int labelResId) {
            this.type = type;
            this.labelResId = labelResId;
        }

        MenuButton(ButtonType type, String label) {
            this.type = type;
            this.label = label;
        }

        public ButtonType getType() {
            return type;
        }

        /**
         * A literal label wins; otherwise the resource id is resolved through ctx on every call,
         * and an id the resources lack yields null rather than an exception.
         */
        public String getLabel(Context ctx) {
            if (label == null) {
                try {
                    return ctx.getResources().getString(labelResId);
                } catch (Resources.NotFoundException e) {
                    return null;
                }
            } else {
                return label;
            }
        }
    }
}
