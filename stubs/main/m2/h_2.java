package m2;

/** Stands in for the image library's decode options. */
public final class h_2 {
}
