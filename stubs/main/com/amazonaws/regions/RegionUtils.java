package com.amazonaws.regions;

/** Stands in for the AWS region lookup. */
public final class RegionUtils {
    private RegionUtils() {
    }

    /** The region of that name (getRegion). */
    public static Region a(String name) {
        return new Region(name);
    }
}
