// Stand-in for the image library's resource transcoder interface.
package b3;

public interface d_2 {
    p2.w_2 b(p2.w_2 resource, m2.h_2 options);
}
