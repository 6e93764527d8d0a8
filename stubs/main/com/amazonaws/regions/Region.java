// Stand-in for an AWS region.
package com.amazonaws.regions;

public final class Region {
    public final String name;

    public Region(String name) {
        this.name = name;
    }
}
