/*
 * Collects email, name and password for sign-up, checks them locally and passes valid ones to
 * Core.RegisterUser with this activity as the callback. A success reply closes the screen, and any
 * failure shows one fixed toast. The terms line is rendered from HTML with a tappable link.
 */
package layouts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tortevan.es.core.R;

import tools.GAnalyticsHelper;

public class RegisterLayout extends Activity implements IRequestCallback {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		
        Tracker t = GAnalyticsHelper.getInstance(RegisterLayout.this).getTracker();
        t.setScreenName(this.getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
		
		// Core is pointed at this activity before any request is sent from it.
		Core.getInstance().setContext(this);
		
		TextView terms = (TextView)findViewById(R.id.termsText);
		terms.setText(
		        Html.fromHtml(
		        		getResources().getString(R.string.request_terms_1) + " " +
		        		"<a href=\"" + getResources().getString(R.string.url_scema) + "://site.example?page=0\">"
		        		+ getResources().getString(R.string.request_terms_2) + "</a> "));
		// Without LinkMovementMethod the anchor from Html.fromHtml would be styled but not
		// tappable.
		terms.setMovementMethod(LinkMovementMethod.getInstance());
		
		
		Button signon_btn = (Button)findViewById(R.id.signon_btn);
		signon_btn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				EditText eTxt = (EditText)findViewById(R.id.email_txt);
				// All three fields are checked on every tap, so each bad field shows its error at
				// once, and eFlag collects the outcome. Lengths are inclusive: password 6 to 20
				// characters, name 3 to 30. A 5-character password or a 31-character name is
				// rejected.
				boolean eFlag = isEmailValid(eTxt.getText().toString());
				
				if (!eFlag) {
					eTxt.setError(getString(R.string.invalid_email));
				}
				
				EditText pTxt = (EditText)findViewById(R.id.pass_txt);
				int textLength = pTxt.getText().length();
				if (textLength < 6 || textLength > 20) {
					pTxt.setError(getString(R.string.too_short_pass));
					eFlag = false;
				}
				
				EditText nTxt = (EditText)findViewById(R.id.name_txt);
				textLength = nTxt.getText().length();
				if (textLength < 3 || textLength > 30) {
					nTxt.setError(getString(R.string.too_short_name));
					eFlag = false;
				}
				
				if (eFlag)
					Core.getInstance().RegisterUser(
							RegisterLayout.this,
							eTxt.getText().toString(),
							nTxt.getText().toString(),
							pTxt.getText().toString()
					);
			}
		});
	}
	
	@Override
	public void onRequestOk(BaseRequestData bd) {
		switch(bd.requestType) {
		// The registration reply; result 100 tells the caller that sign-up succeeded.
		case Core.REQUEST_REGISTER:
			setResult(100);
			finish();
			break;
		}
	}
	
	public static boolean isEmailValid(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

	@Override
	public void onNewItems(BaseRequestData d) {
	}

	@Override
	public void onRequestFail(ErrorResponse er) {
		// The same message shows for every failure, whatever its code.
		Toast.makeText(this, "This email already registred", Toast.LENGTH_SHORT).show();
	}
}
