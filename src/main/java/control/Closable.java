package control;

/** A unit that can be closed from outside, such as a full-screen overlay. */
public interface Closable {
    void close();
}
