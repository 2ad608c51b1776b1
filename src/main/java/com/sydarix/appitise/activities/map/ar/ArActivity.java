package com.sydarix.appitise.activities.map.ar;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sydarix.appitise.activities.map.HoleMarkerCallout;
import com.sydarix.appitise.models.AppManager;
import com.sydarix.appitise.models.course.CourseTee;
import com.sydarix.appitise.models.course.GolfCourse;
import com.sydarix.appitise.models.course.GolfHole;
import com.sydarix.appitise.models.course.HoleTee;
import com.sydarix.appitise.utils.arkit.ARKitCameraView;
import com.sydarix.appitise.utils.arkit.ARLayout;
import com.sydarix.appitise.utils.arkit.GpsIndicator;
import com.elgin.appitise.R;

import java.util.Collections;
import java.util.Vector;

/**
 * Full-screen landscape AR view that stacks the camera preview, course pins, a timed splash and a
 * rotate hint in one FrameLayout.
 */
public class ArActivity extends Activity implements LocationListener, Animation.AnimationListener {
    /**
     * Camera view
     */
    private ARKitCameraView cameraView;

    /**
     * Arlayout with points on it
     */
    private ARLayout arLayout;

    /**
     * Needed for GPS
     */
    private LocationManager locationManager;

    /**
     * Listens for the device orientation changing
     */
    private OrientationEventListener orientationListener;

    /**
     * The view that indicates the user should rotate the view
     */
    private View rotateView;

    /**
     * A reference to a location indicator map callout on the ar activity
     */
    private HoleMarkerCallout gpsCallout;

    /**
     * The activity's root layout, kept so further views can be added to it
     */
    private FrameLayout rootLayout;

    /**
     * A splash view displayed at the start of this Activity (behind the rotate view)
     */
    ImageView splashView;

    /**
     * Stores whether the splash view has started fading out
     */
    boolean splashFinished = false;

