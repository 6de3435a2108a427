/*
 * Checks that Turbo2Applet.init builds the machine inside the applet itself. The stub's code base
 * is a temporary roms directory whose program is a single HALT. The test expects a Screen tab, a
 * Controls tab and seven component control tabs, then calls destroy.
 */
package org.caltavel.compemu;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * The applet API is marked for removal, so the warning is suppressed.
 */
@SuppressWarnings("removal")
public class Turbo2AppletTest {

    @Test
    public void initBuildsTurbo2InTheApplet() throws Exception {
        URL codeBase = Rig.codeBase("76", null).toURI().toURL();
        Turbo2Applet applet = new Turbo2Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return codeBase; }
            public URL getCodeBase() { return codeBase; }
            // Every parameter reads as null, so init runs with none.
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.init();
        JTabbedPane tabs = Rig.find(applet, JTabbedPane.class, null);
        assertEquals("Screen", tabs.getTitleAt(0));
        assertEquals("Controls", tabs.getTitleAt(1));
        assertEquals(7, ((Computer) applet.turbo2).getComponentsControls().getTabCount());
        applet.destroy();
    }
}
