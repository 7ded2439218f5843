/*
 * Checks IntKeySet, a set of primary and secondary key pairs in which a null half is open and
 * matches any key. The tests cover its membership test, merging of scopes, and its round trip
 * through DataOutputStream and DataInputStream.
 */
package app.issue;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Server metadata: the projects and issue types (primary and secondary keys) that a custom
 * field applies to.
 */
public class CustomFieldScopeTest {
  @Test
  public void openHalvesMatchAnyKey() {
    assertTrue(IntKeySet.of(null, null).contains(1, 2));
    assertTrue(IntKeySet.of(5, null).contains(5, 99));
    assertFalse(IntKeySet.of(5, null).contains(6, 99));
    assertTrue(IntKeySet.of(null, 3).contains(42, 3));
    IntKeySet pair = IntKeySet.of(1, -1);
    assertTrue(pair.contains(1, -1));
    assertFalse(pair.contains(1, 2));
    assertFalse(pair.contains(0, -1));
  }

  @Test
  public void mergeCombinesScopesAndDropsCoveredPairs() {
    // The open pair (5, any) covers (5, 7), so only it and (6, 8) remain, as the string form
    // shows. (6, 7) matches neither of the two.
    IntKeySet merged = IntKeySet.merge(IntKeySet.of(5, null), IntKeySet.merge(IntKeySet.of(5, 7), IntKeySet.of(6, 8)));
    assertTrue(merged.contains(5, 1));
    assertTrue(merged.contains(6, 8));
    assertFalse(merged.contains(6, 7));
    assertEquals("[P:5;PT:6*8]", merged.toString());
    // firstValue gives 5 for the merged set and null for a set whose only pair has an open primary
    // key.
    assertEquals(Integer.valueOf(5), merged.firstValue());
    assertNull(IntKeySet.of(null, 3).firstValue());
    // Merging with the fully open pair lets any pair match.
    assertTrue(IntKeySet.merge(merged, IntKeySet.of(null, null)).contains(9, 9));
  }

  @Test
  public void scopeSurvivesWriteAndRead() throws Exception {
    IntKeySet scope = IntKeySet.merge(IntKeySet.of(null, 3), IntKeySet.of(2, -4));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Two sets go into one stream, so each read must take exactly one set's bytes for the second
    // read to start at the open set.
    IntKeySet.write(new DataOutputStream(bytes), scope);
    IntKeySet.write(new DataOutputStream(bytes), IntKeySet.of(null, null));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    IntKeySet read = IntKeySet.read(in);
    assertEquals(scope, read);
    assertTrue(read.contains(2, -4));
    assertFalse(read.contains(2, 4));
    assertTrue(IntKeySet.read(in).contains(7, 7));
  }
}
