// Stand-in for Cloud Firestore (not served here): in-memory document database; see README, "Stand-ins".
package com.google.firebase.firestore;

public final class SetOptions
{
	private static final SetOptions MERGE = new SetOptions();

	private SetOptions()
	{
	}

	public static SetOptions merge()
	{
		return MERGE;
	}
}
