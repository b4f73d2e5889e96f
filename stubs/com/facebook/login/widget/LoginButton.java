// Stand-in for Facebook Login's LoginButton (a sign-in service, not served here): a plain Button whose click starts the stand-in login; see README, "Stand-ins".
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button
{
	private List<String> mPermissions = new ArrayList<>(Arrays.asList("public_profile"));
	private OnClickListener mExternalListener;

	public LoginButton(Context context)
	{
		this(context, null);
	}

	public LoginButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public LoginButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		if (getText() == null || getText().length() == 0)
			setText("Continue with Facebook");
		// Both performClick and callOnClick reach this listener; an app's own listener runs first.
		super.setOnClickListener(view ->
		{
			if (mExternalListener != null)
				mExternalListener.onClick(view);
			// Every click starts a new login, even while someone is signed in. The real
			// LoginButton instead shows log-out text once there is an access token and asks to log
			// out when clicked.
			LoginManager.getInstance().logInWithReadPermissions(activity(), mPermissions);
		});
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		mExternalListener = listener;
	}

	public void setReadPermissions(String... permissions)
	{
		mPermissions = new ArrayList<>(Arrays.asList(permissions));
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
	{
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

	private Activity activity()
	{
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		if (!(context instanceof Activity))
			throw new FacebookException("LoginButton is not in an Activity");
		return (Activity) context;
	}
}
