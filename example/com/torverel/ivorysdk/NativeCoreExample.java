package com.torverel.ivorysdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavera.skateparty2lite.MainActivity;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PrivacyCenterFragment;
import com.torverel.ivorysdk.core.R;
import com.torverel.ivorysdk.stub.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's native core as the program meets it: the launcher activity starts, then each @Test
 * drives one part of the SDK the way the core does and prints what came back. Each module adds a
 * @Test of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreExample {
    protected MainActivity activity;

    @Before
    public void start() {
        NativeCore.Reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs what was posted to the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints each call that reached the core since the mark (an index into NativeCore.calls). */
    protected static void printCoreCalls(int mark) {
        for (NativeCore.Received received : NativeCore.calls.subList(mark, NativeCore.calls.size())) {
            System.out.println("  core <- " + received);
        }
    }

    @Test
    public void privacyCenter() {
        NativeCore.SetLocalizedText("privacy_center_title", "Privacy Center");
        NativeCore.SetLocalizedText("privacy_center_subtitle", "Your data, your choices");
        NativeCore.SetLocalizedText("privacy_center_tos", "Terms of Service");
        NativeCore.SetLocalizedText("privacy_center_pp", "Privacy Policy");
        NativeCore.SetLocalizedText("privacy_center_do_not_sell", "Do Not Sell My Personal Information");
        NativeCore.SetLocalizedText("privacy_center_privacy_preferences", "Privacy Preferences");
        NativeCore.SetLocalizedText("privacy_center_privacy_requests", "Privacy Requests");
        NativeCore.SetLocalizedText("tos_url", "https://example.com/terms");
        NativeCore.SetLocalizedText("privacy_policy_url", "https://example.com/privacy");
        NativeCore.SetLocalizedText("dsar_url", "https://example.com/requests");
        NativeCore.SetConsentUIType(Ivory_Java.ConsentUIType.CPRA);

        boolean shown = PrivacyCenterFragment.show(activity);
        idle();
        PrivacyCenterFragment fragment = (PrivacyCenterFragment) activity.getSupportFragmentManager().findFragmentByTag("IvoryPrivacyCenterFragment");
        View view = fragment.getView();
        System.out.println("show returned " + shown + "; dialog showing: " + fragment.getDialog().isShowing());
        System.out.println("title: " + ((TextView) view.findViewById(R.id.textTitle)).getText());
        System.out.println("subtitle: " + ((TextView) view.findViewById(R.id.textSubtitle)).getText());

        LinearLayout buttons = view.findViewById(R.id.layoutButtons);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            TextView text = button.findViewById(R.id.text);
            ImageView icon = button.findViewById(R.id.icon);
            System.out.println("button " + i + ": \"" + text.getText() + "\" " + text.getTextSize() + "px, icon "
                    + activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
                    + " described as \"" + icon.getContentDescription() + "\"");
            int mark = NativeCore.calls.size();
            button.performClick();
            idle();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            System.out.println("  clicked: opened " + (opened == null ? "nothing" : opened.getAction() + " " + opened.getData()));
            printCoreCalls(mark);
        }

        view.findViewById(R.id.buttonClose).performClick();
        idle();
        System.out.println("close clicked: fragment still added: " + fragment.isAdded());
    }
}
