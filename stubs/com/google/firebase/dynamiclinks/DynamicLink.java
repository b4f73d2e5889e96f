// Stand-in for Firebase Dynamic Links (not served here): a long dynamic link built from its parameters; see README, "Stand-ins".
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Builds the long link locally from the domain prefix, then appends the link, apn, ibi and isi
 * query parameters in that order. The short-link task returned here is already complete and cannot
 * fail, whereas the Firebase call waits on a network request that can fail.
 */
public final class DynamicLink
{
	private final Uri mUri;

	private DynamicLink(Uri uri)
	{
		mUri = uri;
	}

	/** The long link: prefix + "/?link=...&apn=...&ibi=...&isi=...". */
	public Uri getUri()
	{
		return mUri;
	}

	public static final class Builder
	{
		private Uri mLink;
		private String mDomainUriPrefix;
		private AndroidParameters mAndroidParameters;
		private IosParameters mIosParameters;

		Builder()
		{
		}

		public Builder setLink(Uri link)
		{
			mLink = link;
			return this;
		}

		public Builder setDomainUriPrefix(String domainUriPrefix)
		{
			mDomainUriPrefix = domainUriPrefix;
			return this;
		}

		public Builder setAndroidParameters(AndroidParameters parameters)
		{
			mAndroidParameters = parameters;
			return this;
		}

		public Builder setIosParameters(IosParameters parameters)
		{
			mIosParameters = parameters;
			return this;
		}

		public DynamicLink buildDynamicLink()
		{
			Uri.Builder uri = Uri.parse(mDomainUriPrefix.endsWith("/") ? mDomainUriPrefix : mDomainUriPrefix + "/").buildUpon();
			if (mLink != null)
			{
				uri.appendQueryParameter("link", mLink.toString());
			}
			if (mAndroidParameters != null)
			{
				uri.appendQueryParameter("apn", mAndroidParameters.mPackageName);
			}
			if (mIosParameters != null)
			{
				uri.appendQueryParameter("ibi", mIosParameters.mBundleId);
				if (mIosParameters.mAppStoreId != null)
				{
					uri.appendQueryParameter("isi", mIosParameters.mAppStoreId);
				}
			}
			return new DynamicLink(uri.build());
		}

		/** No link service here: the long link stands as the short link. */
		public Task<ShortDynamicLink> buildShortDynamicLink()
		{
			Uri longLink = buildDynamicLink().getUri();
			Uri previewLink = longLink.buildUpon().appendQueryParameter("d", "1").build();
			return Tasks.forResult(new ShortDynamicLink()
			{
				@Override
				public Uri getShortLink()
				{
					return longLink;
				}

				@Override
				public Uri getPreviewLink()
				{
					return previewLink;
				}
			});
		}
	}

	public static final class AndroidParameters
	{
		final String mPackageName;

		private AndroidParameters(String packageName)
		{
			mPackageName = packageName;
		}

		public static final class Builder
		{
			private final String mPackageName;

			public Builder(String packageName)
			{
				mPackageName = packageName;
			}

			public AndroidParameters build()
			{
				return new AndroidParameters(mPackageName);
			}
		}
	}

	public static final class IosParameters
	{
		final String mBundleId;
		final String mAppStoreId;

		private IosParameters(String bundleId, String appStoreId)
		{
			mBundleId = bundleId;
			mAppStoreId = appStoreId;
		}

		public static final class Builder
		{
			private final String mBundleId;
			private String mAppStoreId;

			public Builder(String bundleId)
			{
				mBundleId = bundleId;
			}

			public Builder setAppStoreId(String appStoreId)
			{
				mAppStoreId = appStoreId;
				return this;
			}

			public IosParameters build()
			{
				return new IosParameters(mBundleId, mAppStoreId);
			}
		}
	}
}
