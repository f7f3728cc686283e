// Stand-in for the crash-report SDK's extra report fields: name to value.
package im.fir.sdk;

import java.util.LinkedHashMap;

final class al extends LinkedHashMap<String, String> {
}
