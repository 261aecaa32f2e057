/*
 * Holds one shared, process-wide session for the app: the server session id and user id, the
 * sign-in flag, the Volley request queue and image loader, the stored preferences, and the
 * notification keys. Init must run first with an activity, because the queue, the image loader,
 * the preferences and the analytics calls all depend on the context it stores. Sign-in and
 * registration requests send their result back to this object as well as to the calling screen.
 * onRequestOk then saves the current SID and PID, and setSid saves them through setSigned.
 * SendGCMCommon obtains a genkey that is kept in preferences, and sendAction only reports actions
 * once that key exists.
 */
package core;

import Requests.RequestAddAction;
import Requests.RequestRegister;
import Requests.RequestSetGCMKey;
import Requests.RequestSetGCMKeyCommon;
import Requests.RequestSignIn;
import Requests.RequestUserInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import data.CVarContainer;
import data.ErrorResponse;
import data.PAdv;
import data.PUser;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import layouts.LoginSelectorLayout;
import layouts.SimpleLog;
import layouts.UploadPhoto;
import layouts.ViewPicLayout;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.MyDiskCache;
import tools.Preferences;

public class Core implements IRequestCallback {

    /**
     * Static and null until Init creates it, so addRequest and getImageLoader must not be used
     * before Init.
     */
    private static RequestQueue queue;
    private static ImageLoader imageLoader;

    /**
     * Session credentials. PID starts at 1, Init restores both from preferences, and after signOut
     * PID is 0 and SID is null.
     */
    private static String SID = new String();
    /**
     * Loaded from preferences in Init and replaced by the genkey returned for the common
     * notification-key request. Its length decides whether SendGCMCommon sends again.
     */
    private static String genkey = new String();
    private static int PID = 1;
    public static PAdv advertisment;
    public static int PLATFORM_ID = 1;
    public static String DEVICE = new String();
    public static String androidID = new String();
    public static String FOLDER_NAME = "TorteVan.es";



    /**
     * Only one caller can wait for user info at a time, so a second loadUserInfo call before the
     * reply replaces the first callback.
     */
    private ICommandDoneCallback userLoadCallBack;




    /*Requests*/
    public static int IMAGE_TYPE = 50;
    // The server; the system property "tortevan.host" points it elsewhere (e.g. at a local stand-in).
    public static String HOST = System.getProperty("tortevan.host", "https://203.0.113.10/");
    /**
     * Codes compared with data.requestType in onRequestOk and onRequestFail to tell which request
     * a reply belongs to.
     */
    public static final int REQUEST_REGISTER = 1;
    public static final int REQUEST_SIGNIN = 2;
    public static final int REQUEST_STAR_PIC = 3;
    public static final int REQUEST_UPLOADPHOTO = 4;
    public static final int REQUEST_LIKES = 5;
    public static final int REQUEST_UPLOADS = 6;

    public static final int REQUEST_DO_LIKE = 7;
    public static final int REQUEST_UN_LIKE = 8;
    public static final int REQUEST_LIKE_INFO = 9;
    public static final int REQUEST_USER_INFO = 10;
    public static final int REQUEST_USERGAL = 11;
    public static final int REQUEST_LIKEDPHOTO_P = 12;
    public static final int REQUEST_LOGOUT = 13;
    public static final int REQUEST_ADV = 14;
    public static final int REQUEST_LOGIN_FB = 15;
    public static final int REQUEST_LOGIN_VK = 16;
    public static final int REQUEST_DEL_PHOTO = 17;
    public static final int REQUEST_UPLOAD_AVA = 18;
    public static final int REQUEST_PAGEDCOMMENT = 19;
    public static final int REQUEST_DEL_CMNT = 20;
    public static final int REQUEST_ADD_CMNT = 21;
    public static final int REQUEST_CMNT_COUNT = 22;
    public static final int REQUEST_SET_GCM_KEY = 23;
    public static final int REQUEST_PIC_BY_ID = 24;
    public static final int REQUEST_ADD_PURCH = 25;
    public static final int REQUEST_PURCHASES = 26;
    public static final int REQUEST_ADD_ABUSE = 27;
    public static final int REQUEST_IS_FB_EXIST = 28;
    public static final int REQUEST_IS_VK_EXIST = 29;
    public static final int REQUEST_IS_WEIBO_EXIST = 30;
    public static final int REQUEST_IS_EMAIL_EXIST = 31;
    public static final int REQUEST_IS_FB_EXIST_MULTY = 32;
    public static final int REQUEST_LOGIN_FB_2 = 33;
    public static final int REQUEST_UPDATE_NAME = 34;
    public static final int REQUEST_SET_GCM_KEY_COMMON = 35;
    public static final int REQUEST_ADD_ACTION = 36;

