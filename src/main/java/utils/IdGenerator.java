package utils;

import java.util.UUID;

/**
 * Makes unique ids for files the units create.
 */
public final class IdGenerator {
    private IdGenerator() {
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }
}
