// Stand-in for the coroutine context interface.
package ch;

import kotlin.jvm.functions.Function2;

public interface f_2 {
    Object fold(Object initial, Function2 operation);

    f_2 plus(f_2 context);

    Object get(Object key);
}
