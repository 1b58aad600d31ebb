package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the back end's report service: builds the daily log and DVIR reports as plain text
 * PDF files from the stored data.
 */
final class Pdf {

    private static final int LINES_PER_PAGE = 52;

    private Pdf() {
    }

    /** The log of one day: the daily's header fields and the driver's events whose time falls on that date. */
    static byte[] dailyLog(Store store, long accountId, long userId, String logDate) {
        JsonObject user = store.user(userId);
        JsonObject account = store.account(accountId);
        List<String> lines = new ArrayList<>();
        lines.add("Driver: " + Store.str(user, "firstName") + " " + Store.str(user, "lastName") + " (" + Store.str(user, "login") + ")");
        lines.add("Carrier: " + Store.str(account, "name"));
        lines.add("Log date: " + logDate);
        for (Store.Rec r : store.recs("driver-daily")) {
            if (r.userId == userId && logDate.equals(Store.str(r.json, "logDate"))) {
                for (String key : new String[]{"carrier", "carrierDotNumber", "mainOfficeAddress", "homeTerminalAddress", "certified", "exceptions"}) {
                    if (Store.str(r.json, key) != null) lines.add(key + ": " + Store.str(r.json, key));
                }
                JsonElement vehicle = r.json.get("vehicle");
                if (vehicle != null && vehicle.isJsonObject()) lines.add("Vehicle: " + Store.str(vehicle.getAsJsonObject(), "name"));
            }
        }
        lines.add("");
        lines.add("Events:");
        List<Store.Rec> events = new ArrayList<>();
        for (Store.Rec r : store.recs("driver-history")) {
            String time = Store.str(r.json, "eventTime");
            if (r.userId == userId && time != null && time.startsWith(logDate) && Store.str(r.json, "deletedAt") == null) events.add(r);
        }
        events.sort((a, b) -> Long.compare(Store.millis(Store.str(a.json, "eventTime")), Store.millis(Store.str(b.json, "eventTime"))));
        for (Store.Rec r : events) {
            JsonObject h = r.json;
            String time = Store.str(h, "eventTime");
            lines.add((time.length() >= 19 ? time.substring(11, 19) : time) + "  " + Store.str(h, "eventType") + "  "
                    + nz(Store.str(h, "location")) + "  odometer " + nz(Store.str(h, "odometerKm")) + " km  " + nz(Store.str(h, "note")));
        }
        if (events.isEmpty()) lines.add("(no events)");
        return text("Driver's Daily Log " + logDate, lines);
    }

    /** One DVIR with its forms and the defects found. */
    static byte[] dvir(Store store, Store.Rec dvir) {
        JsonObject d = dvir.json;
        JsonObject user = store.user(dvir.userId);
        List<String> lines = new ArrayList<>();
        lines.add("Driver: " + Store.str(user, "firstName") + " " + Store.str(user, "lastName"));
        for (String key : new String[]{"startTime", "endTime", "inspectionType", "inspectorType", "equipmentCondition", "status",
                "location", "odometerKm", "generalComments", "certifyMessage"}) {
            if (Store.str(d, key) != null) lines.add(key + ": " + Store.str(d, key));
        }
        for (JsonElement formId : Store.arr(d, "dvirFormIds")) {
            Store.Rec form = store.rec("dvir-form", formId.getAsLong());
            if (form == null) continue;
            Store.Rec asset = store.rec("assets", Store.num(form.json, "equipmentId"));
            lines.add("");
            lines.add("Form: " + Store.str(form.json, "name") + (asset == null ? "" : "  Equipment: " + Store.str(asset.json, "name")));
            int defects = 0;
            for (JsonElement area : Store.arr(form.json, "areas")) {
                for (JsonElement p : Store.arr(area.getAsJsonObject(), "points")) {
                    JsonObject point = p.getAsJsonObject();
                    if ("false".equals(Store.str(point, "value"))) {
                        defects++;
                        lines.add("  Defect: " + Store.str(area.getAsJsonObject(), "name") + " / " + Store.str(point, "name")
                                + "  " + nz(Store.str(point, "comment")) + ("true".equals(Store.str(point, "repaired")) ? "  (repaired)" : ""));
                    }
                }
            }
            if (defects == 0) lines.add("  No defects");
        }
        return text("Driver Vehicle Inspection Report", lines);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A minimal PDF 1.4 file: Helvetica text, one line per entry, as many pages as needed. */
    static byte[] text(String title, List<String> lines) {
        List<String> all = new ArrayList<>(lines);
        int pages = Math.max(1, (all.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder s = new StringBuilder("BT /F1 14 Tf 50 750 Td (" + escape(title) + ") Tj ET\nBT /F1 10 Tf 14 TL 50 720 Td\n");
            for (String line : all.subList(i * LINES_PER_PAGE, Math.min(all.size(), (i + 1) * LINES_PER_PAGE))) {
                s.append('(').append(escape(line)).append(") Tj T*\n");
            }
            s.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) x.append(String.format("%010d 00000 n \n", off));
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\');
            b.append(c >= 32 && c < 127 ? c : '?');
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
