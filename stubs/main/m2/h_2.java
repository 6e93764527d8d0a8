// Stand-in for the image library's decode options.
package m2;

public final class h_2 {
}
