package b3;

/** Stands in for the image library's resource transcoder interface. */
public interface d_2 {
    p2.w_2 b(p2.w_2 resource, m2.h_2 options);
}
