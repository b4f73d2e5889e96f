// Stand-in for the Places SDK (a place service, not served here): an androidx Fragment showing a search EditText; the search action looks the typed text up with the platform's Geocoder and hands its first address on as the place; see README, "Stand-ins".
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment
{
	private List<Place.Field> mPlaceFields = new ArrayList<>();
	private String mCountry;
	private RectangularBounds mLocationBias;
	private PlaceSelectionListener mListener;
	private CharSequence mText;
	private EditText mEditText;
	private Geocoder mGeocoder;

	/** Also used when inflated from a layout's fragment tag. */
	public AutocompleteSupportFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mEditText = new EditText(inflater.getContext());
		mEditText.setHint("Search");
		mEditText.setSingleLine(true);
		mEditText.setText(mText);
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEditText.setOnEditorActionListener((view, actionId, event) -> {
			if (actionId != EditorInfo.IME_ACTION_SEARCH)
			{
				return false;
			}
			search(view.getText().toString());
			return true;
		});
		return mEditText;
	}

	/** The platform's geocoder the searches go to, made once for this fragment. */
	public Geocoder getGeocoder()
	{
		if (mGeocoder == null)
		{
			mGeocoder = new Geocoder(requireContext());
		}
		return mGeocoder;
	}

	/** The first address found for the text becomes the selected place; none found is an error. */
	private void search(String text)
	{
		Handler main = new Handler(Looper.getMainLooper());
		getGeocoder().getFromLocationName(text, 1, new Geocoder.GeocodeListener()
		{
			@Override
			public void onGeocode(List<Address> addresses)
			{
				main.post(() -> {
					if (mListener == null)
					{
						return;
					}
					if (addresses.isEmpty())
					{
						mListener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + text));
					}
					else
					{
						mListener.onPlaceSelected(new FoundPlace(text, addresses.get(0)));
					}
				});
			}

			@Override
			public void onError(String message)
			{
				main.post(() -> {
					if (mListener != null)
					{
						mListener.onError(new Status(CommonStatusCodes.ERROR, message));
					}
				});
			}
		});
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mText = mEditText.getText();
		mEditText = null;
	}

	public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields)
	{
		mPlaceFields = new ArrayList<>(placeFields);
		return this;
	}

	public AutocompleteSupportFragment setCountry(String country)
	{
		mCountry = country;
		return this;
	}

	public AutocompleteSupportFragment setLocationBias(RectangularBounds locationBias)
	{
		mLocationBias = locationBias;
		return this;
	}

	public AutocompleteSupportFragment setText(CharSequence text)
	{
		mText = text;
		if (mEditText != null)
		{
			mEditText.setText(text);
		}
		return this;
	}

	public void setOnPlaceSelectedListener(PlaceSelectionListener listener)
	{
		mListener = listener;
	}

	/** A place made from a geocoded address: its feature name (else the searched text), first address line and position. */
	private static final class FoundPlace extends Place
	{
		private final String mName;
		private final String mAddress;
		private final LatLng mLatLng;

		FoundPlace(String text, Address address)
		{
			mName = address.getFeatureName() != null ? address.getFeatureName() : text;
			mAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : mName;
			mLatLng = new LatLng(address.getLatitude(), address.getLongitude());
		}

		@Override
		public String getName()
		{
			return mName;
		}

		@Override
		public String getAddress()
		{
			return mAddress;
		}

		@Override
		public LatLng getLatLng()
		{
			return mLatLng;
		}
	}
}
