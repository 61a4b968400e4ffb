/*
 * Part of the Robolectric host stand-in: on SDK 35, LocalActivityManager.startActivity (which
 * GBTextilleActivity's ActivityGroup uses) fails in ActivityThread on a null system context when it
 * asks whether the intent is an SDK sandbox activity. No intent of this app is one.
 */
package apphost;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
		// Always false whatever the arguments; Android's method decides from the intent.
		return false;
	}
}
