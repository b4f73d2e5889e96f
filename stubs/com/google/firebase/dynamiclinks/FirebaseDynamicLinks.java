// Stand-in for Firebase Dynamic Links (not served here): builds long links and reads the deep link from an opening intent, contacting no service; see README, "Stand-ins".
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks
{
	private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

	private FirebaseDynamicLinks()
	{
	}

	public static FirebaseDynamicLinks getInstance()
	{
		return INSTANCE;
	}

	public DynamicLink.Builder createDynamicLink()
	{
		return new DynamicLink.Builder();
	}

	/**
	 * The intent's data as the deep link; a long dynamic link (with a "link" parameter) gives that
	 * parameter. No data gives a null result.
	 */
	public Task<PendingDynamicLinkData> getDynamicLink(Intent intent)
	{
		Uri data = intent.getData();
		if (data == null)
		{
			return Tasks.forResult(null);
		}
		String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
		return Tasks.forResult(new PendingDynamicLinkData(link != null ? Uri.parse(link) : data));
	}
}
