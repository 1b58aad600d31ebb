package app.network;

import android.text.TextUtils;
import android.util.Log;

/**
 * Parses HTTP Link headers.
 */
public class LinkHeaderParser {

  public LinkHeaderParser(String linkHeaderValue) {
    if (TextUtils.isEmpty(linkHeaderValue)) {
      hasLinks = false;
      return;
    }

    // use regex to split on commas not inside <>, ignoring </path/foo?a=b,c=d>
    String[] allLinks = linkHeaderValue.split(",(?![^<>]*>)");
    for (String link : allLinks) {
      String[] linkSplit = link.split(";");
      // Entries with extra parameters, and therefore a second ";", fail this check and are
      // dropped.
      if (linkSplit.length != 2) {
        Log.w(LinkHeaderParser.class.getSimpleName(), "Invalid Link: " + link);
        continue;
      }

      String linkUrl = linkSplit[0].trim();
      String rel = linkSplit[1].trim();

      if ((linkUrl.length() < 2) || !rel.startsWith("rel=\"")) {
        Log.w(LinkHeaderParser.class.getSimpleName(), "Invalid Link: " + link);
        continue;
      }

      // Parse the URL, removing <> and ""
      linkUrl = linkUrl.substring(1, linkUrl.length() - 1);
      // Keeps the text after the first "=" without quotes; if a rel appears twice, the later URL
      // wins.
      rel = rel.split("=")[1].replace("\"", "");

      switch (rel) {
        case "first":
          firstLink = linkUrl;
          break;
        case "last":
          lastLink = linkUrl;
          break;
        case "next":
          nextLink = linkUrl;
          break;
        case "prev":
          prevLink = linkUrl;
          break;
        default:
          Log.w(LinkHeaderParser.class.getSimpleName(), String.format("Invalid Link: %s; rel = %s", link, rel));
          break;
      }
    }

    hasLinks = !firstLink.isEmpty()
      || !nextLink.isEmpty()
      || !lastLink.isEmpty()
      || !prevLink.isEmpty();

  }

  /**
   * Returns an empty string when no next link was parsed.
   */
  public String getNext() {
    return nextLink;
  }

  private boolean hasLinks;

  private String firstLink = "";
  private String lastLink = "";
  private String nextLink = "";
  private String prevLink = "";
}
