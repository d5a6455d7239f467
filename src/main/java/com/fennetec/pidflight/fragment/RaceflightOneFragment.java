/*
 * Hosts a tabbed pager and runs a read/write cycle with the connected board over USB. A read
 * replaces the current FC with a fresh one and sends a "dump all" command. The reply arrives in
 * readSerialData, which fills the FC from the dump, posts a SerialEvent and then refreshes the
 * header on the UI thread. A write, after the user confirms, sends the active profile's PID tuning
 * commands followed by "save". A reply whose data starts with "#ms" triggers a fresh read so the
 * screen shows the stored values.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.ViewPagerAdapter;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.raceflightone.models.FC;
import com.fennetec.pidflight.firmware.raceflightone.models.PidTuning;
import com.fennetec.pidflight.serial.RaceFlightCommand;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.util.Util;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class RaceflightOneFragment extends FlightControllerFragment {
	public static final String TAG = RaceflightOneFragment.class.getSimpleName();

	private boolean isFirmwareVersionRead;
	/**
	 * Set in onCreateView and released in onDestroyView, so the bound view fields do not outlive
	 * the fragment's view.
	 */
	private Unbinder unbinder;

	@BindView(R.id.viewPager)
	ViewPager viewPager;

	@BindView(R.id.tabs)
	TabLayout tabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.betaflight, menu);

		// The info item is made visible only in landscape; in portrait it keeps whatever
		// visibility the menu resource gives it.
		if (Util.isOrientationLandscape(activity)) {
			MenuItem menuInfo = menu.findItem(R.id.action_info);
			if (menuInfo != null) {
				menuInfo.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selectResult;
		// Each handled item returns true to consume the click; any other id is passed to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.action_info:
				showInfo();
				selectResult = true;
				break;
			case R.id.action_read:
				// Passing true marks the read as user-initiated, so a missing connection is
				// reported to the user.
				doRead(true);
				selectResult = true;
				break;
			case R.id.action_write:
				doWrite();
				selectResult = true;
				break;
			case R.id.action_disconnect:
				activity.doDisconnect();
				selectResult = true;
				break;
			default:
				selectResult = super.onOptionsItemSelected(item);
		}

		return selectResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_raceflightone, container, false);
		// Binding must come before setupTabs, which uses viewPager and tabLayout.
		unbinder = ButterKnife.bind(this,view);
		setupTabs();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	@Override
	public void onResume() {
		super.onResume();
		doRead();
		updateUI();
	}

	private void setupTabs() {
		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPagerAdapter.addFragment(new RaceflightOnePidFragment(), getString(R.string.tab_pid));
		// There are always two tabs; in the non-full version the CLI tab is a placeholder page
		// showing the premium description.
		if (PidFlightApplication.getInstance().isFullVersion()) {
			viewPagerAdapter.addFragment(new CliFragment(), getString(R.string.tab_cli));
		} else {
			viewPagerAdapter.addFragment(PremiumFeatureFragment.newInstance(getString(R.string.premium_feature_cli_description), R.drawable.premium_cli_raceflight), getString(R.string.tab_cli));
		}
		
		viewPager.setAdapter(viewPagerAdapter);
		tabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.color.tab_selector));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.indicator));
		tabLayout.setupWithViewPager(viewPager);

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	@Override
	protected void doRead(final boolean isUserAction) {
		if (usbService != null && usbService.isUsbConnected()) {
			// A new FC is set before the request, so the reply fills an empty model and any
			// previously read values are discarded.
			setFc(new FC());
			usbService.requestRaceFlight(new RaceFlightCommand("dump all"));

		} else if (isUserAction) {
			// Only user-initiated reads report a missing connection; reads started from onResume
			// stay silent.
			activity.displayNotification("No USB connection", "Please try connecting the USB cable again.");
		}
	}

	@Override
	public void readSerialData(UsbData serialData) {
		if (serialData != null) {
			// The cast assumes every UsbData delivered here is a RaceFlightCommand.
			RaceFlightCommand commandData = (RaceFlightCommand)serialData;

			// Matches the exact command string sent by doRead.
			if (commandData.getCommand().equals("dump all")) {
				getFc().setFromDump(commandData.getData());
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Snackbar.make(getView(), R.string.settings_read, Snackbar.LENGTH_SHORT).show();
					}
				});

			} else if (commandData.getData().startsWith("#ms")) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Snackbar.make(getView(), R.string.settings_write, Snackbar.LENGTH_SHORT).show();

						// refresh the UI
						doRead();
					}
				});
			}

			// Posted for every non-null reply, whichever branch above was taken.
			EventBus.getDefault().post(new SerialEvent());

			// The header refresh and firmware tracking run after every reply, including write
			// acknowledgements and unmatched replies.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateUI();

					trackFirmware();
				}
			});
		}
	}

	@Override
	protected void doWrite() {
		// Writing only proceeds once updateUI has marked the controller as supported.
		if (isFlightControllerSupported()) {
			new MaterialDialog.Builder(getActivity())
					.title(R.string.dialog_write_settings_title)
					.content(R.string.dialog_write_settings_description)
					.positiveText(R.string.yes)
					.negativeText(R.string.no)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
							// If no USB service is present, confirming the dialog does nothing.
							if (usbService != null) {
								// retrieve tuning pid settings
								PidTuning pidTuning = getFc().getActiveProfile().getPidTuning();

								Timber.i(getString(R.string.timber_log_format), TAG, pidTuning.toString());

								// send set commands
								for (RaceFlightCommand raceFlightCommand : pidTuning.getRaceFlightCommand()) {
									// The set commands go out in the order the tuning returns
									// them; "save" is sent last so that all of them are stored.
									usbService.requestRaceFlight(raceFlightCommand);
								}

								// send save
								usbService.requestRaceFlight(new RaceFlightCommand("save"));
							}
						}
					})
					.show();
		}
	}

	@Override
	protected void updateUI() {
		// isAdded guards against a refresh posted after the fragment was detached; an FC that is
		// not yet initialised leaves the header unchanged.
		if (isAdded() && getFc() != null && getFc().isInitialised()) {
			// Below the minimum API version, only a notification is shown, and the supported flag
			// is not set here, so this branch never enables writing.
			if (getFc().getApiVersion().lessThan(FC.RACEFLIGHTONE_SUPPORTED_API_VERSION_MINIMUM)) {
				activity.displayNotification(getString(R.string.firmware_unsupported),
						String.format(getString(R.string.firmware_version_not_supported),
								getFc().getApiVersion().toString(), FC.RACEFLIGHTONE_SUPPORTED_API_VERSION_MINIMUM.toString()));

			} else {
				// The above-maximum warning appears only while the flag is still unset. For
				// example, the first update for a too-new version warns, then sets the flag, and
				// later updates skip the warning.
				if (!isFlightControllerSupported() && getFc().getApiVersion().greaterThan(FC.RACEFLIGHTONE_SUPPORTED_API_VERSION_MAXIMUM)) {
					activity.displayNotification(getString(R.string.firmware_unsupported),
							String.format(getString(R.string.firmware_version_not_supported_warning),
									getFc().getApiVersion().toString(), FC.RACEFLIGHTONE_SUPPORTED_API_VERSION_MAXIMUM.toString()));
				}

				// Any version at or above the minimum reaches this line, so writing becomes
				// available even for versions above the maximum.
				setFlightControllerSupported(true);
				setHeader(R.color.colorHeaderRaceflightBackground, R.drawable.logo_raceflight, R.mipmap.ic_raceflight);
				tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderRaceflightBackground));

				// set names
				if (getFc().getName() != null && getFc().getFirmwareVersion() != null) {
					// The name and firmware version are joined with a space, and only when both
					// are known.
					setHeaderFlightControllerName(getFc().getName() + " " + getFc().getFirmwareVersion());
				}

				// set pid controller name
				if (getFc().getActiveProfile().getPidTuning().getName() != null) {
					setHeaderPidControllerName("Profile: " + getFc().getActiveProfile().getPidTuning().getName());
				}

				// set board name
				if (getFc().getBoardName() != null) {
					setHeaderBoardName("Board: " + getFc().getBoardName());
				}
			}
		}
	}

	@Override
	protected FC getFc() {
		// Narrows the inherited fc field to FC for this fragment's use.
		return (FC)fc;
	}

	private void trackFirmware() {
		// Firmware is tracked only once the FC has been filled from a dump.
		if (isAdded() && getFc().isInitialised()) {
			track(getString(R.string.firmware_raceflightone), getFc().getFirmwareVersion(), getFc().getBoardName());
		}
	}
}
