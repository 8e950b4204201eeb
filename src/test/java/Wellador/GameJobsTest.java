/*
 * Drives the started MIDlet through each user-facing flow with Phone's key and tap helpers, then
 * asserts on GameCanvas's static state and on canvas fields. Every test shares one canvas, which
 * Phone starts once per JVM, so the Before method puts the menu, lives, distance, score and snow
 * back before each test and no test depends on the one before it. play() enters a run and waits
 * for a steady runner, and the run tests start from it. Tap points are computed from the sizes of
 * the game's own button images, so they follow those images.
 */
package Wellador;

import static Wellador.Phone.field;
import static Wellador.Phone.image;
import static Wellador.Phone.key;
import static Wellador.Phone.tap;
import static Wellador.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job, through the started MIDlet.
 */
public class GameJobsTest {

    /**
     * Static because the MIDlet is started once and every test acts on this same canvas and its
     * fixed screen size.
     */
    static GameCanvas canvas;
    static int width, height;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Phone.start();
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    /** As the pause menu's Menu entry leaves the game. */
    @Before
    public void toMainMenu() {
        // state is static on GameCanvas and the paint thread reads it, so this write takes effect
        // on the next frame.
        GameCanvas.state = GameCanvas.mainMenu;
        canvas.selectedIndex = 1;
        canvas.lives = 3;
        canvas.distance = 0;
        canvas.currentScore = 0;
        canvas.snowing = false;
    }

    /** Starts a run from the main menu and parks the box, so that only the test kills. */
    static Avatar play() throws Exception {
        GameCanvas.state = GameCanvas.mainMenu;
        canvas.selectedIndex = 1;
        key(Canvas.FIRE);
        waitFor("the run", () -> GameCanvas.state == GameCanvas.playState);
        canvas.boxSpawner.x = 50;
        Avatar player = canvas.player;
        // Landed, grounded and not rising, so the next FIRE starts a first jump rather than a
        // double jump, and posY is the standing height that later tests compare against.
        waitFor("the runner on a stone", () -> player.stoneIndex >= 0 && !player.airborne
                && player.vy >= 0);
        return player;
    }

    /** The back button, and the pause screen's sound button, sit in the bottom-right corner. */
    static void tapBottomRight() throws Exception {
        // The button sits 10 pixels in from the right and bottom edges, so this taps its centre:
        // on a 240-wide screen with a 40-wide image, x is 240 - 10 - 20 = 210.
        Image back = image("buttons/backbtn.png");
        tap(width - 10 - back.getWidth() / 2, height - 10 - back.getHeight() / 2);
    }

    @Test
    public void launchShowsSplashThenKeyOrTapOpensMenu() throws Exception {
        // The key and the pointer release are asserted without waiting, so each must switch to the
        // main menu inside the input call itself; the release alone, without a press, is enough.
        GameCanvas.state = GameCanvas.intro;
        waitFor("the splash", () -> GameCanvas.state == 21);
        key(Canvas.FIRE);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
        GameCanvas.state = GameCanvas.intro;
        waitFor("the splash", () -> GameCanvas.state == 21);
        canvas.pointerReleased(width / 2, height / 2);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
    }

    @Test
    public void mainMenuWrapsAndOpensPlayAboutAndOptions() throws Exception {
        // From entry 1, UP wraps to 4 and DOWN from 4 wraps back to 1, so the entries run from 1
        // to 4; the next DOWN reaches 2, which opens About.
        key(Canvas.UP);
        assertEquals(4, canvas.selectedIndex);
        key(Canvas.DOWN);
        assertEquals(1, canvas.selectedIndex);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(GameCanvas.aboutState, GameCanvas.state);
        GameCanvas.state = GameCanvas.mainMenu;
        canvas.selectedIndex = 3;
        key(Canvas.FIRE);
        assertEquals(GameCanvas.playerOptions, GameCanvas.state);

        // Main-menu buttons stack down from height/11, one button height apart, and each tap hits
        // the middle of a button: with height 320 and 40-pixel buttons, entry 0 is tapped at y 29
        // + 20 = 49 and entry 1 at 89.
        int buttonHeight = image("buttons/playbtn0.png").getHeight();
        // The first entry opens the game view rather than the play state; play() shows that the
        // play state follows it.
        int[] opens = {GameCanvas.gameViewState, GameCanvas.aboutState, GameCanvas.playerOptions};
        for (int entry = 0; entry < opens.length; entry++) {
            GameCanvas.state = GameCanvas.mainMenu;
            tap(width / 2, height / 11 + entry * buttonHeight + buttonHeight / 2);
            assertEquals(opens[entry], GameCanvas.state);
        }
        play();
    }

