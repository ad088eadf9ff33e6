package com.pridalix.eleman;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so getmLocation can register this activity itself with the
 * LocationManager; onLocationChanged then receives the GPS positions, and the status callbacks
 * further down complete the interface.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {
    /**
     * onCreate registers its back-navigation callback on this dispatcher.
     */
    private final OnBackPressedDispatcher onBackPressedDispatcher = this.getOnBackPressedDispatcher();
    RequestQueue queue;
    ProgressDialog mProgressDialog;
    Location mLocation;
    /**
     * Starts as the site's base address but is overwritten by onPageStarted and
     * shouldOverrideUrlLoading with every visited URL that lacks "nearbysearch"; cookies set
     * against it and the swipe-refresh reload in LoadWebView therefore target the current page,
     * while getCookie and the login and logout branches use the fixed base address.
     */
    private String homePageUrl = "https://www.jobboard.example";
    SwipeRefreshLayout swipe;
    private WebView webView;
    SharedPreferences.Editor editor;
    private CustomWebViewClient webViewClient;
    /**
     * App-kept navigation stack, separate from the WebView's own history: LoadWebView,
     * IntentProcess, shouldOverrideUrlLoading (except for nearbysearch URLs) and the map selection
     * push onto it, duplicates included, and canGoBack loads the second-to-last entry and drops
     * the last. A size of one is what lets back close the activity.
     */
    ArrayList<String> urls = new ArrayList<String>();
    LocationManager locationManager;
    /**
     * Coordinates kept as strings for direct URL and cookie building; they stay null until
     * getmLocation's fused result or onLocationChanged delivers a position, which is why the
     * mapsearch branch checks them first.
     */
    String  latitude, longitude;
    Boolean canGetLocation;
    private static final int REQUEST_LOCATION = 1;
    /**
     * Set in onCreate and read through getInstance; each new onCreate replaces it and nothing here
     * clears it, so it keeps referring to the last created activity.
     */
    private static MainActivity instance;
    /**
     * Read by onPageFinished; when true, the next finished page clears both history and cache once
     * and resets the flag. onCreate starts it at false.
     */
    private Boolean needClearHistory;
    private String TAG = "JOBBOARD_TAG";
    Boolean firstLoad = true;
    SharedPreferences preferences;
    String userInfo;
    private Uri videoUri = null;
    private Uri mCapturedImageURI = null;
    String token = null;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri> file_data;
    /**
     * Pending upload callback from onShowFileChooser. The WebView waits for one onReceiveValue per
     * chooser request, null meaning cancelled; onActivityResult and the selection dialog's cancel
     * entry deliver it, and the camera and gallery paths set it to null afterwards so that a late
     * gallery result is ignored.
     */
    private ValueCallback<Uri[]> file_path;
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code of the system chooser started from onShowFileChooser; onActivityResult answers
     * it from the picked data or, failing that, from cam_file_data.
     */
    private static final int VIDEO_FILE_CHOOSER_CODE = 333;
    private static int VIDEO_REQUEST = 101;
    /**
     * "file:" URI string of the capture target prepared by onShowFileChooser. The video block runs
     * after the photo block, so when both are prepared it holds the video path, and a failed file
     * creation resets it to null. onActivityResult falls back to it when a result carries no data.
     */
    private String cam_file_data = null;
    private static int SELECT_VIDEO_REQUEST = 99;
    /**
     * The value 1 is shared with FILECHOOSER_RESULTCODE and PICK_IMAGE_CAMERA; onActivityResult
     * compares only against this constant, so any activity result with code 1 takes the camera
     * branch.
     */
    private static final int USE_CAMERA_REQUEST_CODE = 1;
    public static final int REQUEST_SELECT_FILE    = 100;
    /**
     * MIME filter set on the generic content picker that onShowFileChooser places inside the
     * system chooser; file_type_image is applied the same way to a second picker intent.
     */
    private static String file_type = "video/*";
    private static String file_type_image = "image/*";
    private boolean multiple_files = true;
    private final int PICK_IMAGE_CAMERA         = 1;
    private final int PICK_IMAGE_GALLERY        = 2;
    /**
     * Distinct request codes let onRequestPermissionsResult route each answer;
     * FILE_PERMISSION_REQUEST_CODE has no case there, so its answer goes to the superclass.
     */
    private final int LOCATION_PERMISSION_REQUEST_CODE = 123;
    private final int PUSH_PERMISSION_REQUEST_CODE = 456;
    private final int FILE_PERMISSION_REQUEST_CODE = 789;
    private final int CAMERA_PERMISSION_REQUEST_CODE = 369;
    /**
     * Created in onCreate before getmLocation first runs, because getmLocation dereferences it.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private AppEventsLogger logger;
    /**
     * Relies on onCreate having created logger; if called before that, it throws a
     * NullPointerException.
     */
    public void logSentFriendRequestEvent() {
        logger.logEvent("sentFriendRequest");
    }
    /**
     * Order matters here: the back callback, preferences and editor, progress dialog, request
     * queue and swipe layout exist before the WebView is configured, and the WebView is configured
     * before the closing calls, because LoadWebView, IntentProcess, the token and location
     * callbacks and setInitialCookie all use these fields.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The callback is enabled from the start, so the dispatcher routes back presses here. With
        // no WebView history the activity finishes; otherwise the step back is done by running
        // window.history.back() in the page, so the page's script sees an ordinary history move.
        // handleBackButton before it only reads and prints the previous entry.
        onBackPressedDispatcher.addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                System.out.println("NEW BACK BUTTON FUNCTION");
                handleBackButton();
                if (!webView.canGoBack()) {
                    finish();
                    return;
                }
                System.out.println("BACK BACK BACK");
                String javascriptCode = "window.history.back();";
                callJavascriptFunc(javascriptCode);
            }
        });

        logger = AppEventsLogger.newLogger(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        this.needClearHistory = false;
        instance = this;
        // The two cookie reads feed only the log lines below.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(homePageUrl);
        String nCookies = cookieManager.getCookie("isNativeApp");
        Log.d(TAG, "JobBoard cookies: " + cookies);
        Log.d(TAG, "JobBoard nCookies: " + nCookies);
        // One preferences file is shared by setInitialCookie, CookieProcess and the URL branches,
        // and editor is a single long-lived editor: puts made in one place stay pending until any
        // later commit or apply writes them all together.
        preferences = getSharedPreferences("elemannetPreferences", MODE_PRIVATE);
        editor = preferences.edit();
        mProgressDialog = new ProgressDialog(this);
        queue = Volley.newRequestQueue(this);
        swipe = findViewById(R.id.swipe);
        // Pull-to-refresh calls LoadWebView; after the first load, that reloads homePageUrl, which
        // by then is the most recently visited page rather than the site root.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadWebView();
            }
        });

        webViewClient = new CustomWebViewClient();
        webView = findViewById(R.id.webview);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        // JavaScript must be enabled for both the NativeApp bridge and the evaluateJavascript
        // calls made by callJavascriptFunc.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Page scripts see this object as window.NativeApp; on API 17 and above, only methods
        // marked @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new WebAppInterface(this), "NativeApp");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true marks the message as handled by the client after it is logged under
            // the "ConsoleLog" tag.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("ConsoleLog", cm.message());
                return true;
            }

            // The superclass implementation denies the request, so page requests for resources
            // such as camera or microphone capture are refused here after being passed on.
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
                System.out.println("PERMISSION: " + request);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println("ALERT: " + message);
                // Delegating to the superclass keeps the WebView's default alert handling after
                // the message is printed.
                return super.onJsAlert(view, url, message, result);
            }

            protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                System.out.println("OPEN FILE CHOOSER");
            }



            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e("DEV","onSonShowFileChooser");
                // file_permission returns true on every path and, when READ_EXTERNAL_STORAGE is
                // not granted, also starts a request for it whose answer arrives separately.
                if(file_permission() )
                {
                    Log.e("DEV","onSonShowFileChooser 02");
                    Log.e("dev : " , "izinler verilmiş");

                    file_path = filePathCallback;
                    boolean takePhoto = false, takeVideo = false;

                    String[] acceptTypes = fileChooserParams.getAcceptTypes();

                    acceptLoop:
                    for (String acceptType: acceptTypes) {
                        System.out.println("check - acceptTypes: " + acceptType);
                        String[] splitTypes = acceptType.split(", ?+");
                        for(String mimeType:splitTypes){
                            switch (mimeType)
                            {
                                case "image/*":
                                    takePhoto = true;
                                    break;
                                case  "video/*":
                                    takeVideo = true;
                                    break;
                                case  "*/*":
                                    takePhoto = true;
                                    takeVideo = true;
                                    // everything is accepted, no need to look at further types
                                    break acceptLoop;
                            }
                        }
                    }
                    if (fileChooserParams.getAcceptTypes().length == 0) {
                        takePhoto = true;
                        takeVideo = true;
                    }

                    // The output file is created only when some app handles ACTION_IMAGE_CAPTURE;
                    // a failed file creation drops the intent and resets cam_file_data, so no
                    // capture option points at a missing file.
                    Intent takePictureIntent = null;
                    if(takePhoto){
                        System.out.println("dev includePhoto");
                        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            System.out.println("dev :  - takePictureIntent 000");
                            File photoFile = null;
                            try {
                                // create_image puts the file in the public Pictures directory; the
                                // path is then stored with a "file:" prefix so that
                                // onActivityResult can parse it straight into a Uri.
                                photoFile = create_image();
                                takePictureIntent.putExtra("PhotoPath", cam_file_data);
                            } catch (IOException ex) {
                                Log.e(TAG, "Image file creation failed", ex);
                            }
                            if (photoFile != null) {
                                System.out.println("dev pick\u00a0ia:  - takePictureIntent 222");
                                cam_file_data = "file:" + photoFile.getAbsolutePath();
                                Log.e("dev image_cam_file",cam_file_data + "photoFile: " + photoFile );
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            } else {
                                takePictureIntent = null;
                                cam_file_data = null;
                            }
                        }
                    }

                    Intent takeVideoIntent = null;
                    if(takeVideo){
                        System.out.println("ACABA KAMERA");
                        takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // EXTRA_DURATION_LIMIT is given in seconds, so recordings are capped at 50
                        // seconds.
                        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 50);
                        takeVideoIntent.putExtra("height", 640);
                        takeVideoIntent.putExtra("width", 480);
                        takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                        takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
                            File videoFile = null;
                            try {
                                videoFile = create_video();
                            } catch (IOException ex) {
                                Log.e(TAG, "Video file creation failed", ex);
                            }
                            if (videoFile == null) {
                                cam_file_data = null;
                                takeVideoIntent = null;
                            } else {
                                cam_file_data = "file:" + videoFile.getAbsolutePath();
                                Log.e("dev: cam_file_data:" , cam_file_data + "videoFile: " + videoFile + "videoFile.getPath :" + videoFile.getPath() );
                                // The content URI comes from the FileProvider whose authority is
                                // the package name plus ".provider"; the app has to declare that
                                // authority, and takeAPhoto names the same authority literally.
                                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),  getPackageName() + ".provider",  videoFile));
                            }
                        }

                    }
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType(file_type);
                    if(multiple_files) {
                        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }

                    Intent imagecontentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    imagecontentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    imagecontentSelectionIntent.setType(file_type_image);
                    if(multiple_files) {
                        imagecontentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    }


                    // Only capture intents that survived the checks above become extra chooser
                    // entries; with neither, the chooser offers the content picker alone.
                    Intent[] intentArray;
                    if(takePictureIntent != null && takeVideoIntent != null){
                        intentArray = new Intent[]{takePictureIntent, takeVideoIntent};
                    }else if(takePictureIntent != null){
                        intentArray = new Intent[]{takePictureIntent};
                    }else if(takeVideoIntent != null){
                        intentArray = new Intent[]{takeVideoIntent};
                    }else{
                        intentArray = new Intent[0];
                    }

                    // A photo intent that was not dropped above switches the flow to selectImage's
                    // dialog, which starts its own gallery pick; otherwise the system chooser
                    // combines the video content picker with any capture intents as extra entries,
                    // and its result returns under VIDEO_FILE_CHOOSER_CODE.
                    if(takePictureIntent!= null){

                        Log.e("DEV","--1");
                        selectImage();
                    }else{
                            System.out.println("TRACE - Intent.ACTION_CHOOSER");
                            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Video Yükle");
                            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                            startActivityForResult(chooserIntent, VIDEO_FILE_CHOOSER_CODE);

                    }
                }
                else
                {
                    Log.e("DEV","onSonShowFileChooser RETURN FALSE");

                    return false;
                }
                return true;
            }
        });
        // The client is needed by getmLocation, which runs next and again from permission results
        // and navigation.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // locationPermissionRequest asks first; getmLocation then reads a position when fine
        // location is already granted, and asks again otherwise.
        locationPermissionRequest();
        getmLocation();
        // LoadWebView issues the start-page load first; the notification and url_to_open loads
        // that follow are issued later, so they replace it.
        LoadWebView();
        LoadFirebase();
        IntentProcess(getIntent());
        // CookieProcess re-posts a login held in the eleman cookie, using the field names and post
        // path that an earlier session's URL branch stored in preferences.
        CookieProcess();

        // Only http and https values are loaded; the extra is then removed from the activity's
        // intent.
        if(getIntent().hasExtra("url_to_open")) {
            String urlToOpen = getIntent().getStringExtra("url_to_open");
            if (urlToOpen != null && isWebUrl(urlToOpen)) {
                webView.loadUrl(urlToOpen);
            }
            getIntent().removeExtra("url_to_open");
        }
        AppRater appRater = new AppRater(this);
        appRater.setAppTitle("JobBoard").setMinDays(3).setMinLaunches(50).init();
        // setInitialCookie runs last and does its work only until its flag has been stored in
        // preferences.
        setInitialCookie();
    }

    /**
     * The granted branch needs both fine and coarse location, but the request asks only for fine;
     * its answer reaches onRequestPermissionsResult, which then moves on to the notification
     * request. Below API 23 nothing happens here.
     */
    private void locationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                System.out.println("Location Permission Granted");
            }
            else
            {
                ActivityApiHelper.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
                System.out.println("Location Permission NOT Granted");
            }
        }
    }

    /**
     * Reached only from the location answer in onRequestPermissionsResult, so the notification
     * prompt follows the location prompt whether location was granted or refused.
     */
    private void pushPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityApiHelper.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PUSH_PERMISSION_REQUEST_CODE);
            }
        }
    }
    /**
     * Called from the selection dialog's capture branch when CAMERA is missing;
     * onRequestPermissionsResult only reports its answer.
     */
    private void cameraPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityApiHelper.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
    }
    /**
     * Empty grantResults, as when the request is interrupted, skips all handling including the
     * superclass call. Each case checks only grantResults[0], matching the single permission each
     * request asks for; a granted location permission reads a position before the notification
     * request starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            switch (requestCode) {
                case LOCATION_PERMISSION_REQUEST_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getmLocation();
                        pushPermissionRequest();
                    } else {
                        Toast.makeText(this, "Location İzni Reddedildi", Toast.LENGTH_SHORT).show();
                        pushPermissionRequest();
                    }
                    break;
                case PUSH_PERMISSION_REQUEST_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "Bildirim İzni Verildi", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Bildirim İzni Reddedildi", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CAMERA_PERMISSION_REQUEST_CODE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("CAMERA PERMISSON OKOKOK");
                    } else {
                        Toast.makeText(this, "Camera İzni Reddedildi", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }
    /**
     * Returns the activity last set in onCreate, or null if none has been created yet.
     */
    public static MainActivity getInstance(){
        return instance;
    }
    /**
     * The body runs only while "initialCookieIsSet" is false, and the flag is committed before the
     * cookies are set. The uid cookie is the current time in milliseconds, an ampersand and 24
     * random characters. Each cookie goes through its own setCookie call because CookieManager
     * treats one value string as one cookie with attributes; cookieString is built only for the
     * printout, and its random part comes from a separate randomString call.
     */
    public void setInitialCookie() {
        System.out.println("setInitialCookie 01");
        boolean isInitialCookieSet = preferences.getBoolean("initialCookieIsSet", false);
        if (!isInitialCookieSet) {
            System.out.println("setInitialCookie 02");

            editor.putBoolean("initialCookieIsSet", true);
            editor.commit();
            Long currentTimeStamap = System.currentTimeMillis();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String now = df.format(new Date());
            String  cookieString = "uyib_platform=android"
                    + ";uyib_uid=" + currentTimeStamap + "&" + randomString(24)
                    + ";uyib_date=" + now + ";" +
                    "isNativeApp=4";
            String uyibUid = "uyib_uid=" + currentTimeStamap + "&" + randomString(24);
            String uyibDate = "uyib_date=" + now;
            CookieManager.getInstance().setCookie(homePageUrl, "uyib_platform=android");
            CookieManager.getInstance().setCookie(homePageUrl, uyibUid);
            CookieManager.getInstance().setCookie(homePageUrl, uyibDate);
            CookieManager.getInstance().setCookie(homePageUrl, "isNativeApp=4");
            System.out.println("cookieString: " + cookieString);
        }
    }
    /**
     * Each position draws a uniform index into the 62-character alphabet with SecureRandom; a
     * length of 24 gives 24 characters, and a length of 0 or less gives an empty string.
     */
    private String randomString(int length) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(rnd.nextInt(chars.length())));
        return sb.toString();
    }


    /**
     * Shows a list the user cannot dismiss by back or by touching outside, so every exit goes
     * through an entry: the gallery entry starts a pick whose result onActivityResult delivers
     * under PICK_IMAGE_GALLERY, and the cancel entry answers file_path with null at once.
     */
    private void selectImage() {
        try {
            Log.e("DEV","--2");
            Log.e("DEV","--3");
            final CharSequence[] options = { "Galeriden Seç", "İptal" };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Lütfen seçin");
            builder.setCancelable(false);
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Fotoğraf Çek")) { // "Fotoğraf Çek" option
                        dialog.dismiss();
                        System.out.println("Fotoğraf Çek");
                        int hasPerm = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
                        if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                            System.out.println("CAMERA PERMISSON OK");

                            // open camera
                            try {
                                takeAPhoto();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }

                        } else {
                            System.out.println("CAMERA PERMISSON NOT OK");
                            cameraPermissionRequest();
                        }
                    }
                    else if (options[item].equals("Galeriden Seç")) {
                        dialog.dismiss();
                        // ACTION_PICK on the external images collection returns one content Uri in
                        // the result data, which onActivityResult's gallery branch reads.
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto , PICK_IMAGE_GALLERY);
                    }
                    else if (options[item].equals("İptal")) {
                        dialog.dismiss();
                        // Null tells the WebView that the upload was cancelled, which lets the
                        // page open a chooser again.
                        file_path.onReceiveValue(null);
                    }
                }
            });

            builder.show();
        } catch (Exception e) {
            Toast.makeText(this, "Camera Permission error2", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Capture target written by createImageFile; the camera branch of onActivityResult returns
     * cameraFilePath only when this is set.
     */
    File cameraImage;
    private String cameraFilePath;

    /**
     * createImageFile runs before the intent is started and sets cameraImage and cameraFilePath,
     * which the USE_CAMERA_REQUEST_CODE result then returns; a failed file creation throws before
     * any activity starts.
     */
    void takeAPhoto() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.pridalix.eleman.provider", createImageFile()));
        startActivityForResult(takePictureIntent, USE_CAMERA_REQUEST_CODE);
    }

    /**
     * Cancelled results are handled first: any RESULT_CANCELED answers file_path with null, and
     * both cancel branches do the same. RESULT_OK is then dispatched by request code. Other result
     * codes reach neither block and leave file_path pending.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult - requestCode: " + requestCode);
        System.out.println("onActivityResult - resultCode: " + resultCode);
        if (resultCode == RESULT_CANCELED && requestCode == USE_CAMERA_REQUEST_CODE) {
            Log.i("dev", "result canceled");
            Log.i("TRACE", "requestCode == USE_CAMERA_REQUEST_CODE");
            System.out.println("requestCode == USE_CAMERA_REQUEST_CODE");
            file_path.onReceiveValue(null);

        }else if(resultCode == RESULT_CANCELED) {
            Log.i("dev", "result canceled");
            file_path.onReceiveValue(null);

        }
        if (resultCode == RESULT_OK ) {
            Log.e("dev : ", "requestCode: " + requestCode);
            if (requestCode == USE_CAMERA_REQUEST_CODE) {
                Uri[] result = null;
                if (cameraImage != null) {
                result = new Uri[]{Uri.parse(cameraFilePath)};
                    System.out.println("cameraImage: " + cameraImage.getAbsolutePath());
                    System.out.println("cameraImage: " + cameraImage.getName());
                    file_path.onReceiveValue(result);
                    file_path = null;
                }
            }
            else if (requestCode == PICK_IMAGE_GALLERY) {
            // A null file_path means the request was already answered, so this result is dropped.
            if(file_path == null){
                    return;
            }
            Uri[] results = null;
            ClipData clipUri = null;
            String stringData = null;
                try{
                     clipUri = data.getClipData();
                     stringData = data.getDataString();
                }catch(Exception ex){
                    // no usable result data, fall back to the camera file below
                }

                System.out.println("dev clipData: \n " + clipUri  + "stringData: \n " + stringData + "cam_file_data: \n " + cam_file_data);


                // There are three outcomes. With no clip data and no data string, a prepared
                // capture file is returned. Clip data returns one Uri per item, so two selected
                // photos give an array of two. Otherwise the single data string is parsed. Clip
                // data wins when both are present.
                if (clipUri == null && stringData == null && cam_file_data != null) {
                    results = new Uri[]{Uri.parse(cam_file_data)};
                }else{
                //Checking for multiple selected files
                    if (clipUri != null) {
                        results = new Uri[clipUri.getItemCount()];
                        for (int i = 0; i < clipUri.getItemCount(); i++) {
                            ClipData.Item item = clipUri.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    } else {
                        results = new Uri[]{Uri.parse(stringData)};
                    }
                }
                file_path.onReceiveValue(results);
                file_path = null;
            }else if (requestCode == VIDEO_FILE_CHOOSER_CODE) {
                if(file_path != null) {
                    if (data != null && data.getData() != null) {
                        Uri[] file_selected = new Uri[1];
                                file_selected[0] = data.getData();
                        file_path.onReceiveValue(file_selected);
                        return;
                    }
                    Uri[] video_taken = new Uri[1];
                    video_taken[0] = Uri.parse(cam_file_data);
                    file_path.onReceiveValue(video_taken);
                }else{
                    System.out.println("file_path === null" );
                }
            }
            else
            {
                    Log.e("dev : ", " != PICK_IMAGE_GALLERY" );

            }
        }
    }
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File imageF = File.createTempFile(imageFileName, ".jpg", albumF);
        cameraFilePath = "file://" + imageF.getAbsolutePath();
        cameraImage = imageF;
        return imageF;
    }
    /**
     * Uses the same naming scheme with an "img_" prefix, in the public Pictures directory; unlike
     * createImageFile it stores nothing in fields, so its caller sets cam_file_data.
     */
    private File create_image() throws IOException {
        System.out.println("TRACE - create_image()");
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        return  File.createTempFile(imageFileName,".jpg",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }
    /**
     * The pattern "yyyy_mm_ss" yields year, minute and second, since lowercase mm means minutes in
     * SimpleDateFormat; at 14:07:09 the part after the year reads "_07_09". createTempFile's
     * random number still keeps the names distinct.
     */
    private File create_video() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyy_mm_ss").format(new Date());
        String videoFileName = "file_" + timeStamp + "_";
        return  File.createTempFile(videoFileName,".3gp",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }
    /**
     * Returns true on every path. When READ_EXTERNAL_STORAGE is missing on API 23 and above, it
     * also starts a request, whose answer has no case in onRequestPermissionsResult and goes to
     * the superclass.
     */
    public boolean file_permission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                System.out.println("file_permission -- 001");
                ActivityApiHelper.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        FILE_PERMISSION_REQUEST_CODE);
                return true;
            }
            else
            {
                System.out.println("file_permission -- 002");
                return true;
            }
        }
        else{
            return true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("DEV","onResume");

    }
    /**
     * Re-posts a saved login. The "eleman" cookie is expected as a name, "---" and a secret. When
     * it is present, a POST goes to the base address plus the stored postURL:
     * "aday/giris.php?hedef=index" after a candidate session, or the bare base address with a
     * trailing slash if nothing was stored. The URL branches blank the cookie, after which
     * getCookie returns null and nothing is sent.
     */
    public void CookieProcess(){
        userInfo = getCookie("eleman");
        String postUrl;
        if(userInfo != null){
            postUrl = homePageUrl + "/" + preferences.getString("postURL", "");
            StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            // response
                            Log.d(TAG + "LATLONG", "userinfo area");
                            Log.d(TAG + "LATLON_onR_Result", "işlem başarılı");
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG + "LATLONG", "error " + error.getMessage());
                        }
                    }
            ) {
                // Volley calls getParams when it builds the body, so the userInfo field is read at
                // send time, not at the moment it was checked above. Only a value that splits into
                // exactly two parts fills the form, under the field names saved by the URL
                // branches plus two fixed fields; otherwise the form goes out empty. The
                // preference defaults of "0" mean missing keys never fail the null checks.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    String[] userinfoarray = userInfo.split("---");
                    Log.d(TAG, "userInfo parts: " + userinfoarray.length);
                    String username_field = preferences.getString("user_name_field", "0");
                    String user_password_field = preferences.getString("user_password_field", "0");
                    if( username_field != null && user_password_field != null && userinfoarray.length == 2 ) {
                        Log.d(TAG, " username password: "+ userinfoarray[0] + " - ***");
                        Log.d(TAG, " username_field user_password_field: " + username_field + " - " + user_password_field);
                        params.put("T_giris", "Giriş Yap");
                        params.put("hedef", "index");
                        params.put(username_field,userinfoarray[0]);
                        params.put(user_password_field,userinfoarray[1]);
                    }else {
                        Log.d(TAG, " username_field user_password_field (else): " + username_field + " - " + user_password_field);
                    }
                    return params;
                }
            };
            Log.d("LATLONG", "postRequest Öncesi");
            queue.add(postRequest);
        }else{
            // user eleman cookie is not avaible
            Log.d("LATLONG", "userinfo else");
        }
    }
    /**
     * Loads a URL passed in the "notification" extra, accepting only http and https, and pushes it
     * onto urls so back navigation can return through it.
     */
    public void IntentProcess(Intent intent){
        String notificationUrl = intent.getStringExtra("notification");
        if (notificationUrl != null && isWebUrl(notificationUrl)) {
            Log.d("Firebase------", "Gelen URL: " + notificationUrl);
            webView.loadUrl(notificationUrl);
            getIntent().removeExtra("notification");
            urls.add(notificationUrl);
        } else {
            Log.d("Firebase------", "YOK");
        }
    }
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }
    /**
     * For an intent delivered to the running activity, only the notification extra is handled;
     * url_to_open is read in onCreate alone.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
            IntentProcess(newIntent);

    }
    /**
     * Connectivity decides the path. Online, the first call shows the refresh spinner, loads the
     * listings path with the isNativeApp marker and pushes the base address with the same marker
     * onto urls; later calls, such as pull-to-refresh, reload homePageUrl and push it too.
     * Offline, the no-connection dialog appears and a bundled asset page loads behind it.
     * onPageFinished stops the spinner.
     */
    public void LoadWebView(){
        System.out.println("LoadWebView");
        if (InternetConnection.checkConnection(MainActivity.this)) {
            swipe.setRefreshing(true);
            if (firstLoad) {
                System.out.println("LoadWebView - firstLoad");
                String path = homePageUrl + "?isNativeApp=4";
                urls.add(path);
                System.out.println("LoadWebView - firstLoad URL: " + homePageUrl + "/is-ilanlari/?isNativeApp=4");
                webView.loadUrl(homePageUrl + "/is-ilanlari/?isNativeApp=4");
                firstLoad = false;
            } else {
                System.out.println("LoadWebView - NOT firstLoad");
                urls.add(homePageUrl);
                webView.loadUrl(homePageUrl);
            }
        } else {
            buildDialog(MainActivity.this).show();
            webView.loadUrl("file:///android_asset/index.html");
        }
            }
