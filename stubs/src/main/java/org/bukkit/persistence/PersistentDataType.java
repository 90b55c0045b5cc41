/* Stand-in for the Paper API's org.bukkit.persistence.PersistentDataType: the string and long types. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);
    PersistentDataType<Long, Long> LONG = new PrimitivePersistentDataType<>(Long.class);

    Class<C> getComplexType();

    record PrimitivePersistentDataType<T>(Class<T> type) implements PersistentDataType<T, T> {
        @Override public Class<T> getComplexType() { return type; }
    }
}
