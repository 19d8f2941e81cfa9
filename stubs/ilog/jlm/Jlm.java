// Stand-in for the maker's licence manager, which is not part of this tree.
// It holds no keys: every verification refuses.
package ilog.jlm;

import java.util.HashMap;
import java.util.Map;

public final class Jlm
{
  private static final Map<String, String> prettyNames = new HashMap<String, String>();

  private Jlm()
  {
  }

  /**
   * Records the display name of a licensed product.
   */
  public static synchronized void registerPrettyName(String key, String prettyName)
  {
    prettyNames.put(key, prettyName);
  }

  /**
   * Verifies a licence key for the given version. Always refuses.
   */
  public static void verifyKey(String key, float version)
  {
    String name;
    synchronized (Jlm.class) {
      name = prettyNames.containsKey(key) ? prettyNames.get(key) : key;
    }
    throw new SecurityException("No valid licence for " + key + " (" + name + ") version " + version);
  }
}
