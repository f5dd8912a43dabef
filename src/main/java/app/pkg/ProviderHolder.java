/*
 * Keeps a single PackageInfoProvider in the static instance and creates it only on the first call
 * to getProvider.
 */
package app.pkg;

import android.content.Context;

public class ProviderHolder {
	// Members
	public PackageInfoProvider provider;
	public static ProviderHolder instance = new ProviderHolder();

	public static PackageInfoProvider getProvider(Context context) {
		// Locking on instance means concurrent first calls build only one provider.
		synchronized (instance){
			if(instance.provider == null) {
				// The application context is preferred over a short-lived one when it exists. Only
				// the first caller's context is used; later contexts are ignored.
				Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
				instance.provider = new PackageInfoProvider(ctx);
			}

			return instance.provider;
		}
	}

	// Constructor
	public ProviderHolder(){
		// set initial state
		provider = null;
	}
}
