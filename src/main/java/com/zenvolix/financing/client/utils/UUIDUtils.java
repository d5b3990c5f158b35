package com.zenvolix.financing.client.utils;

import java.util.UUID;

/**
 * Each call gives a new random (version 4) UUID as its 36-character text form, with hyphens.
 */
public class UUIDUtils {
    // A new random id for each message, so the server can acknowledge it by uuid.
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
