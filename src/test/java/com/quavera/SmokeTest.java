package com.quavera;

import static org.junit.Assert.*;

import com.quavera.skateparty2lite.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Skate Party 2 Lite", RREtcetera.getApplicationName());
        System.out.println("id=" + RREtcetera.instance().GetAndroidID() + " layout=" + RREtcetera.instance().getScreenLayoutString());
    }
}
