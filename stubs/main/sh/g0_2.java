// Stand-in for the dispatched coroutine.
package sh;

public abstract class g0_2 implements eh.d_2 {
}
