/*
 * Stand-in for the mobile ad network's SDK class that the main menu's Exit calls. The SDK is not
 * rebuilt here: this shows no ad and ends the MIDlet, as the real one does once the ad is done.
 */
package Wellador;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
