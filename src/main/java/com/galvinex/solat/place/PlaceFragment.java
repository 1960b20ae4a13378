/*
 * Place search screen. An auto-complete backed by PlaceSearchAdapter lets the user pick a place;
 * its country, state and zone go to GeneralStorage, and its location is posted on EventBus. When
 * opened from settings, a loading dialog stays up until a PrayTimeEvent arrives and closes the
 * activity. From any other entry, the activity closes right after the pick. EventBus registration
 * lasts from onCreateView to onDestroyView.
 */
package com.galvinex.solat.place;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.galvinex.solat.R;
import com.galvinex.solat.common.entity.AddressLoadedEvent;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.solat.common.service.SimpleAddress;
import com.galvinex.solat.setting.zone.LocationHolder;
import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.common.base.TerminalLauncher;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PlaceFragment extends BaseFragment {
    private static final int FROM_FIRST_RUN = 1;
    private static final int FROM_SETTINGS = 2;
    /**
     * Read from the "from" argument in onCreateView and compared with the default in the item
     * click handler.
     */
    private int from = FROM_SETTINGS;
    /**
     * While true, a picked place is not saved, but the screen still shows the dialog or closes.
     */
    private boolean locating;
    /**
     * Shown after a pick from settings and dismissed in onStateZoneSelect, if it exists.
     */
    private ProgressDialog progressDialog;
    private HashMap viewCache;
    public static final PlaceFragment.Companion Companion = new PlaceFragment.Companion((DefaultConstructorMarker) null);

    public static final int getDefaultFrom()
    {
        return FROM_SETTINGS;
    }

    public final int getFrom()
    {
        return this.from;
    }

    public final boolean isLocating()
    {
        return this.locating;
    }

    public final void setProgressDialog(ProgressDialog dialog)
    {
        this.progressDialog = dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // This registration pairs with the unregister in onDestroyView. getArguments must not be
        // null here, and openPlaceScreen always supplies a bundle.
        EventBus.getDefault().register(this);
        this.from = this.getArguments().getInt("from", FROM_SETTINGS);
        return inflater.inflate(R.layout.fragment_place_input, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        final PlaceSearchAdapter adapter = new PlaceSearchAdapter(context, R.layout.autocomplete_list_text);
        AutoCompleteTextView placeTv = (AutoCompleteTextView) view.findViewById(R.id.autoPlaceTv);
        // Suggestions appear only after three characters are typed.
        placeTv.setThreshold(3);
        placeTv.setAdapter(adapter);
        placeTv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
                // getPlace can return null for a position. In that case nothing is saved, but the
                // screen still goes on to the dialog or to closing.
                final PlaceItem place = adapter.getPlace(position);
                // Automatic location is switched off before the null check, so it happens even
                // when no place is found.
                if (!PlaceFragment.this.isLocating())
                {
                    (new GeneralStorage(PlaceFragment.this.getContext())).setAutomatic(false);
                    if (place != null)
                    {
                        Location location = place.getLocation();
                        SimpleAddress simpleAddress = new SimpleAddress(place.getCountry(), place.getState(), place.getZone());
                        // saveAddress posts AddressLoadedEvent first, and the LocationHolder with
                        // the coordinates follows it.
                        PlaceFragment.this.saveAddress(simpleAddress);
                        EventBus.getDefault().post(new LocationHolder(location));
                        com.galvinex.solat.common.service.AzanReports.AzanReporter reporter = com.galvinex.solat.common.service.AzanReports.reporter;
                        Context context = PlaceFragment.this.getContext();
                        Intrinsics.checkExpressionValueIsNotNull(context, "context");
                        reporter.reportAzan(context, "LocationSelected");
                    }

                }
                // From settings, the screen stays open behind an indeterminate, cancelable loading
                // dialog until onStateZoneSelect finishes it. Any other entry code finishes the
                // activity at once.
                if (PlaceFragment.this.getFrom() == PlaceFragment.Companion.getDefaultFrom())
                {
                    PlaceFragment.this.setProgressDialog(ProgressDialog.show(PlaceFragment.this.getContext(), (CharSequence) "", (CharSequence) PlaceFragment.this.getString(R.string.loading), true, true));
                }
                else
                {
                    PlaceFragment.this.getActivity().finish();
                }
            }
        });
    }

    /**
     * Marks the address as located and turns null parts into empty strings. It logs the new and
     * the stored state and zone, then stores country, state and zone and posts AddressLoadedEvent
     * with the original address. Example: state "A" with a null zone logs "address:A, " and stores
     * an empty zone.
     */
    protected final void saveAddress(SimpleAddress address)
    {
        Intrinsics.checkParameterIsNotNull(address, "address");
        GeneralStorage generalStorage = this.mGeneralStorage;
        Intrinsics.checkExpressionValueIsNotNull(generalStorage, "mGeneralStorage");
        generalStorage.setAddressLocated(true);
        String country = address.getCountry();
        if (country == null) {
            country = "";
        }

        String state = address.getState();
        if (state == null) {
            state = "";
        }

        String zone = address.getZone();
        if (zone == null) {
            zone = "";
        }

        String zoneInfo = "address:" + state + ", " + zone;
        log(zoneInfo);
        generalStorage = this.mGeneralStorage;
        Intrinsics.checkExpressionValueIsNotNull(generalStorage, "mGeneralStorage");
        // The previous state and zone are read only for the log line, before setAddressInfo
        // overwrites them.
        String lastKnownState = generalStorage.getLastKnownState();
        generalStorage = this.mGeneralStorage;
        Intrinsics.checkExpressionValueIsNotNull(generalStorage, "mGeneralStorage");
        String lastKnownZone = generalStorage.getLastKnownZone();
        String previousInfo = "address before:" + lastKnownState + ", " + lastKnownZone;
        log(previousInfo);
        log("on address loaded. trying request");
        generalStorage = this.mGeneralStorage;
        Intrinsics.checkExpressionValueIsNotNull(generalStorage, "mGeneralStorage");
        generalStorage.setCountry(country);
        this.mGeneralStorage.setAddressInfo(state, zone);
        EventBus.getDefault().post(new AddressLoadedEvent(address));
    }

    /**
     * Runs when a PrayTimeEvent is posted while the view exists. It dismisses the loading dialog
     * if one was shown, then finishes the hosting activity whatever the entry code.
     */
    @Subscribe
    public final void onStateZoneSelect(PrayTimeEvent event)
    {
        Intrinsics.checkParameterIsNotNull(event, "event");
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null)
        {
            dialog.dismiss();
        }

        this.getActivity().finish();
    }

    public void clearViewCache()
    {
        if (this.viewCache != null)
        {
            this.viewCache.clear();
        }

    }

    public static final class Companion
    {
        public final int getDefaultFrom()
        {
            return PlaceFragment.getDefaultFrom();
        }

        /**
         * Stores the entry code under "from", the key onCreateView reads, and launches this
         * fragment through TerminalLauncher.
         */
        public final void openPlaceScreen(Context context, int from)
        {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Bundle bundle = new Bundle();
            bundle.putInt("from", from);
            TerminalLauncher.Companion.launchFragment(context, PlaceFragment.class, bundle);
        }

        private Companion()
        {
        }

        public Companion(DefaultConstructorMarker $constructor_marker)
        {
            this();
        }
    }
}
