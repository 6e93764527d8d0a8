// Stand-in for the Play services task completion listener.
package v6;

public interface d_2<T> {
    void c(i_2<T> task);
}
