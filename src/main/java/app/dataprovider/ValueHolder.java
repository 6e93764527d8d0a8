/*
 * Value source wrapping one immutable string.
 */
package app.dataprovider;

import composition.ValueSource;

public final class ValueHolder implements ValueSource {
    public final String value;

    public ValueHolder(String text) {
        value = text;
    }
}
