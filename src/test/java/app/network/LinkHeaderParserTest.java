/*
 * Checks that LinkHeaderParser picks the rel="next" target out of a Link header value and gives an
 * empty string when there is none: from null, from an empty value, from a header holding only
 * prev, and from text that is no link at all.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** RFC 8288 Link headers of paged sync responses; SyncRepository follows rel="next". */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LinkHeaderParserTest {

    @Test
    public void findsTheNextPageAmongOtherRelations() {
        // The next link sits between two other relations, and its URL holds a comma, so splitting
        // the header on commas alone would cut the expected result in two.
        LinkHeaderParser links = new LinkHeaderParser(
                "<http://h/api/logs?page=1>; rel=\"first\", <http://h/api/logs?page=3&ids=1,2>; rel=\"next\","
                        + " <http://h/api/logs?page=9>; rel=\"last\"");
        assertEquals("http://h/api/logs?page=3&ids=1,2", links.getNext());
    }

    @Test
    public void noNextPageGivesAnEmptyLink() {
        assertEquals("", new LinkHeaderParser(null).getNext());
        assertEquals("", new LinkHeaderParser("").getNext());
        assertEquals("", new LinkHeaderParser("<http://h/api/logs?page=1>; rel=\"prev\"").getNext());
        assertEquals("", new LinkHeaderParser("garbage").getNext());
    }
}
