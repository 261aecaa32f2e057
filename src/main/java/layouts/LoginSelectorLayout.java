/*
 * Runs the sign-in screen, offering email and password, Facebook and VK login, and links to
 * registration and password restore. A social login fills the shared OAuthUser field and asks the
 * server whether that account exists. It then either logs in directly or opens
 * ConfirmRegisterLayout under request code 365 and logs in once that returns. Every successful
 * login, like a return from registration with result code 100, is followed by a RequestUserInfo
 * call, whose answer is stored in Core, reported to the static doneCallBack and closes the
 * activity. The activity is itself the IRequestCallback for every server request, so onRequestOk
 * dispatches on requestType and onRequestFail hides the spinner and shows an error toast.
 */
package layouts;

import Requests.RequestIsFbExist2;
import Requests.RequestIsVKExist;
import Requests.RequestLoginFacebook2;
import Requests.RequestLoginVK;
import Requests.RequestUserInfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;

import core.Core;

import data.CSocUserInfo;
import data.ErrorResponse;
import data.PExist;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.VKUser;
import tools.VKUsersCommand;

public class LoginSelectorLayout extends ComponentActivity  implements IRequestCallback
{
    /**
     * Spinner shown while a server or VK call is in flight, and dismissed on failure or once user
     * info arrives; it is built at the end of onCreate, which is why each use checks for null.
     */
    private ProgressDialog mDownloadProgressDialog;
    /**
     * Receives Facebook SDK results; onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Only the email read permission is asked of Facebook.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("email");
    /**
     * Email taken from the VK token and kept across the async profile lookup.
     */
    private String vkUserEmail = null;
    /**
     * Handles the VK login result: only a Success result carries a token, which starts loadVKUser;
     * any other result is ignored and no spinner is shown.
     */
    private ActivityResultCallback<VKAuthenticationResult> vkCallBack =new ActivityResultCallback<VKAuthenticationResult>()
    {
        @Override
        public void onActivityResult(VKAuthenticationResult result)
        {
            if(result instanceof  VKAuthenticationResult.Success)
            {
                VKAccessToken vkAToken = ((VKAuthenticationResult.Success)result).getToken();
                loadVKUser(vkAToken);
            }

        }
    };

    /**
     * Created as a field so it is registered with the activity before it starts; the VK button
     * launches it with the EMAIL scope.
     */
    private ActivityResultLauncher<Collection<VKScope>> vkAuthLauncher = VK.login(this, vkCallBack);

    /**
     * Social account in progress, written by the VK lookup or the Facebook graph callback and read
     * by the existence check and the 365 result; it is cleared once a login request is sent.
     */
    private CSocUserInfo OAuthUser = null;

    /**
     * Static hook run after the signed-in user has been stored in Core.
     */
    public static ICommandDoneCallback doneCallBack;

