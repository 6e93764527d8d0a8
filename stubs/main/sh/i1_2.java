package sh;

/** Stands in for the undispatched coroutine. */
public abstract class i1_2 implements eh.d_2 {
}
