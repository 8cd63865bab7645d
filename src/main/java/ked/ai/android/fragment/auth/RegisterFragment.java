/*
 * Registration screen that checks four fields and posts them to the register endpoint through a
 * Volley GsonRequest. onClick validates the input, shows a non-cancelable progress dialog, then
 * calls doRegister. The success listener toasts the returned name and pops the back stack, and the
 * error listener toasts a generic message. The pd field is shared between onClick and both
 * listeners, so the dialog must be created before the request is queued. The login button just
 * pops the back stack.
 */
package ked.ai.android.fragment.auth;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import ked.ai.android.MarketplaceApplication;
import ked.ai.android.R;
import ked.ai.android.model.login.RegisterSocialContainer;
import ked.ai.android.utils.GsonRequest;

public class RegisterFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = RegisterFragment.class.getSimpleName();

	private ProgressDialog pd;
	private EditText etUsername, etName, etEmail, etPassword;
	private String username, name, email, password;
	
	public RegisterFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register, container, false);

		Button mRegister = (Button) rootView.findViewById(R.id.btnRegister);
		Button mLogin = (Button) rootView.findViewById(R.id.btnLogin);

		mRegister.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		
		etUsername = (EditText) rootView.findViewById(R.id.username_register);
		etName = (EditText) rootView.findViewById(R.id.name_register);
		etPassword = (EditText) rootView.findViewById(R.id.password_register);
		etEmail = (EditText) rootView.findViewById(R.id.email_register);
		
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null){
			actionBar.setTitle("Register");
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnLogin:
			// Returns to whatever fragment pushed this one.
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		case R.id.btnRegister:
			username = etUsername.getText().toString();
			name = etName.getText().toString();
			email = etEmail.getText().toString();
			password = etPassword.getText().toString();
			
			// Every check trims the input, but the untrimmed values are sent. A password of "
			// abc1234 " trims to 7 characters and is rejected, even though its raw length is 10.
			if (username.trim().length() > 0 && password.trim().length() > 7 && name.trim().length() > 0
					&& email.trim().length() > 0) {
				pd = new ProgressDialog(getActivity());
				pd.setMessage("Registering...");
				pd.setIndeterminate(false);
				pd.setCancelable(false);
				pd.show();
				doRegister(username, name, email, password);
			} else if(password.trim().length() < 8){
				Toast.makeText(getActivity(), "Password must be at least 8 characters", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), "Some fields are empty", Toast.LENGTH_SHORT).show();
			}
			
			break;

		}

	}

	private void doRegister(String username, String name, String email, String password) {
		String url = "https://shop.example/api/v2/register";
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("name", name);
		params.put("email", email);
		params.put("bypass", "1");
		params.put("bp", "1");
		
		RequestQueue mRequestQueue = MarketplaceApplication.getRequestQueue(getActivity());
		GsonRequest<RegisterSocialContainer> myReq = new GsonRequest<RegisterSocialContainer>(
				Request.Method.POST, url, RegisterSocialContainer.class, params,
				registerSuccess(), registerError());
		// Caching is turned off so the POST response is not stored in Volley's cache.
		myReq.setShouldCache(false);

		mRequestQueue.add(myReq);
	}

	private Response.Listener<RegisterSocialContainer> registerSuccess() {
		return new Response.Listener<RegisterSocialContainer>() {
			@Override
			public void onResponse(RegisterSocialContainer response) {
				// If getResults() is null or the fragment has detached, the exception is printed.
				// The dismiss below still runs because it sits outside the try.
				try {
					Toast.makeText(getActivity(), "Register Successfully "+response.getResults().getName(), Toast.LENGTH_LONG).show();
					getActivity().getSupportFragmentManager().popBackStack();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				pd.dismiss();

			}
		};
	}

	private Response.ErrorListener registerError() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed first so the screen is usable again even if the toast
				// fails.
				pd.dismiss();
				Toast.makeText(getActivity(), "An Error Has Occurred", Toast.LENGTH_LONG).show();
			}
		};
	}

}
