/*
 * Reads and writes flight-controller settings over USB using MSP, for boards reporting a
 * Betaflight, Cleanflight or Butterflight variant, and shows PID, rate, tune and CLI tabs once the
 * firmware API version is accepted. doRead replaces the FC model, then chains requests: API
 * version first, then FC version, then a batch of eleven settings codes. Each reply arrives in
 * readSerialData, which fills the matching part of the FC, posts bus events and schedules updateUI
 * and trackFirmware on the UI thread. updateUI sets the supported flag that doWrite requires.
 * doWrite sends the edited settings and an EEPROM write, and the reply to that write triggers a
 * fresh read.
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennetec.pidflight.PidFlightApplication;
import com.fennetec.pidflight.R;
import com.fennetec.pidflight.adapter.ViewPagerAdapter;
import com.fennetec.pidflight.events.MspEvent;
import com.fennetec.pidflight.events.SerialEvent;
import com.fennetec.pidflight.firmware.betaflight.models.FC;
import com.fennetec.pidflight.serial.MspSerialData;
import com.fennetec.pidflight.serial.MspSerialProtocol;
import com.fennetec.pidflight.serial.SerialData;
import com.fennetec.pidflight.serial.UsbData;
import com.fennetec.pidflight.serial.UsbService;
import com.fennetec.pidflight.util.Util;
import com.github.zafarkhaja.semver.Version;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BetaflightFragment extends FlightControllerFragment {

	public static final String TAG = BetaflightFragment.class.getSimpleName();

	/**
	 * The bound views are valid only between onCreateView and onDestroyView; updateUI hides loader
	 * and shows tabLayout and viewPager once the firmware passes the version check.
	 */
	@BindView(R.id.tabs)
	TabLayout tabLayout;
	@BindView(R.id.viewPager)
	ViewPager viewPager;
	@BindView(R.id.loader)
	LinearLayout loader;

	/**
	 * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so onDestroyView
	 * relies on onCreateView having run first.
	 */
	private Unbinder unbinder;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
		// be called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.betaflight, menu);
		// The info item is forced visible only in landscape; in portrait it keeps whatever
		// visibility the menu resource gives it.
		if (Util.isOrientationLandscape(activity)) {
			MenuItem menuInfo = menu.findItem(R.id.action_info);
			if (menuInfo != null) {
				menuInfo.setVisible(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Stays true for the four ids handled here; any other id takes its result from the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.action_info:
				showInfo();
				break;
			case R.id.action_disconnect:
				activity.doDisconnect();
				break;
			case R.id.action_read:
				// Passing true marks this as a user action, so a missing USB connection produces a
				// notification, unlike the read started from onResume.
				doRead(true);
				break;
			case R.id.action_write:
				doWrite();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_betaflight, container, false);
		// Binding must come before setupTabs, which uses viewPager and tabLayout.
		unbinder = ButterKnife.bind(this, view);

		setupTabs();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unbinder.unbind();
	}

	/**
	 * Setup tabs.
	 */
	private void setupTabs() {
		// The child fragment manager nests the tab pages inside this fragment. Both branches add
		// four pages in the order PID, rate, tune, CLI; in the free version the last two are
		// PremiumFeatureFragment placeholders under the same tab titles.
		final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
		viewPagerAdapter.addFragment(new BetaflightPidFragment(), getString(R.string.tab_pid));
		viewPagerAdapter.addFragment(new BetaflightRateFragment(), getString(R.string.tab_rate));

		if (PidFlightApplication.getInstance().isFullVersion()) {
			viewPagerAdapter.addFragment(new TuneFragment(), getString(R.string.tab_tune));
			viewPagerAdapter.addFragment(new CliFragment(), getString(R.string.tab_cli));
		} else {
			viewPagerAdapter.addFragment(PremiumFeatureFragment.newInstance(
					getString(R.string.premium_feature_tune_description), R.drawable.premium_tunes),
					getString(R.string.tab_tune));
			viewPagerAdapter.addFragment(PremiumFeatureFragment.newInstance(
					getString(R.string.premium_feature_cli_description), R.drawable.premium_cli),
					getString(R.string.tab_cli));
		}

		viewPager.setAdapter(viewPagerAdapter);
		// With four pages, a limit of 2 keeps up to two neighbours on each side alive; from page 0
		// pages 1 and 2 stay, while page 3 may be recreated.
		viewPager.setOffscreenPageLimit(2);

		tabLayout.setTabTextColors(ContextCompat.getColorStateList(getActivity(), R.color.tab_selector));
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.indicator));

		tabLayout.setupWithViewPager(viewPager);
		// Selecting a tab moves the pager to the same index; unselect and reselect do nothing.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});
	}

	@Override
	public void readSerialData(final UsbData serialData) {
		// A null reply is ignored without logging or events.
		if (serialData != null) {

			// The cast assumes the service delivers MSP data; any other UsbData subtype throws
			// ClassCastException here.
			final MspSerialData mspData = (MspSerialData) serialData;

			// Display-port replies are skipped entirely: no log, no model update, no events and no
			// UI refresh.
			if (mspData.getCode() != MspSerialProtocol.MSP_DISPLAYPORT) {
				Timber.i(getString(R.string.timber_log_format), TAG, mspData.getCode() + ": " + mspData.getPayload());
				switch (mspData.getCode()) {
					case MspSerialProtocol.MSP_API_VERSION:
						// Each read8 consumes the next payload byte, and Java evaluates
						// concatenation left to right, so bytes 0, 1, 40 give protocol "0" and API
						// "1.40.0"; the patch part is always ".0".
						getFc().setMspProtocolVersion(String.valueOf(mspData.read8()));
						getFc().setApiVersion(mspData.read8() + "." + mspData.read8() + ".0");
						break;
					case MspSerialProtocol.MSP_FC_VARIANT:
						getFc().getFcVariant().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getFcVariant().toString());
						break;
					case MspSerialProtocol.MSP_FC_VERSION:
						// Three successive bytes form the version, e.g. 3, 5, 0 becomes "3.5.0".
						getFc().setFlightControllerVersion(String.valueOf(mspData.read8()) + "." +
								String.valueOf(mspData.read8()) + "." + String.valueOf(mspData.read8()));
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().toString());
						break;
					case MspSerialProtocol.MSP_BOARD_INFO:
						getFc().getBoardInfo().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getBoardInfo().toString());
						break;
					case MspSerialProtocol.MSP_BUILD_INFO:
						getFc().getBuildInfo().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getBuildInfo().toString());
						break;
					case MspSerialProtocol.MSP_FEATURE_CONFIG:
						getFc().getFeature().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getFeature().toString());
						break;
					case MspSerialProtocol.MSP_PID_CONTROLLER:
						getFc().getPidController().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPidController().toString());
						break;
					case MspSerialProtocol.MSP_PID_ADVANCED:
						getFc().getPidAdvanced().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPidAdvanced().toString());
						break;
					case MspSerialProtocol.MSP_SPECIAL_PARAMETERS:
						getFc().getSpecialParameters().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getSpecialParameters().toString());
						break;
					case MspSerialProtocol.MSP_RC_TUNING:
						getFc().getRcTuning().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getRcTuning().toString());
						break;
					case MspSerialProtocol.MSP_PID:
						getFc().getPid().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPid().toString());
						break;
					case MspSerialProtocol.MSP_RC_DEADBAND:
						getFc().getRcDeadband().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getRcDeadband().toString());
						break;
					case MspSerialProtocol.MSP_UID:
						getFc().getUid().setMspData(mspData);
						Timber.i(getString(R.string.timber_log_format), TAG, getFc().getUid().toString());
						// MSP_UID is the last code in doRead's batch request, so its reply is
						// where the "settings read" snackbar is shown.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Snackbar.make(getView(), R.string.settings_read, Snackbar.LENGTH_SHORT).show();
							}
						});
						break;
					case MspSerialProtocol.MSP_EEPROM_WRITE:
						// After the EEPROM write is acknowledged, the snackbar is shown and doRead
						// reloads everything into a new FC, so the screen reflects what the board
						// now holds.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Snackbar.make(getView(), R.string.settings_write, Snackbar.LENGTH_SHORT).show();
								doRead();
							}
						});
						break;
				}

				// Both events are posted for every non-display-port reply, including codes that
				// the switch does not handle.
				EventBus.getDefault().post(new MspEvent(mspData.getCode()));
				EventBus.getDefault().post(new SerialEvent());

				// updateUI and trackFirmware touch views and fragment resources, so they are
				// posted to the UI thread; they run after every reply but do nothing until the FC
				// reports itself initialised.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUI();
						trackFirmware();
					}
				});
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Get all PID controller settings from board
		doRead();
	}

	@Override
	protected void doRead(final boolean isUserAction) {
		// Without a connected service no request is sent, and the user is only notified when the
		// read came from the menu.
		if (usbService != null && usbService.isUsbConnected()) {

			// Reset the current loaded config
			setFc(new FC());

			// Do the reading of all settings the board has
			usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_API_VERSION), new UsbService.UsbServiceCallback() {
				@Override
				public void onSerialReceivedData(final SerialData serialData) {
					// The FC version request is issued only from the API version callback, and the
					// batch only from the FC version callback, which fixes the order of these
					// three steps; the received data is not used in these callbacks.
					usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_FC_VERSION), new UsbService.UsbServiceCallback() {
						@Override
						public void onSerialReceivedData(final SerialData serialData) {
							// Eleven codes go out in one call; their payloads are parsed in
							// readSerialData, with MSP_UID last in the list.
							usbService.requestMsp(new int[] {MspSerialProtocol.MSP_FC_VARIANT, MspSerialProtocol.MSP_BUILD_INFO,
									MspSerialProtocol.MSP_BOARD_INFO, MspSerialProtocol.MSP_PID_CONTROLLER, MspSerialProtocol.MSP_PID,
									MspSerialProtocol.MSP_PID_ADVANCED, MspSerialProtocol.MSP_RC_TUNING, MspSerialProtocol.MSP_SPECIAL_PARAMETERS,
									MspSerialProtocol.MSP_RC_DEADBAND, MspSerialProtocol.MSP_FEATURE_CONFIG, MspSerialProtocol.MSP_UID});

						}
					});
				}
			});

		} else {
			if (isUserAction) {
				activity.displayNotification("No USB connection", "Please try connecting the USB cable again.");
			}
		}
	}

	@Override
	protected void doWrite() {
		// Nothing happens, and no message is shown, until updateUI has accepted the firmware and
		// set the supported flag.
		if (isFlightControllerSupported()) {
			new MaterialDialog.Builder(getActivity())
					.title(R.string.dialog_write_settings_title)
					.content(R.string.dialog_write_settings_description)
					.positiveText(R.string.yes)
					.negativeText(R.string.no)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(@NonNull final MaterialDialog dialog, @NonNull final DialogAction which) {
							// If the service is gone when the user confirms, nothing is sent.
							if (usbService != null) {
								// MSP_SET_PID
								Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPid().toString());
								usbService.requestMsp(getFc().getPid().getMspData());

								// MSP_SET_RC_TUNING
								Timber.i(getString(R.string.timber_log_format), TAG, getFc().getRcTuning().toString());
								usbService.requestMsp(getFc().getRcTuning().getMspData());

								// MSP_SET_PID_ADVANCED
								if ((getFc().getFcVariant().isBetaflight() || getFc().getFcVariant().isCleanflight()) && getFc().getApiVersion().greaterThanOrEqualTo(Version.valueOf("1.40.0"))) {
									Timber.i(getString(R.string.timber_log_format), TAG, getFc().getPidAdvanced().toString());
									usbService.requestMsp(getFc().getPidAdvanced().getMspData());
								}

								// MSP_SET_SPECIAL_PARAMETERS
								if (getFc().getFcVariant().isBetaflight() || getFc().getFcVariant().isButterflight()) {
									Timber.i(getString(R.string.timber_log_format), TAG, getFc().getSpecialParameters().toString());
									usbService.requestMsp(getFc().getSpecialParameters().getMspData());
								}

								// The EEPROM write follows all set commands; its reply is what
								// triggers the snackbar and re-read in readSerialData.
								usbService.requestMsp(new MspSerialData(MspSerialProtocol.MSP_EEPROM_WRITE));
							}
						}
					})
					.show();
		}
	}

	@Override
	protected void updateUI() {
		// Guards against running while detached and before enough replies have arrived for the FC
		// to count as initialised.
		if (isAdded() && getFc() != null && getFc().isInitialised()) {

			if (getFc().getFcVariant().isCleanflight() || getFc().getFcVariant().isBetaflight() || getFc().getFcVariant().isButterflight()) {

				// Check for supported firmware API
				Version minimum;
				Version maximum;
				// Picks the accepted API range per variant; Betaflight is the fallback branch,
				// since the outer check already limits the variant to these three.
				if (getFc().getFcVariant().isButterflight()) {
					minimum = FC.BUTTERFLIGHT_SUPPORTED_API_VERSION_MINIMUM;
					maximum = FC.BUTTERFLIGHT_SUPPORTED_API_VERSION_MAXIMUM;
				} else if (getFc().getFcVariant().isCleanflight()) {
					minimum = FC.CLEANFLIGHT_SUPPORTED_API_VERSION_MINIMUM;
					maximum = FC.CLEANFLIGHT_SUPPORTED_API_VERSION_MAXIMUM;
				} else {
					minimum = FC.BETAFLIGHT_SUPPORTED_API_VERSION_MINIMUM;
					maximum = FC.BETAFLIGHT_SUPPORTED_API_VERSION_MAXIMUM;
				}
				// Below the minimum the user is notified, the supported flag is left unchanged and
				// the loader stays up, so writing remains blocked.
				if (getFc().getApiVersion().lessThan(minimum)) {
					activity.displayNotification(
							getString(R.string.firmware_unsupported),
							String.format(getString(R.string.firmware_api_version_not_supported),
									getFc().getApiVersion().toString(), minimum.toString())
					);
				} else {
					// Versions above the maximum are still accepted, with a warning; checking the
					// flag first means the warning appears only until the flag is set, not on
					// every later reply that re-runs updateUI.
					if (!isFlightControllerSupported() && getFc().getApiVersion().greaterThan(maximum)) {
						activity.displayNotification(
								getString(R.string.firmware_unsupported),
								String.format(getString(R.string.firmware_api_version_not_supported_warning),
										getFc().getApiVersion().toString(), maximum.toString())
						);
					}
					// Setting this flag is what enables doWrite.
					setFlightControllerSupported(true);

					// Update header
					if (getFc().getFcVariant().getFcVariantName() != null &&
							getFc().getFlightControllerVersion() != null &&
							getFc().getBuildInfo().getBuildInfo() != null) {

						if (getFc().getFcVariant().isBetaflight()) {
							setHeader(
									R.color.colorHeaderBetaflightBackground,
									R.drawable.logo_betaflight,
									R.mipmap.ic_betaflight
							);
							tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderBetaflightBackground));
						} else if (getFc().getFcVariant().isCleanflight()) {
							setHeader(
									R.color.colorHeaderCleanflightBackground,
									R.drawable.logo_cleanflight,
									R.mipmap.ic_cleanflight
							);
							tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderCleanflightBackground));
						} else if (getFc().getFcVariant().isButterflight()) {
							// Butterflight uses its own logo and icon but reuses the Betaflight
							// header background colour.
							setHeader(
									R.color.colorHeaderBetaflightBackground,
									R.drawable.logo_butterflight,
									R.mipmap.ic_butterflight
							);
							tabLayout.setBackgroundColor(getResources().getColor(R.color.colorHeaderBetaflightBackground));
						}

						setHeaderFlightControllerName(String.format(
								"%s %s (%s)",
								getFc().getFcVariant().getFcVariantName(),
								getFc().getFlightControllerVersion(),
								getFc().getBuildInfo().getBuildInfo()
						));
					}
					// The PID controller and board lines are set independently, each once its own
					// value has arrived.
					if (getFc().getPidController().getPidControllerName() != null) {
						setHeaderPidControllerName(String.format(
								"PID controller: %s",
								getFc().getPidController().getPidControllerName()
						));
					}
					if (getFc().getBoardInfo().getBoardName() != null) {
						setHeaderBoardName(String.format(
								"Board: %s",
								getFc().getBoardInfo().getBoardName()
						));
					}

					// Switch from loader to real content
					loader.setVisibility(View.GONE);
					tabLayout.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
				}

			} else {
				// An unrecognised variant gets a notification and the content stays hidden behind
				// the loader.
				activity.displayNotification(
						getString(R.string.firmware_unsupported),
						getString(R.string.firmware_type_not_supported)
				);
			}

		}
	}

	@Override
	protected FC getFc() {
		// Narrows the inherited fc field to this firmware's model; doRead replaces it through
		// setFc before each read.
		return (FC) fc;
	}

	private void trackFirmware() {
		// Tracking runs after every reply once the FC is initialised; an unrecognised variant
		// leaves the firmware name empty.
		if (isAdded() && getFc().isInitialised()) {
			String firmwareName = "";
			String boardName;

			// Get firmware name
			if (getFc().getFcVariant().isBetaflight()) {
				firmwareName = getString(R.string.firmware_betaflight);
			} else if (getFc().getFcVariant().isCleanflight()) {
				firmwareName = getString(R.string.firmware_cleanflight);
			} else if (getFc().getFcVariant().isButterflight()) {
				firmwareName = getString(R.string.firmware_butterflight);
			}

			// Get board name
			if (getFc().getBoardInfo().getBoardName() != null) {
				// A board name that has not arrived is sent as an empty string rather than null.
				boardName = getFc().getBoardInfo().getBoardName();
			} else {
				boardName = "";
			}

			track(firmwareName, getFc().getFlightControllerVersion().toString(), boardName);
		}
	}

}
