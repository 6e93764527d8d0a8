// Stand-in for the undispatched coroutine.
package sh;

public abstract class i1_2 implements eh.d_2 {
}
