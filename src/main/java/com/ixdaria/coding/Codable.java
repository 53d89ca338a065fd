package com.ixdaria.coding;

/**
 * An object that writes its state to a Coder and reads it back. initializeWithCoder runs on an
 * instance made with the no-argument constructor and must read the keys encodeWithCoder wrote.
 */
public interface Codable {
    void initializeWithCoder(Coder coder);

    void encodeWithCoder(Coder coder);
}
