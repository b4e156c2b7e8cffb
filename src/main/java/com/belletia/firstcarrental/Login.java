/*
 * Validates the four login fields and sends a login request off the UI thread, then acts on the
 * service's reply. onActivityCreated finds the views through the activity and prefills them from
 * FCRUtils. It routes both the sign-in keyboard action and the login button to login(). login()
 * checks each field in turn, copies accepted values into static fields, and starts LoginAsync,
 * whose background step reads those same static fields. A "success" reply switches to the first
 * tab; any other non-empty reply resets the stored preferences to defaults.
 */
package com.belletia.firstcarrental;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belletia.firstcarrental.service.FCRServiceUtils;
import com.belletia.firstcarrental.service.RequestXML;
import com.belletia.firstcarrental.utils.CustomSpinner;
import com.belletia.firstcarrental.utils.FCRUtils;

public class Login extends BaseContainerFragment {

	private CustomSpinner spinner;
	private TextView tv_login;
	private EditText et_email, et_company, et_user, et_password;
	/**
	 * Static, so shared by every instance of this screen. login() assigns them one by one as
	 * checks pass, so a later failed check leaves the earlier ones updated. LoginAsync reads them
	 * on its worker thread.
	 */
	private static String email = "", company = "", user = "", password = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shown in LoginAsync.onPreExecute and dismissed in its onPostExecute.
		spinner = new CustomSpinner(getActivity(),R.drawable.icon_loading_large);
		
