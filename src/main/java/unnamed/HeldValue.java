package unnamed;

/** A held value (kind 0: the SDK's progress holder, read and written by the controller and the poller). */
public final class HeldValue<T> implements ValueSupplier {
   public final int kind;
   public volatile T value;

   public HeldValue(int kind) {
      this.kind = kind;
   }

   public T supply() {
      return this.value;
   }

   public String toString() {
      switch (this.kind) {
         case 1:
            Object supplier = (ValueSupplier)this.value;
            String description = (supplier == null ? "<supplier that returned null>" : supplier).toString();
            int length = description.length();
            // 19 is the length of "Suppliers.memoize(" (18) plus ")" (1), so the builder is sized
            // for the whole text.
            return new StringBuilder(length + 19).append("Suppliers.memoize(").append(description).append(")").toString();
         default:
            return super.toString();
      }
   }
}
