package com.ixdaria.coding;

/**
 * Keyed values of a Codable. Decoding a key that was never encoded gives null, 0 or false. Enums
 * that are IntEnumerable are stored by their intValue.
 */
public interface Coder {
    void encodeObject(String key, Object value);

    void encodeInt(String key, int value);

    void encodeBoolean(String key, boolean value);

    void encodeFloat(String key, float value);

    void encodeDouble(String key, double value);

    void encodeEnum(String key, Enum<?> value);

    <T> T decodeObject(String key);

    int decodeInt(String key);

    boolean decodeBoolean(String key);

    float decodeFloat(String key);

    double decodeDouble(String key);

    <E> E decodeEnum(String key, Class<E> enumClass);
}
