// Stand-in: the product licence check under another name; it refuses as IlvLicenseCheck does.
package ilog.views.shared;

public class IlvProductCheck extends IlvLicenseCheck
{
}
