/*
 * Shows a greeting screen with a time-of-day greeting, a map centred on the selected work zone,
 * and entry points to create a work order, scan a tag, change location, open notifications or
 * close. On the first fill it inflates two extra scenes and chains transitions: a logo fade, then
 * a location-permission check that resumes the paused data loading, then a timed set of fades plus
 * spring animations of the map and pin. Later fills use the end layout directly and skip the
 * animation. DataSource loads a best location into DataHolder, which builds a UIDataHolder around
 * a WorkZoneWrapper, and onFillUIImpl wires every listener against that zone. The activity's
 * lifecycle overrides forward MapView lifecycle calls, and the scan-tag handler is saved and
 * restored with the data state.
 */
package com.mibetro.customerportal.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.transition.Fade;
import androidx.transition.Scene;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.mibetro.common.CurrentTimeProvider;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.BundleReader;
import com.mibetro.common.serialization.BundleWriter;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.asynctask.DelegatedUIActionAsyncTask;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.core.ActivityState;
import com.mibetro.common.ui.core.ActivityWithDataHolder;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.BaseDataHolder;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.IEditDataHolder;
import com.mibetro.common.ui.delegatedactions.BaseSimpleTargetNavigation;
import com.mibetro.common.ui.delegatedactions.CompoundNavigation;
import com.mibetro.common.ui.delegatedactions.DelegatedUIAction;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.common.ui.permissions.PermissionRequestMode;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.gps.GpsLocation;
import com.mibetro.corrigonet.staticdata.ScanTagMode;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.InfoWindowGradientDrawable;
import com.mibetro.customerportal.ui.createwo.CheckBulkVerificationTask;
import com.mibetro.customerportal.ui.createwo.CreateWoWizard;
import com.mibetro.customerportal.ui.createwo.ScanTagButtonsHelper;
import com.mibetro.customerportal.ui.createwo.WorkZoneWrapper;
import com.mibetro.customerportal.ui.locations.BaseBestLocationDataSource;
import com.mibetro.customerportal.ui.locations.BestLocationDataHolder;
import com.mibetro.customerportal.ui.locations.ShowChangeLocationUiAction;
import com.mibetro.customerportal.ui.notifications.NotificationsListActivity;
import com.mibetro.customerportal.ui.tags.lookup.handler.StartCreateWoLookupResultHandler;
import com.mibetro.customerportal.ui.tags.scan.CreateWoScanTagHandler;
import com.mibetro.customerportal.utils.tools.MapTools;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;

/**
 * The three type arguments tie together the editable UI holder, the loaded data holder and the
 * source that loads it.
 */
public class GreetingActivity extends ActivityWithDataHolder<GreetingActivity.UIDataHolder, GreetingActivity.DataHolder, GreetingActivity.DataSource> {
    /**
     * Camera zoom used by zoomInMapButton for both the immediate move and the animated move.
     */
    private static final float ZOOM_FOR_MAP_BUTTON = 16.0f;

    //Fallback map location used when the selected work zone has no coordinates
    private static final double NON_MAPPABLE_LOCATION_LATITUDE = 37.552640;
    private static final double NON_MAPPABLE_LOCATION_LONGITUDE = -122.291868;

    //UI
    private CreateWoScanTagHandler _scanTagHandler;
    /**
     * Root whose content TransitionManager.go replaces, first with scene 2 and then with scene 3.
     * It also carries the gradient background.
     */
    private ViewGroup _root;
    /**
     * Scene 2 is inflated only on the first fill and stays null otherwise.
     */
    private View _mainScene2;
    /**
     * Scene 3 is inflated only on the first fill. Its views are bound before it is attached, so
     * the fields point at views that appear once animateScreen shows this scene.
     */
    private View _mainScene3;
    /**
     * Stays null until getMapAsync delivers a map. setUpMapIfNeeded uses the null to decide
     * whether to request the map or reuse it.
     */
    private GoogleMap _map;
    private MapView _mapView;
    private View _mapPin;
    private View _notificationsBtn;
    private View _closeBtn;
    /**
     * Set once in init and read by bindViews, onFillUIImpl and the animation callbacks. It decides
     * whether the map is set up, clipped to an oval, and whether the pin and label are shown.
     */
    private boolean _isGooglePlayServicesAvailable;

