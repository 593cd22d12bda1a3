// Stand-in for the AMap map SDK's LocationSource (the app implements it with empty bodies; there is
// no map view).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	public interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
