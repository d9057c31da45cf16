package com.quavera.skateparty2lite;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.torverel.ivorysdk.core.PlatformHelper;
import com.unity3d.player.UnityPlayer;

/**
 * The launcher activity: shows the engine's view, which makes this the activity that the
 * plugins reach through UnityPlayer.currentActivity.
 */
public class MainActivity extends AppCompatActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformHelper.Instance.Initialize(this);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
