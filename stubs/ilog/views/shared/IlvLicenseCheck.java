// Stand-in for the maker's product licence check, which is not part of this tree.
// It holds no keys: every check refuses.
package ilog.views.shared;

public class IlvLicenseCheck
{
  protected IlvLicenseCheck()
  {
  }

  /**
   * Checks the licence of the given product. Always refuses.
   */
  public static void Check(int product)
  {
    throw new SecurityException("No valid licence for product " + product);
  }
}
