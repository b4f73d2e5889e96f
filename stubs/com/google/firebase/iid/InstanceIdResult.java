// Stand-in for Firebase Instance ID's result (Firebase Instance ID is not served here): carries the install's push token; see README, "Stand-ins".
package com.google.firebase.iid;

public interface InstanceIdResult
{
	String getToken();
}