/**
 * Counts only Wi-Fi and mobile as connected; any other active network type, such as Ethernet, or
 * no active network returns false and sends LoadWebView down its offline path.
 */
public static class InternetConnection {
    public static boolean checkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        if (activeNetworkInfo != null) { // Make sure there's a network connection
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true; // Device has wifi connection
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true; // Device has mobile data connection
            }
        }
        return false;
    }
}
    /**
     * Returns the builder without showing it, so the caller decides when to show it; its only
     * button finishes the activity.
     */
    public android.app.AlertDialog.Builder buildDialog(Context c) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(c);
        builder.setTitle("İnternet Bağlantınız Yok");
        builder.setMessage("JobBoard sağlıklı bir şekilde kullanabilmeniz için, internet bağlantısına ihtiyacınız bulunmaktadır. Lütfen İnternet Bağlantınızı Açınız.");
        builder.setPositiveButton("Tamam", new android.content.DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        return builder;
    }
    /**
     * Token retrieval is asynchronous and has only a success listener. On success the token is
     * kept in the token field, where the session branches of shouldOverrideUrlLoading append it to
     * URLs, and it is reported with a GET. The firebasetoken cookie then records "on" or "off"
     * depending on whether that report succeeded. Until success, token stays null and nothing is
     * appended.
     */
    public void LoadFirebase(){
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String tokens) {
                token = tokens;
                StringRequest request = new StringRequest(Request.Method.GET,"https://www.jobboard.example/aday/web_bildirimleri.php?uygulama_id=4&device=android&token=" + token ,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                System.out.println("TokenResponse: " + response);
                                String firebasetokensetCookies = "firebasetoken=on";
                                CookieManager.getInstance().setCookie(homePageUrl, firebasetokensetCookies);
                                Log.d(TAG, "Token Gönderildi" + response);
                                Log.d(TAG, "\"" + token + "\"");
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String firebasetokensetCookies = "firebasetoken=off";
                        CookieManager.getInstance().setCookie(homePageUrl, firebasetokensetCookies);
                        Log.d(TAG, "error" + error.getMessage());
                    }
                });
                queue.add(request);
            }
        });
    }
    /**
     * A thin GET helper. Volley delivers both callbacks on the main thread, which the map and
     * nearby branches rely on when they call loadUrl from onSuccess. A JSONException thrown by the
     * callback is caught here and only printed; onError gets the VolleyError message, which may be
     * null.
     */
    public void getData(String url, final VolleyCallback callback){

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            callback.onSuccess(response);
                        }catch(JSONException e ){
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error.getMessage());
            }
        });
        queue.add(request);
    }
    /**
     * Callback pair for getData; onSuccess may throw JSONException, which getData catches.
     */
    public interface VolleyCallback {
        void onSuccess(String result)  throws JSONException;
        void onError(String message);
    }

    /**
     * Receives the GPS positions registered by getmLocation, with a minimum interval of 60 000 ms
     * and a minimum distance of 100 m. It refreshes the coordinate strings but not mLocation, so
     * the nearbysearch branch, which prefers mLocation, keeps using the last fused position. Each
     * position is sent to the lookup endpoint, and only a successful response sets the
     * locationPermission cookie.
     */
    @Override
    public void onLocationChanged(Location location) {

            Log.d("TAG", "Mevcut Konumunuz: " +
                    location.getLatitude() + " - " + location.getLongitude());
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
            StringRequest request = new StringRequest(Request.Method.GET,"https://www.jobboard.example/arama-complete.php?enlem=" + latitude + "&boylam=" + longitude + "&action=location_to_geo&t=c&k=k",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "arama complete gönderildi");
                            // The far-future expiry keeps this cookie beyond the current session.
                            String cookie = "locationPermission=elemannet; path=/; expires=Thu, 18 Dec 2223 12:00:00 UTC";
                            cookie += "; isNativeApp=4";
                            CookieManager.getInstance().setCookie(homePageUrl, cookie);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "error" + error.getMessage());
                }
            });
            queue.add(request);
    }

    @Override
    public void onStatusChanged(String str, int status, Bundle bundle) {
        Log.d("TAG", "Status: " + "--" +status+"-- "+ "sss");
    }

    @Override
    public void onProviderEnabled(String str) {

    }

    @Override
    public void onProviderDisabled(String str) {

    }

    /**
     * canGoBack is called for its effect, not only its answer: it may load the previous urls entry
     * or clear the WebView history. super.onBackPressed, which hands the event to the dispatcher
     * and so to the callback registered in onCreate, runs only when urls holds a single entry.
     */
    @Override public void onBackPressed() {
        System.out.println("ONBACKPRESSED");
        handleBackButton();
        if(!this.canGoBack()){
            super.onBackPressed();
        }
    }
    /**
     * Decides back navigation from urls, not from the WebView history. With urls [A, B, C] it
     * loads B, removes C and returns true; with urls [A] it returns false; if the WebView's
     * previous history entry contains "mapsearch", the history is cleared and true is returned
     * without loading anything. The logged entries at offsets down to three can fall before the
     * start of the list, and the catch keeps that from stopping the method.
     */
    public boolean canGoBack() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        String historyUrl = "";
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            try {
                System.out.println("sss- " + " 0 " + mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 0).getUrl());
                System.out.println("sss- " + "-1 " + mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl());
                System.out.println("sss- " + "-2 " + mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 2).getUrl());
                System.out.println("sss- " + "-3 " + mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 3).getUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The previous entry is read only when the current index is above 0, so index − 1
            // exists; otherwise historyUrl stays empty and the mapsearch test fails.
            historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
            System.out.println("historyUrl: " + historyUrl);
        }
        if(urls.size() == 1 ){
            return false;
        }else if(historyUrl.contains("mapsearch")){
            webView.clearHistory();
            return true;

        }
        else{
            webView.loadUrl(urls.get(urls.size()-2));
            urls.remove(urls.size() - 1);
            return true;
        }
    }
    /**
     * Reads and prints the previous WebView history entry only when one exists; it changes no
     * state.
     */
    public void handleBackButton() {
        System.out.println("sssw - onBackPressed");
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        if (mWebBackForwardList.getCurrentIndex() > 0) {
            String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
            System.out.println("historyUrl: " + historyUrl);
        }
    }



    /**
     * Applies app cookies at each page start, tracks the current page in homePageUrl and
     * intercepts every navigation to route it by URL content.
     */
    private class CustomWebViewClient extends WebViewClient {

        /**
         * Both cookies are rewritten at every page start, so the logout branch's blanked
         * isNativeApp holds only until the next page begins loading. URLs containing
         * "nearbysearch" leave homePageUrl unchanged, which matches shouldOverrideUrlLoading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            String cookie = "isNativeApp=4; path=/; expires=Thu, 18 Dec 2223 12:00:00 UTC;";
            CookieManager.getInstance().setCookie(homePageUrl, cookie);
            String cookie2 = "locationPermission=elemannet; path=/; expires=Thu, 18 Dec 2223 12:00:00 UTC;";
            CookieManager.getInstance().setCookie(homePageUrl, cookie2);
            if(!url.contains("nearbysearch")) {
                homePageUrl = url;
            }
            mProgressDialog.isShowing();
        }

        /**
         * Ends the refresh spinner started by LoadWebView and re-evaluates pull-to-refresh for
         * each page: a URL containing "scrollDisableEo" disables it, and any other page enables it
         * again.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println("onPageFinished - OnPageFinished");
            System.out.println("onPageFinished - url: " + url);

            swipe.setRefreshing(false);

            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            System.out.println("scrollDisableEo: " + url);
            if (url.contains("scrollDisableEo")) {
                swipe.setEnabled(false);
                System.out.println("scrollDisableEo: setEnabled:false");

            } else {
                swipe.setEnabled(true);
                System.out.println("scrollDisableEo: setEnabled:true");
            }

            System.out.println("onPageFinished - needClearHistory: " + String.valueOf(needClearHistory) );
            // The flag is reset before clearing, so the clear happens only for the first page that
            // finishes after it is set.
            if (needClearHistory) {
                needClearHistory = false;
                view.clearHistory();
                webView.clearHistory();
                webView.clearCache(true);
            }
        }

        /**
         * Always returns true, so the WebView never continues a navigation itself. Each branch
         * that should show a page calls view.loadUrl, while the map, nearby and favori branches
         * load nothing directly. Every intercepted URL also sends a screen-view hit through the
         * application's tracker and, when no position is stored, starts a location read.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            System.out.println("shouldOverrideUrlLoading: " + url );
            Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
            t.setScreenName("Main Activity");
            t.send(new HitBuilders.ScreenViewBuilder().build());
            if (mLocation == null) {
                getmLocation();
            }

            // nearbysearch URLs are neither remembered as homePageUrl nor pushed onto urls, so
            // back and refresh skip them.
            if(!url.contains("nearbysearch")) {
                homePageUrl = url;
                urls.add(url);
            }
            Log.d(TAG, "currentURL: " + url);

            // Branches test plain substrings from top to bottom and the first match wins: any URL
            // containing "firma" lands here, as does "giris.php" without "aday", while
            // "aday/giris.php" falls to the next branch. The session type, login form field names
            // and post path stored here are what CookieProcess uses at the next start.
            if (url.contains("firma/firma.php") || url.contains("firma") || (url.contains("giris.php") && !url.contains("aday"))) {
                // URL "firma" sayfasını içeriyor veya "giris.php" sayfasını içeriyor ve "aday" kelimesini içermiyor
                editor.putString("session_type", "firma");
                editor.putString("user_name_field", "T_eposta");
                editor.putString("user_password_field", "T_sifre");
                editor.putString("postURL", "giris.php");
                String newUrl = url;
                // When a token exists it is appended as a query parameter: "…/ilan.php" becomes
                // "…/ilan.php?token=T" and "…?id=5" becomes "…?id=5&token=T".
                if (token != null) {
                    if (url.contains("?")) {
                        newUrl = url + "&token=" + token;
                    } else {
                        newUrl = url + "?token=" + token;
                    }
                }
                // A two-part eleman cookie is copied into preferences as username and password.
                // The commit also writes the session keys put above, but only when the cookie
                // exists; otherwise those keys stay pending in the shared editor. Blanking the
                // cookie afterwards makes getCookie return null for it.
                userInfo = getCookie("eleman");
                if (userInfo != null && userInfo.length() > 0) {
                    String[] userinfoarray = userInfo.split("---");
                    if (userInfo != null && userinfoarray.length == 2) {
                        String username = userInfo.split("---")[0];
                        String password = userInfo.split("---")[1];
                        editor.putString("username", username);
                        editor.putString("password", password);
                    }
                    editor.commit();
                    CookieManager.getInstance().setCookie("https://www.jobboard.example", "eleman=");
                }
                view.loadUrl(newUrl);
            } else if (url.contains("aday/aday.php") || url.contains("aday")) {
                // URL "aday/aday.php" sayfasını içeriyor veya "aday" kelimesini içeriyor
                editor.putString("session_type", "aday");
                // Follows the same steps as the firma branch, with the candidate form field names
                // and post path.
                editor.putString("user_name_field", "kullanici_adi");
                editor.putString("user_password_field", "sifre");
                editor.putString("postURL", "aday/giris.php?hedef=index");
                String newUrl = url;
                if (token != null) {
                    if (url.contains("?")) {
                        newUrl = url + "&token=" + token;
                    } else {
                        newUrl = url + "?token=" + token;
                    }
                }
                userInfo = getCookie("eleman");
                if (userInfo != null && userInfo.length() > 0) {
                    String[] userinfoarray = userInfo.split("---");
                    if (userInfo != null && userinfoarray.length == 2) {
                        String username = userInfo.split("---")[0];
                        String password = userInfo.split("---")[1];
                        editor.putString("username", username);
                        editor.putString("password", password);
                    }
                    editor.commit();
                    CookieManager.getInstance().setCookie("https://www.jobboard.example", "eleman=");
                }
                view.loadUrl(newUrl);
            }
            else if (url.contains("mapsearch")) {
                System.out.println("MAP SEARCH");
                // The picker opens only when coordinates are known; otherwise a location read
                // starts and nothing loads, so the URL has to be followed again once a position
                // exists.
                if(latitude != null && longitude != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        MapDialogFragment mapDialogFragment = new MapDialogFragment();
                        mapDialogFragment.currentLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        mapDialogFragment.setMapDialogFragmentCallback(new MapDialogFragment.MapDialogFragmentCallback() {
                            @Override
                            public void onMapSelect(LatLng location) {
                                // The chosen point is sent to the lookup endpoint, whose JSON
                                // reply must have "sehir_id" and "id"; these become the sehir and
                                // ilce parameters of the listings search URL. A missing key or bad
                                // JSON is logged and no page loads. Unlike the nearby branch, the
                                // result is pushed onto urls.
                                String arama_autocomplete_url =
                                        "https://www.jobboard.example/arama-complete.php?enlem=" + location.latitude + "&boylam=" + location.longitude + "&t=c&k=k&action=location_to_geo";
                                getData(arama_autocomplete_url, new VolleyCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Log.d("LATLONG getData result", result);
                                        String arama_url = "";
                                        try {
                                            JSONObject locationObject = new JSONObject(result);
                                            String sehir = locationObject.getString("sehir_id");
                                            String ilce = locationObject.getString("id");
                                            arama_url = "https://www.jobboard.example/is-ilanlari/" + "?aranan=" + "&sehir=" + sehir + "&ilce=" + ilce;
                                            view.loadUrl(arama_url);
                                            urls.add(arama_url);
                                        } catch (Exception e) {
                                            Log.d("LATLONG 282", e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onError(String message) {
                                    }
                                });
                            }
                        });
                        mapDialogFragment.show(fm, MapDialogFragment.class.getName());
                }else{
                        System.out.println("MAP SEARCH - LAT-LON IS NULL");
                        getmLocation();

                }
            } else if (url.contains("nearbysearch")) {
                Log.d(TAG, "nearby 537");
                // Prefers mLocation's coordinates. Without it, a location read starts, but the
                // lookup goes out at once with the current strings, which read "null" in the URL
                // when no position has arrived yet.
                if (mLocation != null) {
                    Log.d(TAG, "540");
                    latitude = String.valueOf(mLocation.getLatitude());
                    longitude = String.valueOf(mLocation.getLongitude());
                } else {
                    getmLocation();
                }
                String arama_autocomplete_url =
                        "https://www.jobboard.example/arama-complete.php?enlem=" + latitude + "&boylam=" + longitude + "&t=c&k=k&action=location_to_geo";
                getData(arama_autocomplete_url, new VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("LATLONG getData result", result);
                        String arama_url = "";
                        try {
                            JSONObject locationObject = new JSONObject(result);
                            String sehir = locationObject.getString("sehir_id");
                            String ilce = locationObject.getString("id");
                            arama_url = "https://www.jobboard.example/is-ilanlari/" + "?aranan=" + "&sehir=" + sehir + "&ilce=" + ilce;
                            view.loadUrl(arama_url);
                        } catch (Exception e) {
                            Log.d("LATLONG 282", e.getMessage());
                        }

                    }

                    @Override
                    public void onError(String message) {
                    }
                });

                Log.d(TAG, "nearby 561");
            } else if (url.contains("cikis.php")) {
                // Logout removes the stored session keys and credentials with apply, which writes
                // asynchronously, then blanks the eleman and isNativeApp cookies before loading
                // the page; onPageStarted sets isNativeApp again as that load begins.
                editor.remove("session_type");
                editor.remove("user_name_field");
                editor.remove("user_password_field");
                editor.remove("postURL");
                editor.remove("username");
                editor.remove("password");
                editor.apply(); // Apply the removals
                CookieManager.getInstance().setCookie("https://www.jobboard.example", "eleman=");
                CookieManager.getInstance().setCookie("https://www.jobboard.example", "isNativeApp=");
                view.loadUrl(url);
            }
            else if (url.contains("aday/favori.php")) {

                if(token != null){
                    System.out.println("BILDIRIM - SET SWITCH ON");
                    callJavascriptFunc("javascript:setswitch(\"On\")");
                }else{
                    System.out.println("BILDIRIM - SET SWITCH OFF");
                    callJavascriptFunc("javascript:setswitch(\"Off\")");
                }

            } else{
                Log.d("TAGURL", "is-ilanlari sayfası değil");
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * Only logs the failure; the WebView keeps its own error handling.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            System.out.println("onReceivedError - failingUrl: " + failingUrl);
            System.out.println("onReceivedError - description: " + description);
        }
    }
    /**
     * Object exposed to page script as NativeApp; it keeps the context it was created with.
     */
    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
    }
    /**
     * Results arrive through fields and cookies, not the return value, which is null on every
     * path. With fine location granted, the fused last-known position fills mLocation, latitude
     * and longitude and sets coordinate cookies on homePageUrl, and the activity registers for GPS
     * updates with a 60 000 ms minimum interval and 100 m minimum distance; without the
     * permission, a request starts. A missing GPS provider or a security failure is caught and
     * logged.
     */
    public Location getmLocation() {
        System.out.println(TAG + "DEV - getLocation");

        try {
            int fineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                System.out.println("CHECK - GETMLOCATION");
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                System.out.println("TRACE-Location: " + location);

                                // getLastLocation can succeed with null when no recent position
                                // exists, and the fields are then left as they were.
                                if (location != null) {
                                    mLocation = location;
                                    latitude = String.valueOf(location.getLatitude());
                                    longitude = String.valueOf(location.getLongitude());

                                    String latitudeCookies = "latitude=" + latitude
                                            + "; path=/; expires=Thu, 18 Dec 2223 12:00:00 UTC;";
                                    CookieManager.getInstance().setCookie(homePageUrl, latitudeCookies);
                                    String longitudeCookies = "longitude=" + longitude
                                            + "; path=/; expires=Thu, 18 Dec 2223 12:00:00 UTC;";
                                    CookieManager.getInstance().setCookie(homePageUrl, longitudeCookies);
                                }
                            }
                        });
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 100, this);
            } else {
                System.out.println(TAG + "DEV - getLocation 001 a");
                locationPermissionRequest();
            }
        } catch (Exception e) {
            Log.w(TAG, "DEV - getLocation error: ", e);
        }

        return null;
    }





    /**
     * evaluateJavascript must run on the UI thread; the null callback discards the script's
     * result.
     */
    public void callJavascriptFunc(String code ){
        webView.evaluateJavascript(code,null);
    }
    /**
     * Calls functions that the page defines on window; if the page lacks them, the script error
     * goes to the console, which onConsoleMessage logs.
     */
    public void setAppInForeground(){
        System.out.println("APP IS IN BACKGROUND");
        String javascriptCode = "window.userAppInForeground();";
        callJavascriptFunc(javascriptCode);
    }
    public void setAppInBackground(){
        System.out.println("APP IS IN BACKGROUND");
        String javascriptCode = "window.userAppInBackground();";
        callJavascriptFunc(javascriptCode);
    }
    /**
     * Reads the cookies for the fixed base address, not homePageUrl, and returns the value of the
     * first cookie named key; the "key=" prefix test keeps "elemanX=…" from matching "eleman". A
     * value containing "=" splits into more than two parts and yields null, as does a blanked
     * cookie, because "eleman=" splits into just the name.
     */
    public String getCookie(String key) {
        String cookies = CookieManager.getInstance().getCookie("https://www.jobboard.example");
        if (cookies != null) {
            String[] cookieArray = cookies.split(";");
            for (String cookie : cookieArray) {
                if (cookie.trim().startsWith(key + "=")) {
                    String[] keyValue = cookie.split("=");
                    if (keyValue.length == 2) {
                        return keyValue[1];
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Consumes the back key while the WebView has history, stepping back through page script as
     * the dispatcher callback does; other keys, and back with no history, go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("BACK BACK BACK00000");
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            System.out.println("BACK BACK BACK");
            String javascriptCode = "window.history.back();";
            callJavascriptFunc(javascriptCode);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }








}
