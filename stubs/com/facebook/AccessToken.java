// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not served here): the token of a stand-in login, with the profile it was issued for; see README, "Stand-ins".
package com.facebook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AccessToken implements Parcelable
{
	final String mToken;
	final String mUserId;
	// The profile the Graph "me" request answers with.
	final String mName;
	final String mEmail;
	final Set<String> mPermissions;

	public AccessToken(String token, String userId, String name, String email, Collection<String> permissions)
	{
		mToken = token;
		mUserId = userId;
		mName = name;
		mEmail = email;
		mPermissions = Collections.unmodifiableSet(new LinkedHashSet<>(permissions));
	}

	public String getToken()
	{
		return mToken;
	}

	@Override
	public String toString()
	{
		return "{AccessToken token:" + mToken + " permissions:" + mPermissions + "}";
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mToken);
		dest.writeString(mUserId);
		dest.writeString(mName);
		dest.writeString(mEmail);
		dest.writeStringList(new ArrayList<>(mPermissions));
	}

	public static final Creator<AccessToken> CREATOR = new Creator<AccessToken>()
	{
		@Override
		public AccessToken createFromParcel(Parcel source)
		{
			String token = source.readString();
			String userId = source.readString();
			String name = source.readString();
			String email = source.readString();
			List<String> permissions = new ArrayList<>();
			source.readStringList(permissions);
			return new AccessToken(token, userId, name, email, permissions);
		}

		@Override
		public AccessToken[] newArray(int size)
		{
			return new AccessToken[size];
		}
	};
}
