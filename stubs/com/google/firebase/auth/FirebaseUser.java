// Stand-in for Firebase Auth's user (Firebase Auth is not served here): a uid, a phone number and the linked providers; see README, "Stand-ins".
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseUser
{
	private final String uid;
	private volatile String phoneNumber;
	// Linked provider id -> key of the credential linked for it.
	private final Map<String, String> providers = new LinkedHashMap<>();

	FirebaseUser(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	// Set while a phone credential is linked, else null.
	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	// The stand-in's credentials carry no profile, so these are null, as for a phone-only user.
	public String getEmail()
	{
		return null;
	}

	public String getDisplayName()
	{
		return null;
	}

	public Uri getPhotoUrl()
	{
		return null;
	}

	// As for every Firebase user, the provider of the user itself is "firebase".
	public String getProviderId()
	{
		return "firebase";
	}

	// Fails with FirebaseAuthException when a credential of that provider is already linked, and
	// with FirebaseAuthUserCollisionException when the credential belongs to another user.
	public Task<AuthResult> linkWithCredential(AuthCredential credential)
	{
		return FirebaseAuth.complete(() ->
		{
			String key = credential.key();
			if (providers.containsKey(credential.getProvider()))
				throw new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.");
			String owner = FirebaseAuth.OWNERS.get(key);
			if (owner != null && !owner.equals(uid))
				throw new FirebaseAuthUserCollisionException("ERROR_CREDENTIAL_ALREADY_IN_USE", "This credential is already associated with a different user account.");
			FirebaseAuth.OWNERS.put(key, uid);
			addProvider(credential.getProvider(), key);
			return this;
		});
	}

	// Frees the provider's credential for other users; fails with FirebaseAuthException when the
	// provider is not linked.
	public Task<AuthResult> unlink(String provider)
	{
		return FirebaseAuth.complete(() ->
		{
			String key = providers.remove(provider);
			if (key == null)
				throw new FirebaseAuthException("ERROR_NO_SUCH_PROVIDER", "User was not linked to an account with the given provider.");
			FirebaseAuth.OWNERS.remove(key);
			if (PhoneAuthProvider.PROVIDER_ID.equals(provider))
				phoneNumber = null;
			return this;
		});
	}

	void addProvider(String provider, String key)
	{
		providers.put(provider, key);
		if (PhoneAuthProvider.PROVIDER_ID.equals(provider))
			phoneNumber = key.substring(provider.length() + 1);
	}
}
