// Part of the stand-in back end for tests and runs.
package stub;

import java.util.Map;

public interface Endpoint {
    Reply handle(Map<String, String> form) throws Exception;
}
