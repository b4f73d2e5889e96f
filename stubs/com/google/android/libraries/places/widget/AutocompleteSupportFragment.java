// Stand-in for the Places SDK (a place service, not served here): an androidx Fragment showing a search EditText; typing is not resolved to places, as there is no place service; see README, "Stand-ins".
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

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
		return mEditText;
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
}
