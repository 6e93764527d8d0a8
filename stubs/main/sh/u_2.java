// Stand-in for the coroutine fold that joins a context's elements.
package sh;

import kotlin.jvm.functions.Function2;

public final class u_2 implements Function2<Object, Object, Object> {
    public static final u_2 h = new u_2();

    private u_2() {
    }

    @Override
    public Object invoke(Object result, Object element) {
        return ((ch.f_2) result).plus((ch.f_2) element);
    }
}
