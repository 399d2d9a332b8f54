/*
 * Callback pair for a location lookup: it receives a LocationInfo on success or an error message
 * on failure.
 */
package com.dornevex.app.baidulocation;

import com.dornevex.app.bean.LocationInfo;

public interface CallbackLocationListener {
    public void onLocationSuceess(LocationInfo info);

    public void onLocationError(String error);
}
