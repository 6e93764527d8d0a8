// Stand-in for the coroutine fold that asks whether a context holds copyable elements (none here).
package sh;

import kotlin.jvm.functions.Function2;

public final class v implements Function2<Object, Object, Object> {
    public static final v h = new v();

    private v() {
    }

    @Override
    public Object invoke(Object found, Object element) {
        return found;
    }
}
