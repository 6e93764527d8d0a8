// Stand-in for the Play services version the app is built against.
package t5;

public final class f_2 {
    public static final int a = 12451000;

    private f_2() {
    }
}
