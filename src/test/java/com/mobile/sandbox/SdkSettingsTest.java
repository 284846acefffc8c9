package com.mobile.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    @Test
    public void vpnModeNamesParseAndJunkIsUnknown() {
        assertEquals(HookVpnMode.HOOK_PROXY, HookVpnMode.parseName("HOOK"));
        assertEquals(HookVpnMode.VPN_NC, HookVpnMode.parseName("NC"));
        assertEquals(HookVpnMode.VPN_NC, HookVpnMode.parseName("VPN_NC"));
        assertEquals(HookVpnMode.UNKNOWN, HookVpnMode.parseName(null));
        assertEquals(HookVpnMode.UNKNOWN, HookVpnMode.parseName("hook"));
    }

    @Test
    public void hookModulesBecomeConfigStrings() {
        assertEquals("HOOK_NET", HookModule.toConfigString(HookModule.HOOK_NET));
        // The separator is a hidden string, kept as its token.
        assertEquals("HOOK_IO0b1eHOOK_NET", HookModule.toConfigString(HookModule.HOOK_IO_NET));
        assertEquals("HOOK_NET0b1eHOOK_SYS_REFLECT", HookModule.toConfigString(HookModule.HOOK_NET_SYS_REFLECT));
        assertThrows(IllegalArgumentException.class, () -> HookModule.toConfigString(HookModule.UNKNOWN));
    }

    @Test
    public void watermarkBuilderFillsItsDefaultsIntoAFreshBundle() {
        WaterMarkParam.Builder builder = new WaterMarkParam.Builder();
        Bundle b = builder.build().watermarkBundle;
        assertEquals(16, b.getInt("04091516"));
        assertEquals("32", b.getString("10140a15622e1518"));
        assertEquals(90, b.getInt("03140a1b4841061e5b151027"));
        assertEquals(1.5, b.getDouble("04120a1856"), 0);
        assertEquals(0, b.getInt("1b0909166c2614085b"));
        assertNull(b.getString("140f090556271b"));

        Bundle second = builder.setContent("secret").setInclination(45).build().watermarkBundle;
        assertEquals("secret", second.getString("140f090556271b"));
        assertEquals("45", second.getString("10140a15622e1518"));
        assertNull(b.getString("140f090556271b"));
    }
}
