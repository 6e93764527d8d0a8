// Stand-in for the vector-animation library's value source marker type.
package composition;

/** A value handed to the animation library. */
public interface ValueSource {
}
