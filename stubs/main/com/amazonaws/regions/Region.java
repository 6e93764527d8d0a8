package com.amazonaws.regions;

/** Stands in for an AWS region. */
public final class Region {
    public final String name;

    public Region(String name) {
        this.name = name;
    }
}
