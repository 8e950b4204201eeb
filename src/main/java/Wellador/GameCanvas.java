/*
 * Runs a full-screen game canvas as a state machine: the static state field decides what paint
 * draws and where keyPressed and the pointer callbacks send input. Menus, options, help, about,
 * high scores, pause and game over are handled here, while the running game is painted and driven
 * by gameLogic. The constructor loads saved scores, MIDI players and images, and loadImages ends
 * by calling resetGame, which lays out stones, cloud layers, the player and the spawners for a new
 * life. A touch is handled in two steps: a press records the button under the finger in
 * selectedIndex, and a release acts on that button, while keys move selectedIndex up and down with
 * wraparound. Scores are stored as four-byte ints in ScoreStore; loadRecords reads them and
 * saveScores writes them back sorted.
 */
package Wellador;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable, but run only sleeps and requests a single repaint. Further frames come from
 * paint, which requests the next repaint itself.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * state drives the dispatch in paint, keyPressed and the pointer methods. playState and
     * gameViewState both paint gameLogic, but only playState sends keys and touches to
     * gameLogic.
     */
    static int state = 0;
    /**
     * States 17, 18 and 21 are also used as plain numbers in the switches below. State 21 keeps
     * the splash on screen until the next key press or pointer release.
     */
    final static int intro = 0;
    final static int playState = 1;
    final static int mainMenu = 2;
    final static int playerOptions = 4;
    final static int gameViewState = 19;
    final static int pauseState = 12;
    final static int gameOverState = 13;
    final static int aboutState = 14;
    final static int helpState = 5;
    final static int highScoreState = 20;
    /**
     * The constructor replaces these with the real canvas size. Every conversion from normalized
     * coordinates to pixels, and every stone or cloud layout in resetGame, divides by them.
     */
    float screenWidth = 240;
    float screenHeight = 297;
    /**
     * Highlighted item of the current menu, counted from 1. A value of 0 means nothing is
     * highlighted, which is the value the touch handlers leave after acting on a release.
     */
    int selectedIndex = 1;
    int gapCount = 0;
    int distance = 0;
    /**
     * resetGame sets scrollSpeed, gravity and jumpSpeed to 0.02, 0.01 and -0.07. The constructor
     * reaches resetGame through loadImages, so these initializers are replaced before the first
     * frame.
     */
    float scrollSpeed = 0.02f;
    float gravity = 0.001f;
    float jumpSpeed = 0.07f;
    private GameScreen gameLogic;
    private Image splashImage, helpImage, aboutImage, menuBackground;
    Image kmImage, lifeImage, jumpButtonImage, skyImage, scoreImage, pauseImages[],
            vehicleImages[], runnerImages[], platformImages[], questionImages[],
            blastImages[], stoneImages[], giftImages[], fontStrip,
            boxImages[][], backgroundStrips[], waveSprite, lightImages[],
            glowImages[], parachuteImages[], planeImages[], scooterImages[],
            skateImages[], snowPowerImages[], scaleImages[];
    Obstacle stones[], frontClouds[], backClouds[], midClouds[],
            distantSprites[];
    Avatar player;
    Runner boxSpawner, lifeOrb, obstacleSpawner;
    Hazard[] powerUps = null;
    /**
     * random chooses obstacle kinds in chooseObstacleType; the static sharedRandom below chooses
     * snowflake respawn values in paint.
     */
    Random random = new Random();
    /**
     * Five best scores, in descending order after saveScores has run. highScoreIndex is the slot a
     * new score has to beat.
     */
    private int[] highScores;
    /**
     * Indexed by sound number. The constructor fills only slots 0, 2, 3 and 7, and stopSounds
     * skips the empty ones.
     */
    private Player[] sounds;
    int currentScore = 0;
    int blastFrame = 0;
    int blastTicks = 0;
    boolean flying = false, exploding = false, snowing = false, lifeOrbMoving = false;
    /**
     * Lives start at 3. resetGame restores lives, distance, score and snow only once lives has
     * dropped to 0 or below.
     */
    int lives = 3, stripFrame = 0;
    private int highScoreIndex;
    private ScoreStore recordStore;
    /**
     * chooseObstacleType compares speedBoost with 0 to decide how far ahead the next obstacle
     * spawns.
     */
    float speedBoost = 0.0f, speedMultiplier = 1.0f;
    int rideMode = 0, snowStart = 0, lightFrame = 3, glowX = 0,
            glowLift = 0, propellerFrame = 0, skateFrame = 0, wheelAngle = 0,
            parachuteFrame = 0, flipAngle = 0, giftCount = 0, lastStoneIndex = 0;
    private MIDlet midlet;
    /**
     * Each array holds a pair of images. Index 0 is drawn normally, and paint draws index 1 over
     * it when that item matches selectedIndex.
     */
    private Image[] playButtons, exitButtons, helpButtons, optionButtons,
            aboutButtons, highScoreButtons, soundOnButtons,
            soundOffButtons, menuButtons;
    private Image backButton, blankButton;
    /**
     * The flag is checked only before a player is started. Turning sound off does not stop a
     * player that is already running.
     */
    private boolean soundOn;
    /**
     * A fixed pool of 50 flakes is reused: paint moves each one every frame and re-seeds it once
     * it drifts out of range.
     */
    private Snowflake[] snowflakes;
    private Image[] snowflakeImages;
    static Random sharedRandom = new Random();

    /**
     * Resolves the name against the jar root. When the resource is missing or cannot be decoded,
     * it prints the error and returns null instead of throwing.
     */
    static private Image loadImage(String fileName) {
        try {
            return Image.createImage("/" + fileName);
        } catch (Exception e) {
            System.out.println("Image not load   " + e);
            return null;
        }
    }

    /**
     * Fills ten slots. The first eight load gift (1) through gift (8) in order, and the last two
     * reuse the pictures of gift (4) and gift (6), so index 8 shows the same picture as index 3.
     */
    private void loadGiftImages() {
        giftImages = new Image[10];
        for (int idx = 0; idx < giftImages.length - 2; ++idx) {
            giftImages[idx] = loadImage("gift (" + (idx + 1) + ").png");
        }
        giftImages[giftImages.length - 2] = loadImage("gift (4).png");
        giftImages[giftImages.length - 1] = loadImage("gift (6).png");
    }

    /**
     * The platform calls this when the canvas leaves the screen. A running game is silenced and
     * moved to the pause screen; any other state is left unchanged. Exceptions are swallowed so
     * hiding cannot fail.
     */
    protected final void hideNotify() {
        try {
            if (GameCanvas.state == GameCanvas.playState) {
                stopSounds();
                GameCanvas.state = pauseState;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Full-screen mode is set before the size is read, so screenWidth and screenHeight cover the
     * whole display. Saved scores load first, then the game logic and all images. An exception
     * from the game logic constructor or from loadImages is swallowed here.
     */
    public GameCanvas(MIDlet mIDlet) {
        midlet = mIDlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        loadRecords();
        soundOn = true;
        try {
            gameLogic = new GameScreen(this);
            loadImages();
        } catch (final Exception exception) {
        }
        try {
            // Eight slots, of which only 0, 2, 3 and 7 get a player. playSound with any other
            // index throws inside its own try and does nothing.
            sounds = new Player[8];
            sounds[0] = Manager.createPlayer(getClass().getResourceAsStream("/background.mid"), "audio/midi");
            sounds[2] = Manager.createPlayer(getClass().getResourceAsStream("/Coin.mid"), "audio/midi");
            sounds[3] = Manager.createPlayer(getClass().getResourceAsStream("/gameover.mid"), "audio/midi");
            sounds[7] = Manager.createPlayer(getClass().getResourceAsStream("/blast.mid"), "audio/midi");

        } catch (Exception exception) {
            System.out.println("error  =  " + exception);
            exception.printStackTrace();
        }
        Display.getDisplay(GameCanvas.this.midlet);
    }

    /**
     * When the store is empty, it is seeded with one record through ScoreStore.addRecord. Six zero
     * ints are then written straight to the underlying store, one record each. After that,
     * positions 1 to 5 are read through getScore into highScores, whether the store was just
     * seeded or already held data.
     */
    private void loadRecords() {
        recordStore = new ScoreStore();
        if (recordStore.size() == 0) {
            recordStore.addRecord("1");
            // A new int array is zero-filled, so each seeded score record holds 0.
            int[] values = new int[6];
            // one record per stored score
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                for (int i = 0; i < values.length; i++) {
                    dataStream.writeInt(values[i]);
                    dataStream.flush();
                    // Each pass writes one int, copies out its four bytes and resets the buffer.
                    // The reset keeps each record at exactly one score instead of a growing
                    // prefix.
                    byte[] bytes = byteStream.toByteArray();
                    recordStore.store.addRecord(bytes, 0, bytes.length);
                    byteStream.reset();
                }
                byteStream.close();
                dataStream.close();
            } catch (Exception exception) {
            }
        }
        // The last pass, with i equal to 4, sets highScoreIndex to 4 in both branches. So it
        // always ends on the last, lowest slot, whatever scores were read.
        highScores = new int[5];
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = recordStore.getScore(i + 1);
            if (highScores[i] != 0) {
                highScoreIndex = 4;
            } else {
                highScoreIndex = i;
            }
        }
    }

    /**
     * Loads every image and builds the object pools, then calls resetGame. resetGame reads nearly
     * everything created here, so it has to stay after them. Any exception stops the remaining
     * loading and is printed.
     */
    private void loadImages() {
        try {
            // The slot roles follow how paint uses them. Slot 0 is the left button on the pause
            // and game-over screens, 1 is the right button on game over, 2 is the centre button on
            // pause, and 3 and 4 are the pause screen's right button for sound on and off.
            menuButtons = new Image[5];
            menuButtons[0] = loadImage("buttons/menubtn.png");
            menuButtons[1] = loadImage("buttons/retrybtn.png");
            menuButtons[2] = loadImage("buttons/continuebtn.png");
            menuButtons[3] = loadImage("buttons/soundonbtn.png");
            menuButtons[4] = loadImage("buttons/soundoffbtn.png");
            blankButton = loadImage("buttons/blankbtn.png");
            menuBackground = loadImage("menubg.jpg");
            backButton = loadImage("buttons/backbtn.png");
            playButtons = new Image[2];
            playButtons[0] = loadImage("buttons/playbtn0.png");
            playButtons[1] = loadImage("buttons/playbtn1.png");
            aboutButtons = new Image[2];
            aboutButtons[0] = loadImage("buttons/aboutbtn0.png");
            aboutButtons[1] = loadImage("buttons/aboutbtn1.png");
            helpButtons = new Image[2];
            helpButtons[0] = loadImage("buttons/helpbtn0.png");
            helpButtons[1] = loadImage("buttons/helpbtn1.png");
            exitButtons = new Image[2];
            exitButtons[0] = loadImage("buttons/exitbtn0.png");
            exitButtons[1] = loadImage("buttons/exitbtn1.png");
            optionButtons = new Image[2];
            optionButtons[0] = loadImage("buttons/optionbtn0.png");
            optionButtons[1] = loadImage("buttons/optionbtn1.png");
            highScoreButtons = new Image[2];
            highScoreButtons[0] = loadImage("buttons/highscorebtn0.png");
            highScoreButtons[1] = loadImage("buttons/highscorebtn1.png");
            soundOnButtons = new Image[2];
            soundOnButtons[0] = loadImage("buttons/soundonbtn0.png");
            soundOnButtons[1] = loadImage("buttons/soundonbtn1.png");
            soundOffButtons = new Image[2];
            soundOffButtons[0] = loadImage("buttons/soundoffbtn0.png");
            soundOffButtons[1] = loadImage("buttons/soundoffbtn1.png");
            snowflakeImages = new Image[3];
            for (int index = 0; index < snowflakeImages.length; ++index) {
                snowflakeImages[index] = loadImage("snow" + index + ".png");
            }
            snowflakes = new Snowflake[50];
            for (int index = 0; index < snowflakes.length; ++index) {
                snowflakes[index] = new Snowflake();
            }
            // From here on, many sprites use Image.createImage directly. A missing file therefore
            // throws and skips everything after it, unlike loadImage, which returns null.
            scoreImage = Image.createImage("/score.png");

            lightImages = new Image[4];
            lightImages[0] = Image.createImage("/lightAnimation/la (0).png");
            lightImages[1] = Image.createImage("/lightAnimation/la (1).png");
            lightImages[2] = Image.createImage("/lightAnimation/la (2).png");
            lightImages[3] = Image.createImage("/lightAnimation/la (3).png");

            glowImages = new Image[3];
            glowImages[0] = Image.createImage("/lightAnimation/light (1).png");
            glowImages[1] = Image.createImage("/lightAnimation/light (2).png");
            glowImages[2] = Image.createImage("/lightAnimation/light (3).png");

            planeImages = new Image[5];
            planeImages[0] = Image.createImage("/powers/plan0.png");
            planeImages[1] = Image.createImage("/powers/pfan (1).png");
            planeImages[2] = Image.createImage("/powers/pfan (2).png");
            planeImages[3] = Image.createImage("/powers/pfan (3).png");
            planeImages[4] = Image.createImage("/powers/pfan (4).png");

            scaleImages = new Image[2];
            scaleImages[0] = Image.createImage("/powers/sca0.png");
            scaleImages[1] = Image.createImage("/powers/sca1.png");

            scooterImages = new Image[2];
            scooterImages[0] = Image.createImage("/powers/scooterm (1).png");
            scooterImages[1] = Image.createImage("/powers/scooterm (2).png");

            parachuteImages = new Image[4];
            parachuteImages[0] = Image.createImage("/powers/pa (1).png");
            parachuteImages[1] = Image.createImage("/powers/pa (2).png");
            parachuteImages[2] = Image.createImage("/powers/pa (3).png");
            // Frame 3 repeats the picture of frame 1, so stepping through indices 0 to 3 plays the
            // parachute frames as 1, 2, 3, 2.
            parachuteImages[3] = Image.createImage("/powers/pa (2).png");

            skateImages = new Image[3];
            skateImages[0] = Image.createImage("/powers/ska (1).png");
            skateImages[1] = Image.createImage("/powers/ska (2).png");
            skateImages[2] = Image.createImage("/powers/ska (3).png");

            snowPowerImages = new Image[3];
            snowPowerImages[0] = Image.createImage("/powers/ssnow (1).png");
            snowPowerImages[1] = Image.createImage("/powers/ssnow (2).png");
            snowPowerImages[2] = Image.createImage("/powers/ssnow (3).png");

            obstacleSpawner = new Runner();
            // chooseObstacleType reads obstacleSpawner.y back on every relaunch, so this first
            // launch sets the height that later spawns reuse.
            obstacleSpawner.launch(10.0f, 0.4f, 0.0f, 0.0f, 0, 0);
            vehicleImages = new Image[5];
            vehicleImages[0] = Image.createImage("/powers/shoes.png");
            vehicleImages[1] = Image.createImage("/powers/skatboard.png");
            vehicleImages[2] = Image.createImage("/powers/plan.png");
            vehicleImages[3] = Image.createImage("/powers/perasuite.png");
            vehicleImages[4] = Image.createImage("/powers/scooter.png");

            waveSprite = Image.createImage("/ws.png");
            backgroundStrips = new Image[2];
            for (int index = 0; index < backgroundStrips.length; ++index) {
                backgroundStrips[index] = Image.createImage("/ww (" + (index + 1) + ").jpg");
            }
            fontStrip = Image.createImage("/font_strip.png");
            splashImage = loadImage("splashtext.jpg");
            pauseImages = new Image[2];
            pauseImages[0] = loadImage("pause0.png");
            pauseImages[1] = loadImage("pause0.png");
            platformImages = new Image[2];
            platformImages[0] = loadImage("l1.png");
            platformImages[1] = platformImages[0];
            questionImages = new Image[2];
            questionImages[0] = loadImage("q1.png");
            questionImages[1] = loadImage("q1.png");
            jumpButtonImage = loadImage("ch_jump.png");
            // A 4 by 2 grid. The inner bound boxImages.length / 2 equals 2, the inner size, so
            // files box00, box01 through box31 fill every cell.
            boxImages = new Image[4][2];
            for (int i = 0; i < boxImages.length; i++) {
                for (int j = 0; j < boxImages.length / 2; j++) {
                    boxImages[i][j] = loadImage("box" + i + j + ".png");
                }
            }
            skyImage = loadImage("sky.jpg");
            boxSpawner = new Runner();
            // frontClouds and backClouds share one loop because both have length 2. The loop bound
            // is taken from backClouds.
            frontClouds = new Obstacle[2];
            backClouds = new Obstacle[2];
            for (int i = 0; i < backClouds.length; i++) {
                frontClouds[i] = new Obstacle();
                backClouds[i] = new Obstacle();
            }
            midClouds = new Obstacle[2];
            for (int i = 0; i < midClouds.length; i++) {
                midClouds[i] = new Obstacle();
            }
            distantSprites = new Obstacle[2];

            for (int i = 0; i < distantSprites.length; i++) {
                distantSprites[i] = new Obstacle();
            }

            lifeOrb = new Runner();
            player = new Avatar();
            // Eight stones form the floor. resetGame lays them out end to end, and lastStoneIndex
            // starts at the last of them.
            stones = new Obstacle[8];
            for (int i = 0; i < stones.length; i++) {
                stones[i] = new Obstacle();
            }
            lifeImage = loadImage("lifeon.png");
            kmImage = loadImage("km.png");
            splitChImages();
            loadGiftImages();
            blastImages = new Image[2];
            Image blastSprites = loadImage("blast.png");
            // blast.png is cut into two equal-width vertical strips. For a sheet 100 pixels wide,
            // frame 0 takes x 0 to 49 and frame 1 takes x 50 to 99.
            blastImages[0] = Image.createImage(blastSprites, 0 * blastSprites.getWidth() / blastImages.length, 0, blastSprites.getWidth() / blastImages.length, blastSprites.getHeight(), 0);
            blastImages[1] = Image.createImage(blastSprites, 1 * blastSprites.getWidth() / blastImages.length, 0, blastSprites.getWidth() / blastImages.length, blastSprites.getHeight(), 0);
            // Called only after player, stones, clouds, runnerImages, boxImages and skyImage
            // exist, because resetGame reads all of them.
            resetGame();
            lastStoneIndex = stones.length - 1;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Picks the next obstacle kind from a pool that grows with distance, then relaunches
     * obstacleSpawner. Between 30 and 100 the kinds are 0 and 4; kind 1 joins above 100, kind 2
     * above 200 and kind 3 above 300, all equally likely. For distance 150, nextInt(3) returning 2
     * gives kind 1. The bounds are strict, so at 30 or below, and at exactly 100, 200 or 300, kind
     * keeps its previous value.
     */
    final void chooseObstacleType() {
        int a;
        if (distance > 30 && distance < 100) {
            a = random.nextInt(2);
            switch (a) {
                case 0:
                    obstacleSpawner.kind = 0;
                    break;
                case 1:
                    obstacleSpawner.kind = 4;
                    break;
            }
        } else if (distance > 100 && distance < 200) {
            a = random.nextInt(3);
            switch (a) {
                case 0:
                    obstacleSpawner.kind = 0;
                    break;
                case 1:
                    obstacleSpawner.kind = 4;
                    break;
                case 2:
                    obstacleSpawner.kind = 1;
                    break;
            }
        } else if (distance > 200 && distance < 300) {
            a = random.nextInt(4);
            switch (a) {
                case 0:
                    obstacleSpawner.kind = 0;
                    break;
                case 1:
                    obstacleSpawner.kind = 4;
                    break;
                case 2:
                    obstacleSpawner.kind = 1;
                    break;
                case 3:
                    obstacleSpawner.kind = 2;
                    break;
            }
        } else if (distance > 300) {
            a = random.nextInt(5);
            switch (a) {
                case 0:
                    obstacleSpawner.kind = 0;
                    break;
                case 1:
                    obstacleSpawner.kind = 4;
                    break;
                case 2:
                    obstacleSpawner.kind = 1;
                    break;
                case 3:
                    obstacleSpawner.kind = 2;
                    break;

                case 4:
                    obstacleSpawner.kind = 3;
                    break;
            }
        }
        // With no speed boost the obstacle starts at x 10. With any boost it starts at x 20, twice
        // as far ahead.
        if (speedBoost == 0) {
            obstacleSpawner.launch(10.0f, obstacleSpawner.y,
                    0.0f, 0.0f, obstacleSpawner.kind, 0);
        } else {
            obstacleSpawner.launch(20.0f, obstacleSpawner.y,
                    0.0f, 0.0f, obstacleSpawner.kind, 0);
        }
    }

    /**
     * Prepares a new life. It clears flip, ride, blast and boost state, re-lays the stone floor,
     * cloud layers and spawners, asks gameLogic to create its hazards, and restores the base
     * physics values. While lives remain, distance, score and snow carry over.
     */
    final void resetGame() {
        lifeOrbMoving = false;
        player.flipping = false;
        giftCount = 0;
        chooseObstacleType();
        speedMultiplier = 1.0f;
        speedBoost = 0;
        rideMode = 0;
        // The stone image is reloaded on every reset. With only one image, i % 1 gives 0, so every
        // stone uses index 0.
        stoneImages = new Image[1];
        stoneImages[0] = loadImage("stone.png");
        gameLogic.boosting = exploding = false;
        gapCount = blastFrame = blastTicks = stripFrame = 0;
        gameLogic.passedHalf = gameLogic.active = false;
        gameLogic.gameOver = false;
        // Stones are placed end to end in steps of one image width, as a fraction of the screen.
        // With a 60-pixel stone on a 240-pixel screen, x runs 0, 0.25 up to 1.75. With a 40-pixel
        // stone on a 297-pixel screen, y = (297 - 20) / 297, about 0.933, which rests the stone on
        // the bottom edge.
        for (int i = 0; i < stones.length; i++) {
            stones[i].imageIndex = i % stoneImages.length;
            float x = i
                    * ((float) stoneImages[stones[i].imageIndex].getWidth() / screenWidth);
            stones[i].place(x, ((screenHeight - (stoneImages[stones[i].imageIndex]
                    .getHeight() / 2)) / screenHeight), stones[i].imageIndex);
        }
        // The player starts at x 0.17, standing on stone 0. Its y is the stone's y minus half the
        // runner frame height, as a fraction of the screen.
        player.moveTo(0.17f, stones[0].y
                - runnerImages[0].getHeight() / 2 / screenHeight, 0.0f);
        // Each layer lays its two tiles one image width apart. The front and back rows start 0.07
        // further left, and i % 2 alternates the image index.
        for (int i = 0; i < backClouds.length; i++) {
            frontClouds[i].place(
                    i * ((float) platformImages[0].getWidth() / screenWidth)
                    - .07f, 0.05f, i % 2);
            backClouds[i].place(
                    i * ((float) questionImages[0].getWidth() / screenWidth)
                    - .07f, 0.25f, i % 2);
        }
        for (int i = 0; i < midClouds.length; i++) {
            midClouds[i].place(
                    i * ((float) backgroundStrips[0].getWidth() / screenWidth),
                    0.7f, i % 2);
        }
        for (int i = 0; i < distantSprites.length; i++) {
            distantSprites[i].place(
                    i * ((float) skyImage.getWidth() / screenWidth), 0.0f, i % 2);
        }
        // The life orb launches at x 1.2 with the same y that chooseObstacleType just left in
        // obstacleSpawner.
        lifeOrb.launch(1.2f, obstacleSpawner.y, .01f, 0.0f, 0, 50);
        gameLogic.createHazards();
        // The box spawner starts 0.25 beyond the last stone. Its y is the last stone's y minus
        // half a box height, so the box rests on that stone.
        boxSpawner.launch(stones[stones.length - 1].x + 0.25f,
                stones[stones.length - 1].y
                - (boxImages[0][0].getHeight() / 2 / screenHeight), .01f, 0.0f, 0,
                50);
        scrollSpeed = 0.02f;
        // jumpSpeed is negative, and the key handler applies it as the player's vy when a jump or
        // flip starts.
        jumpSpeed = -0.07f;
        gravity = 0.01f;
        if (lives <= 0) {
            distance = 0;
            lives = 3;
            currentScore = 0;
            snowing = false;
        }
    }

    /**
     * In every handler below, event type 2 means release, 1 means drag and 0 means press. A
     * release on the splash state 21 opens the main menu; a press or drag there does nothing.
     */
    public final void pointerReleased(int arg1, int arg2) {
        switch (GameCanvas.state) {
            case playState:
                gameLogic.onTouch(2, arg1, arg2);
                break;
            case mainMenu:
                handleMainMenuTouch(2, arg1, arg2);
                break;
            case 21:
                GameCanvas.state = mainMenu;
                break;
            case playerOptions:
                handleOptionsTouch(2, arg1, arg2);
                break;
            case helpState:
            case highScoreState:
                handleBackOnlyTouch(2, arg1, arg2);
                break;
            case gameOverState:
                handleGameOverTouch(2, arg1, arg2);
                break;
            case pauseState:
                handlePauseTouch(2, arg1, arg2);
                break;

            case aboutState:
                handleAboutTouch(2, arg1, arg2);
                break;
        }
    }

    /**
     * Drags pass type 1. handleMainMenuTouch and handleGameOverTouch update the highlight on every
     * event, drags included. The other menu handlers react only to types 0 and 2.
     */
    protected final void pointerDragged(int arg1, int arg2) {
        switch (GameCanvas.state) {
            case playState:
                gameLogic.onTouch(1, arg1, arg2);
                break;
            case mainMenu:
                handleMainMenuTouch(1, arg1, arg2);
                break;
            case playerOptions:
                handleOptionsTouch(1, arg1, arg2);
                break;
            case helpState:
            case highScoreState:
                handleBackOnlyTouch(1, arg1, arg2);
                break;
            case gameOverState:
                handleGameOverTouch(1, arg1, arg2);
                break;
            case pauseState:
                handlePauseTouch(1, arg1, arg2);
                break;
            case aboutState:
                handleAboutTouch(1, arg1, arg2);
                break;
        }
    }

    /**
     * A press on most menus records which button is under the finger. The matching release then
     * acts only if it still falls inside that button.
     */
    public final void pointerPressed(int arg1, int arg2) {
        switch (GameCanvas.state) {
            case playState:
                gameLogic.onTouch(0, arg1, arg2);
                break;
            case mainMenu:
                handleMainMenuTouch(0, arg1, arg2);
                break;
            case playerOptions:
                handleOptionsTouch(0, arg1, arg2);
                break;
            case helpState:
            case highScoreState:
                handleBackOnlyTouch(0, arg1, arg2);
                break;
            case gameOverState:
                handleGameOverTouch(0, arg1, arg2);
                break;
            case pauseState:
                handlePauseTouch(0, arg1, arg2);
                break;
            case aboutState:
                handleAboutTouch(0, arg1, arg2);
                break;
        }
    }

    protected final void keyReleased(int arg0) {
    }

    /**
     * A press highlights the back button only if it lands inside it. A release returns to the main
     * menu only if that button was highlighted and the finger is still inside, so sliding off
     * before lifting cancels. It always returns true.
     */
    private boolean handleAboutTouch(int eventType, int x, int y) {
        if (eventType == 0) {
            selectedIndex = 0;
            // The back button's rectangle sits 10 pixels in from the bottom-right corner, where
            // drawBackButton anchors it with BOTTOM | RIGHT.
            if (isInside(getWidth() - backButton.getWidth() - 10,
                    getHeight() - backButton.getHeight() - 10,
                    backButton.getWidth(), backButton.getHeight(), x, y)) {
                selectedIndex = 1;
            }
        }
        if (eventType == 2) {
            switch (selectedIndex) {
                case 1:
                    if (isInside(getWidth() - backButton.getWidth() - 10,
                            getHeight() - backButton.getHeight() - 10,
                            backButton.getWidth(), backButton.getHeight(), x, y)) {
                        GameCanvas.state = mainMenu;
                    }
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Dispatches a key press by state. In menus, UP and DOWN move selectedIndex with wraparound
     * and FIRE activates the highlighted item. The fixed codes -6 and -7 act as the two command
     * keys on several screens.
     */
    protected final void keyPressed(int keyCode) {
        switch (GameCanvas.state) {
            case GameCanvas.playState: {
                int key = keyCode;
                // The game action is worked out from the raw code before the letter remapping
                // below. The remapping therefore affects only the direct comparisons with 53 and
                // -7.
                int action = gameLogic.getGameAction(key);
                // map QWERTY letters onto the numeric keypad layout
                if (key == 114) {
                    key = 49;
                }
                if (key == 116) {
                    key = 50;
                }
                if (key == 121) {
                    key = 51;
                }
                if (key == 102) {
                    key = 52;
                }
                if (key == 103) {
                    key = 53;
                }
                if (key == 104) {
                    key = 54;
                }
                if (key == 118) {
                    key = 55;
                }
                if (key == 98) {
                    key = 56;
                }
                if (key == 110) {
                    key = 57;
                }
                if (key == 117) {
                    key = 42;
                }
                if (key == 106) {
                    key = 35;
                }
                if (key == 109) {
                    key = 48;
                }
                // Any one of three triggers starts a jump: FIRE, UP, or a code that ends up as 53.
                // For example the letter g, code 103, becomes 53, the code of the 5 key.
                if (action == Canvas.FIRE || action == Canvas.UP || key == 53) {
                    // A ground jump needs the player grounded and standing on a stone, meaning
                    // stoneIndex is 0 or more. First every stone is snapped to its resting height
                    // and shifted left by one scroll step, with a landing check against each. Then
                    // the jump is applied: airborne, vertical speed jumpSpeed and a 0.08 lift.
                    if (!player.airborne && player.stoneIndex >= 0) {
                        for (int i = 0; i < stones.length; i++) {
                            stones[i].y = 1.0f - stoneImages[stones[i].imageIndex].getHeight() / screenHeight / 2.0f;
                        }
                        for (int i = 0; i < stones.length; i++) {
                            stones[i].x = stones[i].x - scrollSpeed;
                            if (GameScreen.collides(stones[i].x, stones[i].y,
                                    stoneImages[stones[i].imageIndex].getWidth() / screenWidth / 2.0f,
                                    stoneImages[stones[i].imageIndex].getHeight() / screenHeight / 2.0f,
                                    player.posX, player.posY,
                                    runnerImages[0].getHeight() / screenHeight / 2.0f)) {
                                player.moveTo(player.posX, player.posY, 0.0f);
                                player.vy = 0.0f;
                                player.airborne = false;
                            }
                        }
                        player.airborne = true;
                        player.vy = jumpSpeed;
                        player.posY = player.posY - 0.08f;
                        gameLogic.sliding = true;
                    } else if (player.airborne && !player.flipping && player.stoneIndex > -1) {
                        player.flipping = true;
                        player.vy = jumpSpeed;
                        player.posY = player.posY + 0.01f;
                    }
                    selectedIndex = 0;
                }
                // Code -7 during play silences all players, pauses the game and highlights the
                // first pause item.
                if (key == -7) {
                    stopSounds();
                    GameCanvas.state = pauseState;
                    selectedIndex = 1;
                }
                break;
            }
            case GameCanvas.mainMenu:
                int keyStates = keyCode;
                int gameAction = getGameAction(keyStates);
                switch (gameAction) {
                    // Selection wraps within 1 to 4. UP from 1 goes to 4, and DOWN from 4 goes to
                    // 1.
                    case Canvas.UP:
                        if (selectedIndex != 1) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 4;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selectedIndex != 4) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 1;
                        }
                        break;
                    case Canvas.FIRE:
                        switch (selectedIndex) {
                            // Play starts in gameViewState. That state paints the game but sends
                            // no keys or touches to gameLogic.
                            case 1:
                                selectedIndex = 0;
                                GameCanvas.state = gameViewState;
                                gameLogic.reset();
                                selectedIndex = 0;
                                break;
                            case 2:
                                GameCanvas.state = aboutState;
                                selectedIndex = 0;
                                break;
                            case 3:
                                selectedIndex = 1;
                                GameCanvas.state = playerOptions;
                                break;

                            // The exit sequence runs once. After the first request
                            // isEndInstanceRunning stays true, so later presses of this item
                            // return at once. The settings go into configHashTable, and showAtEnd
                            // is called on a manager built from the MIDlet and that table.
                            case 4:
                                vservMidlet = midlet;
                                if (isEndInstanceRunning) {
                                    return;
                                }
                                isEndInstanceRunning = true;
                                configHashTable = new Hashtable();
                                configHashTable.put("staticAdOnlyOnFailure", "false");
                                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                                configHashTable.put("viewMandatory", "true");
                                configHashTable.put("showAt", "both");
                                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                                configHashTable.put("staticAdPosition", "0");
                                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                                configHashTable.put("showAds", "true");
                                new VservManager(vservMidlet, configHashTable).showAtEnd();
                                return;
                        }
                        break;
                }
                break;
            case GameCanvas.gameOverState:
                // Code -6 on the game-over screen returns to the main menu and restores lives,
                // distance, score, stone index, snow and speed multiplier for a fresh run.
                if (keyCode == -6) {
                    GameCanvas.state = mainMenu;
                    selectedIndex = 1;
                    lives = 3;
                    distance = 0;
                    currentScore = 0;
                    lastStoneIndex = stones.length - 1;
                    snowing = false;
                    snowStart = 0;
                    speedMultiplier = 1.0f;
                }
                // Code -7 retries. It stops every player, resets the game logic, starts slot 0 if
                // sound is on, and shows the game in gameViewState.
                if (keyCode == -7) {
                    stopSounds();
                    gameLogic.reset();
                    playSound(0);
                    GameCanvas.state = gameViewState;
                    selectedIndex = 0;
                }
                break;
            case GameCanvas.helpState:
            case GameCanvas.highScoreState:
                // On help and high scores, -7 goes back to the options screen rather than the main
                // menu.
                if (keyCode == -7) {
                    GameCanvas.state = playerOptions;
                    selectedIndex = 1;
                }
                break;
            case GameCanvas.playerOptions:
                keyStates = keyCode;
                gameAction = getGameAction(keyStates);
                switch (gameAction) {
                    // Options selection wraps within 1 to 3. FIRE opens help on 1, high scores on
                    // 2, and toggles the sound flag on 3.
                    case Canvas.UP:
                        if (selectedIndex != 1) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 3;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selectedIndex != 3) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 1;
                        }
                            break;
                    case Canvas.FIRE:
                        switch (selectedIndex) {
                            case 1:
                                GameCanvas.state = helpState;
                                selectedIndex = 0;
                                break;
                            case 2:
                                GameCanvas.state
                                        = highScoreState;
                                break;
                            case 3:
                                soundOn = !soundOn;
                                break;
                        }
                        break;
                }
                // This check runs after the action switch, so -7 returns to the main menu with
                // Play highlighted whatever item is selected.
                if (keyCode == -7) {
                    GameCanvas.state = mainMenu;
                    selectedIndex = 1;
                }
                break;

            case GameCanvas.aboutState:
                keyStates = keyCode;
                gameAction = getGameAction(keyStates);
                switch (gameAction) {
                    // FIRE and -7 both leave the about screen for the main menu.
                    case Canvas.FIRE:
                        GameCanvas.state = mainMenu;
                        selectedIndex = 1;
                        break;
                }
                if (keyCode == -7) {
                    GameCanvas.state = mainMenu;
                    selectedIndex = 1;
                }
                break;

            case GameCanvas.pauseState:
                keyStates = keyCode;
                gameAction = getGameAction(keyStates);
                switch (gameAction) {
                    case Canvas.UP:
                        // Pause selection wraps within 1 to 3. FIRE on 1 ends the run and goes to
                        // the menu, on 2 resumes in playState, and on 3 toggles the sound flag.
                        if (selectedIndex != 1) {
                            selectedIndex--;
                        } else {
                            selectedIndex = 3;
                        }
                        break;
                    case Canvas.DOWN:
                        if (selectedIndex != 3) {
                            selectedIndex++;
                        } else {
                            selectedIndex = 1;
                        }
                            break;
                    case Canvas.FIRE:
                        switch (selectedIndex) {
                            case 1:
                                GameCanvas.state = mainMenu;
                                selectedIndex = 1;
                                lives = 3;
                                distance = 0;
                                snowing = false;
                                snowStart = 0;
                                speedMultiplier = 1.0f;
                                currentScore = 0;
                                break;
                            case 2:
                                GameCanvas.state = playState;
                                break;
                            case 3:
                                soundOn = !soundOn;
                                break;
                        }
                }
                break;

            // States 17 and 18 move forward one step per -7 press. 18 is tested before 17, so a
            // press in 17 stops at 18 instead of falling through to gameViewState in the same
            // call.
            case 17:
            case 18:
                if (keyCode == -7) {
                    if (GameCanvas.state == 18) {
                        GameCanvas.state = gameViewState;
                    }
                    if (GameCanvas.state == 17) {
                        GameCanvas.state = 18;
                    }
                }
                break;
            // Any key leaves the splash state for the main menu.
            case 21:
                GameCanvas.state = mainMenu;
                break;
        }
    }

    /**
     * Draws an integer digit by digit from fontStrip, which is cut into 11 equal cells; digit d
     * uses cell d because its index is its character code minus '0'. With a 220-pixel strip each
     * cell is 20 wide. So 305 copies from source x 60, 0 and 100 to x, x + 20 and x + 40.
     */
    final void drawScore(Graphics gfx, int score, int x, int y) {
        String scoreText = "" + score;
        int index = 0;
        while (index < scoreText.length()) {
            char ch = scoreText.charAt(index);
            int imgIndex = ch - 48;
            int srcX = imgIndex * fontStrip.getWidth() / 11;
            gfx.drawRegion(fontStrip, srcX, 0, fontStrip.getWidth() / 11,
                    fontStrip.getHeight(), 0, x + index
                    * fontStrip.getWidth() / 11, y, 0);
            ++index;
        }
    }

    /**
     * Clears the canvas to white and draws the screen for the current state. Some states also
     * change state while painting: the intro moves to 21, and game over with lives left restarts
     * play.
     */
    public final void paint(Graphics graphics) {
        Graphics gfx = graphics;
        Graphics gfx2 = graphics;
        Graphics gfx1 = graphics;
        gfx.setColor(255, 255, 255);
        gfx.fillRect(0, 0, getWidth(), getHeight());
        switch (GameCanvas.state) {
            // The intro is drawn once; the next paint shows state 21, which draws the same two
            // images.
            case GameCanvas.intro:
                gfx1.drawImage(this.skyImage, this.getWidth() / 2,
                        this.getHeight() / 2, 0x03);
                gfx1.drawImage(this.splashImage, (int) (this.screenWidth / 2),
                        (int) (this.screenHeight / 2), 0x03);
                GameCanvas.state = 21;
                break;
            case GameCanvas.playState:
            case GameCanvas.gameViewState:
                gameLogic.paint(graphics);
                // Snow uses normalized coordinates from -1 to 1 with y pointing up, turned into
                // pixels by toScreenX and toScreenY. Each frame a flake moves 0.005 to the left
                // and by its drift. Drift is negative, so the flake moves down the screen.
                if (snowing) {
                    for (int i = 0; i < snowflakes.length; ++i) {
                        Image snowImg = snowflakeImages[snowflakes[i].imageIndex];
                        graphics.drawImage(snowImg,
                                toScreenX(snowflakes[i].x),
                                toScreenY(snowflakes[i].y), 0x03);
                        snowflakes[i].x -= 0.005f;
                        snowflakes[i].y += snowflakes[i].drift;
                        // A flake is re-seeded once it falls below -1.1 or leaves x between -2.1
                        // and 2.1. It restarts at y 1.1, which on a 297-pixel screen is pixel -14,
                        // just above the top. Its new drift lies between -0.011 and -0.01. Its new
                        // x lies in [0, 2) when movesLeft is true, otherwise in (-2, 0].
                        if (snowflakes[i].y < -1.1
                                || snowflakes[i].x < -2.1
                                || snowflakes[i].x > 2.1) {
                            snowflakes[i].x = (snowflakes[i].movesLeft())
                                    ? 2.0f * sharedRandom.nextFloat()
                                    : -2.0f * sharedRandom.nextFloat();
                            snowflakes[i].y = 1.1f;
                            snowflakes[i].drift = -(sharedRandom.nextFloat() * 0.001f
                                    + 0.01f);
                            snowflakes[i].imageIndex = sharedRandom.nextInt(3);
                        }
                    }
                }
                break;
            case mainMenu:
                try {
                    gfx2.drawImage(menuBackground, getWidth() / 2,
                            getHeight() / 2, 3);
                    // Anchor 17 is HCENTER | TOP. Buttons stack one play-button height apart from
                    // height / 11, and the exit button is raised 10 pixels. For a 297-pixel screen
                    // and 50-pixel buttons, the tops are at 27, 77, 127 and 167.
                    gfx2.drawImage(playButtons[0], getWidth() / 2, getHeight() / 11, 17);
                    gfx2.drawImage(aboutButtons[0], getWidth() / 2,
                            getHeight() / 11 + 1 * playButtons[0].getHeight(), 17);
                    gfx2.drawImage(optionButtons[0], getWidth() / 2,
                            getHeight() / 11 + 2 * playButtons[0].getHeight(), 17);
                    gfx2.drawImage(exitButtons[0], getWidth() / 2,
                            getHeight() / 11 + 3 * playButtons[0].getHeight() - 10, 17);
                    // The highlighted image is drawn over the normal one at the same anchor, so
                    // only the selected item changes look.
                    switch (this.selectedIndex) {
                        case 1:
                            gfx2.drawImage(playButtons[1], getWidth() / 2, getHeight() / 11, 17);
                            break;
                        case 2:
                            gfx2.drawImage(aboutButtons[1], getWidth() / 2, getHeight() / 11 + 1 * playButtons[0].getHeight(), 17);
                            break;
                        case 3:
                            gfx2.drawImage(optionButtons[1], getWidth() / 2, getHeight() / 11 + 2 * playButtons[0].getHeight(), 17);
                            break;
                        case 4:
                            gfx2.drawImage(exitButtons[1], getWidth() / 2, getHeight() / 11 + 3 * playButtons[0].getHeight() - 10, 17);
                            break;
                    }
                } catch (Exception _ex) {
                }
                break;
            case playerOptions:
            case highScoreState:
                System.out.println("GameHightScore ::: 4");
                try {
                    gfx2.drawImage(menuBackground, getWidth() / 2, getHeight() / 2, 3);
                    // Anchor 40 is BOTTOM | RIGHT, putting the back button's corner 10 pixels in
                    // from the bottom-right of the screen.
                    gfx2.drawImage(backButton, getWidth() - 10, getHeight() - 10, 40);
                    if (state == playerOptions) {
                        // Options rows stack from height / 8 in steps of one play-button height:
                        // help, high scores, then the sound button for the current setting.
                        gfx2.drawImage(helpButtons[0], getWidth() / 2,
                                getHeight() / 8, 17);
                        gfx2.drawImage(highScoreButtons[0],
                                getWidth() / 2, getHeight() / 8 + 1
                                * playButtons[0].getHeight(), 17);
                        if (soundOn) {
                            gfx2.drawImage(soundOnButtons[0], getWidth() / 2,
                                    getHeight() / 8 + 2 * playButtons[0].getHeight(), 17);
                        } else {
                            gfx2.drawImage(soundOffButtons[0],
                                    getWidth() / 2, getHeight() / 8 + 2
                                    * playButtons[0].getHeight(), 17);
                        }
                        switch (selectedIndex) {
                            case 1:
                                gfx2.drawImage(helpButtons[1], getWidth() / 2, getHeight() / 8, 17);
                                break;
                            case 2:
                                gfx2.drawImage(highScoreButtons[1], getWidth() / 2, getHeight() / 8 + 1 * playButtons[0].getHeight(), 17);
                                break;
                            case 3:
                                if (soundOn) {
                                    gfx2.drawImage(soundOnButtons[1], getWidth() / 2, getHeight() / 8 + 2 * playButtons[0].getHeight(), 17);
                                } else {
                                    gfx2.drawImage(soundOffButtons[1], getWidth() / 2, getHeight() / 8 + 2 * playButtons[0].getHeight(), 17);
                                }
                                break;
                        }
                    }
                    if (state == highScoreState) {

                        // Five blank plates stack from height / 4, one plate height apart, behind
                        // the ranks and scores.
                        gfx2.drawImage(blankButton, getWidth() / 2, getHeight() / 4, 17);
                        gfx2.drawImage(blankButton, getWidth() / 2, getHeight() / 4 + blankButton.getHeight(), 17);
                        gfx2.drawImage(blankButton, getWidth() / 2, getHeight() / 4 + 2 * blankButton.getHeight(), 17);
                        gfx2.drawImage(blankButton, getWidth() / 2, getHeight() / 4 + 3 * blankButton.getHeight(), 17);
                        gfx2.drawImage(blankButton, getWidth() / 2, getHeight() / 4 + 4 * blankButton.getHeight(), 17);
                        // The left shift is the digit count of the value at position 0 times one
                        // twentieth of the strip width. For a value of 0 and a 220-pixel strip,
                        // that is 1 × 11 = 11 pixels. The local float hides the field with the
                        // same name.
                        String textDistance = recordStore.getScore(0) + "";
                        float distance = (float) textDistance.length() * (fontStrip.getWidth() / 20);
                        // Rank labels 1 to 5 sit at normalized x -0.16 and rows y 0.47 down to
                        // -0.20. On a 240 by 297 screen, the first label lands at pixel x 100, y
                        // 78, before the shift.
                        drawScore(gfx2, 1, toScreenX(-0.16f) - (int) distance, toScreenY(0.47f));
                        drawScore(gfx2, 2, toScreenX(-0.16f) - (int) distance, toScreenY(0.29f));
                        drawScore(gfx2, 3, toScreenX(-0.16f) - (int) distance, toScreenY(0.13f));
                        drawScore(gfx2, 4, toScreenX(-0.16f) - (int) distance, toScreenY(-.04f));
                        drawScore(gfx2, 5, toScreenX(-0.16f) - (int) distance, toScreenY(-0.20f));
                        // Scores at positions 1 to 5 are read from the store on every paint and
                        // drawn at normalized x 0, the horizontal centre, on the same rows as
                        // their ranks.
                        drawScore(gfx2, recordStore.getScore(1), toScreenX(0) - (int) distance, toScreenY(0.47f));
                        drawScore(gfx2, recordStore.getScore(2), toScreenX(0) - (int) distance, toScreenY(0.29f));
                        drawScore(gfx2, recordStore.getScore(3), toScreenX(0) - (int) distance, toScreenY(0.13f));
                        drawScore(gfx2, recordStore.getScore(4), toScreenX(0) - (int) distance, toScreenY(-.04f));
                        drawScore(gfx2, recordStore.getScore(5), toScreenX(0) - (int) distance, toScreenY(-0.20f));
                    }
                    drawBackButton(gfx2);
                } catch (Exception _ex) {
                }
                break;
            case GameCanvas.helpState:
                // The help screen fills black, then draws the sky centred and the help text from
                // the top-left corner. The help image is loaded again on each paint while this
                // state holds, and the about image is released.
                gfx1.setColor(0, 0, 0);
                gfx1.fillRect(0, 0, this.getWidth(), this.getHeight());
                aboutImage = null;
                helpImage = loadImage("helptext.jpg");
                gfx1.drawImage(this.skyImage, this.getWidth() / 2,
                        this.getHeight() / 2, 0x03);
                gfx1.drawImage(this.helpImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                drawBackButton(gfx1);
                break;
            case GameCanvas.pauseState:
                try {
                    // The pause background is created from its resource on every frame. Its three
                    // buttons are anchored LEFT | BOTTOM at x 10, HCENTER | BOTTOM at the centre,
                    // and RIGHT | BOTTOM 10 pixels from the right edge.
                    gfx.drawImage(Image.createImage("/gamepausedbg.jpg"),
                            getWidth() / 2, getHeight() / 2, 3);
                    gfx.drawImage(menuButtons[0], 10, getHeight() - 10, 4 | 32);
                    gfx.drawImage(menuButtons[2], this.getWidth() / 2,
                            getHeight() - 10, 1 | 32);
                    if (soundOn) {
                        gfx.drawImage(menuButtons[3],
                                getWidth() - 10, getHeight() - 10, 8 | 32);
                    } else {
                        gfx.drawImage(menuButtons[4],
                                getWidth() - 10, getHeight() - 10, 8 | 32);
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
                break;
            case GameCanvas.gameOverState:
                // With lives left, game over skips its own screen: it silences the players, resets
                // the logic and resumes in gameViewState without drawing. Only with no lives left
                // is the game-over screen shown.
                if (this.lives > 0) {
                    stopSounds();
                    gameLogic.reset();
                    state = gameViewState;
                    break;
                } else {
                    try {
                        gfx2.drawImage(Image.createImage("/gameoverbg.jpg"),
                                this.getWidth() / 2, this.getHeight() / 2, 0x03);
                        // Anchors TOP | LEFT and TOP | RIGHT, with the top set one button height
                        // plus 10 above the bottom edge, so both buttons end 10 pixels above the
                        // bottom. These are the rectangles handleGameOverTouch tests.
                        gfx.drawImage(menuButtons[0], 10, getHeight()
                                - menuButtons[0].getHeight() - 10,
                                16 | 4);
                        gfx.drawImage(menuButtons[1], getWidth() - 10,
                                getHeight() - menuButtons[0].getHeight()
                                - 10, 16 | 8);
                    } catch (Exception ex) {
                    }
                    // Score and distance share a left edge a quarter of the way across, placed
                    // below the one-third line and just below the middle of the screen.
                    drawScore(gfx2, this.currentScore, this.getWidth() / 4 - 10, this.getHeight() / 3 + 40);
                    drawScore(gfx2, this.distance, this.getWidth() / 4 - 10, this.getHeight() / 2 + 45);
                }
                break;
            case GameCanvas.aboutState:
                // Mirrors the help case: the help image is released and the about text is loaded
                // again on each paint, then drawn centred over the sky.
                helpImage = null;
                aboutImage = loadImage("aboutustext.jpg");
                gfx1.setColor(0, 0, 0);
                gfx1.fillRect(0, 0, this.getWidth(), this.getHeight());
                gfx1.drawImage(this.skyImage, this.getWidth() / 2,
                        this.getHeight() / 2, 0x03);
                gfx1.drawImage(this.aboutImage, (int) (this.screenWidth / 2),
                        (int) this.screenHeight / 2, 0x03);
                drawBackButton(gfx1);
                break;
            // State 21 keeps showing the splash until keyPressed or pointerReleased moves to the
            // main menu.
            case 21:
                gfx.drawImage(skyImage, getWidth() / 2, getHeight() / 2, 0x03);
                gfx.drawImage(splashImage, (int) (screenWidth / 2), (int) (screenHeight / 2), 0x03);
                break;
        }
        // Requesting the next repaint from inside paint keeps frames coming without a separate
        // loop. The 50 ms sleep in the painting call limits the rate to about one frame per 50 ms
        // plus drawing time.
        repaint();
        try {
            Thread.sleep(50L);
        } catch (InterruptedException interruptedException) {
        }
    }

    /**
     * Sleeps 50 ms and requests one repaint. After that, paint's own repaint call keeps the
     * redraws going.
     */
    public final void run() {
        try {
            Thread.sleep(50L);
            repaint();
        } catch (InterruptedException _ex) {
        }
    }

    /**
     * Cuts ch.png into 12 equal-width frames laid side by side. For a 360-pixel sheet each frame
     * is 30 wide, and frame 5 starts at x 150. Frame starts use integer division, so any columns
     * left over at the right edge go unused.
     */
    private void splitChImages() {
        runnerImages = new Image[12];
        Image source = loadImage("ch.png");
        for (int frameNum = 0; frameNum < runnerImages.length; frameNum++) {
            runnerImages[frameNum] = Image.createImage(source, frameNum
                    * source.getWidth() / runnerImages.length, 0, (source
                    .getWidth() / runnerImages.length), source.getHeight(), 0);
        }
    }

    /**
     * Recomputes the highlight from the finger position on every event: the left button gives 1
     * and the right button gives 2. A release on the left button ends the run, goes to the main
     * menu and silences the players. A release on the right button retries, starting the
     * background player and showing the game. It always returns true.
     */
    private boolean handleGameOverTouch(int eventType, int x, int y) {
        selectedIndex = 0;
        boolean isLeft = isInside(10, getHeight() - menuButtons[0].getHeight() - 10, menuButtons[0].getWidth(), menuButtons[0].getHeight(), x, y);
        if (isLeft) {
            selectedIndex = 1;
        }
        boolean isRight = isInside(getWidth() - menuButtons[0].getWidth() - 10, getHeight() - menuButtons[0].getHeight() - 10, menuButtons[0].getWidth(), menuButtons[0].getHeight(), x, y);
        if (isRight) {
            selectedIndex = 2;
        }
        if (eventType == 2) {
            switch (selectedIndex) {
                case 1:
                    if (isInside(10, getHeight() - menuButtons[0].getHeight() - 10, menuButtons[0].getWidth(), menuButtons[0].getHeight(), x, y)) {
                        state = mainMenu;
                        lives = 3;
                        distance = 0;
                        currentScore = 0;
                        lastStoneIndex = stones.length - 1;
                        snowing = false;
                        snowStart = 0;
                        speedMultiplier = 1.0f;
                        stopSounds();
                    }
                    break;
                case 2:
                    if (isInside(getWidth() - menuButtons[0].getWidth() - 10, getHeight() - menuButtons[0].getHeight() - 10, menuButtons[0].getWidth(), menuButtons[0].getHeight(), x, y)) {
                        stopSounds();
                        gameLogic.reset();
                        playSound(0);
                        state = gameViewState;
                    }
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Only a press changes the highlight. It tests three rectangles the size of the back button:
     * one at x 10, one centred, and one 10 pixels from the right, all ending 10 pixels above the
     * bottom. A release acts only if it is still inside the pressed one: menu with a run reset,
     * continue into gameViewState, or toggle sound.
     */
    private boolean handlePauseTouch(int eventType, int x, int y) {
        if (eventType == 0) {
            selectedIndex = 0;
            boolean menuBtn = isInside(10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y);
            if (menuBtn) {
                selectedIndex = 1;
            }
            boolean continueBtn = isInside(getWidth() / 2 - backButton.getWidth() / 2, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y);
            if (continueBtn) {
                selectedIndex = 2;
            }
            boolean soundBtn = isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y);
            if (soundBtn) {
                selectedIndex = 3;
            }
        }
        if (eventType == 2) {
            switch (selectedIndex) {
                case 1:
                    if (isInside(10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y)) {
                        state = mainMenu;
                        lives = 3;
                        distance = 0;
                        snowing = false;
                        snowStart = 0;
                        speedMultiplier = 1.0f;
                        currentScore = 0;
                    }
                    break;
                case 2:
                    if (isInside(getWidth() / 2 - backButton.getWidth() / 2, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y)) {
                        state = gameViewState;
                    }
                    break;
                case 3:
                    if (isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y)) {
                        soundOn = !soundOn;
                    }
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Anchor 40 is BOTTOM | RIGHT, so the button ends 10 pixels in from the bottom-right corner.
     * That is the rectangle the touch handlers test as width minus button width minus 10.
     */
    private void drawBackButton(Graphics gfx) {
        gfx.drawImage(backButton, getWidth() - 10, getHeight() - 10, 40);
    }

    /**
     * Recomputes the highlight on every event, so a release acts on whichever row the finger is
     * over when it lifts, even without a press on it. Rows start at height / 11, one play-button
     * height apart, and each is play-button size.
     */
    private boolean handleMainMenuTouch(int eventType, int x, int y) {
        selectedIndex = 0;
        boolean startBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 11, playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
        if (startBtn) {
            selectedIndex = 1;
        }
        boolean aboutBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 11 + 1 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
        if (aboutBtn) {
            selectedIndex = 2;
        }
        boolean optionBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 11 + 2 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
        if (optionBtn) {
            selectedIndex = 3;
        }
        boolean exitBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 11 + 3 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
        if (exitBtn) {
            selectedIndex = 4;
        }
        if (eventType == 2) {
            switch (this.selectedIndex) {
                case 1:
                    state = gameViewState;
                    gameLogic.reset();
                    selectedIndex = 0;
                    break;
                case 2:
                    state = aboutState;
                    break;
                case 3:
                    state = playerOptions;
                    break;
                // The exit sequence runs once. A repeated request while isEndInstanceRunning is
                // true returns false without acting.
                case 4:
                    vservMidlet = midlet;
                    if (isEndInstanceRunning) {
                        return false;
                    }
                    isEndInstanceRunning = true;
                    configHashTable = new Hashtable();
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("showAt", "both");
                    configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                    configHashTable.put("showAds", "true");
                    new VservManager(vservMidlet, configHashTable).showAtEnd();
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * A press picks one of three stacked rows starting at height / 8, or the back button, as 1 to
     * 4. A release still inside the pressed one opens help for row 1, high scores for row 2,
     * toggles sound for row 3, or returns to the main menu for the back button.
     */
    private boolean handleOptionsTouch(int eventType, int x, int y) {
        if (eventType == 0) {
            selectedIndex = 0;
            boolean aboutBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8, playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
            if (aboutBtn) {
                selectedIndex = 1;
            }
            boolean helpBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8 + 1 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
            if (helpBtn) {
                selectedIndex = 2;
            }
            boolean soundBtn = isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8 + 2 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y);
            if (soundBtn) {
                selectedIndex = 3;
            }
            boolean menuBtn = isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y);
            if (menuBtn) {
                selectedIndex = 4;
            }
        }
        if (eventType == 2) {
            switch (selectedIndex) {
                case 1:
                    if (isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8, playButtons[0].getWidth(), playButtons[0].getHeight(), x, y)) {
                        state = helpState;
                    }
                    break;
                case 2:
                    if (isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8 + 1 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y)) {
                        state = highScoreState;
                    }
                    break;
                case 3:
                    if (isInside(getWidth() / 2 - playButtons[0].getWidth() / 2, getHeight() / 8 + 2 * playButtons[0].getHeight(), playButtons[0].getWidth(), playButtons[0].getHeight(), x, y)) {
                        soundOn = !soundOn;
                    }
                    break;
                case 4:
                    if (isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y)) {
                        state = mainMenu;
                    }
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Shared by the help and high-score screens. A press inside the back button highlights it, and
     * a release still inside returns to the options screen.
     */
    private boolean handleBackOnlyTouch(int eventType, int x, int y) {
        if (eventType == 0) {
            selectedIndex = 0;
            boolean backBtn = isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y);
            if (backBtn) {
                selectedIndex = 1;
            }
        }
        if (eventType == 2) {
            switch (this.selectedIndex) {
                case 1:
                    if (isInside(getWidth() - backButton.getWidth() - 10, getHeight() - backButton.getHeight() - 10, backButton.getWidth(), backButton.getHeight(), x, y)) {
                        state = playerOptions;
                    }
                    break;
            }
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Both edges count as inside. A button with ax 10 and aw 50 accepts x from 10 to 60, which is
     * 51 pixels.
     */
    private static boolean isInside(int ax, int ay, int aw, int ah, int bx, int by) {
        return bx >= ax && bx <= ax + aw && by >= ay && by <= ay + ah;
    }

    /**
     * Starts the player only when sound is on. An empty or out-of-range slot, or a failing start,
     * throws and is swallowed, so the call then does nothing.
     */
    public final void playSound(final int index) {
        try {
            if (soundOn) {
                sounds[index].start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the player in slot 0 when sound is on; failures are swallowed.
     */
    public final void playBackgroundMusic(final int index) {
        try {
            if (soundOn) {
                sounds[0].start();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops every player that exists, skipping empty slots. It does not change soundOn.
     */
    public final void stopSounds() {
        try {
            for (int i = 0; i < sounds.length; i++) {
                if (sounds[i] != null) {
                    sounds[i].stop();
                }
            }
        } catch (Exception _ex) {
        }
    }

    /**
     * Maps normalized x from -1 to 1 onto pixels from 0 to screenWidth. On a 240-pixel screen,
     * -0.16 gives (0.84 × 240) / 2 = 100.8, cast down to 100.
     */
    private int toScreenX(final float x) {
        return (int) ((x + 1.0f) * screenWidth / 2);
    }

    /**
     * Maps normalized y from 1 at the top to -1 at the bottom, which flips the axis. On a
     * 297-pixel screen, 0.47 gives (0.53 × 297) / 2 = 78.7, cast down to 78.
     */
    private int toScreenY(final float y) {
        return (int) ((1.0f - y) * screenHeight / 2);
    }

    /**
     * If the current score beats the slot at highScoreIndex, it replaces that slot, then all five
     * are sorted descending and written back. With [50, 40, 30, 20, 10], index 4 and a score of
     * 35, slot 4 becomes 35 and sorting gives [50, 40, 35, 30, 20]. A score of 5 changes nothing,
     * but the scores are still rewritten.
     */
    public final void saveScores() {
        if (currentScore > highScores[highScoreIndex]) {
            highScores[highScoreIndex] = currentScore;
            if (highScoreIndex < highScores.length - 1) {
                highScoreIndex++;
            }
        }
        for (int i = 0; i < highScores.length; i++) {
            // Five passes of adjacent swaps, each moving a larger later value one step forward.
            // Five passes are enough to sort five values into descending order.
            for (int j = 0; j < highScores.length - 1; j++) {
                if (highScores[j + 1] > highScores[j]) {
                    int a = highScores[j + 1];
                    highScores[j + 1] = highScores[j];
                    highScores[j] = a;
                }
            }
        }
        for (int i = 0; i < highScores.length; i++) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream dataStream = new DataOutputStream(byteStream);
                dataStream.writeInt(highScores[i]);
                dataStream.flush();
                byte[] bytes = byteStream.toByteArray();
                // Each score is written as a four-byte big-endian int to record id i + 1, the same
                // positions loadRecords reads through getScore. A failure on one record is
                // swallowed and the loop moves on to the next.
                recordStore.store.setRecord(i + 1, bytes, 0, bytes.length);
                byteStream.reset();
                byteStream.close();
                dataStream.close();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Rotates about the image centre by inverse mapping: for each destination pixel it computes
     * the source pixel that lands there. The result keeps the original width and height, so
     * corners that would fall outside are cut off. At 90 degrees, sin is 256 and cos is 0; in a 4
     * by 4 image, destination x 3, y 0 gives tx 1, ty -2 and reads source x 0, y 1.
     */
    public static Image rotateImage(Image src, float deg) {
        int mw = src.getWidth();
        int mh = src.getHeight();
        int[] argb = new int[mw * mh];
        src.getRGB(argb, 0, mw, 0, 0, mw, mh);
        int[] result = new int[mw * mh];
        double rad = deg * Math.PI / 180.0;
        float sinValue = (float) Math.sin(rad);
        float cosValue = (float) Math.cos(rad);
        // 8.8 fixed-point sine and cosine
        int sin = (int) (256.0f * sinValue);
        int cos = (int) (256.0f * cosValue);
        int ty = -(mh >> 1);
        int x1, y1, sx, sy;
        for (int y = 0; y < mh; y++) {
            int tx = -(mw >> 1);
            for (int x = 0; x < mw; x++) {
                // In Java, >> binds more loosely than + and -, so the whole fixed-point sum is
                // shifted. Shifting by 8 removes the 8 fractional bits.
                sx = tx * cos + ty * sin >> 8;
                sy = -tx * sin + ty * cos >> 8;
                x1 = sx + (mw >> 1);
                y1 = sy + (mh >> 1);
                // Source positions outside the image are clamped to the nearest edge. Uncovered
                // corners therefore repeat edge pixels instead of turning transparent.
                if (x1 < 0) {
                    x1 = 0;
                }
                if (y1 < 0) {
                    y1 = 0;
                }
                if (x1 > mw - 1) {
                    x1 = mw - 1;
                }
                if (y1 > mh - 1) {
                    y1 = mh - 1;
                }
                result[x + y * mw] = argb[x1 + y1 * mw];
                tx++;
            }
            ty++;
        }
        // The alpha flag is true, so transparency in the source pixels carries over to the rotated
        // image.
        return Image.createRGBImage(result, mw, mh, true);
    }
    /**
     * These static fields support the exit sequence started from keyPressed and
     * handleMainMenuTouch. They hold the MIDlet and settings table passed to the manager, and a
     * flag that stays true once that sequence has begun.
     */
    static MIDlet vservMidlet;
    static Hashtable configHashTable;
    static boolean isEndInstanceRunning = false;
}