    private boolean isolated = false;

    /**
     * The picture handed to the viewer screen; openViewPic passes it through this field, not
     * through the intent extras.
     */
    public UPicture selPic;

    private Core() {
    }

    /**
     * Turns off response caching for every request, and the queue must already exist.
     */
    public static void addRequest(Request req) {
        req.setShouldCache(false);
        queue.add(req);
    }

    private PUser user;

    private Activity lastActivity;
    private Context lastContext;
    private ICommandDoneCallback uploadCallBack;
    private Boolean isSignin = false;


    /**
     * Sends an analytics sign-in event tagged with the current PID, not with anything from the
     * given user, so lastContext must already be set.
     */
    public void setUser(PUser user) {
        Tracker t = GAnalyticsHelper.getInstance(lastContext).getTracker();
        t.set("&uid", String.valueOf(PID));
        t.send(new HitBuilders.EventBuilder().setCategory(lastContext.getResources().getString(R.string.ga_event_category_social_engine)).setAction(lastContext.getResources().getString(R.string.ga_event_action_social_signin)).build());

        this.user = user;
    }

    /**
     * Kept so that setSigned can send the key after a later sign-in.
     */
    private String gcmKey = "";

    /**
     * The key is always saved, but it is sent to the server only when the user is already signed
     * in. Otherwise setSigned sends it later.
     */
    public void InitGCM(String key) {
        gcmKey = key;
        getPreferences().saveGCMKey(key);
        if (isSignin) {
            new RequestSetGCMKey().Request(key);
        }
    }

    public void SendGCMCommon(String key) {

        gcmKey = key;

        // Once a genkey of 32 or more characters is stored, this method sends nothing more.
        if (genkey.length() < 32) {

            TimeZone tz = TimeZone.getDefault();
            Calendar cal = GregorianCalendar.getInstance(tz);
            // getOffset at the current instant includes daylight saving, so a zone at UTC+3 gives
            // 10800000.
            int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

            RequestSetGCMKeyCommon r = new RequestSetGCMKeyCommon();
            r.addOnFailCallback(this);
            r.addOnOkCallback(this);

            r.Request(gcmKey, lastContext.getResources().getInteger(R.integer.app_type), lastContext.getResources().getInteger(R.integer.lang), Locale.getDefault().toString(), offsetInMillis);
        }

    }

    public void sendAction(int actionID) {
        // Does nothing until a genkey exists. When signed in, action 7 is sent as 107.
        if (!genkey.isEmpty()) {
            int action = actionID;
            // signed-in users report actions shifted by 100
            if (isSigned())
                action += 100;

            RequestAddAction r = new RequestAddAction();
            r.Request(genkey, action);
        }
    }

    /**
     * The JVM creates instance when SingletonHolder is first loaded, on the first getInstance
     * call, so there is only one Core.
     */
    private static class SingletonHolder {
        private static final Core instance = new Core();
    }

    public static Core getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The analytics event is sent first because it needs lastContext. Then the token and the
     * notification key are removed from a new preferences object, and the in-memory session is
     * reset.
     */
    public void signOut() {

        Tracker t = GAnalyticsHelper.getInstance(lastContext).getTracker();
        t.send(new HitBuilders.EventBuilder().setCategory(lastContext.getResources().getString(R.string.ga_event_category_social_engine)).setAction(lastContext.getResources().getString(R.string.ga_event_action_social_logout)).build());

        prefs = new Preferences(lastContext);
        prefs.saveAuthToken(null);
        prefs.clearGCMKey();
        isSignin = false;
        user = null;
        PID = 0;
        SID = null;

    }

