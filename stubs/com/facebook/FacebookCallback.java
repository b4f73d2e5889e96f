// Stand-in for the Facebook SDK's result callback (a sign-in service, not served here); see README, "Stand-ins".
package com.facebook;

public interface FacebookCallback<RESULT>
{
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
