// Stands in for the Paper server API: the kinds of value an item's persistent data holds.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Boolean> BOOLEAN = () -> Boolean.class;
    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
