/*
 * Turns location updates into a stored address. When the azan config enables address loading, each
 * location is reverse-geocoded through SolatApi, and state, city and country are picked from the
 * returned components. A full address is saved to storage, announced with AddressLoadedEvent and
 * passed to onAddressFound. Otherwise, and also on an error or an incomplete result, the location
 * goes to onLocationOnly. The addressLocated and lookingUpAddress flags record progress so that
 * onLocationUpdated can decide whether a new lookup is needed after a move or while an address is
 * still missing.
 */
package com.galvinex.solat.common.service;

import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.common.entity.AddressLoadedEvent;
import com.galvinex.solat.common.entity.geocode.AddressComponent;
import com.galvinex.solat.common.entity.geocode.Result;
import com.galvinex.solat.common.entity.geocode.Results;
import com.galvinex.solat.storage.GeneralStorage;

import org.greenrobot.eventbus.EventBus;

import common.GeoUtils;
import common.network.SolatConfigs;

import galvinex.com.common.AppInfo;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;
import unnamed.SolatApi;

public abstract class BaseAddressService extends BaseLocationService {

	public class LocalBinder extends Binder {
	}

	/**
	 * A separate GeneralStorage from the base class's storage field, used for all address state
	 * here.
	 */
	protected GeneralStorage storage3;
	private final IBinder binder = new LocalBinder();

	/**
	 * Read from config once in onCreate; when false, no geocoding is ever started.
	 */
	protected boolean automaticLocation = false;
	/**
	 * Set from storage on create and on any geocode response, including one that yields no usable
	 * address.
	 */
	protected boolean addressLocated = false;
	protected boolean lookingUpAddress = false;

	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	public void onCreate() {
		super.onCreate();

		SolatConfigs it = new SolatConfigs(this);
		SolatConfigs.ConfigKeys configKeys = SolatConfigs.ConfigKeys.Companion;
		// Any configured value above 0 enables lookups; a missing key counts as 0.
		this.automaticLocation = ((Integer) it.get(configKeys.getAzanFetchLoadAddress(), Integer.valueOf(0))).intValue() > 0;
		this.storage3 = new GeneralStorage(this);
		this.addressLocated = this.storage3.isAddressLocated();
		if (!this.storage3.isAddressLocated()) {
			log("on create address not located");
			Location lastKnownLocation = this.storage3.getLastKnownLocation();
			if (lastKnownLocation != null) {
				// On create, resumes a lookup for the stored location when no address was saved
				// earlier.
				resolveAddress(lastKnownLocation, this.storage3.getAutomatic());
			}
		}
	}

	private void lookUpAddress(Location location, boolean isAutomatic) {
		this.lookingUpAddress = true;
		Analytics.reportWithSuffix(this, "guide", "located");
		AzanReports.reporter.reportAzan(this, "LookUpAddress");
		log("looking for address");
		// Cleared before the request, so the stored flag stays false unless applyAddress later
		// succeeds.
		this.storage3.setAddressLocated(false);
		new SolatApi().fetchGeocode(location.getLatitude(), location.getLongitude(), new RemoteCallbacks.ResponseListener<Results>() {
            @Override
            public void onResponse(Results results) {
				BaseAddressService.this.lookingUpAddress = false;
				BaseAddressService.this.addressLocated = true;
				if (results != null && results.results != null && results.results.length > 0) {
					String state = null;
					String city = null;
					String country = null;

					// State and country keep their first match. For the city, a locality component
					// overrides an earlier admin level 2 value unless the app language is "id",
					// and in that language the admin level 2 value wins. For example, with
					// locality A seen before admin level 2 B, the city is B under "id" and A
					// otherwise.
					for (Result re : results.results) {
						for (AddressComponent ac : re.address_components) {
							for (String t : ac.types) {
								if ((state == null) && (t.equals("administrative_area_level_1"))) {
									state = ac.long_name;
								}
								if (t.equals("administrative_area_level_2")) {
									if (city == null) {
										city = ac.long_name;
									} else if ("id".equals(AppInfo.getLanguage())) {
										city = ac.long_name;
									}
								}
								if (t.equals("locality")) {
									if (city == null) {
										city = ac.long_name;
									} else if (!"id".equals(AppInfo.getLanguage())) {
										city = ac.long_name;
									}
								}
								if ((country == null) && (t.equals("country"))) {
									country = ac.long_name;
								}
							}
						}
						// The three values carry over from one result to the next, so a later
						// result can complete fields found in earlier ones.
						BaseAddressService.this.log("full address:" + state + ", " + city + ", " + country);
						// Stops at the first point where all three values are known.
						if (state != null && city != null && country != null) {
							BaseAddressService.this.handleAddress(new SimpleAddress(country, state, city), location);
							return;
						}
					}
				}
				// Reached on a null or empty response or when no result completes all three
				// fields.
				Analytics.reportWithSuffix(BaseAddressService.this, "guide", "address_not_handled");
				AzanReports.reporter.reportAzan(BaseAddressService.this, "AddressNotHandled");
				BaseAddressService.this.log("has result. no address");
				BaseAddressService.this.onLocationOnly(location);
			}
        }, new RemoteCallbacks.ErrorCallback() {
            @Override
            public void onError(AuthorError error) {
				BaseAddressService.this.log("error. no address found");
				// Unlike a response, an error leaves addressLocated unchanged, so isAddressPending
				// can trigger another lookup.
				BaseAddressService.this.lookingUpAddress = false;
				Analytics.reportWithSuffix(BaseAddressService.this, "guide", "address_error");
				AzanReports.reporter.reportAzan(BaseAddressService.this, "AddressNotFound");
				BaseAddressService.this.onLocationOnly(location);
			}
        });
	}

