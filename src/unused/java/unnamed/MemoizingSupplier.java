package unnamed;

public final class MemoizingSupplier implements ValueSupplier {
   public final int kind;
   public volatile Object value;

   public MemoizingSupplier(int kind) {
      this.kind = kind;
   }

   public String toString() {
      switch (this.kind) {
         case 1:
            Object supplier = (ValueSupplier)this.value;
            String description = (supplier == null ? "<supplier that returned null>" : supplier).toString();
            int length = description.length();
            // 19 is the length of "Suppliers.memoize(" (18) plus ")" (1), so the builder is sized
            // for the whole text.
            return StringConcat.appendAll("Suppliers.memoize(", description, new StringBuilder(length + 19), ")");
         default:
            return super.toString();
      }
   }
}
