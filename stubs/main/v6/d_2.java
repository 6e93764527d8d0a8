package v6;

/** Stands in for the Play services task completion listener. */
public interface d_2<T> {
    void c(i_2<T> task);
}
