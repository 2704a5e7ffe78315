package unnamed;

public interface ValueHolder {
    void setValue(Object obj);

    Object getValue();
}
