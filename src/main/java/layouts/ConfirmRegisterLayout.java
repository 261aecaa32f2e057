/*
 * Shows the sign-up confirmation screen. The name and photo passed in are shown, along with a
 * terms line containing a clickable link. When confirmed, the screen returns the edited name with
 * RESULT_OK.
 */
package layouts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageHelper;

public class ConfirmRegisterLayout extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup_confirm_form);

        Tracker mTracker = GAnalyticsHelper.getInstance(this).getTracker();
        // Set screen name.
        mTracker.setScreenName(this.getClass().getName());
        // Send a screen view.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        Core.getInstance().setContext(this);

        // The terms text is built from two string resources around a link made from the url_scema
        // resource. LinkMovementMethod is what makes that link clickable inside the TextView.
        TextView terms = (TextView) findViewById(R.id.termsText);
        terms.setText(Html.fromHtml(getResources().getString(
                R.string.request_terms_1)
                + " <a href=\""
                + getResources().getString(R.string.url_scema)
                + "://app.example?page=0\">"
                + getResources().getString(R.string.request_terms_2) + "</a> "));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        String photoUrl = null;
        String name = null;
        Bundle extras = getIntent().getExtras();
        // Either extra may be absent. Each one is applied only when present, otherwise the
        // layout's default stays.
        if (extras != null) {
            photoUrl = extras.getString("photo");
            name = extras.getString("name");

        }
        if (name != null)
            ((TextView) findViewById(R.id.user_name)).setText(name);
        if (photoUrl != null)
            ImageHelper.getInstance().setPicture((ImageView) findViewById(R.id.user_pict), photoUrl, null, this);

        Button ok = (Button) findViewById(R.id.confirm_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts 3 to 30 characters inclusive. "Al" (2 characters) or a 31-character name
                // both show the error and keep the screen open.
                EditText userName = (EditText) findViewById(R.id.user_name);
                int nameLength = userName.getText().length();
                if (nameLength < 3 || nameLength > 30) {
                    userName.setError(getString(R.string.too_short_name));
                    return;
                }
                // The caller receives the typed name under "name". Leaving the screen any other
                // way sets no result.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("name", userName.getText().toString());
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
