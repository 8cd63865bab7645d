package ked.ai.android.fragment.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import ked.ai.android.R;
import ked.ai.android.activity.UserShopActivity;

public class HomeFragment extends Fragment {

	private static final String TAG = "HomeFragment";

	private WebView myWebView;
	private ProgressBar pb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);

		myWebView = (WebView) rootView.findViewById(R.id.webview_home);

		pb = (ProgressBar) rootView.findViewById(R.id.pb_home);
		pb.setVisibility(View.VISIBLE);

		setHasOptionsMenu(true);
		refreshWebView();

		return rootView;
	}

	private void refreshWebView() {

		myWebView.loadUrl("https://shop.example/android/home");
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("inapp://")) {

					String user_id = url.substring(8);

					Intent i = new Intent(getActivity(),
							UserShopActivity.class);

					i.putExtra("user_id", user_id);
					// The shop name extra is the app's own name, not a value taken from the link.
					i.putExtra("shop_name", getResources()
							.getString(R.string.app_name));

					startActivity(i);

					return true;
				}

				// Returning false lets the WebView load the URL itself.
				return false;
			}

		});

		// The spinner is hidden as soon as loadUrl returns, not when the page finishes loading.
		pb.setVisibility(View.GONE);
	}

}
