// Stand-in for the Google Maps SDK (a renderer, not served here): a platform Fragment with an empty view that holds one GoogleMap; see README, "Stand-ins".
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
public class MapFragment extends Fragment
{
	private final GoogleMap mMap = new GoogleMap();

	/** Also used when inflated from a layout's fragment tag. */
	public MapFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = new View(inflater.getContext());
		mMap.setView(view);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		mMap.setView(null);
	}

	/** Calls back on the main looper, always with this fragment's one GoogleMap. */
	public void getMapAsync(OnMapReadyCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
	}
}
