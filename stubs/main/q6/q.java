// Stand-in for the Play services flag list holder.
package q6;

import java.util.ArrayList;
import java.util.List;

public final class q {
    public static final List a = new ArrayList();

    private q() {
    }
}
