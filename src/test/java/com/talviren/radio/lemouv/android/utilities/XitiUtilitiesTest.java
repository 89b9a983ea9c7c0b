/*
 * Sends page, action, exit and audio hits through XitiUtilities and looks for their URL-encoded
 * queries in the "ATTag" log.
 */
package com.talviren.radio.lemouv.android.utilities;

import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class XitiUtilitiesTest extends AppTestCase {

    @Test
    public void pageActionExitAndAudioHitsAreSent() {
        XitiUtilities xiti = XitiUtilities.getInstance(app);
        xiti.doTag("Radio::Émission::Détail");
        // Accents are dropped from page names, so "Émission" becomes "Emission", and "::" is
        // encoded as %3A%3A.
        assertTrue(logged("ATTag", "p=Radio%3A%3AEmission%3A%3ADetail"));
        xiti.doActionTag("Player::Partage");
        assertTrue(logged("ATTag", "clic=action&p=Player%3A%3APartage"));
        xiti.doExitTag("Menu::Podcast");
        assertTrue(logged("ATTag", "clic=exitPage&p=Menu%3A%3APodcast"));

        Preferences.setPrefValue(app, "selectedstream", "xtra");
        Preferences.setPrefValue(app, "quality", "high");
        xiti.askDoAudioPlay();
        // The audio hit is sent asynchronously; its page starts with the selected stream, and high
        // quality maps to 44 kHz and 128 kbps.
        waitFor(() -> logged("ATTag", "p=xtra%3A%3AXtra%20"));
        assertTrue(logged("ATTag", "a=Play"));
        assertTrue(logged("ATTag", "m2=quality44khz&m3=mediaStream128kpbs"));
    }
}
