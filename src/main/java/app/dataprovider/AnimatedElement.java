package app.dataprovider;

/**
 * Something the position and value animation steps drive.
 */
public interface AnimatedElement {
    void setPosition(float position);

    void setValue(float value);
}
