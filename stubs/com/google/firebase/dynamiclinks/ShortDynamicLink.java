// Stand-in for Firebase Dynamic Links (not served here): a "short" link, which here is the long link itself; see README, "Stand-ins".
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink
{
	Uri getShortLink();

	/** The long link with d=1, the link to its preview page. */
	Uri getPreviewLink();
}
