/*
 * Four scheduling levels passed to ProxyElement.schedule, declared from IMMEDIATE to LOW.
 */
package app.unit;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
