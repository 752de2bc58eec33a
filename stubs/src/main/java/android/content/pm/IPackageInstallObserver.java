// Stands in for the hidden framework interface android.content.pm.IPackageInstallObserver, which
// android-all 15 no longer holds. The code names it only as a parameter type of the reflective
// PackageManager.installPackage lookup, so it needs no members.
package android.content.pm;

public interface IPackageInstallObserver {
}
