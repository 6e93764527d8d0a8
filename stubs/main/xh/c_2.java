package xh;

/** Stands in for the coroutine default scheduler. */
public abstract class c_2 implements ch.e_2 {
}
