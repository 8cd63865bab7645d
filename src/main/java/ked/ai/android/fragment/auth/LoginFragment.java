/*
 * The login screen for guests. Log in encrypts the password through Authenticate and runs
 * LoginTask; Register opens RegisterFragment on the back stack. The Facebook button opens a
 * session; once it is open, the user Facebook returns is logged in through LoginSocialTask.
 */
package ked.ai.android.fragment.auth;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import ked.ai.android.R;
import ked.ai.android.task.LoginSocialTask;
import ked.ai.android.task.LoginTask;
import ked.ai.android.utils.Authenticate;

public class LoginFragment extends Fragment implements View.OnClickListener,
		Authenticate.OnEncryptedListener, Session.StatusCallback, Request.GraphUserCallback {
	private static final String TAG = LoginFragment.class.getSimpleName();

	private EditText etUsername, etPassword;
	private String username;

	public LoginFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);

		etUsername = (EditText) rootView.findViewById(R.id.username_login);
		etPassword = (EditText) rootView.findViewById(R.id.password_login);
		((Button) rootView.findViewById(R.id.btnLogin)).setOnClickListener(this);
		((Button) rootView.findViewById(R.id.btnRegister)).setOnClickListener(this);

		LoginButton authButton = (LoginButton) rootView.findViewById(R.id.authButton);
		authButton.setFragment(this);
		authButton.setReadPermissions("email");
		authButton.setSessionStatusCallback(this);

		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Log in");
		}

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnLogin:
			username = etUsername.getText().toString();
			String password = etPassword.getText().toString();
			if (username.trim().length() > 0 && password.trim().length() > 0) {
				new Authenticate(getActivity(), this).encrypt(password);
			} else {
				Toast.makeText(getActivity(), "Please enter username and password", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnRegister:
			getActivity().getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, new RegisterFragment())
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.addToBackStack(null)
					.commit();
			break;
		}
	}

	@Override
	public void onEncrypted(String encrypted) {
		new LoginTask(getActivity()).loadLoginTask(encrypted, username);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(getActivity(), requestCode, resultCode, data);
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			Request.newMeRequest(session, this).executeAsync();
		}
	}

	@Override
	public void onCompleted(GraphUser user, Response response) {
		if (user != null) {
			new LoginSocialTask(getActivity()).loadLoginSocial(user.getId(), user.getName(),
					(String) user.getProperty("email"));
		}
	}
}
