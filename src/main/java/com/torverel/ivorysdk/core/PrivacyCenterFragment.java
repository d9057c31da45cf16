/*
 * Shows a full-screen privacy dialog whose title, subtitle and button labels come from
 * Ivory_Java's localizations. The static show method adds the fragment through a transaction. The
 * framework then calls onCreateDialog to drop the title bar, onCreateView to inflate the layout,
 * onViewCreated to fill in the text and add the buttons, and onStart to stretch the window over
 * the screen with a white background. Each button click hands off to Ivory_Java or PlatformHelper,
 * which opens a web view or the detailed consent UI.
 */
package com.torverel.ivorysdk.core;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * This is the full-screen dialog fragment that displays to the user when they want to view the
 * Privacy Center options.
 */
public class PrivacyCenterFragment extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privacycenterfragment, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A window feature can only be requested before the dialog's content is set, so it is
            // requested here, while the dialog is still new.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        TextView titleText = view.findViewById(R.id.textTitle);
        ImageButton closeButton = view.findViewById(R.id.buttonClose);
        TextView subtitleText = view.findViewById(R.id.textSubtitle);
        LinearLayout layoutButtons = view.findViewById(R.id.layoutButtons);

        // The keys are looked up on each view creation, so the text follows the current
        // localization whenever the view is rebuilt.
        String titleString = Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_title");
        String subtitleString = Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_subtitle");

        titleText.setText(titleString);
        subtitleText.setText(subtitleString);

        //Set the close button listeners;
        closeButton.setOnClickListener(v -> this.dismissAllowingStateLoss());

        //Add the buttons based on the consent UI type.
        ShowButtonsForType(Ivory_Java.Instance.Consents.GetConsentUIType(), layoutButtons);
    }

    /**
     * Buttons appear in call order: terms, privacy policy, one consent button, then privacy
     * requests, so there are four for any uiType. Only CPRA gets "do not sell" in small text;
     * every other type gets privacy preferences. Both of these open the same detailed consent UI.
     */
    private void ShowButtonsForType(Ivory_Java.ConsentUIType uiType, LinearLayout layoutButtons) {
        AddNewPrivacyButton(layoutButtons, Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_tos"), R.drawable.ic_terms, v -> onTermsClicked());
        AddNewPrivacyButton(layoutButtons, Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_pp"), R.drawable.ic_privacy_policy, v -> onPrivacyClicked());

        if (uiType == Ivory_Java.ConsentUIType.CPRA) {
            AddNewPrivacyButton(layoutButtons, Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_do_not_sell"), R.drawable.ic_do_not_sell, v -> onDoNotSellClicked(), true);
        } else {
            AddNewPrivacyButton(layoutButtons, Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_privacy_preferences"), R.drawable.ic_privacy_prefs, v -> onPrivacyPreferencesClicked());
        }

        AddNewPrivacyButton(layoutButtons, Ivory_Java.Instance.Localizations.GetLocalizedText("privacy_center_privacy_requests"), R.drawable.ic_requests, v -> onPrivacyRequestsClicked());
    }

    //Adds a new button to the List of Buttons.
    private void AddNewPrivacyButton(ViewGroup viewGroup, String text, int drawableId, OnClickListener listener) {
        AddNewPrivacyButton(viewGroup, text, drawableId, listener, false);
    }

    //Adds a new button to the List of Buttons.
    private void AddNewPrivacyButton(ViewGroup viewGroup, String text, int drawableId, OnClickListener listener, boolean smallText) {
        // Passing the parent with attachToRoot false applies its layout params without attaching
        // the view; addView below attaches it once.
        View button = LayoutInflater.from(this.getContext()).inflate(R.layout.layout_privacy_button, viewGroup, false);
        TextView textView = button.findViewById(R.id.text);
        ImageView iconView = button.findViewById(R.id.icon);
        textView.setText(text);
        if (smallText)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        iconView.setImageResource(drawableId);
        // The icon takes the label as its content description, so screen readers name it.
        iconView.setContentDescription(text);
        button.setOnClickListener(listener);
        viewGroup.addView(button);
    }

    private void onPrivacyClicked() {
        Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
    }

    private void onTermsClicked() {
        String url = Ivory_Java.Instance.Localizations.GetLocalizedText("tos_url");
        PlatformHelper.Instance.OpenWebView(url);
    }

    private void onPrivacyRequestsClicked() {
        Ivory_Java.ConsentHelper.ShowDSARWebView();
    }
    private void onDoNotSellClicked() {
        Ivory_Java.Instance.Consents.ShowDetailedConsentUI();
    }
    private void onPrivacyPreferencesClicked() {
        Ivory_Java.Instance.Consents.ShowDetailedConsentUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT in both directions makes the dialog fill the screen, and the white
            // drawable replaces the default dialog background. getDialog returns null when the
            // fragment is not shown as a dialog, hence the check.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    /**
     * Shows the Privacy Center Fragment dialog.
     * @return Returns true if Privacy Center was shown, and false otherwise.
     */
    public static boolean show(FragmentActivity activity) {
        PrivacyCenterFragment privacyCenter = new PrivacyCenterFragment();
        // commitAllowingStateLoss lets show run after state is saved, but the transaction may be
        // lost if the activity is recreated. show returns true in every case, never false.
        activity.getSupportFragmentManager().beginTransaction().add(privacyCenter, "IvoryPrivacyCenterFragment").commitAllowingStateLoss();
        return true;
    }
}
