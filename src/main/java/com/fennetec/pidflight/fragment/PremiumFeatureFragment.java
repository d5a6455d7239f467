/*
 * Shows a premium feature's description and image, both passed through newInstance and stored in
 * the argument bundle. Because they live in the arguments, a fragment recreated by the system
 * rebuilds the same view. onCreateView inflates the layout and copies the two values into its text
 * and image views.
 */
package com.fennetec.pidflight.fragment;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennetec.pidflight.R;

/**
 * Shown in place of a premium tab when the full version is not set: a description of the feature
 * and its image.
 */
public class PremiumFeatureFragment extends Fragment {
    public static final String TAG = PremiumFeatureFragment.class.getSimpleName();
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE = "image";

    /**
     * image is a drawable resource id; onCreateView passes it straight to setImageResource, so it
     * must name an existing drawable.
     */
    public static PremiumFeatureFragment newInstance(String description, @DrawableRes int image) {
        PremiumFeatureFragment fragment = new PremiumFeatureFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        args.putInt(ARG_IMAGE, image);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_feature, container, false);

        TextView mDescription = (TextView) view.findViewById(R.id.premiumFeatureDescription);
        ImageView mImage = (ImageView) view.findViewById(R.id.premiumFeatureImage);
        // getArguments is non-null only when the fragment was made through newInstance.
        mDescription.setText(getArguments().getString(ARG_DESCRIPTION));
        mImage.setImageResource(getArguments().getInt(ARG_IMAGE));

        return view;
    }
}