    /**
     * Static entry point. It sets the credentials before calling setSigned, which saves them, so
     * lastContext must be valid.
     */
    public static void setSid(String s, int pid) {
        SID = s;
        PID = pid;
        getInstance().setSigned();
    }

    private Preferences prefs;

    /**
     * Created lazily with whatever context is current. The overload below uses c only when no
     * preferences object exists yet and ignores it otherwise.
     */
    public Preferences getPreferences() {
        if (prefs == null)
            prefs = new Preferences(lastContext);
        return prefs;
    }

    public Preferences getPreferences(Context c) {
        if (prefs == null)
            prefs = new Preferences(c);
        return prefs;
    }

    /**
     * Must run before any request. It clears the Volley cache and restores a saved session: a
     * stored auth token marks the user as signed in and sends an analytics sign-in event.
     * FOLDER_NAME becomes the external cache path with a separator added at the end.
     */
    public void Init(Activity ctx, int imageType) {

        IMAGE_TYPE = imageType;
        FOLDER_NAME = ctx.getExternalCacheDir() + File.separator;

        lastContext = ctx;
        lastActivity = ctx;

        prefs = new Preferences(lastContext);
        genkey = prefs.getGenKey();

        DEVICE = getDeviceName();
        androidID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String tSid = prefs.getAuthToken();
        if (tSid != null) {
            SID = prefs.getAuthToken();
            PID = prefs.getUserID();
            isSignin = true;

            Tracker t = GAnalyticsHelper.getInstance(lastContext).getTracker();
            t.set("&uid", String.valueOf(PID));
            t.send(new HitBuilders.EventBuilder().setCategory(lastContext.getResources().getString(R.string.ga_event_category_social_engine)).setAction(lastContext.getResources().getString(R.string.ga_event_action_social_signin)).build());
        }

        queue = Volley.newRequestQueue(ctx);
        queue.getCache().clear();

        imageLoader = new ImageLoader(queue, new MyDiskCache(ctx));
        isolated = ctx.getResources().getInteger(R.integer.isolated) == 1;

    }

    /**
     * The startsWith check is case-sensitive. For example, manufacturer "samsung" with model
     * "SM-G900F" gives "Samsung SM-G900F", while a model that already starts with the manufacturer
     * is only capitalized.
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Null or empty input gives "". Otherwise only the first character is upper-cased.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * If already signed in, the callback runs at once. If not, it is placed in a static field of
     * the login screen, which is started with request code 100.
     */
    public void openSession(ICommandDoneCallback doneCallBack) {

        if (isSignin)
            doneCallBack.onCommandDone();
        else {
            Intent intent = new Intent(lastActivity, LoginSelectorLayout.class);
             LoginSelectorLayout.doneCallBack = doneCallBack;
            lastActivity.startActivityForResult(intent, 100);
        }

    }

    public void ShowEventLog(int who) {
        Intent intent = new Intent(lastActivity, SimpleLog.class);
        intent.putExtra("act", who);
        lastActivity.startActivityForResult(intent, 964);
    }

    /**
     * Uses the cached user when there is one. Otherwise it requests info for the current PID, and
     * the callback runs only after a successful, non-null reply; onRequestFail does nothing for
     * this request.
     */
    public void loadUserInfo(ICommandDoneCallback doneCallBack) {

        if (user != null)
            doneCallBack.onCommandDone();
        else {
            userLoadCallBack = doneCallBack;
            RequestUserInfo requestUserInfo = new RequestUserInfo();
            requestUserInfo.addOnOkCallback(this);
            requestUserInfo.addOnFailCallback(this);
            requestUserInfo.Request(PID);
        }

    }

    /**
     * The callback is only stored here and is read back and cleared through getUploadFCallback and
     * clearUploadFCallback.
     */
    public void uploadPicture(Context ctx, String path, ICommandDoneCallback callBack) {
        this.uploadCallBack = callBack;

        Intent intent = new Intent(ctx, UploadPhoto.class);
        intent.putExtra("path", path);
        ctx.startActivity(intent);
    }

