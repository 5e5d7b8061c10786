/*
 * Lets the user pick a work-order location from work zones shown as pins on a Google map, and
 * hands the choice back to the calling activity. DataSource loads the records into DataHolder,
 * while UIDataHolder keeps the view state: show-all mode, the reset button and the tapped marker.
 * onFillUIImpl wires the buttons, refreshes the overlays and calls setUpMapIfNeeded, which waits
 * for the map before setUpMap draws pins and moves the camera. Tapping a pin opens the info
 * window, and its select button routes through onSelectWorkZone to a confirm screen, a direct OK
 * result or a server task. _isAnimatingCamera is shared between showWorkZones and the camera-move
 * listener, so only user gestures reveal the reset button.
 */
package com.mibetro.customerportal.ui.createwo.location;

import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseGoOneBackNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.common.utils.tools.StringTools;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.jcservice.ServerVersionHelper;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.AddressWrapper;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.BaseWorkZoneListDataHolder;
import com.mibetro.customerportal.ui.locations.BaseWorkZoneListDataSource;
import com.mibetro.customerportal.ui.locations.WorkZone;
import com.mibetro.customerportal.ui.locations.WorkZoneListMessage;
import com.mibetro.customerportal.utils.tools.MapTools;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;

public class LocationsMapActivity extends ActivityWithDataHolder<LocationsMapActivity.UIDataHolder, LocationsMapActivity.DataHolder, LocationsMapActivity.DataSource> {

    /**
     * Zoom used when centring on a single pin. showWorkZones also sets it as the max zoom while
     * fitting bounds, so bounds that collapse to one point stop at 17 instead of zooming in fully.
     */
    public static final float MAX_ZOOM_FOR_SINGLE_MARKER = 17;

    private View _searchBtn;
    private TextView _searchBtnLabel;
    private ViewGroup _searchBtnContainer;
    private ViewGroup _workZoneInfoWindow;
    private TextView _workZoneInfoWindowTitle;
    private TextView _workZoneInfoWindowAddress;
    private Button _workZoneInfoWindowSelectBtn;
    private SupportMapFragment _mapFragment;
    private GoogleMap _map;
    private ImageButton _showAllToggleBtn;
    private ImageButton _resetMapBtn;

    private WorkZoneWrapper _selectedWorkZone; // Not persisted; read from the intent in init

    /**
     * Read once in init. When false, fillUiMapOverlays hides every overlay and onFillUIImpl pads
     * the map view below the toolbar.
     */
    private boolean _isGooglePlayServicesAvailable;
    /**
     * Set to true just before each animateCamera in showWorkZones and cleared in both of its
     * callbacks, so onCameraMove can ignore camera moves made by the code itself.
     */
    private boolean _isAnimatingCamera = false;

