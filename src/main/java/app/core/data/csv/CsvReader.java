package app.core.data.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns lines into string arrays. A quoted field may run over several lines. skipLines lines are
 * dropped once, before the first row.
 */
public class CsvReader {

    private BufferedReader reader;
    private boolean hasMore = true;
    private int skipLines;
    private boolean headerRead;
    private char separator;
    private char quoteChar;

    public CsvReader(Reader reader) {
        this(reader, ',', '"', 0);
    }

    public CsvReader(Reader reader, char separator, char quoteChar, int skipLines) {
        this.reader = new BufferedReader(reader);
        this.separator = separator;
        this.quoteChar = quoteChar;
        this.skipLines = skipLines;
    }

    public String[] readNext() throws IOException {

        String nextLine = getNextLine();
        // Once the input is used up, hasMore stays false and every later call returns null.
        return hasMore ? parseLine(nextLine) : null;
    }

    private String getNextLine() throws IOException {
        if (!headerRead) {
            for (int i = 0; i < skipLines; i++)
                reader.readLine();
            headerRead = true;
        }
        String nextLine = reader.readLine();
        if (nextLine == null) {
            hasMore = false;
        }
        return !hasMore ? null : nextLine;
    }

    private String[] parseLine(String nextLine) throws IOException {
        if (nextLine == null) {
            return null;
        }
        List<String> tokensOnThisLine = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        boolean inQuotes = false;
        do {
            if (inQuotes) {
                // readLine drops the line terminator, so a field spanning lines gets "\n" in its
                // place.
                sb.append("\n");
                nextLine = getNextLine();
                // Input ending inside quotes returns the partial field as the last token rather
                // than failing.
                if (nextLine == null)
                    break;
            }
            for (int i = 0; i < nextLine.length(); i++) {
                char c = nextLine.charAt(i);
                if (c == quoteChar) {
                    if (inQuotes // we are in quotes, therefore there can be escaped quotes in here.
                            && nextLine.length() > (i + 1)
                            && nextLine.charAt(i + 1) == quoteChar) { // there is indeed another
                        // quote following it
                        sb.append(nextLine.charAt(i + 1)); // add it
                        // Inside quotes, a doubled quote gives one quote character: "a""b" reads
                        // as a"b.
                        i++; // skip the escaped quote
                    } else { // toggle the quoting
                        inQuotes = !inQuotes;
                        // a quote inside a value, with no separator right before or after it,
                        // is kept as text
                        if (i > 2
                                && nextLine.charAt(i - 1) != separator // there is char before the quote
                                && nextLine.length() > (i + 1) && nextLine.charAt(i + 1) != separator // there is char after the quote
                        ) {
                            // The quote is kept, but quoting still toggles. abc"d",x gives abc"d
                            // and x.
                            sb.append(c);
                        }
                    }
                } else if (c == separator && !inQuotes) {
                    // A separator inside quotes is kept as text.
                    tokensOnThisLine.add(sb.toString());
                    sb = new StringBuffer(); // start work on next token
                } else {
                    sb.append(c);
                }
            }
        } while (inQuotes);
        // The last field is always added, so an empty line gives one empty token and a, gives a
        // and "".
        tokensOnThisLine.add(sb.toString());
        return tokensOnThisLine.toArray(new String[tokensOnThisLine.size()]);
    }
}
