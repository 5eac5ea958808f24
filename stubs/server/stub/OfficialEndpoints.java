// Part of the stand-in back end for tests and runs.
package stub;

import java.util.Map;

final class OfficialEndpoints {
    private OfficialEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
    }
}