		// Views are looked up through the activity rather than the fragment's own view, so this
		// must run once the inflated layout is attached, after onCreateView.
		TextView tv_header = (TextView) getActivity().findViewById(R.id.tv_loginheader);
		tv_header.setText(getString(R.string.label_loginheader2));
		tv_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a chooser of email apps with the recipient and subject filled in and an
				// empty body; the message/rfc822 type limits the list to apps that handle email.
				Intent intentEmail = new Intent(Intent.ACTION_SEND);
				intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{"access@support.example"});
				intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Provide Access Details");
				intentEmail.putExtra(Intent.EXTRA_TEXT, ""); 
				intentEmail.setType("message/rfc822");
				startActivity(Intent.createChooser(intentEmail, "Choose an email provider :"));
			}
		});

		et_email = (EditText) getActivity().findViewById(R.id.et_loginEmail);
		et_company = (EditText) getActivity().findViewById(R.id.et_loginCompany);
		et_user = (EditText) getActivity().findViewById(R.id.et_loginUser);
		et_password = (EditText) getActivity().findViewById(R.id.et_loginPassword);
		
		// Prefill depends only on the stored email: with none, all four fields are cleared;
		// otherwise all four take the FCRUtils values, even if some of those are empty.
		if(FCRUtils.email.equalsIgnoreCase("")){
			et_email.setText("");
			et_company.setText("");
			et_user.setText("");
			et_password.setText("");	
		}else{
			et_email.setText(FCRUtils.email);
			et_company.setText(FCRUtils.company);
			et_user.setText(FCRUtils.user);
			et_password.setText(FCRUtils.pwd);	
		}
		
		tv_login = (TextView) getActivity().findViewById(R.id.tv_login);

		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

				boolean handled = false;
				// Only the sign-in action id from the integer resource triggers login. Returning
				// false for other actions leaves them to the keyboard's default handling.
				if (actionId == getResources().getInteger(R.integer.action_sign_in)) {
					login();
					handled = true;
				}
				return handled;
			}
		});
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

	}

	/**
	 * Checks run in a fixed order and stop at the first failure with its own toast: email blank,
	 * email format, company blank, company characters, user blank, user characters, password
	 * blank, password length. Every value is trimmed first, so "  abcde " counts as 5 characters
	 * and fails the 6-character minimum.
	 */
	private void login() {
		if (et_email.getText().toString().trim().length() > 0) {
			email = et_email.getText().toString().trim();
			
			if (FCRUtils.isMatch(email,"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
				if (et_company.getText().toString().trim().length() > 0) {
					company = et_company.getText().toString().trim();
					
					// Letters and spaces only, anchored at both ends: "First Car" passes, while
					// "Car2" or "A-B" fails with the invalid-company toast.
					if(FCRUtils.isMatch(company, "^[a-zA-Z ]+$")){
						if (et_user.getText().toString().trim().length() > 0) {
							user = et_user.getText().toString().trim();
							
							if(FCRUtils.isMatch(user, "^[a-zA-Z ]+$")){
								// Blank is tested before length, so an empty password gets the
								// blank message rather than the minimum-length one.
								if (et_password.getText().toString().trim().length() > 0) {
									if (et_password.getText().toString().trim().length() >= 6) {
										password = et_password.getText().toString().trim();
										String request = RequestXML.loginRequest(company, user, password);
										new LoginAsync().execute(request);
										
									}else{
										Toast.makeText(getActivity(),
												R.string.ERROR_password_minLength,
												Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(getActivity(),
											R.string.ERROR_password_blank,
											Toast.LENGTH_SHORT).show();
								}
							} else{
								Toast.makeText(getActivity(),
										R.string.ERROR_user_invalid,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(),
									R.string.ERROR_user_blank,
									Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(),
								R.string.ERROR_company_invalid,
								Toast.LENGTH_SHORT).show();
					}
					
				}else {
					Toast.makeText(getActivity(),
							R.string.ERROR_company_blank,
							Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(),
						R.string.ERROR_email_invalid,
						Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(getActivity(),
					R.string.ERROR_email_blank,
					Toast.LENGTH_SHORT).show();
		}
	}
     
	/**
	 * executePendingTransactions runs the commit at once, so the fragment is already gone from the
	 * manager when this method returns.
	 */
	public void remove() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(this);
		transaction.commit();
		getFragmentManager().executePendingTransactions(); // Needs to be immediate
	}

	/**
	 * The service call runs on a worker thread; onPreExecute and onPostExecute run on the main
	 * thread around it.
	 */
	private class LoginAsync extends AsyncTask<String, Integer, String> {
		// The application's context, which outlives this screen if it goes while the request runs
		private Context context;
		@Override
		protected void onPreExecute() {
			// Taken before the request starts, while the fragment is still attached; every toast
			// and preference write afterwards uses it.
			context = getActivity().getApplicationContext();
			spinner.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... request) {
			// Sends the request XML together with the static credentials and email that login()
			// set before execute.
			return FCRServiceUtils.parseLoginXML(request[0],company,user,password,email,context);
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// An empty reply counts as a service failure. "success" in any letter case means
				// logged in; any other text is treated as an error message.
				if (!result.isEmpty()) {
					if(result.equalsIgnoreCase("success")){
					    Toast.makeText(context, R.string.ALERT_login,Toast.LENGTH_LONG).show();
					    
					    FCRUtils.isParentFragment = false;
						TabsActivity.mTabHost.setCurrentTab(0);
					}else{
						
						// This one known reply maps to a localized alert; other replies are shown
						// exactly as received.
						if(result.equalsIgnoreCase("Incorrect Login Details")){
							Toast.makeText(context, R.string.ALERT_InCorrectlogin,Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context, result, Toast.LENGTH_LONG).show();
						}
						
						// After a failed login, the stored session and booking values are blanked
						// and the login keys get fixed defaults; commit writes them synchronously.
						SharedPreferences.Editor editor = context.getSharedPreferences(FCRUtils.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
				  		editor.putString("orderNumber","");
				  		editor.putString("statusCard","");
				  		editor.putString("renterNumber","");
				  		editor.putString("voucherSA", "");
				  		editor.putString("mop", "");
				  		editor.putString("mopDesc", "");
				  		editor.putString("userDeliveryAllowed", "");
				  		editor.putString("tripNo", "");
				  		editor.putString("costCentre", "");
				  		// Passing a null set is the same as removing the key.
				  		editor.putStringSet("emailList", null);
				  		editor.putString("loginEmail", "");
				  		editor.putString("loginCompany", "FIRST CAR RENTAL");
				  		editor.putString("loginUser", "IPHONE");
				  		editor.putString("loginPassword", "YOUR_DEFAULT_PASSWORD");
				  		editor.commit();
					}
				}else {
					Toast.makeText(context, R.string.ERROR_service,Toast.LENGTH_LONG).show();
				}
				// The spinner went with the screen if it was left while the request ran
				if (getActivity() != null)
					spinner.dismiss();
				super.onPostExecute(result);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
}
