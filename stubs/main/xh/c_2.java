// Stand-in for the coroutine default scheduler.
package xh;

public abstract class c_2 implements ch.e_2 {
}
