package sh;

/** Stands in for the dispatched coroutine. */
public abstract class g0_2 implements eh.d_2 {
}
