/*
 * Provides locations from the fused location provider and from LocationHolder events posted on
 * EventBus. onCreate builds and connects a GoogleApiClient, registers for events and configures a
 * request with a 10 s interval and a 5 s fastest interval. Once the client connects and a location
 * permission is granted, the last known fix is delivered and periodic updates are requested. Every
 * location passes through notifyLocationChanged, which posts a LocationChangeEvent, calls the
 * subclass's onLocationUpdated and only then stores the location. The subclass therefore still
 * reads the previous location from storage.
 */
package com.galvinex.solat.common.service;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.galvinex.solat.common.entity.LocationChangeEvent;
import com.galvinex.solat.setting.zone.LocationHolder;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseLocationService extends BaseService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private GoogleApiClient apiClient;
	protected GeneralStorage storage;
	/**
	 * Created in the constructor so it exists before onCreate configures its intervals.
	 */
	LocationRequest locationRequest;

	public BaseLocationService() {
		locationRequest = new LocationRequest();
	}

	public void onCreate() {
		super.onCreate();

		this.storage = new GeneralStorage(this);
		// An existing client is reused, and connect is called either way.
		if (this.apiClient == null) {
			this.apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
		}
		this.apiClient.connect();
		// Needed for the @Subscribe handler below to receive LocationHolder events.
		EventBus.getDefault().register(this);
		this.createLocationRequest();
	}

	protected void createLocationRequest() {
		log("createLocationRequest");
		// Intervals are in milliseconds.
		this.locationRequest.setInterval(10000L);
		this.locationRequest.setFastestInterval(5000L);
		LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(this.locationRequest).build();
		PendingResult<LocationSettingsResult> pr = LocationServices.SettingsApi.checkLocationSettings(this.apiClient, settingsRequest);
		pr.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				Status status = result.getStatus();
				// A status code of 0 means success; the callback takes no action on either
				// outcome.
				int statusCode = status.getStatusCode();
				if (statusCode != 0) {
				}
			}
		});
	}

	protected void stopLocationUpdates() {
		try {
			// Exceptions from this call, such as one thrown when the client is not connected, are
			// printed and swallowed.
			LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startLocationUpdates() {
		// A result of 0 is PackageManager.PERMISSION_GRANTED; either the fine or the coarse
		// permission is enough.
		if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
				                    || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
			try {
				Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
				if (lastLocation != null) {
					// The cached fix goes out immediately so subclasses get a location before the
					// first periodic update.
					this.onLocationChanged(lastLocation);
				}

				LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public void onDestroy() {
		super.onDestroy();
		if (this.apiClient != null) {
			// Disconnects only if the client is connected or still connecting.
			if (this.apiClient.isConnected() || this.apiClient.isConnecting()) {
				this.apiClient.disconnect();
			}
		}

		this.stopLocationUpdates();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onConnected(Bundle bundle) {
		log("onConnected");

		if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
				    || ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
			this.startLocationUpdates();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		log("suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		log("failed:" + connectionResult.getErrorCode());
		AzanReports.reporter.reportAzan(this, "ConnectionFailed");
	}

	@Override
	public void onLocationChanged(Location location) {
		// Fused-provider fixes are passed with isAutomatic set to false.
		notifyLocationChanged(location, false);
	}

	public void notifyLocationChanged(Location location, boolean isAutomatic) {
		log("on location changed: " + location.getLatitude() + ", " + location.getLongitude());
		try {
			// A failure while posting is printed, so the subclass callback and the storage write
			// still run.
			EventBus.getDefault().post(new LocationChangeEvent(location));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.onLocationUpdated(location, isAutomatic);
		// Runs after the subclass callback, which can therefore still compare against the previous
		// location.
		storage.setLastKnownLocation(location, isAutomatic);
	}

	protected abstract void onLocationUpdated(Location location, boolean isAutomatic);

	@Subscribe
	public void onLocationSelected(LocationHolder locationHolder) {
		// Locations chosen through LocationHolder are passed with isAutomatic set to true.
		this.notifyLocationChanged(locationHolder.getLocation(), true);
	}
}
