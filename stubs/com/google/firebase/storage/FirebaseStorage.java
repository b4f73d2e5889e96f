// Stand-in for Firebase Storage (a file storage server, not served here): objects are files under the app's files dir, in storage/<path>; see README, "Stand-ins".
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage
{
	private static final FirebaseStorage INSTANCE = new FirebaseStorage();

	private FirebaseStorage()
	{
	}

	public static FirebaseStorage getInstance()
	{
		return INSTANCE;
	}

	// The root of the bucket.
	public StorageReference getReference()
	{
		return new StorageReference("");
	}

	// <files dir>/storage of the running Application, found through ActivityThread (on Android
	// and in Robolectric), as getInstance takes no Context.
	static File root() throws ReflectiveOperationException
	{
		Context application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		if (application == null)
			throw new IllegalStateException("No application has been created yet");
		return new File(application.getFilesDir(), "storage");
	}
}
