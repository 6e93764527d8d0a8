package deps;

import java.util.Collection;
import java.util.Map;
import java.util.TreeSet;

/**
 * Finds the modules that resources come from: a resource URL ".../modules/&lt;id&gt;..." belongs
 * to module id.
 */
public final class DependencyCollector {
    private DependencyCollector() {
    }

    /** The ids of the modules named by the URLs anywhere in the map (values, lists, maps). */
    public static TreeSet collectModuleIds(Map resources) {
        TreeSet<String> ids = new TreeSet<>();
        if (resources != null) {
            collect(resources.values(), ids);
        }
        return ids;
    }

    private static void collect(Object value, TreeSet<String> ids) {
        if (value instanceof Map) {
            collect(((Map) value).values(), ids);
        } else if (value instanceof Collection) {
            for (Object item : (Collection) value) {
                collect(item, ids);
            }
        } else if (value instanceof String) {
            String url = (String) value;
            int start = url.indexOf("modules/");
            if (start >= 0) {
                start += "modules/".length();
                int end = url.indexOf('/', start);
                ids.add(end < 0 ? url.substring(start) : url.substring(start, end));
            }
        }
    }
}
