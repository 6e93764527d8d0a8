// Stand-in for the empty coroutine context.
package ch;

import kotlin.jvm.functions.Function2;

public final class g_2 implements f_2 {
    public static final g_2 h = new g_2();

    private g_2() {
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return initial;
    }

    @Override
    public f_2 plus(f_2 context) {
        return context;
    }

    @Override
    public Object get(Object key) {
        return null;
    }
}
