package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stands in for the FMCSA file validation: checks an ELD output file as far as its layout and check
 * values go (sections in order, fields per record, line and file check values) and answers with the
 * status and error list the app reads.
 */
final class EldFile {

    private static final String[] SECTIONS = {"ELD File Header Segment:", "User List:", "CMV List:", "ELD Event List:",
            "ELD Event Annotations or Comments:", "Driver's Certification/Recertification Actions:",
            "Malfunctions and Data Diagnostic Events:", "ELD Login/Logout Report:",
            "CMV Engine Power-Up and Shut Down Activity:", "Unidentified Driver Profile Records:"};
    /** Fields per record of each section, the check value not counted; the header has one count per line. */
    private static final int[] FIELDS = {0, 4, 3, 17, 6, 6, 8, 7, 12, 15};
    private static final int[] HEADER_FIELDS = {5, 3, 3, 5, 2, 6, 4};

    private final JsonArray errors = new JsonArray();
    private boolean warned;

    private EldFile() {
    }

    /** Returns {status, errors}: status Error when any error was found, else Warning or Information. */
    static JsonObject check(String fileName, String content) {
        EldFile f = new EldFile();
        f.run(fileName == null ? "" : fileName, content == null ? "" : content);
        JsonObject r = new JsonObject();
        boolean error = false;
        for (int i = 0; i < f.errors.size(); i++) {
            error |= "Error".equals(f.errors.get(i).getAsJsonObject().get("errorType").getAsString());
        }
        r.addProperty("status", error ? "Error" : f.warned ? "Warning" : "Information");
        r.add("errors", f.errors);
        return r;
    }

    /** Adds an error that is not about the file itself, e.g. an unknown ELD registration. */
    static void reject(JsonObject result, String message, String detail) {
        EldFile f = new EldFile();
        f.add("Error", message, detail, 0, 0, 0);
        result.getAsJsonArray("errors").add(f.errors.get(0));
        result.addProperty("status", "Error");
    }

    private void run(String fileName, String content) {
        if (!fileName.matches("[ -~]{5}[ -~]{2}\\d{2}\\d{6}-[ -~]{1,10}")) {
            add("Warning", "File name does not follow the ELD output file name form", fileName, 0, 0, fileName.length());
        }
        String[] lines = content.replace("\r\n", "\r").replace('\n', '\r').split("\r", -1);
        int n = lines.length;
        while (n > 0 && lines[n - 1].isEmpty()) n--;
        int section = -1;
        int headerLine = 0;
        long total = 0;
        for (int i = 0; i < n; i++) {
            String line = lines[i];
            int lineNo = i + 1;
            for (int c = 0; c < line.length(); c++) {
                if (line.charAt(c) > 126 || line.charAt(c) < 32) {
                    add("Error", "Character outside printable ASCII", line, lineNo, c + 1, c + 1);
                    break;
                }
            }
            if (line.equals("End of File:")) {
                if (section != SECTIONS.length - 1) add("Error", "Sections missing before End of File", line, lineNo, 1, line.length());
                if (i + 1 >= n) {
                    add("Error", "File check value missing", "", lineNo, 0, 0);
                } else {
                    int expected = mixWord((int) total);
                    Integer found = hex(lines[i + 1]);
                    if (found == null || found != expected) {
                        add("Error", "File data check value is wrong", lines[i + 1] + " (expected " + String.format("%04X", expected) + ")",
                                lineNo + 1, 1, lines[i + 1].length());
                    }
                    if (i + 2 < n) add("Error", "Text after the file check value", lines[i + 2], lineNo + 2, 1, lines[i + 2].length());
                }
                return;
            }
            if (section + 1 < SECTIONS.length && line.equals(SECTIONS[section + 1])) {
                if (section == 0 && headerLine != HEADER_FIELDS.length) {
                    add("Error", "Header segment must have " + HEADER_FIELDS.length + " lines", SECTIONS[0], lineNo, 1, line.length());
                }
                section++;
                continue;
            }
            if (section < 0) {
                add("Error", "Expected section title " + SECTIONS[0], line, lineNo, 1, line.length());
                return;
            }
            int fields = section == 0 ? (headerLine < HEADER_FIELDS.length ? HEADER_FIELDS[headerLine] : -1) : FIELDS[section];
            headerLine++;
            total += record(line, lineNo, fields);
        }
        add("Error", "End of File section missing", "", n, 0, 0);
    }

    /** Checks one record and returns its check value as the file total counts it. */
    private int record(String line, int lineNo, int fields) {
        int comma = line.lastIndexOf(',');
        if (comma < 0) {
            add("Error", "Record without a line data check value", line, lineNo, 1, line.length());
            return 0;
        }
        String data = line.substring(0, comma);
        int count = data.split(",", -1).length;
        if (fields < 0) {
            add("Error", "Unexpected line in the header segment", line, lineNo, 1, line.length());
        } else if (count != fields) {
            add("Error", "Record has " + count + " fields, expected " + fields, line, lineNo, 1, comma);
        }
        int sum = 0;
        for (int c = 0; c < data.length(); c++) sum += charValue(data.charAt(c));
        int expected = rotateMix(sum);
        Integer found = hex(line.substring(comma + 1));
        if (found == null || found != expected) {
            add("Error", "Line data check value is wrong", line.substring(comma + 1) + " (expected " + String.format("%02X", expected) + ")",
                    lineNo, comma + 2, line.length());
        }
        return expected;
    }

    private void add(String type, String message, String detail, int line, int start, int end) {
        warned |= type.equals("Warning");
        JsonObject e = new JsonObject();
        e.addProperty("errorType", type);
        e.addProperty("message", message);
        e.addProperty("detail", detail);
        e.addProperty("line", line);
        e.addProperty("start", start);
        e.addProperty("end", end);
        errors.add(e);
    }

    private static Integer hex(String s) {
        try {
            return s.trim().isEmpty() ? null : Integer.parseInt(s.trim(), 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int charValue(char ch) {
        if (ch >= '0' && ch <= '9') return ch - '0';
        if (ch >= 'A' && ch <= 'Z') return 17 + (ch - 'A');
        if (ch >= 'a' && ch <= 'z') return 49 + (ch - 'a');
        return 0;
    }

    private static int rotate(int value) {
        value &= 0xff;
        return (value << 3) | (value >>> 5);
    }

    private static int rotateMix(int value) {
        return (rotate(value) ^ 0x96) & 0xff;
    }

    private static int mixWord(int value) {
        int mixed = (rotate(value) & 0xff) | (rotate(value >> 8) << 8);
        return (mixed ^ 0x969C) & 0xffff;
    }
}
