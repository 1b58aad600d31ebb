/*
 * Pins the behaviour of CsvReader and CsvWriter. readNext returns one row's fields as an array and
 * null once input runs out. Quoted fields may hold separators, doubled quotes and line breaks. A
 * row written by the writer reads back unchanged, except that a null field comes back as an empty
 * string.
 */
package app.core.data.csv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class CsvReaderWriterTest {

    /** The place rows GeoLookup reads: plain comma-separated fields, one row a line. */
    @Test
    public void readsPlainRowsUntilTheEnd() throws IOException {
        CsvReader reader = new CsvReader(new StringReader(
                "Abbotsford,BC,CA,America/Vancouver,49.05038,-122.29999,151683\nAberdeen,SD,US,,45.46512,-98.48640,24854\n"));
        assertArrayEquals(new String[]{"Abbotsford", "BC", "CA", "America/Vancouver", "49.05038", "-122.29999", "151683"},
                reader.readNext());
        assertArrayEquals(new String[]{"Aberdeen", "SD", "US", "", "45.46512", "-98.48640", "24854"}, reader.readNext());
        // Reading past the end keeps returning null rather than throwing.
        assertNull(reader.readNext());
        assertNull(reader.readNext());
    }

    /** Quoted fields keep separators, doubled quotes and line breaks. */
    @Test
    public void readsQuotedFields() throws IOException {
        CsvReader reader = new CsvReader(new StringReader("\"a,b\",\"say \"\"hi\"\"\",\"two\nlines\"\nnext\n"));
        assertArrayEquals(new String[]{"a,b", "say \"hi\"", "two\nlines"}, reader.readNext());
        assertArrayEquals(new String[]{"next"}, reader.readNext());
    }

    @Test
    public void skipsLeadingLinesAndUsesTheGivenSeparator() throws IOException {
        // As used here the arguments are separator, quote character and lines to skip: the header
        // line is dropped, and the single quotes protect the semicolon in y;z.
        CsvReader reader = new CsvReader(new StringReader("header\nx;'y;z'\n"), ';', '\'', 1);
        assertArrayEquals(new String[]{"x", "y;z"}, reader.readNext());
    }

    /** What the writer writes, the reader reads back field for field (a null field as empty). */
    @Test
    public void writtenRowsReadBack() throws IOException {
        String[] row = {"plain", "comma, inside", "quote \" inside", "\"leading", "trailing\"", "", null, "line\nbreak"};
        StringWriter out = new StringWriter();
        // The writer uses the comma and double quote the default reader expects, with \n ending
        // rows, so its output reads back with the plain constructor.
        CsvWriter writer = new CsvWriter(out, ',', '"', '"', "\n");
        writer.writeNext(row);
        writer.writeNext(new String[]{"second"});
        writer.flush();

        CsvReader reader = new CsvReader(new StringReader(out.toString()));
        assertArrayEquals(new String[]{"plain", "comma, inside", "quote \" inside", "\"leading", "trailing\"", "", "", "line\nbreak"},
                reader.readNext());
        assertArrayEquals(new String[]{"second"}, reader.readNext());
        assertNull(reader.readNext());
    }
}
