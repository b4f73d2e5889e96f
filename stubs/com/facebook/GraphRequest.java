// Stand-in for the Facebook SDK's GraphRequest (a sign-in service, not served here): the "me" request answers from the access token's stand-in profile; see README, "Stand-ins".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken mToken;
	private final GraphJSONObjectCallback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(AccessToken token, GraphJSONObjectCallback callback)
	{
		mToken = token;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters)
	{
		mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
	}

	// The callback runs on the main looper with the requested "fields" (default "id,name") that
	// the profile has: id, name, and email if the login was granted "email". Without a token the
	// object is null and the response carries the error.
	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			JSONObject object = null;
			String error = null;
			if (mToken == null)
				error = "An active access token must be used to query information about the current user.";
			else
			{
				try
				{
					object = me();
				}
				catch (JSONException e)
				{
					error = e.getMessage();
				}
			}
			if (mCallback != null)
				mCallback.onCompleted(object, new GraphResponse(object, error));
		});
	}

	private JSONObject me() throws JSONException
	{
		String fields = mParameters.getString("fields", "id,name");
		JSONObject object = new JSONObject();
		for (String field : fields.split(","))
		{
			switch (field.trim())
			{
				case "id":
					object.put("id", mToken.mUserId);
					break;
				case "name":
					object.put("name", mToken.mName);
					break;
				case "email":
					if (mToken.mPermissions.contains("email") && mToken.mEmail != null)
						object.put("email", mToken.mEmail);
					break;
				default:
					// The stand-in profile has no other fields; like Graph, they are left out.
					break;
			}
		}
		return object;
	}
}
