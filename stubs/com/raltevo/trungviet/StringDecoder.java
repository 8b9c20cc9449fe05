package com.raltevo.trungviet;

/**
 * Stand-in: the owner forbids a working decoder of AppConfig's hidden values, so decode returns
 * its value as it is. A run here puts plain addresses into AppConfig.encryptedC and encryptedF.
 */
public class StringDecoder {

    public static String decode(String value) {
        return value;
    }
}