    @Test
    public void playScrollsJumpsAndScoresGiftsAndVehicles() throws Exception {
        Avatar player = play();
        // Taken before the distance grows, so a smaller x afterwards shows the vehicle scrolling
        // toward the runner as the run advances.
        float vehicleX = canvas.obstacleSpawner.x;
        int distance = canvas.distance;
        waitFor("distance", () -> canvas.distance > distance);
        assertTrue(canvas.obstacleSpawner.x < vehicleX);

        // y grows downward, so a posY below this standing value means the runner has risen.
        float standing = player.posY;
        // Each jump is asserted straight after the input, so the key and pointer handlers must set
        // airborne and flipping and move the runner themselves; landing must clear both.
        key(Canvas.FIRE);
        assertTrue(player.airborne);
        assertTrue(player.posY < standing);
        key(Canvas.FIRE);
        assertTrue(player.flipping);
        waitFor("the landing", () -> !player.airborne);
        assertFalse(player.flipping);
        // Back on a stone before the pointer jumps, so the first press starts a new first jump.
        waitFor("the runner on a stone", () -> player.stoneIndex >= 0 && player.vy >= 0);
        canvas.pointerPressed(width / 2, height / 2);
        assertTrue(player.airborne);
        assertTrue(player.posY < standing);
        canvas.pointerPressed(width / 2, height / 2);
        assertTrue(player.flipping);
        waitFor("the landing", () -> !player.airborne);

        int score = canvas.currentScore;
        // A gift placed on the runner is collected on a following frame for 50 points. A vehicle
        // launched there with index 1 then adds 100 more, so the total reaches score + 150 and
        // sets ride mode 1 with a speed boost of 0.045.
        canvas.powerUps[0].setPosition(player.posX, player.posY);
        waitFor("the gift", () -> canvas.currentScore == score + 50);
        canvas.obstacleSpawner.launch(player.posX, player.posY, 0, 0, 1, 0);
        waitFor("the vehicle", () -> canvas.currentScore == score + 150);
        assertEquals(1, canvas.rideMode);
        assertEquals(0.045f, canvas.speedBoost, 0);
    }

    @Test
    public void snowPhaseStartsAtDistance200WithFallingFlakes() throws Exception {
        play();
        // One short of 200, so the next increase of the distance must start the snow.
        canvas.distance = 199;
        waitFor("the snow", () -> canvas.snowing);
        // snowflakes is private, so it is read through reflection.
        Snowflake[] flakes = (Snowflake[]) field("snowflakes");
        float[] heights = new float[flakes.length];
        for (int i = 0; i < flakes.length; i++) {
            heights[i] = flakes[i].y;
        }
        // Waiting on the light gives the flakes several frames to move. Flake y grows upward, so a
        // fall shows as a smaller y, and a flake recycled in the meantime can read higher than
        // before, which is why only a majority has to fall.
        waitFor("the light to move", () -> canvas.speedMultiplier < 0.5f);
        int falling = 0;
        for (int i = 0; i < flakes.length; i++) {
            falling += flakes[i].y < heights[i] ? 1 : 0;
        }
        assertTrue(falling > flakes.length / 2);
        // Different x values on two flakes show that they were not all placed alike.
        assertNotEquals(flakes[0].x, flakes[1].x, 0);
    }

    @Test
    public void deathCostsALifeAndTheLastShowsGameOver() throws Exception {
        Avatar player = play();
        // Set so that the same value can be checked after a lost life.
        canvas.currentScore = 120;
        // Both boxes are launched onto the runner; only the fixed sleeps tell them apart. With
        // index 0 no life is lost, while index 1 costs one and starts a new attempt that keeps the
        // score.
        canvas.boxSpawner.launch(player.posX, player.posY, 0, 0, 0, 0);
        Thread.sleep(500);
        assertEquals("a box not yet at rest on a stone does not kill", 3, canvas.lives);
        canvas.boxSpawner.launch(player.posX, player.posY, 0, 0, 1, 0);
        Thread.sleep(500);
        assertEquals("a box at rest kills", 2, canvas.lives);
        waitFor("the new attempt", () -> GameCanvas.state == GameCanvas.playState);
        assertEquals(120, canvas.currentScore);

        canvas.lives = 1;
        // y grows downward and 1 is the bottom of the screen, so 1.5 puts the runner out of the
        // screen and costs the last life.
        canvas.player.posY = 1.5f;
        waitFor("game over", () -> canvas.lives == 0);
        // The first sleep lets the last frame of counting finish; an unchanged distance after the
        // second shows that game over stops the run from counting.
        Thread.sleep(100);
        int distance = canvas.distance;
        Thread.sleep(300);
        assertEquals(GameCanvas.gameOverState, GameCanvas.state);
        assertEquals(120, canvas.currentScore);
        assertEquals(distance, canvas.distance);

        // Raw key code -7 pauses a run, leaves Help and, here, restarts from game over with three
        // lives and no score.
        canvas.keyPressed(-7);
        assertEquals(GameCanvas.gameViewState, GameCanvas.state);
        assertEquals(3, canvas.lives);
        assertEquals(0, canvas.currentScore);

        canvas.lives = 1;
        canvas.player.posY = 1.5f;
        waitFor("game over", () -> canvas.lives == 0);
        // The Menu button sits 10 pixels in from the bottom-left corner.
        Image menu = image("buttons/menubtn.png");
        tap(10 + menu.getWidth() / 2, height - menu.getHeight() / 2 - 10);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
        assertEquals(3, canvas.lives);
    }

