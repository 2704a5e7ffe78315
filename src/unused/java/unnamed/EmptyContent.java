/*
 * A content body with zero length; any two EmptyContent instances are equal, which matches its
 * fixed hash code and constant string form.
 */
package unnamed;

public final class EmptyContent extends Content {
   public static final EmptyContent INSTANCE = new EmptyContent();

   @Override
   public final Long getLength() {
      return 0L;
   }

   public final boolean equals(Object other) {
      boolean same;
      if (this == other) {
         same = true;
      } else {
         same = other instanceof EmptyContent;
      }

      return same;
   }

   public final int hashCode() {
      return 1450860306;
   }

   public final String toString() {
      return "EmptyContent";
   }
}
