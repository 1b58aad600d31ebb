/*
 * Converts sets of driver violations to and from a JSON object whose "DriverViolations" key holds
 * an array of flat objects. toJson writes each violation through violationToJson. fromJson trims
 * the text to detect blank input, then parseViolations reads the array and parseViolation builds
 * each DriverViolation. Both directions use the same six keys, so text written by toJson can be
 * read back, with the timestamp stored in its toString form. The class holds no state and is used
 * through its single INSTANCE.
 */
package com.solnonia.vtlib.util;

import android.text.TextUtils;

import com.solnonia.hos.model.IDriverViolation;
import com.solnonia.hos.model.impl.DrivingRuleType;
import com.solnonia.vtlib.model.impl.DriverViolation;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DriverViolationJson {
    public static final DriverViolationJson INSTANCE = new DriverViolationJson();

    private DriverViolationJson() {
    }

    private final IDriverViolation parseViolation(JSONObject jsonNode) {
        String pref = "drivingRuleType";
        String ruleTypeName = jsonNode.optString(pref);
        // A missing or unknown rule name falls back to BREAK_DRIVE_HOURS instead of failing;
        // optString gives "" when the key is absent.
        DrivingRuleType ruleType = EnumParser.valueOfOrDefault(DrivingRuleType.class,
                ruleTypeName, DrivingRuleType.BREAK_DRIVE_HOURS);
        String circleLabel = jsonNode.optString("iconLabel");
        String message = jsonNode.optString("message");
        DateTime timeStamp = new DateTime(jsonNode.optString("timestamp"));
        String title = jsonNode.optString("title");
        String toolTipText = jsonNode.optString("toolTipText");

        return new DriverViolation(circleLabel, ruleType, message, timeStamp, title, toolTipText);
    }

    private final SortedSet<IDriverViolation> parseViolations(JSONObject jsonMainNode) throws JSONException {
        // The TreeSet keeps violations in their natural order and drops any that compare equal to
        // one already added.
        SortedSet<IDriverViolation> result = new TreeSet<>();
        // The array under this key is expected to be present, and each element must be a JSON
        // object or getJSONObject throws JSONException.
        JSONArray jsonChildArray = jsonMainNode.optJSONArray("DriverViolations");
        int i = 0;

        for (int length = jsonChildArray.length(); i < length; ++i) {
            JSONObject jsonChildNode = jsonChildArray.getJSONObject(i);
            result.add(this.parseViolation(jsonChildNode));
        }

        return result;
    }

    public final String toJson(Set<? extends IDriverViolation> violations) throws JSONException {
        JSONObject jsonMainNode = new JSONObject();
        JSONArray jsonChildArray = new JSONArray();
        for (IDriverViolation violation : violations) {
            jsonChildArray.put(this.violationToJson(violation));
        }

        jsonMainNode.put("DriverViolations", jsonChildArray);
        String json = jsonMainNode.toString();
        return json;
    }

    private final JSONObject violationToJson(IDriverViolation item) throws JSONException {
        JSONObject jsonNode = new JSONObject();
        jsonNode.put("drivingRuleType", item.getDrivingRuleType().name()).put("iconLabel",
                item.getIconLabel()).put("message", item.getMessage()).put("timestamp",
                item.getTimestamp().toString()).put("title", item.getTitle()).put("toolTipText",
                item.getToolTipText());
        return jsonNode;
    }

    public final SortedSet<IDriverViolation> fromJson(String text) throws JSONException {
        if (text != null) {
            // Skip characters up to ' ' at both ends to see whether anything is left
            int endIndex = text.length() - 1;
            int startIndex = 0;
            boolean startFound = false;

            // First advances startIndex past blank characters; once a non-blank one is found, it
            // scans endIndex backwards instead. For "  {}\n" this stops at startIndex 2 and
            // endIndex 3, giving "{}"; all-blank text leaves startIndex past endIndex and an empty
            // result.
            while (startIndex <= endIndex) {
                boolean inLower = text.charAt(startFound ? endIndex : startIndex) <= ' ';
                if (startFound) {
                    if (!inLower) {
                        break;
                    }

                    --endIndex;
                } else if (inLower) {
                    ++startIndex;
                } else {
                    startFound = true;
                }
            }

            String trimmed = text.subSequence(startIndex, endIndex + 1).toString();
            if (!TextUtils.isEmpty(trimmed)) {
                // The untrimmed text is parsed, because JSONObject skips surrounding whitespace
                // itself.
                JSONObject jsonMainNode = new JSONObject(text);
                return this.parseViolations(jsonMainNode);
            }
        }

        // Null or blank text yields an empty set rather than an exception.
        return new TreeSet<>();
    }
}
