/*
 * Parses text into a BigDecimal. Null or blank input gives null, and a malformed number becomes an
 * OperationException.
 */
package app.issue;

import java.math.BigDecimal;

final class DecimalParser implements NamedLookup {
   @Override
   public BigDecimal parse(String s)
      throws OperationException
   {
      try {
         return s == null || s.trim().length() <= 0 ?
          null : new BigDecimal(s);
      } catch (NumberFormatException e) {
         throw new OperationException();
      }
   }
}
