/*
 * Checks GameCanvas's rule methods directly: saving high scores, choosing obstacles, laying gifts,
 * resetting a run, collision and image rotation. Each test sets canvas fields, calls one method
 * and checks either the fields or the record store. table() reads the store through a fresh
 * ScoreStore, so the checks see what was actually written. All tests share the one canvas and
 * store that Phone starts.
 */
package Wellador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, called on the started game while it shows its splash, so that no
 * frame of play runs beside them.
 */
public class GameRulesTest {

    static GameCanvas canvas;

    @BeforeClass
    public static void startMidlet() throws Exception {
        canvas = Phone.start();
        // Every test waits for state 21 once, before any of them runs.
        Phone.waitFor("the splash", () -> GameCanvas.state == 21);
    }

    static void saveScore(int score) {
        canvas.currentScore = score;
        canvas.saveScores();
    }

    /**
     * Record ids start at 1, so index i reads record i + 1.
     */
    static int[] table() {
        ScoreStore store = new ScoreStore();
        int[] scores = new int[5];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = store.getScore(i + 1);
        }
        return scores;
    }

    @Test
    public void saveScoresKeepsTheBestFiveSortedInRecordsOneToFive() {
        // The five unsorted scores come back in descending order; 5, below all of them, is
        // dropped, and 35 goes in between 40 and 30, pushing 10 out.
        saveScore(30);
        saveScore(50);
        saveScore(10);
        saveScore(40);
        saveScore(20);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, table());
        saveScore(5);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, table());
        saveScore(35);
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, table());
    }

    @Test
    public void scoreStoreSeedsAnEmptyStoreAndReadsNoIntAsZero() {
        ScoreStore store = new ScoreStore();
        // Id 0 is not a valid record id, so the read fails and gives 0; the one-byte text record
        // is too short for readInt, so it also gives 0.
        assertEquals("a text record and six ints", 7, store.size());
        assertEquals(0, store.getScore(0));
        store.addRecord("x");
        assertEquals(0, store.getScore(store.size()));
    }

    /**
     * 300 draws make it near certain that every kind a band allows appears, and each draw must set
     * kind and imageIndex to the same value.
     */
    static Set<Integer> kindsAt(int distance) {
        canvas.distance = distance;
        Set<Integer> kinds = new HashSet<Integer>();
        for (int i = 0; i < 300; i++) {
            canvas.chooseObstacleType();
            assertEquals(canvas.obstacleSpawner.kind, canvas.obstacleSpawner.imageIndex);
            kinds.add(canvas.obstacleSpawner.kind);
        }
        return kinds;
    }

    @Test
    public void chooseObstacleTypeAddsAVehiclePerDistanceBand() {
        canvas.speedBoost = 0;
        // At 50 only kinds 0 and 4 appear, and 150 and 250 each add one more vehicle. Without a
        // boost the launch x is 10; 350 is tested with a 0.05 boost, which adds kind 3 and moves
        // the launch to 20. Exactly 100 keeps the last kind.
        assertEquals(set(0, 4), kindsAt(50));
        assertEquals(10.0f, canvas.obstacleSpawner.x, 0);
        assertEquals(set(0, 1, 4), kindsAt(150));
        assertEquals(set(0, 1, 2, 4), kindsAt(250));
        canvas.speedBoost = 0.05f;
        assertEquals(set(0, 1, 2, 3, 4), kindsAt(350));
        assertEquals("a boost launches further", 20.0f, canvas.obstacleSpawner.x, 0);
        canvas.speedBoost = 0;
        int kind = canvas.obstacleSpawner.kind;
        assertEquals("a band limit keeps the last kind", set(kind), kindsAt(100));
    }

    static Set<Integer> set(int... values) {
        Set<Integer> set = new HashSet<Integer>();
        for (int value : values) {
            set.add(value);
        }
        return set;
    }

    @Test
    public void resetGameLaysGiftSetsByDistance() {
        // The gift count depends on distance: 2 at 50, 1 at 100, 4 at 200, and at 400 a random 6
        // to 10, which 200 resets are enough to cover.
        canvas.lives = 3;
        canvas.distance = 50;
        canvas.resetGame();
        assertEquals(2, canvas.powerUps.length);
        canvas.distance = 200;
        canvas.resetGame();
        assertEquals(4, canvas.powerUps.length);
        canvas.distance = 100;
        canvas.resetGame();
        assertEquals(1, canvas.powerUps.length);
        Set<Integer> sizes = new HashSet<Integer>();
        canvas.distance = 400;
        for (int i = 0; i < 200; i++) {
            canvas.resetGame();
            sizes.add(canvas.powerUps.length);
        }
        assertEquals(set(6, 7, 8, 9, 10), sizes);
    }

    @Test
    public void resetGameKeepsTheRunWhileLivesRemainAndClearsItAtZero() {
        // With lives left, resetGame keeps distance, score and lives but restarts the blast and
        // the life orb, and it puts the runner's image centre half its height above the first
        // stone.
        canvas.lives = 2;
        canvas.distance = 77;
        canvas.currentScore = 500;
        canvas.blastFrame = 6;
        canvas.lifeOrbMoving = true;
        canvas.resetGame();
        assertEquals(77, canvas.distance);
        assertEquals(500, canvas.currentScore);
        assertEquals(2, canvas.lives);
        assertEquals("the next blast starts from its first frame", 0, canvas.blastFrame);
        assertFalse(canvas.lifeOrbMoving);
        assertEquals("the runner stands on the first stone", canvas.stones[0].y
                - canvas.runnerImages[0].getHeight() / 2 / canvas.screenHeight,
                canvas.player.posY, 0);

        // At zero lives, resetGame clears distance and score and restores three lives.
        canvas.lives = 0;
        canvas.resetGame();
        assertEquals(0, canvas.distance);
        assertEquals(0, canvas.currentScore);
        assertEquals(3, canvas.lives);
    }

    @Test
    public void collidesCountsTouchingEdgesOnBothAxes() {
        // The cases read as limits of 1.5 on x and 2.5 on y: exactly at a limit counts as a hit,
        // and 0.01 past it does not.
        assertTrue(GameScreen.collides(0, 0, 1, 2, 1.5f, 0, 0.5f));
        assertTrue(GameScreen.collides(0, 0, 1, 2, 0, -2.5f, 0.5f));
        assertFalse(GameScreen.collides(0, 0, 1, 2, 1.5f, 2.51f, 0.5f));
        assertFalse(GameScreen.collides(0, 0, 1, 2, -1.51f, 0, 0.5f));
    }

    @Test
    public void rotateImageTurnsAQuarterAboutTheCentre() {
        int[] source = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        for (int i = 0; i < source.length; i++) {
            // Full alpha keeps the pixels opaque through createRGBImage; the alpha is masked off
            // again after reading.
            source[i] |= 0xff000000;
        }
        Image turned = GameCanvas.rotateImage(Image.createRGBImage(source, 3, 3, true), 90);
        int[] pixels = new int[9];
        turned.getRGB(pixels, 0, 3, 0, 0, 3, 3);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xffffff;
        }
        // A quarter turn clockwise: the first row of the result is the left column read from the
        // bottom up, 7, 4, 1.
        assertArrayEquals(new int[] {7, 4, 1, 8, 5, 2, 9, 6, 3}, pixels);
    }
}
