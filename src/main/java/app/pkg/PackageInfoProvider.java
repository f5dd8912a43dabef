/*
 * Thin wrapper that forwards package and application lookups to the PackageManager of one stored
 * Context.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoProvider {
	public final Context context;

	public PackageInfoProvider(Context context) {
		this.context = context;
	}

	/**
	 * Throws NameNotFoundException when no package named pkg is installed; flags are passed
	 * through unchanged.
	 */
	public PackageInfo getPackageInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getPackageInfo(pkg, flags);
	}

	public ApplicationInfo getApplicationInfo(String pkg, int flags) throws PackageManager.NameNotFoundException {
		return this.context.getPackageManager().getApplicationInfo(pkg, flags);
	}
}
