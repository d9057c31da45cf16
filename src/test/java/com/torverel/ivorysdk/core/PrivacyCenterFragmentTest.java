/*
 * Shows the privacy center dialog fragment for a chosen consent UI type and checks its title,
 * subtitle and four buttons. Before each test the NativeCore stub is reset and loaded with texts,
 * so each label reads "T " plus its key and each page URL ends in its key. show sets the consent
 * type, shows the fragment, idles the looper and finds the fragment by its tag. Link buttons start
 * an ACTION_VIEW for their URL, while the third button starts nothing and records one
 * ShowDetailedConsentUI call on the stub. For CPRA the third button is "do not sell" in smaller
 * text; for GDPR it is "privacy preferences" at normal size.
 */
package com.torverel.ivorysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.stub.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCenterFragmentTest {
    private MainActivity activity;

    @Before
    public void start() {
        NativeCore.Reset();
        for (String key : new String[] {"privacy_center_title", "privacy_center_subtitle", "privacy_center_tos", "privacy_center_pp",
                "privacy_center_do_not_sell", "privacy_center_privacy_preferences", "privacy_center_privacy_requests"}) {
            NativeCore.SetLocalizedText(key, "T " + key);
        }
        for (String key : new String[] {"tos_url", "privacy_policy_url", "dsar_url"}) {
            NativeCore.SetLocalizedText(key, "https://example.com/" + key);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DialogFragment show(Ivory_Java.ConsentUIType type) {
        NativeCore.SetConsentUIType(type);
        // show returns true, and the looper is idled before the lookup so that pending fragment
        // work has run.
        assertTrue(PrivacyCenterFragment.show(activity));
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
    }

    /** Checks a button's label, icon and content description, clicks it and returns the page it opened. */
    private Intent click(View button, String label, int icon) {
        TextView text = button.findViewById(R.id.text);
        ImageView iconView = button.findViewById(R.id.icon);
        assertEquals(label, text.getText().toString());
        // getCreatedFromResId shows which drawable resource the icon was loaded from.
        assertEquals(icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        assertEquals(label, iconView.getContentDescription());
        button.performClick();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private float textSize(View button) {
        return ((TextView) button.findViewById(R.id.text)).getTextSize();
    }

    @Test
    public void showsTheCenterWhoseButtonsOpenThePagesAndTheConsentUI() {
        DialogFragment fragment = show(Ivory_Java.ConsentUIType.CPRA);
        View view = fragment.getView();
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("T privacy_center_title", ((TextView) view.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("T privacy_center_subtitle", ((TextView) view.findViewById(R.id.textSubtitle)).getText().toString());
        ViewGroup buttons = view.findViewById(R.id.layoutButtons);
        // The four buttons, in order: terms, privacy policy, the consent entry, and privacy
        // requests.
        assertEquals(4, buttons.getChildCount());

        Intent terms = click(buttons.getChildAt(0), "T privacy_center_tos", R.drawable.ic_terms);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://example.com/tos_url", terms.getDataString());
        assertEquals("https://example.com/privacy_policy_url",
                click(buttons.getChildAt(1), "T privacy_center_pp", R.drawable.ic_privacy_policy).getDataString());
        // The consent entry opens no page; the click is recorded as exactly one
        // ShowDetailedConsentUI call.
        assertNull(click(buttons.getChildAt(2), "T privacy_center_do_not_sell", R.drawable.ic_do_not_sell));
        assertEquals(1, NativeCore.CallsOf("ConsentsModule.ShowDetailedConsentUI").size());
        assertEquals("https://example.com/dsar_url",
                click(buttons.getChildAt(3), "T privacy_center_privacy_requests", R.drawable.ic_requests).getDataString());

        // 12sp converted to pixels with the current display metrics. At the default mdpi density
        // and font scale 1 this is 12 px; the first button's text is larger than this.
        float small = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, activity.getResources().getDisplayMetrics());
        assertEquals(small, textSize(buttons.getChildAt(2)), 0.01f);
        assertTrue(textSize(buttons.getChildAt(0)) > small);

        // The close button dismisses the fragment, which is no longer added once the looper is
        // idled.
        view.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }

    @Test
    public void otherConsentUITypesGetPrivacyPreferencesInNormalText() {
        ViewGroup buttons = show(Ivory_Java.ConsentUIType.GDPR).getView().findViewById(R.id.layoutButtons);
        View preferences = buttons.getChildAt(2);
        assertNull(click(preferences, "T privacy_center_privacy_preferences", R.drawable.ic_privacy_prefs));
        assertEquals(1, NativeCore.CallsOf("ConsentsModule.ShowDetailedConsentUI").size());
        // Under GDPR the consent entry has the same text size as the first button, unlike the
        // smaller "do not sell" label under CPRA.
        assertEquals(textSize(buttons.getChildAt(0)), textSize(preferences), 0.01f);
    }
}
