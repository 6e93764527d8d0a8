// Stand-in for the coroutine continuation interceptor.
package ch;

public interface e_2 extends f_2 {
    /** The interceptor's context key. */
    final class a_2 {
        public static final a_2 h = new a_2();

        private a_2() {
        }
    }
}
