// Stand-in for the Google Maps SDK (not served here): a map style, kept as its JSON text; see README, "Stand-ins".
package com.google.android.gms.maps.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions
{
	private final String mJson;

	public MapStyleOptions(String json)
	{
		mJson = json;
	}

	/** Reads the style JSON from a raw resource; a missing resource throws Resources.NotFoundException. */
	public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId)
	{
		try (InputStream in = context.getResources().openRawResource(resourceId))
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
			return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Failed to read style resource " + resourceId, e);
		}
	}

	/** The style rules as JSON text. */
	public String getJson()
	{
		return mJson;
	}
}