    /**
     * Adds one pin; a higher z-index draws on top of overlapping pins. The MarkerInfo tag copies
     * what the info window needs and is read back in onMarkerClick.
     */
    private Marker addWorkZoneMarker(WorkZone wz, boolean isSelected, float startIndex) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(wz.getAddressWrapper().getLat(), wz.getAddressWrapper().getLng()));
        markerOptions.title(getString(wz.getDisplayableName()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(isSelected ? R.drawable.ic_pin_big : R.drawable.ic_pin_medium));
        markerOptions.zIndex(startIndex);
        Marker marker = _map.addMarker(markerOptions);
        marker.setTag(new MarkerInfo(wz, isSelected));
        return marker;
    }

    /**
     * Other zones get z-indices 0, 1, 2 and so on, and the selected one takes the next value after
     * the loop. For example, with three other mappable zones they get 0–2 and the selected pin
     * gets 3, so it is drawn above them.
     */
    private void addWorkZoneMarkers() {
        float startIndex = 0; // The selected work zone is added last with the highest z-index
        for (WorkZone wz : getDataSource().getRecords()) {
            // Skips zones without coordinates, which cannot be placed. It also skips the selected
            // zone, matched by server id, so that zone is added only once, with the big icon.
            if (!wz.getAddressWrapper().hasCoordinates() || wz.getServerId() == _selectedWorkZone.getWorkZone().getServerId()) {
                continue;
            }
            addWorkZoneMarker(wz, false, startIndex++);
        }
        if (_selectedWorkZone != null && _selectedWorkZone.getWorkZone().getAddressWrapper().hasCoordinates()) {
            addWorkZoneMarker(_selectedWorkZone.getWorkZone(), true, startIndex);
        }
    }

    /**
     * Derives every overlay's visibility from UIDataHolder plus Play-services availability. It
     * runs after each change to the selected marker or the reset flag, so the view always matches
     * the stored state.
     */
    private void fillUiMapOverlays() {
        final MarkerInfo markerInfo = getUiDataHolder().getSelectedMarkerInfo();
        boolean isShowInfoWindow = _isGooglePlayServicesAvailable && markerInfo != null;
        // The info window and the map controls exclude each other: a tapped marker hides the
        // controls, and without Play services neither shows.
        boolean isShowMapControls = _isGooglePlayServicesAvailable && !isShowInfoWindow;
        // The toggle appears only when the selected zone has a pin and the data holder reports
        // mappable work zones, since otherwise there is nothing to switch between.
        boolean isShowShowAllToggle = isShowMapControls
                && _selectedWorkZone.getWorkZone().getAddressWrapper().hasCoordinates() && getDataHolder().hasMappableWorkZones();
        _workZoneInfoWindow.setVisibility(isShowInfoWindow ? View.VISIBLE : View.GONE);
        _searchBtn.setVisibility(_isGooglePlayServicesAvailable && getDataHolder().hasAvailableWorkZones() ? View.VISIBLE : View.GONE);
        _showAllToggleBtn.setVisibility(isShowShowAllToggle ? View.VISIBLE : View.GONE);
        _resetMapBtn.setVisibility(isShowMapControls && getUiDataHolder().isShowResetMapBtn() ? View.VISIBLE : View.GONE);

        if (markerInfo != null) {
            _workZoneInfoWindowTitle.setText(markerInfo.getDisplayableName());
            _workZoneInfoWindowAddress.setText(markerInfo.getAddress());
            // The pin of the work zone that is already selected gets no select button.
            _workZoneInfoWindowSelectBtn.setVisibility(markerInfo.isSelectedWorkZone() ? View.GONE : View.VISIBLE);
            _workZoneInfoWindowSelectBtn.setText(StringTools.underline(getStringFromResId(R.string.Location_Btn_SelectLocation)));
            // The listener is replaced on every refill and captures this markerInfo, so the button
            // always selects the pin currently shown.
            _workZoneInfoWindowSelectBtn.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    onSelectWorkZone(markerInfo.getServerId());
                }
            });
        }
    }

    /**
     * @return top of the window's visible display frame, used as the status bar height.
     */
    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    /**
     * Builds a new wrapper from the current selection and the tapped record.
     * DataHolder.getWorkZone throws IllegalStateException if the id is not among the loaded
     * records. The confirm-screen branch comes back through onOkResult with CONFIRM_LOCATION.
     */
    private void onSelectWorkZone(int serverId) {
        WorkZoneWrapper myWorkZone = new WorkZoneWrapper(_selectedWorkZone, getDataHolder().getWorkZone(serverId));

        if (ServerVersionHelper.isConfirmLocationSupported(getContext().getUserData())) {
            if (myWorkZone.isShowConfirmLocationOnChange()) {
                // Location has been picked from the list and should be confirmed before completing wo creation
                ChangeLocationConfirmLocationActivity.show(this, myWorkZone);
            } else {
                // Completing wo creation
                finishWithOK(IntentHelper.createWithExtra("workZone", myWorkZone));
            }
        } else {
            // Location has to be set on the server immediately
            executeTask(new SetLastLocationTask(myWorkZone));
        }
    }

    /**
     * Re-runs the camera move for the current mode without flipping it; used by the reset button
     * after the user has panned away.
     */
    private void resetViewMode() {
        showWorkZones(getUiDataHolder().isShowAllWorkZones());
    }

    /**
     * Schedules layout below actionbar as soon as top view is layouted.
     *
     */
    private void scheduleLayoutBelowActionBar(final View view) {
        // The listener removes itself after applying the margin on the first layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because setLayoutParams triggers another layout
                // pass, and the margin must be applied only once per registration.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, an action bar of 168px, a status bar of 72px and a top padding of
                // 24px give a 216px margin. That places the container just below the toolbar
                // overlay.
                int marginTop = getActionBarHelper().getHeight() + getStatusBarHeight() - view.getPaddingTop();

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
                lp.topMargin = marginTop;
                view.setLayoutParams(lp);
            }
        });
    }

    /**
     * Stores the tapped marker, or null for none, and refreshes the overlays immediately.
     * UIDataHolder.writeToParcel does not write this value.
     */
    private void setSelectedMarker(MarkerInfo selectedMarkerInfo) {
        getUiDataHolder().setSelectedMarkerInfo(selectedMarkerInfo);
        fillUiMapOverlays();
    }

    /**
     * Stores the reset flag and refreshes the overlays. Both camera callbacks and the move
     * listener go through here.
     */
    private void setShowResetMapBtn(boolean showResetMapBtn) {
        getUiDataHolder().setShowResetMapBtn(showResetMapBtn);
        fillUiMapOverlays();
    }

    /**
     * UI settings and listeners are applied on every call. The data-dependent part waits until the
     * data source is loaded, and a later onFillUIImpl reaches here again through setUpMapIfNeeded.
     */
    private void setUpMap(boolean moveCamera) {
        MapTools.disableVenues(this, _map);

        _map.getUiSettings().setZoomControlsEnabled(false);
        _map.getUiSettings().setZoomGesturesEnabled(true);
        _map.getUiSettings().setMapToolbarEnabled(false);
        _map.getUiSettings().setCompassEnabled(false);
        _map.getUiSettings().setRotateGesturesEnabled(false);
        _map.getUiSettings().setMyLocationButtonEnabled(false);

        _map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MarkerInfo markerInfo = (MarkerInfo) marker.getTag();
                setSelectedMarker(markerInfo);
                return true; // Prevents default behavior that is centering map on tapped marker
            }
        });
        _map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map clears the selection, which hides the info window and brings
                // back the map controls.
                setSelectedMarker(null);
            }
        });
        _map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Only user gestures reach this while no animation runs, so a programmatic fit
                // never shows the reset button.
                if (! _isAnimatingCamera) {
                    setShowResetMapBtn(true);
                }
            }
        });

        if (!getDataSource().isLoaded()) {
            return;
        }
        // Removes all existing markers so that repeated calls do not stack duplicate pins before
        // addWorkZoneMarkers runs.
        _map.clear();
        if (checkPermission(Permission.LOCATION)) {
            _map.setMyLocationEnabled(true);
        }
        fillUiMapOverlays();
        // Top padding equal to the search container's bottom edge keeps fitted bounds and centred
        // pins out from under the search bar.
        _map.setPadding(0, _searchBtnContainer.getBottom(), 0, 0);
        addWorkZoneMarkers();
        // onFillUIImpl passes isFirstFillUIPersistent(), so the camera is repositioned only then
        // and later refills keep the user's view.
        if (moveCamera) {
           showWorkZones(getUiDataHolder().isShowAllWorkZones());
        }
    }

    /**
     * On the first call, setUpMap runs only after both getMapAsync and the map-loaded callback,
     * using the moveCamera value captured at that call. Once _map is set, setUpMap runs
     * synchronously.
     */
    private void setUpMapIfNeeded(final boolean moveCamera) {
        if (_map == null) {
            _mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (null != googleMap) {
                        _map = googleMap;
                        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                setUpMap(moveCamera);
                            }
                        });
                    }
                }
            });
        } else {
            setUpMap(moveCamera); // This will guarantee to recreate all markers
        }
    }

    /**
     * Shows the activity.
     *
     * @param activity Root activity.
     * @param selectedWorkZone Selected work zone.
     * @param requestCode Request code.
     */
    public static void show(final BaseActivity activity, final WorkZoneWrapper selectedWorkZone, final int requestCode) {
        // The wrapper is stored under "workZone", the key read back by init and
        // DataHolder.createDataHolder.
        Intent intent = new Intent(activity, LocationsMapActivity.class);
        IntentHelper.putExtra(intent, "workZone", selectedWorkZone);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Picks one of two camera moves. Without a device location and outside show-all mode, it zooms
     * to the selected pin at 17. Otherwise it fits bounds around the device location plus either
     * every mappable zone or only the selected one. For example, with show-all off and a known
     * location, the bounds hold the device point and the selected pin.
     */
    private void showWorkZones(boolean showAllWorkZones) {
        Location myLocation = getDataSource().getLocation();
        AddressWrapper addressWrapper = _selectedWorkZone.getWorkZone().getAddressWrapper();
        // A selected zone without coordinates forces show-all, because there is no pin to centre
        // on.
        boolean showAll = !addressWrapper.hasCoordinates() || showAllWorkZones;
        CameraUpdate cameraUpdate;
        GoogleMap.CancelableCallback cancelableCallback;

        if (myLocation == null && !showAll) {
            _isAnimatingCamera = true;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(addressWrapper.getLat(), addressWrapper.getLng()), MAX_ZOOM_FOR_SINGLE_MARKER);
            cancelableCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    _isAnimatingCamera = false;
                    // After a finished fit the camera matches the mode, so the reset button is
                    // hidden.
                    setShowResetMapBtn(false);
                }

                @Override
                public void onCancel() {
                    _isAnimatingCamera = false;
                }
            };
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (myLocation != null) {
                builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            }
            for (WorkZone wz : getDataSource().getRecords()) {
                if (wz.getAddressWrapper().hasCoordinates() && (showAll || _selectedWorkZone.getWorkZone().getServerId() == wz.getServerId())) {
                    builder.include(new LatLng(wz.getAddressWrapper().getLat(), wz.getAddressWrapper().getLng()));
                }
            }
            // Activity margin plus 40dp, used by newLatLngBounds as padding on every side. For
            // example, a 16dp margin at density 2 gives 32 + 80 = 112px.
            int horizontalMargin =
                    getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin) + Tools.dp2px(this, 40);

            _map.setMaxZoomPreference(MAX_ZOOM_FOR_SINGLE_MARKER); // limits the zoom when the bounds cover a single pin
            _isAnimatingCamera = true;
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), horizontalMargin);
            cancelableCallback = new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    _isAnimatingCamera = false;
                    // Lifts the temporary zoom cap so the user can zoom past 17 afterwards.
                    _map.resetMinMaxZoomPreference();
                    setShowResetMapBtn(false);
                }

                @Override
                public void onCancel() {
                    _isAnimatingCamera = false;
                    _map.resetMinMaxZoomPreference();
                    // A cancelled fit leaves the camera off the mode's view, so the reset button
                    // is offered.
                    setShowResetMapBtn(true);
                }
            };
        }
        _map.animateCamera(cameraUpdate, cancelableCallback);
    }

    /**
     * Flips the mode in UIDataHolder, lets rebuildUI refresh the toggle icon and overlays, then
     * animates to the new mode.
     */
    private void toggleViewMode() {
        boolean showAllWorkZones = getUiDataHolder().toggleShowAllWorkZones();
        rebuildUI();
        showWorkZones(showAllWorkZones);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        DataSource dataSource = new DataSource();
        // The mappable filter is attached as a permanent filter, so it applies to every load of
        // this data source.
        dataSource.setPermanentFilters(Collections.singletonList(KnownFiltersFactory.createFilterByMappable()));
        return dataSource;
    }

    @Override
    public void createUI() {
        setContentView(R.layout.activity_locations_map, R.layout.activity_wrapper_toolbar_overlay);
        _mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        _searchBtn = findViewById(R.id.locations_map_search_btn);
        _searchBtnLabel = (TextView) findViewById(R.id.locations_map_search_btn_label);
        _searchBtnContainer  = (ViewGroup) findViewById(R.id.locations_map_search_btn_container);
        _workZoneInfoWindow = (ViewGroup) findViewById(R.id.locations_map_info_window);
        _workZoneInfoWindowTitle = (TextView) findViewById(R.id.locations_map_info_window_title);
        _workZoneInfoWindowAddress = (TextView) findViewById(R.id.locations_map_info_window_address);
        _workZoneInfoWindowSelectBtn = (Button) findViewById(R.id.locations_map_info_window_select_btn);
        _showAllToggleBtn = (ImageButton) findViewById(R.id.show_all_toggle_btn);
        _resetMapBtn = (ImageButton) findViewById(R.id.reset_map_btn);

        // If permission is already granted, loading proceeds with location. If the preference flag
        // shows it was asked before, loading proceeds without it. Otherwise loading pauses, the
        // flag is set and the request is made. The ResumeLoadingDataSourceAction callbacks resume
        // loading with true on grant or false on denial.
        Permission locationPermission = Permission.LOCATION;
        if (checkPermission(locationPermission)) {
            getDataSource().setHasLocationPermission(true);
        } else if (getContext().getPrefManager().isRequestedLocationPermissionFromBackground()) {
            getDataSource().setHasLocationPermission(false);
        } else {
            pauseLoadingDataSource(); // until we check the permission
            getContext().getPrefManager().setRequestedLocationPermissionFromBackground(true);
            checkRequestPermissionForAction(locationPermission,
                        new LocationsMapActivity.ResumeLoadingDataSourceAction(true),
                        new LocationsMapActivity.ResumeLoadingDataSourceAction(false),
                        PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER);
        }
    }

    @Override
    public void fillDataHolder(UIDataHolder uiDataHolder) {
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_FOR_TRANSPARENT;
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        return null;
    }

    @Override
    public void init(final Intent intent) {
        super.init(intent);
        // Many methods dereference _selectedWorkZone, so every launch goes through show, which
        // puts the extra under "workZone".
        _selectedWorkZone = (WorkZoneWrapper) IntentHelper.getParcelableExtra(intent, "workZone");
        _isGooglePlayServicesAvailable = GpsLocation.isGooglePlayServicesAvailable(this);
    }

    @Override
    public void onFillUIImpl(final DataHolder dataHolder, final UIDataHolder uiDataHolder) {
        super.onFillUIImpl(dataHolder, uiDataHolder);
        // The notice about zones without coordinates is shown only on the first persistent fill,
        // so refills do not repeat it.
        if (_isGooglePlayServicesAvailable && dataHolder.hasNonMappableWorkZones() && isFirstFillUIPersistent()) {
            showDialog(PersistentAlertDialog.infoDialog(LS.fromResId(R.string.Location_DlgMsg_LocationsWithoutCoordinates)));
        }

        // Registered on every fill. The listener removes itself after one pass, so registrations
        // do not pile up.
        scheduleLayoutBelowActionBar(_searchBtnContainer);

        View mapView = _mapFragment.getView();
        if (mapView != null)
        {
            // Without Play services the fragment shows its own placeholder, padded so it sits
            // below the toolbar and status bar.
            if (! _isGooglePlayServicesAvailable) {
                int stubPadding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
                mapView.setPaddingRelative(stubPadding,  getActionBarHelper().getHeight() + getStatusBarHeight(), stubPadding, 0);
            } else {
                // Clear padding
                mapView.setPaddingRelative(0, 0, 0, 0);
            }
        }

        _searchBtnLabel.setText(getStringFromResId(R.string.Location_Btn_SelectAnotherLocation));
        _searchBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                applyCompoundNavigation(new LocationsMapActivity.ShowLocationsListNav(_selectedWorkZone));
            }
        });
        _resetMapBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                resetViewMode();
            }
        });
        _showAllToggleBtn.setImageResource(uiDataHolder.isShowAllWorkZones() ? R.drawable.ic_float_selected_location : R.drawable.ic_float_all_locations);
        _showAllToggleBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                toggleViewMode();
            }
        });

        fillUiMapOverlays();
        setUpMapIfNeeded(isFirstFillUIPersistent());
    }

    @Override
    public void onOkResult(int requestCode, Intent intent) {
        super.onOkResult(requestCode, intent);
        // The confirm screen's result intent already holds the wrapper, so it is forwarded
        // unchanged as this activity's result.
        if (RequestCodes.CONFIRM_LOCATION == requestCode) {
            finishWithOK(intent); // The Work Zone Wrapper is there
        }
    }

    @Override
    public void saveImpl(UIDataHolder uiDataHolder) {
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        return false; // Nothing is changed on this view
    }

    /**
     * A parcelable permission callback. The ParcelReader constructor must read the flag after
     * super, in the same order writeToParcel writes it.
     */
    public static class ResumeLoadingDataSourceAction extends SimpleActivityAction<LocationsMapActivity> {
        private final boolean _hasLocationPermission;

        public ResumeLoadingDataSourceAction(ParcelReader parcelReader) {
            super(parcelReader);
            _hasLocationPermission = parcelReader.readBool();
        }

        public ResumeLoadingDataSourceAction(boolean hasLocationPermission) {
            _hasLocationPermission = hasLocationPermission;
        }

        @Override
        public void onAction(LocationsMapActivity activity) {
            activity.getDataSource().setHasLocationPermission(_hasLocationPermission);
            // Runs after the permission outcome, storing the flag before resuming the paused load
            // so the data source sees it.
            activity.resumeDataSourceLoading(true);
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeBool(_hasLocationPermission);
        }
    }

    /**
     * A persistent alert that adds no buttons. The ParcelReader constructor lets it be rebuilt
     * from a parcel.
     */
    public static class InfoDialog extends PersistentAlertDialog<BaseActivity> {

        public InfoDialog(LS msg) {
            super(msg);
        }

        public InfoDialog(final ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public void createDialogButtons(List<DialogButton<? super BaseActivity>> buttons) {
        }
    }

    /**
     * A snapshot attached to each marker's tag. Its fields are copied from the WorkZone at
     * creation, and the name comes from getStringValue, whereas the marker title uses
     * getDisplayableName.
     */
    public static class MarkerInfo {
        private final int _serverId;
        private final String _displayableName;
        private final String _address;
        private final boolean _isSelectedWorkZone;

        public MarkerInfo(WorkZone workZone, boolean isSelectedWorkZone) {
            this._serverId = workZone.getServerId();
            this._displayableName = workZone.getStringValue();
            this._address = workZone.getAddressWrapper().getFull();
            this._isSelectedWorkZone = isSelectedWorkZone;
        }

        public String getAddress() {
            return _address;
        }

        public String getDisplayableName() {
            return _displayableName;
        }

        public int getServerId() {
            return _serverId;
        }

        public boolean isSelectedWorkZone() {
            return _isSelectedWorkZone;
        }
    }

    /**
     * Pagination is off, so getRecords holds the whole list that the marker and bounds loops
     * iterate.
     */
    public static class DataSource extends BaseWorkZoneListDataSource<DataHolder> {

        public DataSource() {
        }

        public DataSource(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            return new DataHolder();
        }

        @Override
        public WorkZoneListMessage createMessage(BaseContext context) {
            return new WorkZoneListMessage();
        }

        @Override
        public boolean isPaginationSupported() {
            return false;
        }
    }

    public static class DataHolder extends BaseWorkZoneListDataHolder implements IEditDataHolder<UIDataHolder> {

        public DataHolder() {
        }

        private DataHolder(final ParcelReader parcelReader) {
            super(parcelReader);
        }

        public DataHolder(DataHolder other) {
            super(other);
        }

        /**
         * Show-all starts on exactly when the selected zone has no coordinates, matching the
         * fallback in showWorkZones.
         */
        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            WorkZoneWrapper selectedWorkZone = (WorkZoneWrapper) IntentHelper.getParcelableExtra(intent, "workZone");
            boolean isShowAllWorkZones = !selectedWorkZone.getWorkZone().getAddressWrapper().hasCoordinates();
            return new UIDataHolder(isShowAllWorkZones);
        }

        /**
         * A linear search by server id over the loaded records. An id that is not found throws
         * rather than returning null, so callers pass only ids taken from markers.
         */
        public WorkZone getWorkZone(int serverID) {
            for (WorkZone wz : getRecords()) {
                if (wz.getServerId() == serverID) {
                    return wz;
                }
            }

            throw new IllegalStateException("Unknown Work Zone ID: " + serverID);
        }
    }

    /**
     * View state for the map. writeToParcel writes the show-all flag and then the reset flag, and
     * the reader constructor reads them in that order. The selected marker is not written, so a
     * holder rebuilt from a parcel starts with no info window.
     */
    public static class UIDataHolder extends BaseDataHolder {

        private MarkerInfo _selectedMarkerInfo;
        private boolean _showAllWorkZones;
        private boolean _showResetMapBtn;

        public UIDataHolder(boolean showAllWorkZones) {
            _showAllWorkZones = showAllWorkZones;
        }

        public UIDataHolder(ParcelReader parcelReader) {
            super(parcelReader);
            _showAllWorkZones = parcelReader.readBool();
            _showResetMapBtn = parcelReader.readBool();
        }

        public MarkerInfo getSelectedMarkerInfo() {
            return _selectedMarkerInfo;
        }

        public boolean isShowAllWorkZones() {
            return _showAllWorkZones;
        }

        public boolean isShowResetMapBtn() {
            return _showResetMapBtn;
        }

        public void setSelectedMarkerInfo(MarkerInfo selectedMarkerInfo) {
            this._selectedMarkerInfo = selectedMarkerInfo;
        }

        public void setShowResetMapBtn(boolean showResetMapBtn) {
            _showResetMapBtn = showResetMapBtn;
        }

        /**
         * Returns the new value, so the caller can animate to the mode it just switched to.
         */
        public boolean toggleShowAllWorkZones() {
            _showAllWorkZones = !_showAllWorkZones;
            return _showAllWorkZones;
        }

        @Override
        public void writeToParcel(ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeBool(_showAllWorkZones);
            parcelWriter.writeBool(_showResetMapBtn);
        }
    }

    /**
     * Navigation step that opens the list screen with CHANGE_LOCATION and reports the forward
     * navigation as done.
     */
    public static class ShowLocationsListNav extends BaseGoOneBackNavigation {
        private final WorkZoneWrapper _selectedWorkZone;

        private ShowLocationsListNav(ParcelReader parcelReader) {
            super(parcelReader);
            // The read must mirror writeMibetroParcelable in writeToParcel.
            _selectedWorkZone = parcelReader.readMibetroParcelable();
        }

        public ShowLocationsListNav(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity baseActivity) {
            LocationsListActivity.show(baseActivity, _selectedWorkZone, RequestCodes.CHANGE_LOCATION);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(final ParcelWriter parcelWriter) {
            super.writeToParcel(parcelWriter);
            parcelWriter.writeMibetroParcelable(_selectedWorkZone);
        }
    }
}
