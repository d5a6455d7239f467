/*
 * Builds a dialog that shows the text of a raw changelog resource. create keeps the dark-theme
 * flag and accent color in the argument bundle, so a recreated fragment still has them.
 * onCreateDialog reads them back to pick the theme and color the OK button, and readChangelog
 * supplies the body.
 */
package com.fennetec.pidflight.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.fennetec.pidflight.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows the changelog kept in res/raw/changelog.txt.
 */
public class ChangelogDialogFragment extends DialogFragment {
	private static final String ARG_DARK_THEME = "darkTheme";
	private static final String ARG_ACCENT_COLOR = "accentColor";

	/**
	 * Use this factory instead of the bare constructor, since onCreateDialog reads both values
	 * from the arguments and has no defaults without a bundle.
	 */
	public static ChangelogDialogFragment create(boolean darkTheme, int accentColor) {
		ChangelogDialogFragment dialog = new ChangelogDialogFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_DARK_THEME, darkTheme);
		args.putInt(ARG_ACCENT_COLOR, accentColor);
		dialog.setArguments(args);
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new MaterialDialog.Builder(getActivity())
				.theme(getArguments().getBoolean(ARG_DARK_THEME) ? Theme.DARK : Theme.LIGHT)
				.title(R.string.changelog_title)
				.content(readChangelog())
				.positiveText(android.R.string.ok)
				.positiveColor(getArguments().getInt(ARG_ACCENT_COLOR))
				.build();
	}

	private String readChangelog() {
		StringBuilder changelog = new StringBuilder();
		try (InputStream input = getResources().openRawResource(R.raw.changelog)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips each line ending, so a newline is added back to keep the text's
				// line breaks.
				changelog.append(line).append('\n');
			}
		} catch (IOException e) {
			// A file that cannot be read leaves the dialog with what was read so far.
		}
		// trim removes the last added newline and any blank lines at either end.
		return changelog.toString().trim();
	}
}