    private ViewGroup _searchFieldRoot;
    private TextView _greetingText;
    private TextView _searchText;
    private ViewGroup _mapButton;
    private TextView _mapButtonLabel;
    private ImageButton _scanTagBtn;
    private TextView _notificationsBadgeText;

    //region Activity override

    public static void show(BaseActivity activity) {
        // Starts the screen with a plain intent and no extras. createDataSource does not read the
        // intent.
        activity.startActivity(new Intent(activity, GreetingActivity.class));
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);

        // bindViews reads this flag, so it has to be set before bindViews runs for the oval clip
        // to be installed.
        _isGooglePlayServicesAvailable = GpsLocation.isGooglePlayServicesAvailable(this);
    }

    @Override
    public void restoreDataState(BundleReader bundle) {
        super.restoreDataState(bundle);

        // Restores the handler so a scan result that arrives after the activity is recreated can
        // still be routed by onOkResult. The key has to match the one in saveDataState.
        _scanTagHandler = bundle.getMibetroParcelable("scanTagHandler");
    }

    @Override
    public void saveDataState(BundleWriter bundle) {
        super.saveDataState(bundle);

        // Written under the same key that restoreDataState reads.
        bundle.putMibetroParcelable("scanTagHandler", _scanTagHandler);
    }

    @Override
    public void saveImpl(UIDataHolder uiObj) {
        //Nothing here.
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        // The intent is ignored, and each call builds a fresh source with default state.
        return new DataSource();
    }

    @Override
    public void fillDataHolder(UIDataHolder uiObj) {
        //Nothing here.
    }

    @Override
    public void onFillUIImpl(DataHolder dataObj, UIDataHolder uiObj) {
        super.onFillUIImpl(dataObj, uiObj);

        // Every listener created below keeps the zone captured at this fill. A changed zone
        // reaches them only when onFillUIImpl runs again.
        final WorkZoneWrapper workZoneWrapper = uiObj.getSelectedWorkZone();

        // The map view is resumed on every fill, not only the first.
        _mapView.onResume();
        // With Play services, onMapReady starts animateScreen on the first fill. Without them,
        // animateScreen is called directly so the fades still play.
        if (_isGooglePlayServicesAvailable) {
            // Passes true on the first fill so the camera and scale are set later by the animation
            // hooks. Passes false otherwise so the map snaps into its final state.
            setUpMapIfNeeded(isFirstFillUIPersistent());
        } else {
            if (isFirstFillUIPersistent()) {
                animateScreen();
            }
        }

        // The greeting depends on the local hour and on whether personalized greetings are
        // enabled.
        _greetingText.setText(getString(getGreetingText()));

        _searchFieldRoot.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                // The task checks bulk verification for the captured zone. Its override supplies
                // the navigation that starts the create-work-order wizard for that same zone.
                executeTask(new CheckBulkVerificationTask(workZoneWrapper) {
                    @Override
                    public CompoundNavigation getStartWizardNavigation() {
                        return new StartCreateWoWizardNav(workZoneWrapper);
                    }
                });
            }
        });

        // Reads the zone from the current UI holder, which is the same holder that workZoneWrapper
        // came from.
        _mapButtonLabel.setText(getString(getUiDataHolder().getSelectedWorkZone().getWorkZone().getDisplayableName()));
        // The listeners are cleared first so that, if the zone can no longer be changed, a
        // listener from an earlier fill does not stay attached.
        _mapButton.setOnClickListener(null);
        _mapButtonLabel.setOnClickListener(null);
        if (workZoneWrapper.canChangeWorkZone(getContext().getThemeSettings())) {
            SafeClickListener safeClickListener = new SafeClickListener() {
                @Override
                public void handle() {
                    // The action for a granted permission and the action for a denied one are both
                    // ShowChangeLocationUiAction. The change-location screen therefore opens in
                    // either case, and the request only gives the user a chance to grant location.
                    checkRequestPermissionForAction(Permission.LOCATION,
                            new ShowChangeLocationUiAction(workZoneWrapper),
                            new ShowChangeLocationUiAction(workZoneWrapper),
                            PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER);
                }
            };
            _mapButton.setOnClickListener(safeClickListener);
            _mapButtonLabel.setOnClickListener(safeClickListener);
        }

        _closeBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                finishWithOK();
            }
        });

        // The unseen count drives both the badge text and the button visibility. For example, 0
        // hides the button entirely and 3 shows it with the badge text for 3.
        final int notSeenNotificationsCount = getContext().getWoNotificationsManager().getNotSeenNotificationsCount();
        _notificationsBadgeText.setText(getString(BottomNavBarHelper.getNotificationsBadgeText(notSeenNotificationsCount)));
        _notificationsBtn.setVisibility(notSeenNotificationsCount > 0 ? View.VISIBLE : View.GONE);
        _notificationsBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                applyCompoundNavigation(new ShowNotifications());
            }
        });

        // The handler is rebuilt on every fill so that scan lookups start the wizard for the
        // current zone. onOkResult passes every request other than CHANGE_LOCATION to it.
        _scanTagHandler = new CreateWoScanTagHandler(RequestCodes.SCAN_TAG_FOR_CREATE_WO, new StartCreateWoLookupResultHandler(workZoneWrapper));
        final ScanTagMode scanTagMode = getContext().getThemeSettings().getScanTagMode();
        // The combined mode is checked first because both single flags are also true in that case.
        // If neither mode is enabled, the icon from the layout is left as it is.
        if (scanTagMode.isBothEnabled()) {
            _scanTagBtn.setImageResource(R.drawable.ic_nfc_qr_greeting);
        } else if (scanTagMode.isQrTagsEnabled()) {
            _scanTagBtn.setImageResource(R.drawable.ic_qr_greeting);
        } else if (scanTagMode.isNfcTagsEnabled()) {
            _scanTagBtn.setImageResource(R.drawable.ic_nfc_greeting);
        }
        // Shown only when the drill-down wizard is available and at least one of QR or NFC
        // scanning is enabled.
        _scanTagBtn.setVisibility(getContext().getThemeSettings().isDrillDownWizardAvailable()
                && (scanTagMode.isQrTagsEnabled() || scanTagMode.isNfcTagsEnabled())
                ? View.VISIBLE : View.GONE);
        _scanTagBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void handle() {
                ScanTagButtonsHelper.onScanTagButtonClick(GreetingActivity.this, _scanTagHandler);
            }
        });
    }

    @Override
    public void onOkResult(int request, @Nullable Intent data) {
        super.onOkResult(request, data);

        // The new zone comes from the "workZone" extra. It is set on a clone of the UI holder, and
        // the clone is installed with setDataHolder, so the current holder is replaced rather than
        // changed in place.
        if (request == RequestCodes.CHANGE_LOCATION) {
            final WorkZoneWrapper changedWorkZone = IntentHelper.getParcelableExtra(data, "workZone");

            final UIDataHolder uiDataHolder = getUiDataHolderClone();
            uiDataHolder.setSelectedWorkZone(changedWorkZone);
            setDataHolder(uiDataHolder);
        } else if (_scanTagHandler != null) {
            _scanTagHandler.handleOnOkResult(this, request, data);
        }
    }

    @Override
    public boolean shouldShowSaveMenuItem() {
        return false;
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public boolean shouldWarnBeforeBack() {
        return false;
    }

    @Override
    public TitleProvider<? super IDataHolder> getTitleProvider() {
        // No title provider is returned, and createUI hides the action bar.
        return null;
    }

    @Override
    public void onPostCreateUI(Bundle savedInstanceState) {
        super.onPostCreateUI(savedInstanceState);

        if (_mapView != null) {
            // MapView needs onCreate before the other lifecycle calls it receives from the
            // overrides below.
            _mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public boolean isSafeForLegalAgreementScreen() {
        return true;
    }

    @Override
    public boolean isSafeAfterReLoginActivity() {
        return true;
    }

    //region Lifecycle

    @Override
    public void onPauseUnsafe() {
        super.onPauseUnsafe();

        // Each lifecycle forwarder checks for null because the map view is assigned only when
        // bindViews runs.
        if (_mapView != null) {
            _mapView.onPause();
        }
    }

    @Override
    public void onDestroyUnsafe() {
        super.onDestroyUnsafe();

        if (_mapView != null) {
            _mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (_mapView != null) {
            _mapView.onLowMemory();
        }
    }

    @Override
    public void saveUiState(Bundle bundle) {
        super.saveUiState(bundle);

        if (_mapView != null) {
            _mapView.onSaveInstanceState(bundle);
        }
    }

    //endregion Lifecycle

    //region UI state methods

    @Override
    public void createUI() {
        // Picks the start layout for the animated first fill and the end layout for later fills.
        setContentView(isFirstFillUIPersistent() ? R.layout.activity_greeting_start : R.layout.activity_greeting_end);

        // The action bar is hidden and the progress UI is restyled (no container background, white
        // spinner, white text) so it sits over the gradient.
        getActionBarHelper().hide();
        ((ViewGroup) findViewById(R.id.main_progress_container)).setBackground(null);
        ((ProgressBar) findViewById(R.id.main_progress_bar)).setIndeterminateTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        TextViewCompat.setTextAppearance(((TextView) findViewById(R.id.main_progress_text)), R.style.Text2_clrLinksWhite);

        _root = (ViewGroup) findViewById(R.id.main_animation_root);
        // Four colours are passed to the gradient drawable, with the centre colour given twice.
        _root.setBackground(new InfoWindowGradientDrawable(new int[] {
                ContextCompat.getColor(this, R.color.greetingGradientCenter),
                ContextCompat.getColor(this, R.color.greetingGradientCenter),
                ContextCompat.getColor(this, R.color.greetingGradientTwoThirds),
                ContextCompat.getColor(this, R.color.greetingGradientEdge)
        }));

        // Loading waits for the location-permission decision. It resumes through
        // checkPermissionAndResumeLoading or ResumeLoadingDataSourceAction.
        pauseLoadingDataSource();

        if (isFirstFillUIPersistent()) {
            _mainScene2 = getLayoutInflaterWrapper().inflate(R.layout.activity_greeting_scene2, null);
            _mainScene3 = getLayoutInflaterWrapper().inflate(R.layout.activity_greeting_scene3, null);
            // Binding scene 3 lets onFillUIImpl set up listeners and text before animateScreen
            // swaps that scene in.
            bindViews(_mainScene3);

            //start animation sequence
            animateLogo();
        } else {
            // Binds directly against the end layout that is already on screen.
            bindViews(findViewById(android.R.id.content));
            // The search text is made visible here because no animation fades it in on this path.
            _searchText.setAlpha(1f);
            // Resumes loading without animation.
            checkPermissionAndResumeLoading(false);
        }
    }

    //region Animation methods

    private void animateLogo() {
        // A 750 ms fade into scene 2. Only its end callback moves the sequence forward, by
        // checking permission and resuming the load.
        Transition changeBounds = new Fade();
        changeBounds.setDuration(750);
        changeBounds.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                checkPermissionAndResumeLoading(true);
            }
        });
        TransitionManager.go(new Scene(_root, _mainScene2), changeBounds);
    }

    private void checkPermissionAndResumeLoading(boolean animate) {
        // Three outcomes. If permission is already granted, loading resumes with permission. If it
        // was never requested from here, the request is recorded and shown, and the chosen action
        // resumes loading later. If it was requested before, loading resumes without permission
        // and no dialog appears.
        if (checkPermission(Permission.LOCATION)) {
            getDataSource().setHasLocationPermission(true);
        } else if (!getContext().getPrefManager().isRequestedLocationPermissionFromBackground()) {
            // The flag is stored before asking, so a later launch after a denial takes the last
            // branch instead of asking again.
            getContext().getPrefManager().setRequestedLocationPermissionFromBackground(true);
            checkRequestPermissionForAction(Permission.LOCATION,
                    new ResumeLoadingDataSourceAction(true),
                    new ResumeLoadingDataSourceAction(false),
                    PermissionRequestMode.DIALOG_SKIP_DENIED_FOREVER);
            // The return stops loading from resuming now, because the permission actions resume
            // it. Those actions always resume with animate set to true.
            return;
        } else {
            getDataSource().setHasLocationPermission(false);
        }

        resumeDataSourceLoading(animate);
    }

    /**
     * Builds one TransitionSet into scene 3, with per-view start delays, all measured from the
     * same start. Timeline in ms: top bar 250–670, search field and scan button 500–940, logo
     * 1400–2900, map hook at 1500, label 2800–3550, pin hook at 3000.
     */
    private void animateScreen() {
        // Without Play services there is no map to mark, so the pin and label are removed.
        _mapPin.setVisibility(_isGooglePlayServicesAvailable ? View.VISIBLE : View.GONE);
        _mapButtonLabel.setVisibility(_isGooglePlayServicesAvailable ? View.VISIBLE : View.GONE);
        Transition changeBounds = new TransitionSet();

        Transition fadeTopBar = new Fade();
        fadeTopBar.addTarget(R.id.greeting_top_bar_container);
        fadeTopBar.setStartDelay(250);
        fadeTopBar.setDuration(420);
        ((TransitionSet) changeBounds).addTransition(fadeTopBar);

        Transition fadeSearchField = new Fade();
        fadeSearchField.addTarget(R.id.greeting_search_field);
        fadeSearchField.setStartDelay(500);
        fadeSearchField.setDuration(440);
        fadeSearchField.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionStart(@NonNull Transition transition) {
                super.onTransitionStart(transition);

                // The greeting text starts 600 ms after the search field fade starts, which is
                // about 1100 ms into the set.
                animateGreetingText();
            }
        });
        ((TransitionSet) changeBounds).addTransition(fadeSearchField);

        Transition fadeScanTagBtn = new Fade();
        fadeScanTagBtn.addTarget(R.id.greeting_scan_tag);
        fadeScanTagBtn.setStartDelay(500);
        fadeScanTagBtn.setDuration(440);
        ((TransitionSet) changeBounds).addTransition(fadeScanTagBtn);

        Transition fadeLogo = new Fade();
        fadeLogo.addTarget(R.id.greeting_logo);
        fadeLogo.setStartDelay(1400);
        fadeLogo.setDuration(1500);
        ((TransitionSet) changeBounds).addTransition(fadeLogo);

        Transition fadeMapView = new Fade();
        fadeMapView.addTarget(R.id.greeting_map_view);
        fadeMapView.setStartDelay(1500);
        // A zero-length fade used as a timer: its end callback fires at about 1500 ms.
        fadeMapView.setDuration(0);
        fadeMapView.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                // With a map, the view springs up to full scale and the camera moves to the zone.
                // Without one, the scale is set to 1 directly.
                if (_isGooglePlayServicesAvailable) {
                    animateMap();
                    // True leaves the scale and pin alpha to the spring animations instead of
                    // snapping them.
                    zoomInMapButton(true);
                } else {
                    _mapView.setScaleX(1);
                    _mapView.setScaleY(1);
                }
            }
        });
        ((TransitionSet) changeBounds).addTransition(fadeMapView);

        Transition fadeMapLabel = new Fade();
        fadeMapLabel.addTarget(R.id.greeting_map_label);
        fadeMapLabel.setStartDelay(2800);
        fadeMapLabel.setDuration(750);
        ((TransitionSet) changeBounds).addTransition(fadeMapLabel);

        Transition fadeMapPin = new Fade();
        fadeMapPin.addTarget(R.id.greeting_map_pin);
        fadeMapPin.setStartDelay(3000);
        // Another zero-length timer, which drops the pin at about 3000 ms.
        fadeMapPin.setDuration(0);
        fadeMapPin.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                animateMapPin();
            }
        });
        ((TransitionSet) changeBounds).addTransition(fadeMapPin);

        ((TransitionSet) changeBounds).addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(@NonNull Transition transition) {
                super.onTransitionEnd(transition);

                // Runs once the whole set ends and swaps the greeting text for the search prompt.
                animateSearchText();
            }
        });
        TransitionManager.go(new Scene(_root, _mainScene3), changeBounds);
    }

    private void animateMapPin() {
        // The pin becomes opaque first, then springs into place.
        _mapPin.setAlpha(1);

        SpringForce springGreeting = new SpringForce();
        springGreeting.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
        springGreeting.setFinalPosition(0);
        SpringAnimation animGreetingY = new SpringAnimation(_mapPin, SpringAnimation.TRANSLATION_Y);
        animGreetingY.setSpring(springGreeting);
        // Starts the pin at the map's top edge plus half the pin's height, using integer division.
        // For example, with a map height of 400 and a pin height of 60, the start is -200 + 30 =
        // -170 px, and the pin bounces down to 0.
        animGreetingY.setStartValue(-(_mapView.getHeight() / 2) + (_mapPin.getHeight() / 2));
        animGreetingY.start();
    }

    private void animateMap() {
        SpringForce springGreeting = new SpringForce();
        springGreeting.setDampingRatio(SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY);
        // Both axes share this spring and settle at scale 1 from whatever scale the view has now.
        springGreeting.setFinalPosition(1);
        SpringAnimation animGreetingX = new SpringAnimation(_mapView, SpringAnimation.SCALE_X);
        animGreetingX.setSpring(springGreeting);
        animGreetingX.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // The outline is recomputed on every frame while the scale changes.
                _mapView.invalidateOutline();
            }
        });
        SpringAnimation animGreetingY = new SpringAnimation(_mapView, SpringAnimation.SCALE_Y);
        animGreetingY.setSpring(springGreeting);
        animGreetingY.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                _mapView.invalidateOutline();
            }
        });
        animGreetingX.start();
        animGreetingY.start();
    }

    private void animateGreetingText() {
        // The greeting fades in after 600 ms over 750 ms.
        _greetingText.animate().alpha(1).setStartDelay(600).setDuration(750);
    }

    private void animateSearchText() {
        // The greeting fades out from 100 to 450 ms and the search prompt fades in from 550 to 900
        // ms, so the two never overlap.
        _greetingText.animate().alpha(0).setStartDelay(100).setDuration(350);
        _searchText.animate().alpha(1).setStartDelay(550).setDuration(350);
    }

    //endregion Animation methods

    private void bindViews(@NonNull View view) {
        // Every lookup is made inside the given root. On the first fill that root is the detached
        // scene 3, not the window content.
        _searchFieldRoot = (ViewGroup) view.findViewById(R.id.greeting_search_field);
        _mapButton = (ViewGroup) view.findViewById(R.id.greeting_map_btn);
        _mapButtonLabel = (TextView) view.findViewById(R.id.greeting_map_label);
        _mapView = (MapView) view.findViewById(R.id.greeting_map_view);
        if (_isGooglePlayServicesAvailable) {
            // Clips the map to a circle whose diameter equals the view height, centred
            // horizontally. For example, a view 600 wide and 400 high gives halfWidth 300 and
            // rectSize 200, so the oval is (100, 0, 500, 400).
            _mapView.setClipToOutline(true);
            _mapView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    int width = view.getMeasuredWidth();
                    int height = view.getMeasuredHeight();

                    int halfWidth = width / 2;
                    int halfHeight = height / 2;

                    int rectSize = halfHeight;

                    outline.setOval(halfWidth - rectSize, halfHeight - rectSize, halfWidth + rectSize, halfHeight + rectSize);
                }
            });
        }
        _closeBtn = view.findViewById(R.id.greeting_close_btn);
        _notificationsBtn = view.findViewById(R.id.greeting_notifications_btn);
        _notificationsBadgeText = (TextView) view.findViewById(R.id.greeting_notifications_badge_text);
        _mapPin = view.findViewById(R.id.greeting_map_pin);
        _greetingText = (TextView) view.findViewById(R.id.greeting_search_field_greeting_text);
        _searchText = (TextView) view.findViewById(R.id.greeting_search_field_search_text);
        _scanTagBtn = (ImageButton) view.findViewById(R.id.greeting_scan_tag);

        // The search prompt text is set here so both layouts get it.
        _searchText.setText(getStringFromResId(R.string.Greeting_Value_FindService));
        TextViewCompat.setAutoSizeTextTypeWithDefaults(_greetingText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(_searchText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    private void zoomInMapButton(boolean preserveSettings) {
        // Only the position from the marker options is used here, to build the camera update.
        final AddressWrapper mapCoordinates = getUiDataHolder().getSelectedWorkZone().getWorkZone().getAddressWrapper();
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_big));
        // Zones without coordinates fall back to the constant coordinates declared at the top.
        if (mapCoordinates.hasCoordinates()) {
            markerOptions.position(new LatLng(mapCoordinates.getLat(), mapCoordinates.getLng()));
        } else {
            markerOptions.position(new LatLng(NON_MAPPABLE_LOCATION_LATITUDE, NON_MAPPABLE_LOCATION_LONGITUDE));
        }
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(markerOptions.getPosition(), ZOOM_FOR_MAP_BUTTON);
        // The camera jumps when the activity state is anything other than FORWARD. In the FORWARD
        // state it animates over 1000 ms.
        if (getActivityState() != ActivityState.FORWARD) {
            _map.moveCamera(update);
        } else {
            _map.animateCamera(update, 1000, null);
        }
        // Without the spring animations, the map scale and the pin alpha are set to their final
        // values directly.
        if (!preserveSettings) {
            _mapView.setScaleX(1);
            _mapView.setScaleY(1);
            _mapPin.setAlpha(1);
        }
    }

    private LS getGreetingText() {
        LS fromTimePart;
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(CurrentTimeProvider.currentLocalTime());
        // Hours 5–11 choose morning, 12–16 afternoon, and all others evening. For example, 16:59
        // gives afternoon, 17:00 evening, and 04:30 evening.
        final int timeHour = now.get(Calendar.HOUR_OF_DAY);
        if (timeHour >= 5 && timeHour < 12) {
            fromTimePart = LS.fromResId(R.string.Greeting_Value_GreetingMorning);
        } else if (timeHour >= 12 && timeHour < 17) {
            fromTimePart = LS.fromResId(R.string.Greeting_Value_GreetingAfternoon);
        } else {
            fromTimePart = LS.fromResId(R.string.Greeting_Value_GreetingEvening);
        }

        // The personalized format wraps the time-of-day text and the first name. It is used only
        // when the setting is on and the name is not empty.
        if (getContext().getUserData().isPersonalizeGreetings()
                && !Tools.isEmpty(getContext().getUserData().getUserFirstName())) {
            return LS.fromResId(R.string.Greeting_Value_GreetingUsername_2, fromTimePart, getContext().getUserData().getUserFirstName());
        }

        return fromTimePart;
    }

    //endregion UI state methods

    // region MapView

    /**
     * Sets up a single map
     */
    private void setUpMapIfNeeded(final boolean preserveSettings) {
        // On the first call the map is requested asynchronously. After that, setUpMap runs
        // directly on the stored map.
        if (_map == null) {
            _mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    if (googleMap != null) {
                        _map = googleMap;

                        _map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                // Camera setup waits until the map has loaded.
                                setUpMap(preserveSettings);
                            }
                        });

                        // animateScreen starts as soon as the map object exists, without waiting
                        // for the map to load.
                        if (preserveSettings) {
                            animateScreen();
                        }
                    }
                }
            });
        } else {
            setUpMap(preserveSettings);
        }
    }

    /**
     * Performs initial settings to the provided map.
     */
    private void setUpMap(final boolean preserveSettings) {
        // Top padding equal to half the pin drawable's intrinsic height shifts where the camera
        // centres its target.
        MapTools.disableVenues(this, _map);
        final Drawable markerDrawable = ContextCompat.getDrawable(this, R.drawable.ic_pin_big);
        _map.setPadding(0, markerDrawable.getIntrinsicHeight() / 2, 0, 0);
        // On the first fill the camera move happens later, from the map hook in animateScreen.
        if (!preserveSettings) {
            zoomInMapButton(false);
        }
    }

    // endregion MapView

    //region Data objects

    public static class DataHolder extends BestLocationDataHolder implements IEditDataHolder<UIDataHolder> {
        private DataHolder(@NonNull ParcelReader reader) {
            super(reader);
        }

        public DataHolder() {
        }

        public DataHolder(BestLocationDataHolder dataHolder) {
            super(dataHolder);
        }

        @NonNull
        @Override
        public UIDataHolder createDataHolder(MibetroContext context, Intent intent) {
            // Wraps this loaded holder in a WorkZoneWrapper, which becomes the initially selected
            // zone.
            return new UIDataHolder(new WorkZoneWrapper(this));
        }
    }

    public static class UIDataHolder extends BaseDataHolder {
        /**
         * Replaced by onOkResult when the user changes location.
         */
        private WorkZoneWrapper _selectedWorkZone;

        public UIDataHolder(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        public UIDataHolder(ParcelReader reader) {
            super(reader);

            // Read after the superclass fields, matching the write order in writeToParcel.
            _selectedWorkZone = reader.readMibetroParcelable();
        }

        public WorkZoneWrapper getSelectedWorkZone() {
            return _selectedWorkZone;
        }

        public void setSelectedWorkZone(WorkZoneWrapper selectedWorkZone) {
            _selectedWorkZone = selectedWorkZone;
        }

        @Override
        public void writeToParcel(@NonNull ParcelWriter writer) {
            super.writeToParcel(writer);

            // Written after the superclass fields. The parcel constructor reads in this order.
            writer.writeMibetroParcelable(_selectedWorkZone);
        }
    }

    public static class DataSource extends BaseBestLocationDataSource<DataHolder> {
        public DataSource() {
        }

        private DataSource(@NonNull ParcelReader reader) {
            super(reader);
        }

        @Override
        public DataHolder createEmptyDataHolder() {
            // Gives the base loader an empty holder to fill.
            return new DataHolder();
        }
    }

    //endregion Data objects

    public static class ResumeLoadingDataSourceAction extends SimpleActivityAction<GreetingActivity> {
        /**
         * Carries the permission outcome into the activity when the permission flow runs this
         * action. It is parceled along with the action.
         */
        private final boolean _hasLocationPermission;

        public ResumeLoadingDataSourceAction(boolean hasLocationPermission) {
            _hasLocationPermission = hasLocationPermission;
        }

        public ResumeLoadingDataSourceAction(@NonNull ParcelReader reader) {
            super(reader);

            _hasLocationPermission = reader.readBool();
        }

        @Override
        public void onAction(GreetingActivity greetingActivity) {
            // Records whether location may be used before resuming the paused loading, always with
            // the animation enabled.
            greetingActivity.getDataSource().setHasLocationPermission(_hasLocationPermission);
            greetingActivity.resumeDataSourceLoading(true);
        }

        @Override
        public void writeToParcel(@NonNull ParcelWriter writer) {
            super.writeToParcel(writer);

            // Written after the superclass fields, matching the read order of the parcel
            // constructor.
            writer.writeBool(_hasLocationPermission);
        }
    }

    // region Inner classes

    public static class ShowNotifications extends BaseSimpleTargetNavigation {
        public ShowNotifications() {
            // Passes DashboardActivity to the base class as its target, while doForwardNavigation
            // opens the notifications list.
            super(DashboardActivity.class);
        }

        public ShowNotifications(ParcelReader reader) {
            super(reader);
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(BaseActivity activity) {
            NotificationsListActivity.show(activity);
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }
    }

    public static class StartCreateWoWizardNav extends BaseSimpleTargetNavigation {
        private final WorkZoneWrapper _workZoneWrapper;

        public StartCreateWoWizardNav(WorkZoneWrapper workZoneWrapper) {
            super(DashboardActivity.class);

            _workZoneWrapper = workZoneWrapper;
        }

        private StartCreateWoWizardNav(ParcelReader reader) {
            super(reader);

            _workZoneWrapper = reader.readMibetroParcelable();
        }

        @Override
        public CompoundNavigation.NavigationKind doForwardNavigation(final BaseActivity activity) {
            // Builds the wizard start in a background task, using the calling activity's class,
            // the loading context and the captured zone.
            activity.executeTask(new DelegatedUIActionAsyncTask() {
                @Override
                public DelegatedUIAction<BaseActivity> makeBackgroundJob(DataSourceLoadingContext loadingContext) {
                    return CreateWoWizard.startWizard(activity.getClass(), loadingContext, _workZoneWrapper);
                }
            });

            // Reports the forward navigation as done as soon as the task is queued, before it
            // completes.
            return CompoundNavigation.NavigationKind.ForwardNavigationDone;
        }

        @Override
        public void writeToParcel(@NonNull ParcelWriter writer) {
            super.writeToParcel(writer);

            // Written after the superclass fields, matching the read order of the private parcel
            // constructor.
            writer.writeMibetroParcelable(_workZoneWrapper);
        }
    }

    // endregion Inner classes
}
