// Stand-in for Firebase Storage's StorageReference (a file storage server, not served here): an object is the file storage/<path> under the app's files dir; see README, "Stand-ins".
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StorageReference
{
	// Slash-separated, without leading, trailing or doubled slashes; "" is the root.
	private final String mPath;

	StorageReference(String path)
	{
		mPath = path;
	}

	public StorageReference child(String pathString)
	{
		StringBuilder path = new StringBuilder(mPath);
		for (String segment : pathString.split("/"))
		{
			if (segment.isEmpty())
				continue;
			if (path.length() > 0)
				path.append('/');
			path.append(segment);
		}
		return new StorageReference(path.toString());
	}

	// Writes the bytes to the object's file on the main looper, then completes the task there.
	public UploadTask putBytes(byte[] bytes)
	{
		byte[] copy = bytes.clone();
		UploadTask task = new UploadTask();
		new Handler(Looper.getMainLooper()).post(() ->
		{
			try
			{
				if (mPath.isEmpty())
					throw new FirebaseException("Cannot upload to the root of the bucket.");
				File file = file();
				File parent = file.getParentFile();
				if (parent != null && !parent.isDirectory() && !parent.mkdirs())
					throw new IOException("Cannot create " + parent);
				try (OutputStream out = new FileOutputStream(file))
				{
					out.write(copy);
				}
				task.setResult(new UploadTask.TaskSnapshot());
			}
			catch (Exception e)
			{
				task.setException(e);
			}
		});
		return task;
	}

	// The file's Uri.fromFile, on the main looper; fails if nothing was uploaded to this path.
	public Task<Uri> getDownloadUrl()
	{
		TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
		new Handler(Looper.getMainLooper()).post(() ->
		{
			try
			{
				File file = file();
				if (mPath.isEmpty() || !file.isFile())
					source.setException(new FirebaseException("Object does not exist at location."));
				else
					source.setResult(Uri.fromFile(file));
			}
			catch (Exception e)
			{
				source.setException(e);
			}
		});
		return source.getTask();
	}

	private File file() throws ReflectiveOperationException
	{
		return new File(FirebaseStorage.root(), mPath);
	}
}
