/*
 * Checks FilterFactory's text search. buildSearchText turns typed phrases into one search string.
 * createTextFilter wraps that string with the fields to search, and QueryStringWriter writes the
 * result as navigator parameters.
 */
package app.issue;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Query: the text search that the client sends to the server's issue navigator.
 */
public class QueryTextTest {
  @Test
  public void textFilterIsWrittenAsNavigatorParameters() {
    TextFieldsFilter filter = (TextFieldsFilter) FilterFactory.createTextFilter(
      Collections.singletonList("login failure"), true, IssueField.SUMMARY, IssueField.DESCRIPTION);
    StringBuilder query = new StringBuilder();
    new QueryStringWriter().visit(filter, query);
    String q = query.toString();
    assertTrue(q, q.contains("summary=true"));
    assertTrue(q, q.contains("description=true"));
    // A field not passed to createTextFilter gets no parameter.
    assertFalse(q, q.contains("environment=true"));
    assertTrue(q, q.contains("query="));
  }

  @Test
  public void searchWordsArePrefixedAndPhrasesQuoted() {
    // Punctuation splits the input into pieces, and single words come out shortened and starred. A
    // piece that still holds a space is quoted as a phrase: "ab;b c" gives a* and "b c".
    assertEquals("searc* authenti* a* \"b c\"", FilterFactory.buildSearchText(Arrays.asList("search, authentication", "ab;b c"), false));
    // With true, each term is prefixed by "+".
    assertEquals("+searc* +\"two words\"", FilterFactory.buildSearchText(Arrays.asList("search.two words"), true));
  }

  @Test
  public void nothingSearchableGivesNoText() {
    // Blank, punctuation-only and null entries give null, as an empty list does.
    assertNull(FilterFactory.buildSearchText(Arrays.asList("  ", "?!", null), false));
    assertNull(FilterFactory.buildSearchText(Collections.<String>emptyList(), true));
  }
}