	protected void resolveAddress(Location location, boolean isAutomatic) {
		if (this.automaticLocation) {
			lookUpAddress(location, isAutomatic);
		} else {
			onLocationOnly(location);
		}
	}

	private void handleAddress(SimpleAddress addressBean, Location location) {
		// The address is stored and announced before the subclass callback, so onAddressFound can
		// read it back from storage.
		applyAddress(addressBean);
		onAddressFound(addressBean, location);
	}

	protected void applyAddress(SimpleAddress addressBean) {
		storage3.setAddressLocated(true);
		String country = addressBean.getCountry();

		log("address:" + addressBean.getState() + ", " + addressBean.getZone());
		log("address before:" + storage3.getLastKnownState() + ", " + storage3.getLastKnownZone());

		log("on address loaded. trying request");
		// Only a non-empty country overwrites the stored one, while state and zone are written
		// even if null.
		if (!isNullOrEmpty(country)) {
			storage3.setCountry(country);
		}
		storage3.setAddressInfo(addressBean.getState(), addressBean.getZone());
		EventBus.getDefault().post(new AddressLoadedEvent(addressBean));
	}

	private boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	protected abstract void resetAddress();

	protected abstract void onAddressFound(SimpleAddress address, Location location);

	protected abstract void onLocationOnly(Location location);

	protected abstract boolean isNotifyPending();

	@Override
	public void onLocationUpdated(Location location, boolean isAutomatic) {
		// The stored setting decides whether the distance check below runs; isAutomatic only
		// describes this update.
		boolean canAutomatic = storage3.getAutomatic();
		log("onChangeLocation:" + isAutomatic + "," + canAutomatic + "," + addressLocated + "," + lookingUpAddress);
		Location prevLocation = storage3.getLastKnownLocation();
		// This case resolves the address even though the stored setting is off.
		if (isAutomatic && !canAutomatic) {
			resolveAddress(location, false);
		}
		if (canAutomatic) {
			if (prevLocation != null) {
				double distance = GeoUtils.distance(location.getLatitude(), location.getLongitude(), prevLocation.getLatitude(), prevLocation.getLongitude());
				log("distance: " + distance);
				// A move of more than 3000, in the units GeoUtils.distance returns, clears the
				// address first; a still-pending address resolves without a reset.
				if (distance > 3000.0 || isAddressPending()) {
					if (distance > 3000.0) {
						log("location change > 3000");
						resetAddress();
					}
					if (isAddressPending()) {
						log("not loaded");
					}
					resolveAddress(location, !isAutomatic);
				}
			} else {
				log("previous location is null");
				resolveAddress(location, !isAutomatic);
			}

			// When an address is already known and the subclass is waiting to notify, the stored
			// address is replayed with the new location.
			if (addressLocated && isNotifyPending()) {
				log("need notify when address loaded");
				String state = storage3.getLastKnownState();
				String city = storage3.getLastKnownZone();
				String country = storage3.getCountry();
				onAddressFound(new SimpleAddress(country, state, city), location);
			}
		}
	}

	private boolean isAddressPending() {
		// True only when lookups are enabled, no address is known and none is in flight.
		return automaticLocation && !addressLocated && !lookingUpAddress;
	}
}
