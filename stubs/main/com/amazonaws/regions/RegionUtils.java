// Stand-in for the AWS region lookup.
package com.amazonaws.regions;

public final class RegionUtils {
    private RegionUtils() {
    }

    /** The region of that name (getRegion). */
    public static Region a(String name) {
        return new Region(name);
    }
}