    @Test
    public void pauseByKeyAndButton() throws Exception {
        play();
        canvas.keyPressed(-7);
        assertEquals(GameCanvas.pauseState, GameCanvas.state);
        // Each UP moves from whatever entry the previous step left selected, so the order of these
        // key presses decides which pause entry FIRE acts on.
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(GameCanvas.playState, GameCanvas.state);
        canvas.keyPressed(-7);
        key(Canvas.UP);
        boolean sound = (Boolean) field("soundOn");
        key(Canvas.FIRE);
        assertEquals(!sound, field("soundOn"));
        key(Canvas.UP);
        key(Canvas.UP);
        canvas.currentScore = 90;
        key(Canvas.FIRE);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
        assertEquals(0, canvas.currentScore);

        play();
        Image pause = image("pause0.png");
        Image back = image("buttons/backbtn.png");
        // A point inside the pause image's area at the bottom-right corner.
        tap(width - pause.getWidth(), height - pause.getHeight());
        assertEquals(GameCanvas.pauseState, GameCanvas.state);
        // The keys toggled sound once already; this second toggle must restore the value read
        // before.
        tapBottomRight();
        assertEquals(sound, field("soundOn"));
        // The bottom-centre button resumes through the game view, and the run's play state follows
        // it.
        tap(width / 2, height - back.getHeight() / 2 - 10);
        assertEquals(GameCanvas.gameViewState, GameCanvas.state);
        waitFor("the run", () -> GameCanvas.state == GameCanvas.playState);
        tap(width - pause.getWidth(), height - pause.getHeight());
        tap(10 + back.getWidth() / 2, height - back.getHeight() / 2 - 10);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
    }

    @Test
    public void aboutAndBack() throws Exception {
        // Both FIRE and the back button leave About for the main menu.
        GameCanvas.state = GameCanvas.mainMenu;
        canvas.selectedIndex = 2;
        key(Canvas.FIRE);
        assertEquals(GameCanvas.aboutState, GameCanvas.state);
        key(Canvas.FIRE);
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
        GameCanvas.state = GameCanvas.aboutState;
        tapBottomRight();
        assertEquals(GameCanvas.mainMenu, GameCanvas.state);
    }

    @Test
    public void optionsHelpSoundAndHighScores() throws Exception {
        // The options buttons stack down from height/8 in the order Help, High scores, Sound,
        // which is why the taps below use offsets of 0, 2 and 1 button heights.
        GameCanvas.state = GameCanvas.playerOptions;
        canvas.selectedIndex = 1;
        key(Canvas.FIRE);
        assertEquals(GameCanvas.helpState, GameCanvas.state);
        canvas.keyPressed(-7);
        assertEquals(GameCanvas.playerOptions, GameCanvas.state);
        key(Canvas.UP);
        boolean sound = (Boolean) field("soundOn");
        key(Canvas.FIRE);
        assertEquals(!sound, field("soundOn"));
        key(Canvas.UP);
        key(Canvas.FIRE);
        assertEquals(GameCanvas.highScoreState, GameCanvas.state);

        int buttonHeight = image("buttons/playbtn0.png").getHeight();
        tapBottomRight();
        assertEquals(GameCanvas.playerOptions, GameCanvas.state);
        tap(width / 2, height / 8 + buttonHeight / 2);
        assertEquals(GameCanvas.helpState, GameCanvas.state);
        tapBottomRight();
        tap(width / 2, height / 8 + 2 * buttonHeight + buttonHeight / 2);
        assertEquals(sound, field("soundOn"));
        tap(width / 2, height / 8 + buttonHeight + buttonHeight / 2);
        assertEquals(GameCanvas.highScoreState, GameCanvas.state);

        // A death alone saves the score: 4321 is above every score the other tests write, so it
        // must land first, in record 1.
        Avatar player = play();
        canvas.currentScore = 4321;
        player.posY = 1.5f;
        waitFor("the death", () -> canvas.lives == 2);
        assertEquals(4321, new ScoreStore().getScore(1));
    }
}
