package com.talviren.radio.lemouv.android.ui.webview;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;

/**
 * Shows one URL, passed in through the fragment arguments, inside an embedded WebView. A blocking
 * progress dialog stays up until the first page finishes loading.
 */
public class WebViewFragment extends Fragment
{
	// Keys for bundle extra parameters
	private static final String TARGET_URL = "target_url";

	private WebView webView;
	private ProgressDialog progressDialog;

	/**
	 * Instantiates a new web view fragment.
	 *
	 * @param url
	 *            the url
	 * @return the web view fragment
	 */
	public static WebViewFragment create(String url)
	{
		// Passing the URL through arguments instead of a constructor means the system can rebuild
		// the fragment with the same URL after it is recreated.
		WebViewFragment fragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString(TARGET_URL, url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built by inflating the layout and then setting up the WebView. The WebView
		// must exist before jumpTo is called, because jumpTo loads straight into it.
		super.onCreateView(inflater, container, savedInstanceState);

		// The third argument is false because the fragment manager attaches the returned view to
		// the container itself.
		View view = inflater.inflate(R.layout.fragment_webview, container, false);

		setHasOptionsMenu(true);

		// Setup View
		this.webView = (WebView) view.findViewById(R.id.webview_Webview);
		
		// Setup WebView
		WebSettings webSettings = webView.getSettings();
		// The lint warning is suppressed above because pages shown here need scripts to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Without a WebViewClient, links would open in an external browser. Returning false from
		// it keeps every navigation inside this view.
		webView.setWebViewClient(new NoNewWindowCallback());
		webView.setWebChromeClient(new WebChromeClient());
		
		// Load Fragment Content
		Bundle bundle = getArguments();
		// If the arguments are missing, the key is absent, or the value is null, no page is
		// loaded, no dialog is shown, and the WebView stays blank.
		if (bundle != null && bundle.containsKey(TARGET_URL))
		{
			String url = bundle.getString(TARGET_URL);
			if (url != null)
			{
				jumpTo(url);
			}
		}

		return view;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		((MainActivity) getActivity()).setActionBarForModal();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// A page still loading when the screen goes leaves no dialog behind.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}
	
	/**
	 * The dialog is shown before loadUrl so that it covers the whole load. It cannot be cancelled,
	 * so only onPageFinished, or the screen going, removes it.
	 */
	private void jumpTo(String url)
	{
		progressDialog = new ProgressDialog(getActivity(),R.style.transparentProgressDialog);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		webView.loadUrl(url);
	}
	
	/**
	 * Inhibit new window in WebView clients
	 */
	private class NoNewWindowChromeClient extends WebChromeClient {}

	/**
	 * Inhibit new window in WebView clients
	 */
	private class NoNewWindowCallback extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return false;
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			// onPageFinished may fire more than once, for example after redirects. The isShowing
			// check makes repeated calls harmless.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
	}
}
