package lists;

import java.util.ArrayList;

/**
 * List arithmetic.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /**
     * The entries of a that are not in b, in a's order.
     */
    public static ArrayList<String> subtract(ArrayList<String> a, ArrayList<String> b) {
        ArrayList<String> result = new ArrayList<>(a);
        result.removeAll(b);
        return result;
    }
}
