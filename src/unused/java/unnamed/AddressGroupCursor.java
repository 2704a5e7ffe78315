/*
 * Walks a list of address groups with a two-level position: a group, then an address within that
 * group. advance moves forward across group boundaries, seek jumps to the first group holding a
 * given address, and reset returns to the start. getCurrentAddress reads the address at the
 * current position, and once the position is past the last group it calls the illegal-state helper
 * instead.
 */
package unnamed;

import java.net.SocketAddress;
import java.util.List;

public final class AddressGroupCursor {
   public List addressGroups;
   public int groupIndex;
   public int addressIndex;

   public SocketAddress getCurrentAddress() {
      SocketAddress address;
      if (this.isInRange()) {
         AddressGroup group = (AddressGroup)this.addressGroups.get(this.groupIndex);
         int index = this.addressIndex;
         address = (SocketAddress)group.addresses.get(index);
      } else {
         SwitchableDelegate.throwIllegalState("Index is past the end of the address group list");
         address = null;
      }

      return address;
   }

   public boolean advance() {
      boolean hasNext;
      if (this.isInRange()) {
         AddressGroup group = (AddressGroup)this.addressGroups.get(this.groupIndex);
         int nextAddress = this.addressIndex + 1;
         this.addressIndex = nextAddress;
         // Stepping past a group's last address moves to address 0 of the next group; the result
         // is then false only when no group remains.
         if (nextAddress >= group.addresses.size()) {
            this.groupIndex = this.groupIndex + 1;
            this.addressIndex = 0;
            hasNext = this.isInRange();
         } else {
            hasNext = true;
         }
      } else {
         hasNext = false;
      }

      return hasNext;
   }

   public boolean isInRange() {
      int group = this.groupIndex;
      boolean inRange;
      if (group < this.addressGroups.size()) {
         inRange = true;
      } else {
         inRange = false;
      }

      return inRange;
   }

   public void reset() {
      this.groupIndex = 0;
      this.addressIndex = 0;
   }

   public boolean seek(SocketAddress address) {
      boolean found = false;
      int group = 0;

      while (true) {
         boolean result = found;
         if (group < this.addressGroups.size()) {
            // indexOf compares with equals, so an equal address in an earlier group wins; when no
            // group holds it, the cursor is left unchanged and false is returned.
            int index = ((AddressGroup)this.addressGroups.get(group)).addresses.indexOf(address);
            if (index == -1) {
               ++group;
               continue;
            }

            this.groupIndex = group;
            this.addressIndex = index;
            result = true;
         }

         return result;
      }
   }
}