    /**
     * Fetches the VK profile for the token's user id, then asks the server whether that VK account
     * exists; the answer arrives in onRequestOk.
     */
    private void loadVKUser(VKAccessToken aToken)
    {
        if(mDownloadProgressDialog != null)
            mDownloadProgressDialog.show();

        int []ids = new int[1];
        // The VK id is narrowed to int to fit the single-element array that VKUsersCommand takes.
        ids[0] = (int)aToken.getUserId().getValue();
        vkUserEmail = aToken.getEmail();

        VK.execute(new VKUsersCommand(ids), new VKApiCallback<List<? extends VKUser>>()
        {


            @Override
            public void success(List<? extends VKUser> list)
            {
                // without an email the VK user id is used in its place
                if(vkUserEmail == null)
                    vkUserEmail = String.valueOf(list.get(0).getId());

                // Only the first list entry is used, since one id was requested; the name is first
                // and last name joined by a space, e.g. Anna and Ivanova give "Anna Ivanova".
                OAuthUser = CSocUserInfo.CreateVKUser(list.get(0).getFirstName() + " " + list.get(0).getLastName(), String.valueOf(list.get(0).getId()), list.get(0).getPhoto(), vkUserEmail);

                RequestIsVKExist req =new RequestIsVKExist();
                req.addOnOkCallback(LoginSelectorLayout.this);
                req.addOnFailCallback(LoginSelectorLayout.this);
                req.Request(OAuthUser.id);
            }

            @Override
            public void fail(Exception e) {
                // A failed VK lookup only hides the spinner; no message is shown.
                if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.dismiss();
            }
        });
    }

    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String p : subset)
            if (!superset.contains(p))
                return false;
        return true;
    }

    /**
     * Wires the Facebook callback and every button, then builds the progress dialog last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Logs a Base64 SHA digest of each signing certificate under the tag KeyHash:; lookup
            // or digest errors are swallowed and do not stop setup.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (PackageManager.NameNotFoundException ignored) {}
        catch (NoSuchAlgorithmException ignored) {}

        // Request window feature
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_selector_form);

        // An already signed-in user leaves with result code 100; finish only schedules the close,
        // so the rest of setup still runs.
        if(Core.getInstance().isSigned())
        {
            setResult(100);
            finish();
        }

        // Reports a screen view named after this class to the analytics tracker.
        Tracker tracker = GAnalyticsHelper.getInstance(this).getTracker();
        tracker.setScreenName(this.getClass().getName());
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // FB signin
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                // On Facebook success a graph me request fetches id, name, email, ids_for_business
                // and picture, then hands the JSON to RequestFBUserLogin; the SDK session is
                // logged out right after, so each press starts a fresh Facebook login.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        RequestFBUserLogin(object);
                        LoginManager.getInstance().logOut();
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,ids_for_business,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception)
            {
                // Facebook errors show their message in a long toast, while a cancel does nothing.
                Toast.makeText(LoginSelectorLayout.this, exception.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        Button fbBtn = findViewById(R.id.facebook);
        String Country = getResources().getConfiguration().locale.getCountry();
        // When the device locale's country is RU, the Facebook button is hidden and gets no
        // listener.
        if(!Country.equals("RU"))
        {
            fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginManager.getInstance().logInWithReadPermissions(LoginSelectorLayout.this, PERMISSIONS);
                }
            });
        }
        else
            fbBtn.setVisibility(View.GONE);



        // VK signin
        Button vkBtn = findViewById(R.id.vk);
        vkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The EMAIL scope is requested so the returned token can carry the user's email.
                ArrayList<VKScope> scope = new ArrayList<VKScope>();
                scope.add(VKScope.EMAIL);
                vkAuthLauncher.launch(scope);
            }
        });

        // password restore
        Button restoreBtn = findViewById(R.id.restore);
        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password restore opens InternalWeb with a url extra, under request code 100,
                // which it shares with registration.
                Intent i = new Intent(LoginSelectorLayout.this, InternalWeb.class);
                i.putExtra ("url", "https://www.app.example/m/restorepass.php");
                startActivityForResult(i, 100);
            }
        });

        // Signin
        Button signinBtn = findViewById(R.id.signin_btn);
        if(signinBtn != null)
            signinBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // Both fields are checked so both errors can show at once; sign-in runs only
                    // when the email passes isEmailValid and the password has at least 6
                    // characters, e.g. a 5-character password gets R.string.invalid_pass.
                    boolean ok = true;
                    EditText emailTxt = findViewById(R.id.email_txt);
                    if(!isEmailValid(emailTxt.getText().toString()))
                    {
                        ok = false;
                        emailTxt.setError(getString(R.string.invalid_email));
                    }

                    EditText passTxt = findViewById(R.id.pass_txt);
                    if(passTxt.getText().length() < 6)
                    {
                        ok = false;
                        passTxt.setError(getString(R.string.invalid_pass));
                    }
                    else if(ok)
                    {
                        if(mDownloadProgressDialog != null)
                            mDownloadProgressDialog.show();

                        // ok sign in
                        Core.getInstance().setContext(LoginSelectorLayout.this);
                        // Core is given this activity as context before signing in; the result
                        // comes back through onRequestOk as REQUEST_SIGNIN or through
                        // onRequestFail.
                        Core.getInstance().SigninUser(LoginSelectorLayout.this, emailTxt.getText().toString() , passTxt.getText().toString());
                    }
                }
            });

        // register button
        Button registerBtn = findViewById(R.id.register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A register tap logs an analytics event, then opens RegisterLayout under request
                // code 100; a result code of 100 from it leads to a user info request.
                GAnalyticsHelper.getInstance(LoginSelectorLayout.this).getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.ga_event_category_social_engine))
                        .setAction(getResources().getString(R.string.ga_event_action_social_register)).build());

                Intent intent = new Intent(LoginSelectorLayout.this, RegisterLayout.class);
                startActivityForResult(intent, 100);
            }
        });

        // Non-cancelable spinner, so the user cannot dismiss it while a request runs.
        mDownloadProgressDialog = new ProgressDialog(this);
        mDownloadProgressDialog.setMessage(getText(R.string.process));
        mDownloadProgressDialog.setIndeterminate(false);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadProgressDialog.setMax(100);
        mDownloadProgressDialog.setCancelable(false);
    }



    public static boolean isEmailValid(String email)
    {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first so the Facebook SDK sees its own login result before the request-code
        // switch.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // 365 is the return from ConfirmRegisterLayout; on RESULT_OK an edited name from the
            // extras replaces the stored one, and the matching social login request is sent.
            case 365:
            {
                if(resultCode == RESULT_OK && OAuthUser!=null)
                {
                    if(mDownloadProgressDialog != null)
                        mDownloadProgressDialog.show();

                    String name = data.getStringExtra("name");
                    if(name != null)
                        OAuthUser.name = name;

                    switch (OAuthUser.type)
                    {
                        case CSUSER_FB:
                            RequestLoginFacebook2 rf = new RequestLoginFacebook2();
                            rf.addOnOkCallback(this);
                            rf.addOnFailCallback(this);
                            String jReq = OAuthUser.getIDSJson();
                            rf.Request(OAuthUser.id,
                                    OAuthUser.name,
                                    OAuthUser.email,
                                    jReq);
                            break;
                        case CSUSER_VK:
                            RequestLoginVK vk = new RequestLoginVK();
                            vk.addOnOkCallback(this);
                            vk.addOnFailCallback(this);
                            vk.Request(OAuthUser.id,
                                    OAuthUser.email,
                                    OAuthUser.name,
                                    OAuthUser.photoToDB);
                            break;
                    }
                }
                // Cleared whatever the result code, so a cancelled confirmation drops the pending
                // social account.
                OAuthUser = null;
            }
            break;
            case 100:
            {
                // Result code 100 is the value checked for a return from registration; other codes
                // do nothing here.
                if(resultCode == 100)
                {
                    // after reg we just need simple request for user info
                    if(mDownloadProgressDialog != null)
                        mDownloadProgressDialog.show();

                    RequestUserInfo req = new RequestUserInfo();
                    req.addOnOkCallback(LoginSelectorLayout.this);
                    req.addOnFailCallback(LoginSelectorLayout.this);
                    req.Request(Core.getPid());
                }
            }
            break;
        }

    }

    /**
     * Builds OAuthUser from the Facebook graph JSON, where email is optional but name and id are
     * required; if either is missing the exception is only printed and OAuthUser keeps its earlier
     * value.
     */
    private void RequestFBUserLogin(JSONObject object)
    {
        // user info
        try
        {
            OAuthUser = CSocUserInfo.CreateFBUser(object.getString("name"),  object.getString("id"), object.optString("email"));
        }
        catch (JSONException e) {
           e.printStackTrace();
        }

        //fb ids
       try
        {
            // Each entry of ids_for_business.data pairs its app id with the account id for that
            // app as FBAccInfo; e.g. an entry {"id":"11","app":{"id":"22"}} adds
            // FBAccInfo("22","11"). The existence check below is sent only when ids_for_business
            // is present.
            JSONObject idsi = object.optJSONObject("ids_for_business");
            if (idsi != null)
            {
                JSONArray ar = idsi.getJSONArray("data");
                for (int i = 0; i < ar.length(); i++)
                {
                    JSONObject itter = (JSONObject) ar.get(i);
                    JSONObject curr_app_info = (JSONObject) itter.get("app");

                    if(OAuthUser != null && OAuthUser.fbIDs!=null )
                        OAuthUser.fbIDs.add(OAuthUser.new FBAccInfo(String.valueOf(curr_app_info.get("id")), String.valueOf(itter.get("id"))));
                }

                if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.show();

                // The check is sent with all collected ids as JSON, and its answer reaches
                // onRequestOk as an existence result.
                RequestIsFbExist2 req = new RequestIsFbExist2();
                req.addOnOkCallback(LoginSelectorLayout.this);
                req.addOnFailCallback(LoginSelectorLayout.this);
                req.Request(OAuthUser.getIDSJson());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestOk(BaseRequestData response)
    {
        // Each successful response is routed by requestType, moving a social login from existence
        // check to login to user info.
        switch (response.requestType) {
            // account existence checks
            case Core.REQUEST_IS_FB_EXIST:
            case Core.REQUEST_IS_VK_EXIST:
            case Core.REQUEST_IS_WEIBO_EXIST:
            case Core.REQUEST_IS_FB_EXIST_MULTY: {
                PExist pe = (PExist) response;
                // A known account logs in straight away through its provider's login request, and
                // OAuthUser is cleared afterwards.
                if (pe.isExist){

                    if(OAuthUser != null )
                    {
                        switch (OAuthUser.type)
                        {
                            case CSUSER_FB:
                                RequestLoginFacebook2 rf = new RequestLoginFacebook2();
                                rf.addOnOkCallback(this);
                                rf.addOnFailCallback(this);
                                String jReq = OAuthUser.getIDSJson();
                                rf.Request(OAuthUser.id,
                                        OAuthUser.name,
                                        OAuthUser.email,
                                        jReq);
                                break;
                            case CSUSER_VK:
                                RequestLoginVK vk = new RequestLoginVK();
                                vk.addOnOkCallback(this);
                                vk.addOnFailCallback(this);
                                vk.Request(OAuthUser.id,
                                        OAuthUser.email,
                                        OAuthUser.name,
                                        OAuthUser.photoToDB);
                                break;
                        }
                        OAuthUser = null;
                    }

                }
                else
                {
                    // An unknown account needs confirmation: the spinner is hidden and
                    // ConfirmRegisterLayout is shown with the photo and name, its result handled
                    // as code 365.
                    if(OAuthUser != null )
                    {
                        if(mDownloadProgressDialog != null)
                            mDownloadProgressDialog.dismiss();


                        //need confirm reg
                        Intent intent = new Intent(this, ConfirmRegisterLayout.class);
                        intent.putExtra("photo", OAuthUser.photo);
                        intent.putExtra("name", OAuthUser.name);
                        startActivityForResult(intent, 365);
                    }
                }
            }
            break;

            // logins
            case Core.REQUEST_SIGNIN:
            case Core.REQUEST_LOGIN_FB:
            case Core.REQUEST_LOGIN_VK:
            case Core.REQUEST_LOGIN_FB_2: {
                // All login kinds end the same way, by fetching the profile for Core.getPid.
                RequestUserInfo req = new RequestUserInfo();
                req.addOnOkCallback(LoginSelectorLayout.this);
                req.addOnFailCallback(LoginSelectorLayout.this);
                req.Request(Core.getPid());
            }
            break;
            // user info
            case Core.REQUEST_USER_INFO:
            {
                // The profile is stored in Core before doneCallBack runs, so the callback can read
                // it; the activity then closes with RESULT_CANCELED.
                PUser user = (PUser)response;
                Core.getInstance().setUser(user);
                if(LoginSelectorLayout.doneCallBack!=null)
                    LoginSelectorLayout.doneCallBack.onCommandDone();

                if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.dismiss();


                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onNewItems(BaseRequestData response) {

    }

    @Override
    public void onRequestFail(ErrorResponse response)
    {
        // Any failure ends the flow and hides the spinner; code 2 shows the
        // R.string.wrong_auth_login_pass text and every other code the server-error text, and
        // OAuthUser is left as it was.
        if(mDownloadProgressDialog != null)
            mDownloadProgressDialog.dismiss();

        if(response.code != 2)
            Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, getString(R.string.wrong_auth_login_pass), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
