package Wellador;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** In a JVM of its own (see the pom): Exit ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() throws Exception {
        GameCanvas canvas = Phone.start();
        GameCanvas.state = GameCanvas.mainMenu;
        canvas.selectedIndex = 4;
        Phone.key(Canvas.FIRE);
        Phone.waitFor("the end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
