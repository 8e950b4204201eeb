package Wellador;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once per JVM in MicroEmulator's headless device, as the start command
 * does in its window, and drives the GameCanvas that the MIDlet makes current.
 */
final class Phone {

    static GameCanvas canvas;

    static GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    GameMidlet.class.getName()});
            Display display = Display.getDisplay((MIDlet) MIDletBridge.getCurrentMIDlet());
            waitFor("the canvas", () -> display.getCurrent() != null);
            canvas = (GameCanvas) display.getCurrent();
        }
        return canvas;
    }

    /** Waits for the canvas's own paint loop to bring the condition about. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void key(int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static Image image(String name) throws Exception {
        return Image.createImage("/" + name);
    }

    static Object field(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }
}
