/*
 * Holds a name string and reports one fixed constant as the kind of every instance.
 */
package unnamed;

public final class NamedIdentifier implements KindProvider {
    public final String name;

    public NamedIdentifier(String str) {
        this.name = str;
    }

    @Override // unnamed.KindProvider
    public final int getKind() {
        return 1852994675;
    }
}
