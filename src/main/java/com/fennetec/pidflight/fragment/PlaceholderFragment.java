/*
 * Shows a start screen that lets the user connect to a flight controller or open outside pages.
 * onCreateView inflates the layout, then onViewCreated fills in the app version text, wires the
 * connect button to the hosting MainActivity, and wires five icons to open links. Views are found
 * through getActivity() rather than the fragment's own view, so their ids must be reachable from
 * the activity's hierarchy once this view is attached. Each icon's click handler builds a view
 * intent from one of the private helpers and passes it to startActivity.
 */
package com.fennetec.pidflight.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennetec.pidflight.MainActivity;
import com.fennetec.pidflight.R;
import com.mikepenz.iconics.view.IconicsCompatButton;
import com.mikepenz.iconics.view.IconicsImageView;

public class PlaceholderFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching to the container, which adds the returned view itself.
		View view = inflater.inflate(R.layout.fragment_placeholder, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// set the app version
		TextView mAppVersion = (TextView) getActivity().findViewById(R.id.appVersion);
		// The app_version string is a format with one placeholder, filled here with a fixed
		// version string.
		mAppVersion.setText(String.format(getString(R.string.app_version), "2.2.8"));

		// set up button to connect
		IconicsCompatButton mConnect = (IconicsCompatButton) getActivity().findViewById(R.id.connect);
		mConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast requires the host to be MainActivity; doConnect reports whether a
				// flight controller was connected.
				boolean result = ((MainActivity) getActivity()).doConnect();

				// On success the button stays disabled, so a second connection attempt cannot
				// start; on failure it stays enabled for a retry.
				if (result) {
					// disable the connect button
					view.setEnabled(false);
				} else {
					// notify user that no flight controller could be connected
					Snackbar.make(getView(), R.string.connect_no_flight_controller, Snackbar.LENGTH_SHORT)
							.show();
				}
			}
		});

		// set up icons to link to social media pages and the website
		IconicsImageView mFacebookIcon = (IconicsImageView) getActivity().findViewById(R.id.placeholderFacebookIcon);
		mFacebookIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(getOpenFacebookIntent());
			}
		});

		IconicsImageView mTwitterIcon = (IconicsImageView) getActivity().findViewById(R.id.placeholderTwitterIcon);
		mTwitterIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(getOpenTwitterIntent());
			}
		});

		IconicsImageView mInstagramIcon = (IconicsImageView) getActivity().findViewById(R.id.placeholderInstagramIcon);
		mInstagramIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(getOpenInstagramIntent());
			}
		});

		IconicsImageView mYouTubeIcon = (IconicsImageView) getActivity().findViewById(R.id.placeholderYouTubeIcon);
		mYouTubeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(getOpenYouTubeIntent());
			}
		});

		IconicsImageView mWebsiteIcon = (IconicsImageView) getActivity().findViewById(R.id.placeholderWebsiteIcon);
		mWebsiteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(getOpenWebsiteIntent());
			}
		});
	}

	/**
	 * Starts from the web address; if the app named in the lookup is installed and enabled, the
	 * web address is wrapped in that app's scheme so the app opens the page. If the app is
	 * missing, NameNotFoundException is ignored, and if it is disabled the check fails; either way
	 * the web address is kept.
	 */
	private Intent getOpenFacebookIntent() {
		Uri uri = Uri.parse("https://www.facebook.com/exampleapp");
		try {
			ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if (applicationInfo.enabled) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + uri.toString());
			}
		} catch (PackageManager.NameNotFoundException ignored) {}

		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * Same pattern as the previous helper, except an installed and enabled app gets its own
	 * profile link rather than a wrapped web address.
	 */
	private Intent getOpenTwitterIntent() {
		Uri uri = Uri.parse("https://twitter.com/exampleapp");
		try {
			ApplicationInfo applicationInfo = getActivity().getPackageManager().getApplicationInfo("com.twitter.android", 0);
			if (applicationInfo.enabled) {
				uri = Uri.parse("twitter://user?screen_name=exampleapp");
			}
		} catch (PackageManager.NameNotFoundException ignored) {}

		return new Intent(Intent.ACTION_VIEW, uri);
	}

	/**
	 * This and the next two helpers always return a plain web link, with no check for an installed
	 * app.
	 */
	private Intent getOpenInstagramIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleapp"));
	}

	private Intent getOpenYouTubeIntent() {
		return new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/channel/YOUR_CHANNEL_ID"));
	}

	private Intent getOpenWebsiteIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.exampleapp.example"));
	}
}
