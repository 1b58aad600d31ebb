/*
 * Exposes account-level HOS settings that are stored as name/value text rows behind
 * AccountPropertyDao. Each getter resolves its row name from string resources, reads the row with
 * findByName, converts the text to the getter's type, and falls back to a default when the row or
 * its value is absent. Pipe- and comma-separated values become enum collections. JSON values
 * become carrier, edit-reason and button-layout objects through Gson and org.json.
 * setDisplayStreetAddress writes back through setAccountProperty, which marks changed rows DIRTY.
 * Nothing read is cached, so each getter call queries the DAO again, and the alias methods at the
 * end forward to the primary getters.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.RInteger;
import app.StringRes;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.model.impl.CarrierInformation;
import com.solnonia.vtlib.model.impl.EditReason;
import com.solnonia.vtlib.model.impl.EmailServiceProvider;
import com.solnonia.vtlib.provider.dao.AccountPropertyDao;
import com.solnonia.vtlib.services.service_vbus.VbusDevice;
import com.solnonia.vtlib.services.service_vbus.VbusDeviceType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.joda.time.Duration;
import org.json.JSONObject;

/**
 * Reads and writes HOS related account properties stored in the local database.
 * Each typed lookup dispatches on the type of its default value; branches for
 * other types never match and fall back to the default.
 */
public class HosAccountProperties {

    /**
     * Simple class name. It prefixes Logcat lines, the VtReportErrorException messages sent to
     * Crashlytics, and the UnsupportedOperationException text built in the string getters.
     */
    private final String tag = HosAccountProperties.class.getSimpleName();
    /**
     * The only store this class touches. Every getter looks its row up by name through findByName,
     * and setAccountProperty inserts or updates through it.
     */
    private final AccountPropertyDao dbHelper;
    /**
     * Used only to decode the JSON lists of carrier information and edit reasons. Button layouts
     * are parsed with org.json instead.
     */
    private final Gson gson;
    /**
     * Application context rather than the caller's context. It is handed to VbusDevice when
     * building the per-device registration-id row name.
     */
    private final Context appContext;
    /**
     * Resources of the application context. They supply every property row name and most of the
     * default values.
     */
    private final Resources resources;

