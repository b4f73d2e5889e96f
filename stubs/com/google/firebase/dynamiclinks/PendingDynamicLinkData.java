// Stand-in for Firebase Dynamic Links (not served here): the deep link an app was opened with; see README, "Stand-ins".
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData
{
	private final Uri mLink;

	PendingDynamicLinkData(Uri link)
	{
		mLink = link;
	}

	public Uri getLink()
	{
		return mLink;
	}
}