    /**
     * @param context context used to look up the location service
     * @return true if the gps provider supports bearings for the device
     */
    public static boolean hasGpsBearing(Context context) {
        // Returns false when there is no location service or no GPS provider, so callers need no
        // null checks.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            LocationProvider locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (locationProvider != null) {
                return locationProvider.supportsBearing();
            }
        }

        return false;
    }

    /**
     * @return true if the camera can be accessed
     */
    public static boolean isCameraAvailable() {
        // Camera.open() may return null or throw; handle both.
        boolean result = false;
        Camera c = null;
        try {
            // The camera is opened only to probe it; the finally block releases it again so the
            // check does not hold it. If open fails, c stays null and the inner catch discards the
            // failed release.
            c = Camera.open();
            if (c != null) {
                result = true;
            }
        } catch (Throwable e) {
            // Throwable is caught so that any failure to open, such as the camera being in use,
            // yields false instead of crashing.
            Log.e("arkit", "camera open exception", e);
        } finally
        {
            try {
                c.release();
            } catch (Exception e) {
                // fall through, discard
            }
        }
        return result;
    }

    /**
     * Builds the pins for each hole that will be displayed on the camera view for AR.
     */
    protected void addCoursePins() {

        //empty whatever was already in the AR Layout
        this.getArLayout().clearPins();

        //grab the current course
        GolfCourse course = AppManager.getInstance().getCourses().get(AppManager.getInstance().getCourseIndex());

        //if there is a hole selected add some points for that specific hole
        if (course.getDefaultHole() != null) {
            //grab that the selected hole
            GolfHole selectedHole = course.getDefaultHole();

            //build the flag pin for the hole's green
            ArPinView pinView = new ArPinView(this, this.getBaseContext(), selectedHole.getCenter(), R.drawable.yellow_flag, selectedHole.toString());
            this.getArLayout().getPins().add(pinView);

            //get the selected tee
            CourseTee selectedTee = course.getDefaultTee();

            //find the hole tee for the selected tee and the hole
            HoleTee selectedHoleTee = null;
            // The tee is matched by reference to the course's default tee object, and the first
            // match wins. If nothing matches, no tee pin is added.
            for (HoleTee holeTee : selectedHole.getHoleTees())
                if (holeTee.getCourseTee() == selectedTee) {
                    selectedHoleTee = holeTee;
                    break;
                }

            //if a tee point was found
            if (selectedHoleTee != null && selectedHoleTee.getPoint() != null) {
                //construct the AR pin view for the tee
                pinView = new ArPinView(this, this.getBaseContext(), selectedHoleTee.getPoint(), R.drawable.golf_tee, selectedHole.toString() + " tee", R.drawable.callout_white, selectedHoleTee.getCourseTee().createIconWithColor(getResources(), 35, Color.BLACK), Color.BLACK);

                //add the AR pin view to the arLayout
                this.getArLayout().getPins().add(pinView);
            }

            //add the distance marker pin
            if (selectedHole.getMarkerOne() != null) {
                //construct the AR pin view for the distance point (marker one)
                pinView = new ArPinView(this, this.getBaseContext(), selectedHole.getMarkerOne(), R.drawable.pin_red, "Distance Marker", R.drawable.callout_pink, null, Color.BLACK);

                //add the AR pin view to the arLayout
                this.getArLayout().getPins().add(pinView);
            }

            //add the gps indicator view, replacing the one of an earlier start
            if (gpsCallout != null) {
                gpsCallout.stopLocationUpdates();
                rootLayout.removeView(gpsCallout);
            }
            gpsCallout = new ArGpsCallout(this);
            gpsCallout.setHole(selectedHole);
            // The size is in dp so the callout keeps the same physical size on every screen
            // density.
            rootLayout.addView(gpsCallout, AppManager.getInstance().dpToPx(90), AppManager.getInstance().dpToPx(180));
        }

        //otherwise the user hasn't made a selection yet so show all the course pins
        else {
            // With no default hole there is one flag pin per hole, and no GPS callout.
            for (GolfHole hole : course.getHoles()) {
                ArPinView pinView = new ArPinView(this, this.getBaseContext(), hole.getCenter(), R.drawable.yellow_flag, hole.toString());
                this.getArLayout().getPins().add(pinView);
            }
        }

        // This uses the pins' natural ordering, so the pin type must be Comparable.
        Collections.sort(arLayout.getPins());
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // An AlphaAnimation without fillAfter snaps back to full opacity when it ends, so alpha is
        // set to 0 to keep the splash hidden.
        splashView.setAlpha(0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before the orientation listener is enabled, because its callbacks read
        // rotateView.
        rotateView = new RotateDeviceView(this, this);

        //listen for the orientation changing
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {

            @Override
            public void onOrientationChanged(int orientation) {
                updateRotateHint(orientation);
            }
        };

        //enable the listener
        orientationListener.enable();

        //grab the access to the location service
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        //create the splash imageview with its default settings
        splashView = new ImageView(this.getBaseContext());

        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        splashView.setImageResource(getSplashResId());

        //when an ARActivity is created the orientation should always be landscape
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //the ar view is a fullscreen activity (there is no title)
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //get the application's context
        Context context = getApplication().getApplicationContext();

        //create the AR layout to be used by the activity
        arLayout = new ARLayout(context, this);
        arLayout.setSortPins(true);

        //create the camera view to be used by the activity
        cameraView = new ARKitCameraView(context);

        //add the camera and AR layout to a FrameLayout
        rootLayout = new FrameLayout(context);
        // All four layers share the layout's screen size. The order of addView sets the z-order:
        // camera at the bottom, then pins, splash, and the rotate hint on top.
        int width = (int) arLayout.getScreenWidth();
        int height = (int) arLayout.getScreenHeight();
        rootLayout.addView(cameraView, width, height);
        rootLayout.addView(arLayout, width, height);
        rootLayout.addView(splashView, width, height);
        rootLayout.addView(rotateView, width, height);

        //add the layout containing the camera and AR layout as the activity's content view
        setContentView(rootLayout);

        //grab the access to the location service
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        //request updates from the GPS provider (will be 1 second apart or 1 meter apart)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);

        // After 5000 ms the splash fades over 750 ms.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                //fade out the splash
                Animation a = new AlphaAnimation(1, 0);
                a.setAnimationListener(ArActivity.this);
                a.setRepeatCount(0);
                a.setDuration(750);
                splashView.startAnimation(a);
                // Set when the fade starts rather than when it ends, so the rotate hint may appear
                // during the fade.
                splashFinished = true;
            }

        }, 5000);
    }

    /**
     * Called when the activity is destroyed
     */
    @Override
    public void onDestroy() {

        // Stops orientation callbacks before the views they touch are torn down.
        orientationListener.disable();

        //remove the camera and AR layout
        cameraView.releaseCamera();
        if (arLayout != null) {
            arLayout.destroy();
        }

        //remove listeners from GPS
        locationManager.removeUpdates(this);

        //call the super's onDestroy() method
        super.onDestroy();
    }

    /**
     * Called whenever a location update is received from the GPS
     */
    @Override
    public void onLocationChanged(Location location) {
        // Accuracy is in metres. Updates are removed afterwards, so only the first fix is applied.
        arLayout.setCurLocation(location);
        GpsIndicator gpsIndicator = arLayout.getGpsIndicator();
        gpsIndicator.setAccuracy(arLayout.getCurLocation().getAccuracy());

        //stop listening for location updates after the first fix
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Callout updates stop in onPause and onStop and restart in onResume, keeping them tied
        // to visibility.
        if (gpsCallout != null)
            gpsCallout.stopLocationUpdates();
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (gpsCallout != null)
            gpsCallout.startLocationUpdates();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Pins are rebuilt each time the activity becomes visible; addCoursePins clears the old
        // pins first.
        addCoursePins();
    }

    /**
     * Whenever the status of the gps changes this method is called
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onStop() {

        //remove the camera and AR layout
        cameraView.releaseCamera();
        if (arLayout != null) {
            arLayout.stop();
        }

        //remove listeners from GPS
        locationManager.removeUpdates(this);
        super.onStop();

        if (gpsCallout != null)
            gpsCallout.stopLocationUpdates();
    }


    /**
     * orientation is in degrees, 0 to 359, or -1 when the device lies flat. Only 221 to 319 counts
     * as landscape, so -1 shows the hint. The hint is never shown before the splash starts fading.
     */
    protected final void updateRotateHint(int orientation) {
        //is the device angled in a direction capable of displaying a landscape view?
        boolean isPossible = orientation < 320 && orientation > 220;

        //if the device is currently at a right angle
        if (isPossible) {
            //hide the rotateView
            rotateView.setVisibility(View.INVISIBLE);
        }

        //otherwise the device is at an angle that wouldn't generate an Activity in landscape, display the hint to rotate
        else if (splashFinished) {
            //bring the rotate view to the front so it is the top most view, this prevents it from being covered by the splash view if it is showing
            rotateView.bringToFront();

            //display the rotate view
            rotateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whenever a pin is touched it tells this activity which pin was touched
     *
     * @param pin the touched pin
     */
    public final void onPinTouched(ArPinView pin) {
        // Sorting is turned off before reordering, so the touched pin stays at index 0 afterwards.
        arLayout.setSortPins(false);
        Vector list = this.arLayout.getPins();

        // Vector.remove(Object) drops the first equal entry. The pin is inserted at index 0 even
        // if it was not in the list.
        list.remove(pin);
        list.insertElementAt(pin, 0);

        this.arLayout.invalidate();
    }

    /**
     * Subclasses override this to show a different splash image.
     */
    protected int getSplashResId() {
        return R.drawable.green_view_splash;
    }

    /**
     * @return the AR layout holding the pins
     */
    protected final ARLayout getArLayout() {
        return this.arLayout;
    }
}