    /**
     * Kotlin null checks reject a null context, DAO or Gson immediately, before any field is
     * assigned. Only the application context and its Resources are kept, so the object holds no
     * field referring to the context that was passed in.
     */
    public HosAccountProperties(Context context, AccountPropertyDao acctPropDbHelper, Gson gson) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(acctPropDbHelper, "acctPropDbHelper");
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        this.dbHelper = acctPropDbHelper;
        this.gson = gson;
        Context applicationContext = context.getApplicationContext();

        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "context.applicationContext");
        this.appContext = applicationContext;
        Resources resources = appContext.getResources();

        Intrinsics.checkExpressionValueIsNotNull(resources, "appContext.resources");
        this.resources = resources;
    }

    /**
     * Builds the set of HosException constants listed in the driver-exceptions row, whose value is
     * a pipe-separated list of names. A missing row or null value becomes empty text. Pieces for
     * which EnumParser yields null are dropped. Because the result is an EnumSet, a name listed
     * twice appears once, and iteration follows declaration order rather than stored order.
     * getVisibleExceptions is the only caller; it uses this as the full set before removing hidden
     * ones.
     */
    private final EnumSet<HosException> getDriverExceptions() {
        String propName = this.resources.getString(StringRes.account_prop_hos_ui_driver_exceptions);
        AccountPropertyDao propertyDao = this.dbHelper;
        Intrinsics.checkExpressionValueIsNotNull(propName, "propName");
        AccountProperty property = propertyDao.findByName(propName);
        String name;

        String value;
        if(property != null) {
            value = property.getValue();
        } else {
            value = null;
        }

        if(value == null) {
            value = "";
        }

        // With ignoreCase false and limit 0, Kotlin's split keeps every piece, including empty
        // pieces from leading, trailing or doubled pipes. Pieces are not trimmed, so a name with
        // surrounding spaces reaches EnumParser unchanged.
        Iterable<String> names = StringsKt.split(value, new String[]{"|"}, false, 0);
        EnumSet<HosException> exceptions = EnumSet.noneOf(HosException.class);
        Iterator<String> iterator = names.iterator();

        while(iterator.hasNext()) {
            name = iterator.next();
            // Passing null as the fallback makes unrecognised names come back as null, so the
            // check below can skip them instead of adding a placeholder constant.
            HosException exception = EnumParser.valueOfOrDefault(HosException.class, name, (HosException)null);
            if(exception != null) {
                exceptions.add(exception);
            }
        }

        Intrinsics.checkExpressionValueIsNotNull(exceptions, "acctPropDbHelper.getByNa\u2026ll)\n                    }");
        return exceptions;
    }

    /**
     * Static accessor for an instance's DAO. The getters call it as this.getDbHelper(this), which
     * reads the same field as using dbHelper directly.
     */
    public static final AccountPropertyDao getDbHelper(HosAccountProperties instance) {
        return instance.dbHelper;
    }

    /**
     * Static accessor for the tag. The string getters use it when building their unsupported-type
     * exception message.
     */
    public static final String getTag(HosAccountProperties instance) {
        return instance.tag;
    }

    /**
     * Reads the log-days row as an int. A missing row, a null value, or text that is not a whole
     * number gives 0. For example, "14" gives 14, while "14.5" and "" both give 0. getHosSyncDays
     * uses this as a lower bound, and getLogDaysToShow and getMaxDays return it unchanged.
     */
    public final int getHosLogDays() {
        String propName = this.resources.getString(StringRes.account_prop_hos_log_days);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.account_prop_hos_log_days)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if((Object) "" instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if((Object) "" instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else {
            // The default here is the String "", so this is the branch that supplies the value:
            // the raw stored text, or null when the row or its value is absent.
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        }

        if(value == null) {
            // Null becomes empty text so that toIntOrNull below yields null and the 0 fallback
            // applies, instead of a null reaching the parser.
            value = "";
        }

        // toIntOrNull accepts only an optionally signed run of digits that fits in an int.
        // Anything else, including text too large for an int, becomes null and then 0.
        Integer days = StringsKt.toIntOrNull(value);
        return days != null?days.intValue():0;
    }

    /**
     * Returns the sync window in days as the largest of three values: the stored sync-days number,
     * 24, and getHosLogDays(). A missing or non-numeric sync value counts as 0, so it can never
     * beat 24. For example, sync "10" with 30 log days gives max(max(10, 24), 30) = 30, and sync
     * "40" with 7 log days gives 40. Each call queries the DAO twice, once here and once inside
     * getHosLogDays.
     */
    public final int getHosSyncDays() {
        String propName = this.resources.getString(StringRes.account_prop_hos_sync_days);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.account_prop_hos_sync_days)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if((Object) "" instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if((Object) "" instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else {
            // As in getHosLogDays, the "" default makes this branch the live one: it yields the
            // stored text or null.
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        }

        if(value == null) {
            value = "";
        }

        Integer days = StringsKt.toIntOrNull(value);
        int syncDays = days != null?days.intValue():0;
        // 24 is applied before the log-days comparison. Any smaller stored value, including a
        // negative one, is lifted to 24.
        int minimumDays = Math.max(syncDays, 24);
        return Math.max(minimumDays, this.getHosLogDays());
    }

    /**
     * Reads a whole number of seconds from the lock-screen duration row and wraps it in a Joda
     * Duration. Missing, null, empty or non-numeric text yields 10 seconds. A negative number is
     * not rejected and becomes a negative Duration. For example, "45" gives 45 seconds, while
     * "4.5" and "45s" give the 10-second fallback.
     */
    public final Duration getLockscreenDuration() {
        String propName = this.resources.getString(StringRes.preference_hos_lockscreen_duration_key);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.p\u2026_lockscreen_duration_key)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if((Object) "" instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if((Object) "" instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        }

        // Replacing null with empty text routes both the absent-row case and the unparseable-text
        // case into the same 10-second fallback below.
        if(value == null) {
            value = "";
        }

        // toLongOrNull accepts only an optionally signed run of digits. Whitespace, a decimal
        // point or a unit suffix makes it null, which selects the default.
        Long seconds = StringsKt.toLongOrNull(value);
        if(seconds != null) {
            long secondsValue = seconds.longValue();
            Duration duration = Duration.standardSeconds(secondsValue);
            Intrinsics.checkExpressionValueIsNotNull(duration, "Duration.standardSeconds(seconds)");
            return duration;
        } else {
            Duration defaultDuration = Duration.standardSeconds(10L);
            Intrinsics.checkExpressionValueIsNotNull(defaultDuration, "Duration.standardSeconds(seconds)");
            return defaultDuration;
        }
    }

    /**
     * Returns the stored RPM power threshold as an int, or 300 when the row is missing or its
     * value is null. It parses with Integer.parseInt rather than toIntOrNull, so stored text that
     * is present but not an integer throws NumberFormatException to the caller instead of falling
     * back. That includes an empty string. getRpmThreshold and getEngineRpmThreshold return this
     * same value.
     */
    public final int getRpmPowerThreshold() {
        String propName = this.resources.getString(StringRes.account_prop_hos_rpm_power_threshold_key);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_rpm_power_threshold_key)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if((Object) "300" instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if((Object) "300" instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        }

        // Only null is swapped for "300". An empty or non-numeric stored string is kept and
        // reaches parseInt below.
        String threshold = value;
        if(value == null) {
            threshold = "300";
        }

        // For example, "450" returns 450, a missing row returns 300, and "450.0" throws
        // NumberFormatException.
        return Integer.parseInt(threshold);
    }

    /**
     * Default false. The stored text is read with Boolean.parseBoolean, which returns true only
     * for "true" in any letter case. Any other present text, such as "1" or "yes", yields false
     * rather than the default. Only a missing row or a null value falls back to the default. No
     * alias forwards to this flag.
     */
    public final boolean isShippingInfoDailyReset() {
        String propName = this.resources.getString(StringRes.account_prop_hos_shippinginfo_dailyreset);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_shippinginfo_dailyreset)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        // parseBoolean never returns null, so value is null only when the row or its value is
        // absent. That is the one case that returns defaultValue.
        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true, so an account without this row shows documents. Any stored text other than a
     * case-insensitive "true" turns the flag off; for example, both "False" and "0" give false. An
     * empty stored string also gives false rather than the default.
     */
    public final boolean isShowDocuments() {
        String propName = this.resources.getString(StringRes.account_prop_hos_show_documents);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_prop_hos_show_documents)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true. isDvirEnabled and isInspectionEnabled return this same flag, so one stored row
     * drives all three names. Text such as "enabled" parses to false, not to the default, because
     * only "true" in any case is accepted.
     */
    public final boolean isDvirUiEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_ui_dvir);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.account_prop_hos_ui_dvir)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true, and isDvirCameraEnabled forwards here. An absent row or a null value keeps the
     * flag on. Any stored text other than "true", ignoring case, turns it off.
     */
    public final boolean isShowDvirCamera() {
        String propName = this.resources.getString(StringRes.account_prop_hos_show_dvir_camera);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026rop_hos_show_dvir_camera)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true, and isDvirExportEnabled forwards here. For example, a stored "TRUE" gives
     * true, a stored "" gives false because parseBoolean treats empty text as false, and no row at
     * all gives true.
     */
    public final boolean isCertifiedLogDvirShown() {
        String propName = this.resources.getString(StringRes.account_prop_hos_certifiedlog_dvir_show);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_certifiedlog_dvir_show)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, so the flag is on only when the row holds "true" in some letter case. No
     * alias forwards to it.
     */
    public final boolean isInspectionCheckAllShown() {
        String propName = this.resources.getString(StringRes.account_prop_hos_inspection_checkall_show);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026inspection_checkall_show)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, and isOffRoadEnabled returns it. A stored "True" enables it; "on" or "1"
     * leave it off.
     */
    public final boolean isOffRoad() {
        String propName = this.resources.getString(StringRes.account_prop_hos_off_road);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.account_prop_hos_off_road)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. Both isPersonalUseAccountEnabled and isPersonalConveyanceEnabled return this
     * value, so the two names always agree. Only a case-insensitive "true" in the row enables it.
     */
    public final boolean isPersonalConveyanceShown() {
        String propName = this.resources.getString(StringRes.account_prop_hos_personalconveyance_show);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_personalconveyance_show)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, and isTollRoadEnabled forwards here. A missing row, a null value or any text
     * other than "true" (case ignored) yields false.
     */
    public final boolean isTollRoad() {
        String propName = this.resources.getString(StringRes.account_prop_hos_toll_road);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.account_prop_hos_toll_road)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, and no alias forwards to it. Because the default equals what parseBoolean
     * gives for unrecognised text, every outcome except a stored "true" is false.
     */
    public final boolean isTrailerReminder() {
        String propName = this.resources.getString(StringRes.account_prop_hos_trailer_reminder);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026rop_hos_trailer_reminder)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. isYardMovesAccountEnabled and isYardMovesEnabled both return it, so they read
     * the same row.
     */
    public final boolean isYardMovesShown() {
        String propName = this.resources.getString(StringRes.account_prop_hos_yardmoves_show);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_prop_hos_yardmoves_show)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Turns the comma-separated device row into VbusDeviceType values in stored order. The result
     * is an ArrayList, unlike the EnumSet used for exceptions, so a name listed twice appears
     * twice and order follows the text. Pieces that EnumParser maps to null are skipped. These
     * include the empty piece produced by a missing row, or by two commas in a row, if EnumParser
     * returns null for it. allowedVbusDevices forwards here.
     */
    public final List<VbusDeviceType> getSupportedVbusDevices() {
        String propName = this.resources.getString(StringRes.account_prop_hos_supported_vbus_devices);
        AccountPropertyDao propertyDao = this.dbHelper;
        Intrinsics.checkExpressionValueIsNotNull(propName, "propName");
        AccountProperty property = propertyDao.findByName(propName);
        String value;

        if(property != null) {
            value = property.getValue();
        } else {
            value = null;
        }

        String text = value;
        if(value == null) {
            text = "";
        }

        // A plain comma separator with no trimming: a list written with spaces after the commas
        // passes names with a leading space to EnumParser.
        Iterable<String> names = StringsKt.split(text, new String[]{","}, false, 0);
        ArrayList<VbusDeviceType> devices = new ArrayList<>();
        Iterator<String> iterator = names.iterator();

        while(iterator.hasNext()) {
            String name = iterator.next();
            VbusDeviceType device = EnumParser.valueOfOrDefault(VbusDeviceType.class, name, (VbusDeviceType)null);
            if(device != null) {
                devices.add(device);
            }
        }

        return devices;
    }

    /**
     * Default true, and isGpsSpeedCheckEnabled forwards here. A missing row keeps the flag on. A
     * stored "false", or any other text that is not "true" ignoring case, turns it off.
     */
    public final boolean isUseGpsToVerifyStationary() {
        String propName = this.resources.getString(StringRes.account_prop_use_gps_to_verify_stationary);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026gps_to_verify_stationary)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, and isBreakCountUpEnabled forwards here. For example, "TRUE" enables it and
     * "yes" does not.
     */
    public final boolean isBreakCountupTimerEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_break_countup_timer_key);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_break_countup_timer_key)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. A case-insensitive "true" in the row sets the flag; anything else, including
     * an empty value, leaves it false.
     */
    public final boolean isDisableShorthaulLogging() {
        String propName = this.resources.getString(StringRes.account_prop_hos_disable_shorthaul_logging);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026isable_shorthaul_logging)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true. An absent row leaves team driving on. A stored value other than a
     * case-insensitive "true" switches it off.
     */
    public final boolean isTeamDrivingEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_teamdriving_enable);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026p_hos_teamdriving_enable)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. isAobrdAutoOnDutyEnabled and isAobrdStationaryTimerEnabled both return this
     * value, so one row controls both names.
     */
    public final boolean isAobrdPerformAutoOnDuty() {
        String propName = this.resources.getString(StringRes.account_prop_hos_aobrd_perform_auto_onduty);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026obrd_perform_auto_onduty)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * The default comes from a string resource rather than a literal, and it is parsed only when
     * the row or its value is missing. Both paths end in Integer.parseInt, so a non-integer stored
     * value or a non-integer resource string throws NumberFormatException. getAobrdSpeedThreshold
     * and getDrivingSpeedThreshold forward here.
     */
    public final int getVbusSpeedThresholdAobrd() {
        String propName = this.resources.getString(StringRes.preference_vbus_speed_threshold_aobrd_key);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.p\u2026peed_threshold_aobrd_key)");
        String defaultValue = this.resources.getString(StringRes.preference_vbus_speed_threshold_aobrd_default);
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            // A default of any type outside the five handled ones raises
            // UnsupportedOperationException carrying the tag. A String default never reaches this
            // check.
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        if(value == null) {
            // Only null is replaced by the resource default. An empty stored string is kept and
            // makes parseInt below throw.
            value = defaultValue;
        }

        // For example, "55" returns 55, while "55.5" or an empty stored value throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    /**
     * Default true, and isAobrdNextDayTimerEnabled forwards here. A missing row leaves it on; only
     * a case-insensitive "true" keeps it on once a value is stored.
     */
    public final boolean isAobrdStartOfDayEventsEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_aobrd_startofdayevents_enabled);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026startofdayevents_enabled)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Returns the account's stored app-version message, or the localized outdated-version text
     * from resources when the row or its value is absent. Text is returned exactly as stored, so
     * an empty stored string comes back empty instead of being replaced by the resource message.
     */
    public final String getAppVersionMessage() {
        String defaultValue = this.resources.getString(StringRes.error_version_outdated);
        String propName = this.resources.getString(StringRes.account_prop_app_version_android_message);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_version_android_message)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String message = value;
        if(value == null) {
            message = defaultValue;
        }

        Intrinsics.checkExpressionValueIsNotNull(message, "get(res.getString(R.stri\u2026message), defaultMessage)");
        return message;
    }

    /**
     * Default false. Only a stored case-insensitive "true" enables it, and no alias forwards here.
     */
    public final boolean isCalampBillingActivationEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_calamp_billing_activation_enabled);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026lling_activation_enabled)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, so carrier information is read-only unless the row holds "true" in some
     * letter case. It only gates editing; getCarrierInformation reads the data regardless of this
     * flag.
     */
    public final boolean isCarrierInformationEditable() {
        String propName = this.resources.getString(StringRes.account_prop_hos_carrier_information_edit);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026carrier_information_edit)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true. A missing row keeps the warning on. A stored "false", "0" or any other
     * non-"true" text turns it off.
     */
    public final boolean isCargoSecurementWarningEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_enable_cargo_securement_warning);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026cargo_securement_warning)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Reads the carrier-information row and hands the whole property, which may be null, to
     * parseCarrierInformation. That method returns an empty list for a missing, empty or
     * unparseable value instead of throwing.
     */
    public final List<CarrierInformation> getCarrierInformation() {
        String propName = this.resources.getString(StringRes.account_prop_hos_carrier_information);
        AccountPropertyDao propertyDao = this.dbHelper;
        Intrinsics.checkExpressionValueIsNotNull(propName, "propName");
        AccountProperty property = propertyDao.findByName(propName);
        return this.parseCarrierInformation(property);
    }

    /**
     * Default true, and isFuelRemarkEnabled forwards here. Any stored text other than "true",
     * ignoring case, disables it.
     */
    public final boolean isCreateFuelReceiptRemark() {
        String propName = this.resources.getString(StringRes.account_prop_create_fuel_receipt_remark);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026eate_fuel_receipt_remark)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false, and isCacheProcessingDisabled forwards here. A stored "true" (any case) sets
     * it; anything else leaves cache processing enabled.
     */
    public final boolean isDisableCacheProcessing() {
        String propName = this.resources.getString(StringRes.account_prop_hos_disable_cache_processing);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026disable_cache_processing)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. Only a case-insensitive "true" in the row makes it true; no alias forwards
     * here.
     */
    public final boolean isDisableUnidentifiedDrivingFromDiscrepancy() {
        String propName = this.resources.getString(StringRes.account_prop_hos_disable_unidentified_driving_from_discrepancy);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026driving_from_discrepancy)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default false. setDisplayStreetAddress writes "true" or "false" under the same key, and
     * those texts are read back exactly. useFullAddressForAobrd, isAobrdAllowed,
     * isReverseGeocodingEnabled and isAobrdLocationDisabled all return this value.
     */
    public final boolean isDisplayStreetAddress() {
        String propName = this.resources.getString(StringRes.account_prop_hos_display_street_address);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_display_street_address)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Default true, and getAllowDriverEditing forwards here. A missing row allows editing. A
     * stored value that is not "true", ignoring case, disables it.
     */
    public final boolean isDriverEditingEnabled() {
        String propName = this.resources.getString(StringRes.account_prop_hos_driver_editing_enabled);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_driver_editing_enabled)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Starts from an integer resource default, takes the stored integer when present and
     * parseable, and clamps the result to the range 0 to 300. For example, "500" gives 300, "-4"
     * gives 0, and "abc" or no row gives the resource default clamped to the same range. If a
     * NumberFormatException escapes the try, the unclamped resource default is returned.
     */
    public final int getDriverStatusCacheSize() {
        // Read before the try so the catch below can still return it.
        int cacheSize = this.resources.getInteger(RInteger.account_prop_hos_driverstatus_cachesize_default);

        try {
            String propName = this.resources.getString(StringRes.account_prop_hos_driverstatus_cachesize);
            Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_driverstatus_cachesize)");
            Integer defaultValue = Integer.valueOf(cacheSize);
            AccountProperty property = this.getDbHelper(this).findByName(propName);

            String text;
            Integer value;
            // This getter skips the type dispatch and reads the row with toIntOrNull directly.
            // Text that is not an int, or is out of int range, becomes null.
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = StringsKt.toIntOrNull(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            if(!(value instanceof Integer)) {
                value = null;
            }

            Integer configured = value;
            if(configured == null) {
                configured = defaultValue;
            }

            // The lower bound 0 is applied first and the upper bound 300 second, so any int lands
            // in the range 0 to 300.
            cacheSize = Math.max(configured.intValue(), 0);
            return Math.min(cacheSize, 300);
        } catch (NumberFormatException e) {
            return cacheSize;
        }
    }

    /**
     * Parses the default seconds from a string resource with Long.parseLong before the DAO is
     * queried. A non-numeric resource therefore throws NumberFormatException on every call. The
     * stored value is read as a Long, and the result is never less than 60 seconds. For example,
     * "30" gives 60 seconds, "300" gives 300 seconds, and "x" falls back to the resource default,
     * which is then raised to 60 the same way.
     */
    public final Duration getDriverStatusUpdateFrequency() {
        String defaultText = this.resources.getString(StringRes.account_prop_hos_driverstatus_updatefrequency_default);
        Intrinsics.checkExpressionValueIsNotNull(defaultText, "res.getString(R.string.a\u2026_updatefrequency_default)");
        long defaultSeconds = Long.parseLong(defaultText);
        String propName = this.resources.getString(StringRes.account_prop_hos_driverstatus_updatefrequency);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026erstatus_updatefrequency)");
        // Boxed as Long, so the dispatch below falls through to its last branch, which uses
        // toLongOrNull.
        Long defaultValue = defaultSeconds;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String text;
        Long value;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Long)(Object)(((Object)number) instanceof Long?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (Long)(Object)(((Object)flag) instanceof Long?flag:null);
        } else if(((Object)defaultValue) instanceof String) {
            if(property != null) {
                text = property.getValue();
            } else {
                text = null;
            }

            value = (Long)(Object)(((Object)text) instanceof Long?text:null);
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (Long)(Object)(((Object)decimal) instanceof Long?decimal:null);
        } else {
            // This final branch is the one that runs. Stored text that is not an optionally signed
            // whole number becomes null, and the resource default is used.
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = StringsKt.toLongOrNull(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            if(!(value instanceof Long)) {
                value = null;
            }
        }

        long seconds = (value != null?value:defaultValue).longValue();
        // 60 seconds is the lower bound for both stored and default values. A zero or negative
        // setting also ends as 60 seconds.
        long frequency = Math.max(seconds, 60L);
        Duration duration = Duration.standardSeconds(frequency);
        Intrinsics.checkExpressionValueIsNotNull(duration, "Duration.standardSeconds(secs)");
        return duration;
    }

    /**
     * Default true, and isPreTripDvirCheckEnabled forwards here. A stored "false", or any text
     * other than "true" ignoring case, turns it off.
     */
    public final boolean isPreTripNotPerformedRemark() {
        String propName = this.resources.getString(StringRes.account_prop_hos_dvir_pre_trip_not_performed_remark);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026rip_not_performed_remark)");
        boolean defaultValue = true;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Returns the stored ELD identifier text, or the identifier default from resources when the
     * row or its value is absent. No format check is applied to the stored text. getEldId forwards
     * here.
     */
    public final String getEldIdentifier() {
        String defaultValue = this.resources.getString(StringRes.account_prop_hos_eld_identifier_default);
        String propName = this.resources.getString(StringRes.account_prop_hos_eld_identifier);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_prop_hos_eld_identifier)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String identifier = value;
        if(value == null) {
            identifier = defaultValue;
        }

        Intrinsics.checkExpressionValueIsNotNull(identifier, "get(res.getString(R.stri\u2026r), defaultEldIdentifier)");
        return identifier;
    }

    /**
     * Returns the stored ELD provider text, or the provider default string resource when the row
     * or its value is missing. Stored text is passed through unchanged. getEldManufacturer
     * forwards here.
     */
    public final String getEldProvider() {
        String defaultValue = this.resources.getString(StringRes.account_prop_hos_eld_provider_default);
        String propName = this.resources.getString(StringRes.account_prop_hos_eld_provider);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026nt_prop_hos_eld_provider)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String provider = value;
        if(value == null) {
            provider = defaultValue;
        }

        Intrinsics.checkExpressionValueIsNotNull(provider, "get(res.getString(R.stri\u2026der), defaultEldProvider)");
        return provider;
    }

    /**
     * The default is the name of EmailServiceProvider.SERVER, so the text lookup yields either the
     * stored text or that name. The name is then resolved by EnumParser with SERVER passed as its
     * fallback.
     */
    public final EmailServiceProvider getEmailServiceProvider() {
        String propName = this.resources.getString(StringRes.account_prop_hos_email_service_provider);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_email_service_provider)");
        String defaultValue = EmailServiceProvider.SERVER.name();
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String providerName = value;
        if(value == null) {
            providerName = defaultValue;
        }

        // providerName is non-null at this point: it is either the stored text or SERVER's name.
        Object provider = EnumParser.valueOfOrDefault(EmailServiceProvider.class, providerName, EmailServiceProvider.SERVER);
        Intrinsics.checkExpressionValueIsNotNull(provider, "EnumUtils.getEnum(EmailS\u2026ilServiceProvider.SERVER)");
        return (EmailServiceProvider)provider;
    }

    /**
     * Default false. isDrivingEventsEnabled and isDrivingBlockedWhenDisconnected both return this
     * flag, so they cannot differ from each other.
     */
    public final boolean isTempEnableAssetFlagForVbusConnection() {
        String propName = this.resources.getString(StringRes.account_prop_hos_temp_enable_assetflag_for_vbusconnection);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026tflag_for_vbusconnection)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Turns the stored seconds, or "20" when the row or its value is absent, into a Duration.
     * Long.parseLong throws NumberFormatException on present text that is empty or non-numeric.
     * For example, "45" gives 45 seconds and a missing row gives 20 seconds. getMalSyncTimeout
     * forwards here.
     */
    public final Duration getEngineSyncDuration() {
        String propName = this.resources.getString(StringRes.preference_hos_enginesync_duration_key);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.p\u2026_enginesync_duration_key)");
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if((Object) "20" instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if((Object) "20" instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        }

        String secondsText = value;
        if(value == null) {
            // Only null becomes "20". An empty stored string is kept and makes parseLong throw.
            secondsText = "20";
        }

        long seconds = Long.parseLong(secondsText);
        Duration duration = Duration.standardSeconds(seconds);
        Intrinsics.checkExpressionValueIsNotNull(duration, "Duration.standardSeconds(seconds)");
        return duration;
    }

    /**
     * Computes the driver exceptions minus the hidden exceptions. The hidden list is parsed from
     * its own pipe-separated row into an ArrayList. getDriverExceptions then supplies the full
     * set, and each member not found in the hidden list is kept. For example, if the driver row
     * names three valid constants and the hidden row names one of them, the result holds the other
     * two. A hidden name that is not in the driver row has no effect. getExceptions forwards here.
     */
    public final EnumSet<HosException> getVisibleExceptions() {
        String propName = this.resources.getString(StringRes.account_prop_hos_ui_driver_hidden_exceptions);
        AccountPropertyDao propertyDao = this.dbHelper;
        Intrinsics.checkExpressionValueIsNotNull(propName, "propName");
        AccountProperty property = propertyDao.findByName(propName);
        String value;

        if(property != null) {
            value = property.getValue();
        } else {
            value = null;
        }

        String text = value;
        if(value == null) {
            text = "";
        }

        // The same splitting rules as getDriverExceptions apply: empty pieces are kept and names
        // are not trimmed before EnumParser sees them.
        Iterable<String> names = StringsKt.split(text, new String[]{"|"}, false, 0);
        ArrayList<HosException> hiddenExceptions = new ArrayList<>();
        Iterator<String> iterator = names.iterator();

        while(iterator.hasNext()) {
            String name = iterator.next();
            HosException exception = EnumParser.valueOfOrDefault(HosException.class, name, (HosException)null);
            if(exception != null) {
                hiddenExceptions.add(exception);
            }
        }

        // Fetched after the hidden list is built. The result is an EnumSet, so it iterates in
        // declaration order and has no duplicates, whatever the order of the stored text.
        Iterable<HosException> supportedExceptions = this.getDriverExceptions();
        EnumSet<HosException> visibleExceptions = EnumSet.noneOf(HosException.class);
        Iterator<HosException> supportedIterator = supportedExceptions.iterator();

        while(supportedIterator.hasNext()) {
            HosException exception = supportedIterator.next();
            // contains scans the hidden ArrayList once per supported constant. A duplicate in the
            // hidden text does not change the outcome.
            if(!hiddenExceptions.contains(exception)) {
                visibleExceptions.add(exception);
            }
        }

        Intrinsics.checkExpressionValueIsNotNull(visibleExceptions, "supportedExceptionList.f\u2026Exceptions.contains(it) }");
        return visibleExceptions;
    }

    /**
     * Default false. Only a case-insensitive "true" in the row hides the remarks; every other
     * value shows them.
     */
    public final boolean isHideBorderCrossingRemarks() {
        String propName = this.resources.getString(StringRes.account_prop_hos_hide_border_crossing_remarks);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_border_crossing_remarks)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Reads the edit-reasons row and passes it, possibly null, to parseEditReasons. That method
     * always returns a list, empty when the value is missing or bad JSON. getEditReasons forwards
     * here.
     */
    public final List<EditReason> getDriverHistoryEditReasons() {
        String propName = this.resources.getString(StringRes.account_prop_hos_driverhistory_editreasons);
        AccountPropertyDao propertyDao = this.dbHelper;
        Intrinsics.checkExpressionValueIsNotNull(propName, "propName");
        AccountProperty property = propertyDao.findByName(propName);
        return this.parseEditReasons(property);
    }

    /**
     * Writes a value as text via String.valueOf, so true becomes "true" and a null value becomes
     * "null". A missing row is inserted as a new AccountProperty. An existing row is changed only
     * when its text differs, and is then marked RestState.DIRTY before update. For example,
     * storing true over "true" does nothing, while storing false over "true" updates the row and
     * marks it dirty.
     */
    private final <T> void setAccountProperty(String name, T value) {
        AccountProperty property = this.dbHelper.findByName(name);
        if(property == null) {
            AccountProperty newProperty = new AccountProperty(name, String.valueOf(value));
            this.dbHelper.insert(newProperty);
        } else {
            String currentValue = property.getValue();
            // areEqual is null-safe, so a row whose stored value is null compares as different and
            // gets updated.
            if(!Intrinsics.areEqual(currentValue, String.valueOf(value))) {
                property.setValue(String.valueOf(value));
                // DIRTY is set only on a real change, so repeating the same write leaves the row's
                // rest state untouched.
                property.setRestState(RestState.DIRTY);
                this.dbHelper.update(property);
            }

        }
    }

    /**
     * Default false, and isRegulationModeEditable forwards here. A stored "TRUE" or "true" enables
     * it; "1" does not.
     */
    public final boolean isAllowSpecifyRegulationMode() {
        String propName = this.resources.getString(StringRes.account_prop_hos_allow_specify_regulation_mode);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_specify_regulation_mode)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * A null property, a null value or an empty value returns an empty list without calling Gson.
     * Otherwise the JSON is decoded as a List of EditReason. Any exception is logged and reported,
     * then replaced by an empty list. This includes a null decode result, which the Kotlin check
     * inside the try turns into an exception. Callers therefore always receive a non-null list.
     */
    private final List<EditReason> parseEditReasons(AccountProperty accountProperty) {
        if(accountProperty != null && !TextUtils.isEmpty((CharSequence)accountProperty.getValue())) {
            Object reasons;
            try {
                // The TypeToken subclass carries the element type, so Gson builds EditReason
                // objects rather than generic maps for each array entry.
                reasons = this.gson.fromJson(accountProperty.getValue(), (new HosAccountProperties.EditReasonListToken()).getType());
                Intrinsics.checkExpressionValueIsNotNull(reasons, "gson.fromJson(accountPro\u2026t<EditReason>>() {}.type)");
            } catch (Exception e) {
                // Failures go both to Logcat and to Crashlytics, wrapped in
                // VtReportErrorException, and are then swallowed so the getter does not throw.
                Log.e(this.tag, "[parseJsonDriverHistoryEditReasons] Error Parsing JSON", (Throwable)e);
                Crashlytics.logException((Throwable)(new VtReportErrorException(this.tag + " :[parseJsonDriverHistoryEditReasons] Error Parsing JSON", (Throwable)e)));
                reasons = CollectionsKt.emptyList();
            }

            return (List)reasons;
        } else {
            return (List)CollectionsKt.emptyList();
        }
    }

    /**
     * Default false, and isEquipmentManagementEnabled forwards here. A missing row or any
     * non-"true" text keeps equipment management off.
     */
    public final boolean isAllowDriverManageEquipment() {
        String propName = this.resources.getString(StringRes.account_prop_hos_allow_driver_manage_equipment);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026_driver_manage_equipment)");
        boolean defaultValue = false;
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        Boolean value;
        String text;
        Integer number;
        if(((Object)defaultValue) instanceof Integer) {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (Boolean)(Object)(((Object)number) instanceof Boolean?number:null);
        } else {
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    value = Boolean.parseBoolean(text);
                } else {
                    value = null;
                }
            } else {
                value = null;
            }

            value = value instanceof Boolean?value:null;
        }

        return value != null?value.booleanValue():defaultValue;
    }

    /**
     * Stores the flag under the same resource key that isDisplayStreetAddress reads, as "true" or
     * "false". The change therefore also shows through useFullAddressForAobrd, isAobrdAllowed,
     * isReverseGeocodingEnabled and isAobrdLocationDisabled. Writing the current value again is a
     * no-op in setAccountProperty.
     */
    public final void setDisplayStreetAddress(boolean displayStreetAddress) {
        String propName = this.resources.getString(StringRes.account_prop_hos_display_street_address);
        Intrinsics.checkExpressionValueIsNotNull(propName, "res.getString(R.string.a\u2026s_display_street_address)");
        this.setAccountProperty(propName, Boolean.valueOf(displayStreetAddress));
    }

    /**
     * A null property or an empty or null value yields an empty list. Otherwise Gson decodes the
     * text as a List of CarrierInformation. Any exception, or a null result caught by the Kotlin
     * check inside the try, is logged to Logcat, reported to Crashlytics and replaced by an empty
     * list. getCarrierInformation is the only caller.
     */
    private final List<CarrierInformation> parseCarrierInformation(AccountProperty accountProperty) {
        if(accountProperty != null && !TextUtils.isEmpty((CharSequence)accountProperty.getValue())) {
            Object carriers;
            try {
                // The CarrierInfoListToken subclass supplies the full generic list type, so each
                // JSON array element is built as a CarrierInformation.
                carriers = this.gson.fromJson(accountProperty.getValue(), (new HosAccountProperties.CarrierInfoListToken()).getType());
                Intrinsics.checkExpressionValueIsNotNull(carriers, "gson.fromJson(accountPro\u2026rInformation>>() {}.type)");
            } catch (Exception e) {
                Log.e(this.tag, "[parseJsonCarrierInformation] Error Parsing JSON", (Throwable)e);
                Crashlytics.logException((Throwable)(new VtReportErrorException(this.tag + " :[parseJsonCarrierInformation] Error Parsing JSON", (Throwable)e)));
                carriers = CollectionsKt.emptyList();
            }

            return (List)carriers;
        } else {
            return (List)CollectionsKt.emptyList();
        }
    }

    /**
     * Unlike the other getters, the row name is not a fixed resource key. It comes from the
     * device's getEldRegistrationIdAcctPropKey with the application context, so each device can
     * have its own registration-id row. An absent row or null value returns the registration-id
     * default string resource. A null device is rejected by the Kotlin check before any lookup.
     */
    public final String getEldRegistrationId(VbusDevice vbusDevice) {
        Intrinsics.checkParameterIsNotNull(vbusDevice, "vbusDevice");
        String defaultValue = this.resources.getString(StringRes.account_prop_hos_eld_registration_id_default);
        String propName = vbusDevice.getEldRegistrationIdAcctPropKey(this.appContext);
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String registrationId = value;
        if(value == null) {
            registrationId = defaultValue;
        }

        Intrinsics.checkExpressionValueIsNotNull(registrationId, "get(vbusDevice.getEldReg\u2026t), defaultEldIdentifier)");
        return registrationId;
    }

    /**
     * Chooses the portrait or landscape row via getButtonsLayoutKey, reads its JSON text, and
     * builds a ButtonRegistry from the driverOptions and mainDashboard objects. When the row is
     * absent, the empty_string resource text is used instead. Null or blank text returns
     * ButtonRegistry.instance. Any exception while parsing also returns ButtonRegistry.instance,
     * so one malformed button discards the whole layout. getConfiguredButtons forwards here.
     */
    public final ButtonRegistry getHosConfiguredButtons(int layoutType) {
        Resources res = this.resources;
        String propName = this.getButtonsLayoutKey(res, layoutType);
        String defaultValue = this.resources.getString(StringRes.empty_string);
        AccountProperty property = this.getDbHelper(this).findByName(propName);

        String value;
        String text;
        if(((Object)defaultValue) instanceof Integer) {
            Integer number;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    number = StringsKt.toIntOrNull(text);
                } else {
                    number = null;
                }
            } else {
                number = null;
            }

            value = (String)(Object)(((Object)number) instanceof String?number:null);
        } else if(((Object)defaultValue) instanceof Boolean) {
            Boolean flag;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    flag = Boolean.parseBoolean(text);
                } else {
                    flag = null;
                }
            } else {
                flag = null;
            }

            value = (String)(Object)(((Object)flag) instanceof String?flag:null);
        } else if(defaultValue instanceof String) {
            if(property != null) {
                value = property.getValue();
            } else {
                value = null;
            }

            if(!(value instanceof String)) {
                value = null;
            }
        } else if(((Object)defaultValue) instanceof Double) {
            Double decimal;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    decimal = StringsKt.toDoubleOrNull(text);
                } else {
                    decimal = null;
                }
            } else {
                decimal = null;
            }

            value = (String)(Object)(((Object)decimal) instanceof String?decimal:null);
        } else {
            if(!(((Object)defaultValue) instanceof Long)) {
                throw new UnsupportedOperationException(this.getTag(this) + " unsupported type");
            }

            Long longNumber;
            if(property != null) {
                text = property.getValue();
                if(text != null) {
                    longNumber = StringsKt.toLongOrNull(text);
                } else {
                    longNumber = null;
                }
            } else {
                longNumber = null;
            }

            value = (String)(Object)(((Object)longNumber) instanceof String?longNumber:null);
        }

        String layoutJson = value;
        if(value == null) {
            layoutJson = defaultValue;
        }

        // isBlank treats whitespace-only text as blank, so such a value returns the default
        // registry without attempting a JSON parse.
        if(layoutJson == null || StringsKt.isBlank((CharSequence)layoutJson)) {
            ButtonRegistry defaultButtons = ButtonRegistry.instance;
            Intrinsics.checkExpressionValueIsNotNull(defaultButtons, "HosConfiguredButtons.DEFAULT_BUTTONS");
            return defaultButtons;
        } else {
            ButtonRegistry buttons;
            try {
                // The JSONObject constructor throws JSONException for text that is not a JSON
                // object. The catch below turns that into the default registry.
                JSONObject layout = new JSONObject(layoutJson);
                // Both containers are required. If either is missing, parseButtonContainer throws
                // and the whole layout falls back to the default.
                ButtonRegistry.ButtonMap driverOptions = this.parseButtonContainer(layout, "driverOptions");
                ButtonRegistry.ButtonMap mainDashboard = this.parseButtonContainer(layout, "mainDashboard");
                buttons = new ButtonRegistry(driverOptions, mainDashboard);
            } catch (Exception e) {
                // Unlike the Gson parsers, this failure is only logged to Logcat and is not
                // reported to Crashlytics.
                Log.e(this.tag, "Error processing JSON", (Throwable)e);
                buttons = ButtonRegistry.instance;
                Intrinsics.checkExpressionValueIsNotNull(buttons, "HosConfiguredButtons.DEFAULT_BUTTONS");
            }

            return buttons;
        }
    }

    /**
     * Reads one named container object and maps each of its keys, used as a position, to a
     * MenuButton built from that entry's key and name fields. optJSONObject returns null when the
     * container or an entry is missing or not an object, and the calls made on it then throw
     * NullPointerException. Enum.valueOf throws IllegalArgumentException for an unknown key. None
     * of these are caught here; each ends in the caller's default-registry fallback.
     */
    private final ButtonRegistry.ButtonMap parseButtonContainer(JSONObject buttonMapsJson, String key) {
        ButtonRegistry.ButtonMap.ButtonMapBuilder builder = new ButtonRegistry.ButtonMap.ButtonMapBuilder();
        JSONObject container = buttonMapsJson.optJSONObject(key);
        Iterator<String> iterator = container.keys();

        while(iterator.hasNext()) {
            String position = iterator.next();
            JSONObject buttonJson = container.optJSONObject(position);
            ButtonRegistry.ButtonType buttonType = null;
            // An empty or absent key field leaves the button type null, but the button is still
            // added under its position. optString returns an empty string for a missing name.
            if(!TextUtils.isEmpty((CharSequence)buttonJson.optString("key"))) {
                buttonType = Enum.valueOf(ButtonRegistry.ButtonType.class, buttonJson.optString("key"));
            }

            ButtonRegistry.MenuButton button = new ButtonRegistry.MenuButton(buttonType, buttonJson.optString("name"));
            // Each JSON key is used as the position. A position repeated in the text cannot occur
            // because JSONObject keeps one value per key.
            builder.put(position, button);
        }

        ButtonRegistry.ButtonMap buttonMap = builder.build();
        Intrinsics.checkExpressionValueIsNotNull(buttonMap, "buttonContainerBuilder.build()");
        return buttonMap;
    }

    /**
     * A layoutType of 1 selects the portrait row key. Every other value, including 0 and negative
     * numbers, selects the landscape row key.
     */
    private final String getButtonsLayoutKey(Resources res, int layoutType) {
        String key;
        if(layoutType == 1) {
            key = res.getString(StringRes.account_prop_hos_ui_buttons_layout_portrait);
            Intrinsics.checkExpressionValueIsNotNull(key, "res.getString(R.string.a\u2026_buttons_layout_portrait)");
        } else {
            key = res.getString(StringRes.account_prop_hos_ui_buttons_layout_landscape);
            Intrinsics.checkExpressionValueIsNotNull(key, "res.getString(R.string.a\u2026buttons_layout_landscape)");
        }

        return key;
    }

    // Names the screens and services use for the same properties.
    public final int getLogDaysToShow() { return getHosLogDays(); }
    /**
     * getMaxDays returns the log-days value, not getHosSyncDays, so it has no 24-day lower bound
     * and is 0 when the row is missing.
     */
    public final int getMaxDays() { return getHosLogDays(); }
    public final int getRpmThreshold() { return getRpmPowerThreshold(); }
    /**
     * Both RPM names share the parseInt path of getRpmPowerThreshold and can throw
     * NumberFormatException in the same way.
     */
    public final int getEngineRpmThreshold() { return getRpmPowerThreshold(); }
    public final int getAobrdSpeedThreshold() { return getVbusSpeedThresholdAobrd(); }
    /**
     * getDrivingSpeedThreshold returns the AOBRD speed row, the same int as
     * getAobrdSpeedThreshold, with the same parse behavior.
     */
    public final int getDrivingSpeedThreshold() { return getVbusSpeedThresholdAobrd(); }
    public final boolean isDvirEnabled() { return isDvirUiEnabled(); }
    public final boolean isInspectionEnabled() { return isDvirUiEnabled(); }
    public final boolean isDvirCameraEnabled() { return isShowDvirCamera(); }
    /**
     * isDvirExportEnabled reads the certified-log DVIR flag, default true.
     */
    public final boolean isDvirExportEnabled() { return isCertifiedLogDvirShown(); }
    public final boolean isOffRoadEnabled() { return isOffRoad(); }
    public final boolean isTollRoadEnabled() { return isTollRoad(); }
    /**
     * Both personal-conveyance names resolve to one row with default false.
     */
    public final boolean isPersonalUseAccountEnabled() { return isPersonalConveyanceShown(); }
    public final boolean isPersonalConveyanceEnabled() { return isPersonalConveyanceShown(); }
    public final boolean isYardMovesAccountEnabled() { return isYardMovesShown(); }
    public final boolean isYardMovesEnabled() { return isYardMovesShown(); }
    public final boolean isGpsSpeedCheckEnabled() { return isUseGpsToVerifyStationary(); }
    public final boolean isBreakCountUpEnabled() { return isBreakCountupTimerEnabled(); }
    public final boolean isAobrdAutoOnDutyEnabled() { return isAobrdPerformAutoOnDuty(); }
    /**
     * isAobrdStationaryTimerEnabled reads the auto-on-duty flag, default false, exactly as
     * isAobrdAutoOnDutyEnabled does.
     */
    public final boolean isAobrdStationaryTimerEnabled() { return isAobrdPerformAutoOnDuty(); }
    /**
     * isAobrdNextDayTimerEnabled reads the start-of-day-events flag, whose default is true.
     */
    public final boolean isAobrdNextDayTimerEnabled() { return isAobrdStartOfDayEventsEnabled(); }
    public final boolean isFuelRemarkEnabled() { return isCreateFuelReceiptRemark(); }
    public final boolean isCacheProcessingDisabled() { return isDisableCacheProcessing(); }
    /**
     * This name and the three below it all return the street-address flag, default false, which
     * setDisplayStreetAddress can change.
     */
    public final boolean useFullAddressForAobrd() { return isDisplayStreetAddress(); }
    public final boolean isAobrdAllowed() { return isDisplayStreetAddress(); }
    public final boolean isReverseGeocodingEnabled() { return isDisplayStreetAddress(); }
    /**
     * isAobrdLocationDisabled returns the street-address flag as is, without negation, so it is
     * true exactly when isDisplayStreetAddress is true.
     */
    public final boolean isAobrdLocationDisabled() { return isDisplayStreetAddress(); }
    public final boolean getAllowDriverEditing() { return isDriverEditingEnabled(); }
    public final boolean isPreTripDvirCheckEnabled() { return isPreTripNotPerformedRemark(); }
    /**
     * isDrivingEventsEnabled and isDrivingBlockedWhenDisconnected both read the same asset-flag
     * row, default false.
     */
    public final boolean isDrivingEventsEnabled() { return isTempEnableAssetFlagForVbusConnection(); }
    public final boolean isDrivingBlockedWhenDisconnected() { return isTempEnableAssetFlagForVbusConnection(); }
    public final boolean isRegulationModeEditable() { return isAllowSpecifyRegulationMode(); }
    public final boolean isEquipmentManagementEnabled() { return isAllowDriverManageEquipment(); }
    public final String getEldId() { return getEldIdentifier(); }
    public final String getEldManufacturer() { return getEldProvider(); }
    /**
     * getMalSyncTimeout returns the engine-sync Duration, with its 20-second default and its
     * NumberFormatException on unparseable stored text.
     */
    public final Duration getMalSyncTimeout() { return getEngineSyncDuration(); }
    /**
     * getExceptions returns the visible set, that is, the driver exceptions with hidden ones
     * removed, not the full driver list.
     */
    public final EnumSet<HosException> getExceptions() { return getVisibleExceptions(); }
    public final List<EditReason> getEditReasons() { return getDriverHistoryEditReasons(); }
    public final List<VbusDeviceType> allowedVbusDevices() { return getSupportedVbusDevices(); }
    /**
     * The layout type is passed through unchanged: 1 selects portrait, anything else landscape.
     */
    public final ButtonRegistry getConfiguredButtons(int layoutType) { return getHosConfiguredButtons(layoutType); }

    /**
     * TypeToken subclass that fixes List<? extends CarrierInformation> as Gson's target type.
     * Without it, Java erasure would leave only the raw List class and Gson would not know the
     * element type. Gson only calls getType on it.
     */
    private class CarrierInfoListToken extends TypeToken<List<? extends CarrierInformation>> {
    }

    /**
     * TypeToken subclass that fixes List<? extends EditReason> as Gson's target, so
     * parseEditReasons decodes each element as an EditReason rather than a generic map.
     */
    private class EditReasonListToken extends TypeToken<List<? extends EditReason>> {
    }
}