    /**
     * ctx must implement IRequestCallback, or the cast throws ClassCastException. Both Core and
     * ctx receive the ok and fail results.
     */
    public void RegisterUser(Context ctx, String email, String name, String password) {

        lastContext = ctx;

        RequestRegister register = new RequestRegister();
        register.addOnOkCallback(this);
        register.addOnFailCallback(this);

        IRequestCallback c = (IRequestCallback) ctx;

        register.addOnFailCallback(c);
        register.addOnOkCallback(c);

        register.Request(lastContext, email, password, name, DEVICE);
    }

    public void SigninUser(Context ctx, String username, String pwd) {

        lastContext = ctx;

        RequestSignIn requestSignIn = new RequestSignIn();
        requestSignIn.addOnOkCallback(this);
        requestSignIn.addOnFailCallback(this);

        IRequestCallback c = (IRequestCallback) ctx;
        requestSignIn.addOnFailCallback(c);
        requestSignIn.addOnOkCallback(c);
        requestSignIn.Request(username, pwd);
    }

    public void openViewPic(UPicture uPicture) {

        selPic = uPicture;

        Intent intent = new Intent(lastContext, ViewPicLayout.class);
        intent.putExtra("from_start", 1);
        lastActivity.startActivityForResult(intent, 111);
    }

    /**
     * Saves the current SID and PID to a new preferences object and sends any notification key
     * received earlier.
     */
    public void setSigned() {
        isSignin = true;
        prefs = new Preferences(lastContext);
        prefs.saveAuthToken(SID);
        prefs.saveUserID(PID);
        if (gcmKey.length() > 0) {
            new RequestSetGCMKey().Request(gcmKey);
        }
    }

    @Override
    public void onRequestOk(BaseRequestData data) {
        switch (data.requestType) {
            // Saves whatever SID and PID already hold, since nothing is read from data here. They
            // must have been set before this reply arrives.
            case REQUEST_SIGNIN:
            case REQUEST_REGISTER:
                isSignin = true;
                prefs = new Preferences(lastContext);
                prefs.saveAuthToken(SID);
                prefs.saveUserID(PID);
                break;
            case REQUEST_UPDATE_NAME:
                break;
            case REQUEST_USER_INFO:
                // The callback is cleared after it runs, so each loadUserInfo call fires it at
                // most once.
                PUser user = (PUser) data;
                if (user != null) {
                    this.user = user;
                    if (userLoadCallBack != null) {
                        userLoadCallBack.onCommandDone();
                        userLoadCallBack = null;
                    }
                }
                break;
            case REQUEST_SET_GCM_KEY_COMMON:
                // Saving the key lets the next Init restore it, and a key of 32 or more characters
                // stops SendGCMCommon from sending again.
                genkey = ((CVarContainer) data).getString("genkey");
                prefs.saveGenKey(genkey);
                break;
        }
    }

    @Override
    public void onRequestFail(ErrorResponse data) {
        // No failure type leads to any action; the calling screens that registered as callbacks
        // handle errors themselves.
        switch (data.requestType) {
            case REQUEST_SIGNIN:
                break;
            case REQUEST_UPDATE_NAME:
                break;
        }
    }

    @Override
    public void onNewItems(BaseRequestData data) {

    }

    /**
     * Both references move together, so later intents start from this activity. RegisterUser and
     * SigninUser change only lastContext.
     */
    public void setContext(Activity activity) {
        lastContext = activity;
        lastActivity = activity;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }


    public static int getPid() {
        return PID;
    }

    public static String getSid() {
        return SID;
    }


    /**
     * Static flag, but it is set through the instance method HideAds.
     */
    private static boolean hideAds = false;

    public void HideAds(boolean hideAds) {
        Core.hideAds = hideAds;
    }


    public void clearUploadFCallback() {
        uploadCallBack = null;
    }

    public ICommandDoneCallback getUploadFCallback() {
        return uploadCallBack;
    }


    public PUser getUser() {
        return user;
    }


    public String getaID() {
        return androidID;
    }


    public boolean isAdsHidden() {
        return hideAds;
    }

    public boolean isIsolated() {
        return isolated;
    }

    public Boolean isSigned() {
        return isSignin;
    }

}
