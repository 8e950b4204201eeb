/*
 * Runs the play screen of a side-scrolling runner on a MIDP Canvas, with world positions kept as
 * fractions of the screen size that are multiplied by screenWidth or screenHeight when drawn, and
 * y growing downward. Nearly all world state lives in the GameCanvas passed to the constructor;
 * this class keeps only per-run flags and frame counters. On each paint in play state, update runs
 * first: it moves the stones, the parallax layers, the box, the ride obstacle and the life orb,
 * applies gravity, and resolves collisions. Paint then advances distance and the snow phase and
 * draws every layer from back to front, ending with the HUD. onTouch turns pointer events into
 * jumps, flips, pause or the game-over menu choices, and reset clears the scroll offsets before
 * handing off to game.resetGame().
 */
package Wellador;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The screen creates no world objects itself. It reads and rewrites the arrays and fields of the
 * GameCanvas, so the array sizes there must match the index patterns used below.
 */
public final class GameScreen extends Canvas{
     /**
      * The shared GameCanvas holding all sprites, images, scores, speeds and flags that update,
      * paint and onTouch read and write.
      */
     GameCanvas game;
    /**
     * Both offsets are decreased by scrollSpeed on every update, and reset sets both to -100.
     */
    private float scrollX,  scrollY;
    /**
     * spawnCount counts stones recycled since the last gap and is compared with
     * game.lastStoneIndex. tick is the frame counter behind every "every Nth paint" cadence in
     * this class.
     */
    private int spawnCount = 0, tick = 1;
    boolean active;
    /**
     * onTouch sets this on a ground jump. On the next landing, update uses it to put every stone
     * back at baseline height and then clears it.
     */
    boolean sliding = false;

    /**
     * Set when a type 3 box starts its blast. update clears it once scrollSpeed has climbed back
     * above 0.02.
     */
    boolean boosting = false;
    /**
     * True while a gift pattern from createHazards is in play. It stops a second pattern from
     * being built until the last gift has left the screen.
     */
    private boolean spawned = false;
    /**
     * Set to true when the first gap is inserted.
     */
    boolean passedHalf = false;
    boolean gameOver = false;
    /**
     * Animation frame index into runnerImages for ride mode 0.
     */
    private int frame = 0;
    /**
     * The string form of currentScore. Only its length is used, to right-align the score digits.
     */
    private String scoreText = null;

    /**
     * Only the parent is stored, so the GameCanvas arrays and images must already be populated
     * before the first paint calls update.
     */
    GameScreen(GameCanvas parent) {
        game = parent;
    }

    /**
     * Update the game state
     */
    private void update() {
      // tick runs 1, 2, ..., 100, then 0, so one cycle is 101 paints.
      tick = tick < 100 ? tick + 1 : 0;

        // The last gift's x is the signal to clear spawned: once it is left of -0.01, the next
        // recycled stone calls createHazards. A collected gift is parked at x = -2, which also
        // passes this test.
        if (game.powerUps[game.powerUps.length - 1].x < -0.01f) {
            spawned = false;
        }


        // With no ride boost, speed grows by 0.0001 per update up to 0.04. For example, going from
        // 0.02 to the cap takes 200 updates. A ride boost instead replaces the speed outright on
        // every update.
        if (game.speedBoost == 0) {
            game.scrollSpeed += 0.0001f;
            if (game.scrollSpeed > 0.04f) {
                game.scrollSpeed = 0.04f;
            }

        } else {
            game.scrollSpeed = game.speedBoost;
        }

        // After a blast sets scrollSpeed to 0, the ramp restarts at 0.0001 per update. boosting
        // therefore stays set for just over 200 updates, unless a speedBoost restores the speed at
        // once.
        if (game.scrollSpeed > 0.02f && boosting) {
            boosting = false;
        }

        scrollX -= game.scrollSpeed;
        scrollY -= game.scrollSpeed;

        // Gravity step. die() does not leave update, so the rest of this update still runs in the
        // frame in which the avatar falls out.
        if (!game.flying && (game.rideMode != 2 || game.rideMode != 3)) {
            // posY above 1 means the avatar's centre has dropped below the bottom edge of the
            // screen.
            if (game.player.posY > 1) {
                die();
            }
            // Above y = -0.1 the velocity is integrated. If the avatar has risen past that, it is
            // snapped back down to 0.11.
            if (game.player.posY > -0.1f) {
                game.player.posY += game.player.vy;
            } else {
                game.player.posY = 0.11f;
            }
            // Gravity is added after the move, so a new velocity takes effect on the next update.
            game.player.vy += game.gravity;
        }
        // Each gift's hit box is a third of giftImages[0] in each axis, plus a 0.05 margin around
        // the avatar centre. Collecting one adds 50 points and parks the gift at (-2, -2), far
        // from the avatar, so it cannot be collected twice.
        for (int i = 0; i < game.powerUps.length; i++) {
            if (collides(game.powerUps[i].x,
                    game.powerUps[i].y,
                    (float) game.giftImages[0].getWidth() / game.screenWidth / 3,
                    (float) game.giftImages[0].getHeight() / game.screenHeight / 3,
                    game.player.posX,
                    game.player.posY,
                    0.05f)) {
                //remove it from game
                game.powerUps[i].setPosition(-2, -2);
                game.currentScore += 50;
                game.giftCount++;
                game.playSound(2);
            }
        }

        // For each stone, the first pass lets a resting box settle on it, then recycles the stone
        // if it has scrolled well off the left edge.
        for (int i = 0; i < game.stones.length; i++) {

            // Stones are drawn with their top edge at y. Centring the box a quarter of the image
            // height below the top, with a quarter-height half-extent, covers the upper half of
            // the stone across its full width. For example, a 40 px stone on a 320 px screen gives
            // the band y to y + 0.0625.
            if (collides(game.stones[i].x, game.stones[i].y + (float) game.stoneImages[game.stones[i].imageIndex].getHeight() / game.screenHeight / 4,
                    (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth / 2,
                    (float) game.stoneImages[game.stones[i].imageIndex].getHeight() / game.screenHeight / 4,
                    game.boxSpawner.x,
                    game.boxSpawner.y,
                    (float) game.boxImages[0][0].getHeight() / game.screenHeight / 2)) {
                // A box with imageIndex 0 that touches a stone is relaunched resting on that
                // stone's top. Boxes are drawn centred, so lifting one by half its height puts its
                // bottom on the surface. Type 3 is lifted by its full height instead.
                if (game.boxSpawner.imageIndex == 0) {
                    if (game.boxSpawner.type == 3) {
                        game.boxSpawner.launch(game.boxSpawner.x,
                                game.stones[i].y - (float) game.boxImages[game.boxSpawner.type][0].getHeight() / game.screenHeight,
                                game.scrollSpeed,
                                0, 1, 0);
                    } else {
                        game.boxSpawner.launch(game.boxSpawner.x,
                                game.stones[i].y - (float) game.boxImages[game.boxSpawner.type][0].getHeight() / game.screenHeight / 2,
                                game.scrollSpeed,
                                0, 1, 0);
                    }
                }
            }

            // A stone is recycled at x below -0.5. Math.abs is needed because nextInt() may be
            // negative and % keeps the sign, so the result lands in 0..length-1.
            if (game.stones[i].x < -0.5f) {
                game.stones[i].imageIndex = Math.abs(game.random.nextInt() % game.stoneImages.length);
                spawnCount++;
                if (i > 0) {
                    // Stones are drawn centred on x, so spacing the centres by half the sum of the
                    // two widths makes the edges touch. For example, widths of 64 px and 96 px on
                    // a 320 px screen give 0.1 + 0.15 = 0.25. Stone 0 follows the last stone,
                    // which treats the array as a ring.
                    game.stones[i].x = game.stones[i - 1].x + ((float) game.stoneImages[game.stones[i - 1].imageIndex].getWidth() / game.screenWidth
                            + (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth) / 2;
                } else {
                    game.stones[i].x = game.stones[game.stones.length - 1].x + ((float) game.stoneImages[game.stones[game.stones.length - 1].imageIndex].getWidth() / game.screenWidth
                            + (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth) / 2;
                }
                // Baseline height: the top sits at 1 - h/2, so half of the image hangs below the
                // screen edge. For example, h = 0.125 gives y = 0.9375.
                if (!game.flying && (game.rideMode != 2 || game.rideMode != 3)) {
                    game.stones[i].y =
                            1 - ((float) (game.stoneImages[game.stones[i].imageIndex].getHeight()) / game.screenHeight) / 2;
                }

                // A new gift pattern is built only when none is active. Building one sets spawned
                // again.
                if (!spawned) {
                    createHazards();

                }
                // The run length before a gap shrinks with distance: 4, 3, 2, then 1. At exactly
                // 180, 330 or 480, or at 30 and below, the previous value stays. Once
                // lastStoneIndex equals stones.length - 1, it is no longer changed here.
                if (game.lastStoneIndex != game.stones.length - 1) {

                    if (game.distance > 30 && game.distance < 180) {
                        game.lastStoneIndex = 4;
                    } else if (game.distance > 180 && game.distance < 330) {
                        game.lastStoneIndex = 3;
                    } else if (game.distance > 330 && game.distance < 480) {
                        game.lastStoneIndex = 2;
                    } else if (game.distance > 480) {
                        game.lastStoneIndex = 1;
                    }


                }

                // Gap: the stone is pushed 0.5 further right. After the first gap it also gets
                // nextFloat() % ~0.1, which lies in [0, 0.1). The first gap is fixed and bumps
                // gapCount, so later gaps take the random branch.
                if (spawnCount > game.lastStoneIndex) {
                    if (game.gapCount != 0) {
                        game.stones[i].x +=
                                0.5f + (new Random().nextFloat() % 0.100000024f);
                    } else {
                        if (passedHalf) {
                            game.stones[i].x += 0.5f;
                        } else {
                            passedHalf = true;
                            game.stones[i].x += 0.5f;
                        }

                        game.gapCount++;
                    }
                    // Restarting the count means a gap comes after every lastStoneIndex + 1
                    // recycled stones. With a value of 3, every fourth recycled stone is pushed
                    // out.
                    spawnCount = 0;
                } else {
                    //build surrounding stones
                    // Otherwise the stone copies its predecessor's image and height, so a run
                    // stays level.
                    game.stones[i].imageIndex = game.stones[i > 0 ? i - 1 : game.stones.length - 1].imageIndex;
                    game.stones[i].y = i > 0 ? game.stones[i - 1].y : game.stones[game.stones.length - 1].y;
                }

            }
        }   // done updating stone objects
        // stoneIndex records which stone is under the avatar horizontally, or -1 if none is. When
        // several stones overlap, the highest index wins, because each match overwrites the
        // previous one.
        game.player.stoneIndex = -1;
        for (int i = 0; i < game.stones.length; i++) {
            // Stones move at the full scroll speed. The slower background layers below use
            // fractions of it for parallax.
            game.stones[i].x -= game.scrollSpeed;

            // Landing uses the same upper-half band as the box check. The avatar probe is shifted
            // 0.05 to the right, with half the runner height as its margin.
            if (collides(game.stones[i].x, game.stones[i].y + (float) game.stoneImages[game.stones[i].imageIndex].getHeight() / game.screenHeight / 4,
                    (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth / 2,
                    (float) game.stoneImages[game.stones[i].imageIndex].getHeight() / game.screenHeight / 4, //adjust for y
                    game.player.posX + 0.05f,
                    game.player.posY,
                    (float) game.runnerImages[0].getHeight() / game.screenHeight / 2)) {
                // The avatar's top edge is posY minus half its height. If that edge is below the
                // stone's top, the avatar has run into the stone's face rather than onto it, and
                // the run ends.
                if (game.player.posY - (float) game.runnerImages[0].getHeight() / game.screenHeight / 2 > game.stones[i].y) {
                    die();

                }
                //snap back to ground
                game.player.moveTo(game.player.posX,
                        game.stones[i].y - (float) game.runnerImages[0].getHeight() / game.screenHeight / 2 - 0.001f, 0);
                // The snap above leaves the avatar's bottom 0.001 above the stone top. From here
                // it counts as grounded, and clearing flipping lets paint reset flipAngle to 0.
                game.player.airborne = false;
                game.player.flipping  = false;
                // When landing from a ground jump (sliding), every stone is put back at its
                // baseline height, using the same formula as recycling. sliding then clears.
                if (!game.flying && (game.rideMode != 2 || game.rideMode != 3)) {
                    for (int j = 0; j < game.stones.length; j++) {
                        if (sliding) {
                            game.stones[j].y =
                                    1 - ((float) (game.stoneImages[game.stones[j].imageIndex].getHeight()) / game.screenHeight) / 2;

                        }
                    }
                }
                sliding = false;
            }

            // This is an interval overlap test between the stone's horizontal extent and the
            // runner's half width on each side of posX.
            if (game.stones[i].x - (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth / 2
                    < game.player.posX + (float) game.runnerImages[0].getWidth() / game.screenWidth / 2
                    && game.stones[i].x + (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth / 2 >
                    game.player.posX - (float) game.runnerImages[0].getWidth() / game.screenWidth / 2) {
                game.player.stoneIndex = i;
            }
        }

     
        // One loop index serves both layers, so backClouds, platformImages and questionImages each
        // need at least frontClouds.length entries. An item wraps once it is fully off the left
        // edge, because it is drawn top-left and x below minus its width puts its right edge off
        // screen. It is then placed one width after its predecessor.
        for (int i = 0; i < game.frontClouds.length; i++) {
            if (game.frontClouds[i].x < -(float) game.platformImages[i].getWidth() / game.screenWidth) {
                if (i > 0) {
                    game.frontClouds[i].x = game.frontClouds[i - 1].x + (float) game.platformImages[0].getWidth() / game.screenWidth;
                } else {
                    game.frontClouds[i].x = game.frontClouds[game.frontClouds.length - 1].x + (float) game.platformImages[0].getWidth() / game.screenWidth;
                }
                game.frontClouds[i].place(game.frontClouds[i].x,
                        game.frontClouds[i].y,
                        game.frontClouds[i].imageIndex);
            }
            // The front layer moves at one eighth of scrollSpeed.
            game.frontClouds[i].x -= game.scrollSpeed / 8;


            // The back layer wraps the same way, spaced by the width of questionImages[0], and
            // moves at one quarter of scrollSpeed.
            if (game.backClouds[i].x < -(float) game.questionImages[i].getWidth() / game.screenWidth) {
                if (i > 0) {
                    game.backClouds[i].x = game.backClouds[i - 1].x + (float) game.questionImages[0].getWidth() / game.screenWidth;
                } else {
                    game.backClouds[i].x = game.backClouds[game.backClouds.length - 1].x + (float) game.questionImages[0].getWidth() / game.screenWidth;
                }
                game.backClouds[i].place(game.backClouds[i].x,
                        game.backClouds[i].y,
                        game.backClouds[i].imageIndex);
            }
            game.backClouds[i].x -= game.scrollSpeed / 4;
        }

        // The mid layer uses backgroundStrips widths for its wrap test and spacing, so
        // backgroundStrips needs at least midClouds.length entries. It moves at one quarter of
        // scrollSpeed.
        for (int i = 0; i < game.midClouds.length; i++) {
            if (game.midClouds[i].x < -(float) game.backgroundStrips[i].getWidth() / game.screenWidth) {
                if (i > 0) {
                    game.midClouds[i].x = game.midClouds[i - 1].x + (float) game.backgroundStrips[i].getWidth() / game.screenWidth;
                } else {
                    game.midClouds[i].x = game.midClouds[game.midClouds.length - 1].x + (float) game.backgroundStrips[i].getWidth() / game.screenWidth;
                }
                game.midClouds[i].place(game.midClouds[i].x,
                        game.midClouds[i].y,
                        game.midClouds[i].imageIndex);
            }
            game.midClouds[i].x -= game.scrollSpeed / 4;
        }

        // The sky tiles are spaced by skyImage's width and move at one sixth of scrollSpeed.
        for (int i = 0; i < game.distantSprites.length; i++) {
            if (game.distantSprites[i].x < -(float) game.skyImage.getWidth() / game.screenWidth) {
                if (i > 0) {
                    game.distantSprites[i].x = game.distantSprites[i - 1].x + (float) game.skyImage.getWidth() / game.screenWidth;
                } else {
                    game.distantSprites[i].x = game.distantSprites[game.distantSprites.length - 1].x + (float) game.skyImage.getWidth() / game.screenWidth;
                }
                game.distantSprites[i].place(game.distantSprites[i].x,
                        game.distantSprites[i].y,
                        game.distantSprites[i].imageIndex);
            }
            game.distantSprites[i].x -= game.scrollSpeed / 6;
        }

        // With no stone below and airborne false, vy is forced to 0.1, a downward pull since y
        // grows downward.
        if (game.player.stoneIndex == -1 && !game.player.airborne) {
            game.player.vy = 0.1f;
        }

        
        // Once the box is past x = -2, it is relaunched next to the first stone whose centre lies
        // in the narrow window (0.99, 1). If no stone is in that window on this update, nothing is
        // launched and the search repeats on the next update.
        if (game.boxSpawner.x < -2) {
            for (int i = 0; i < game.stones.length; i++) {

                if (game.stones[i].x > 0.99 && game.stones[i].x < 1) {

                    if (game.distance > 30 && game.distance < 150) {
                        // nextInt(n) returns 0..n-1, so the set of possible box types grows from
                        // {0} to {0..3} as distance rises. Between 150 and 180, or at the exact
                        // boundaries, the previous type is kept.
                        game.boxSpawner.type = game.random.nextInt(1);
                    } else if (game.distance > 180 && game.distance < 330) {
                        game.boxSpawner.type = game.random.nextInt(2);
                    } else if (game.distance > 330 && game.distance < 480) {
                        game.boxSpawner.type = game.random.nextInt(3);
                    } else if (game.distance > 480) {
                        game.boxSpawner.type = game.random.nextInt(4);
                    }
                    // The box is launched 0.2 to the right of the chosen stone, with its centre
                    // half a box height above the stone top so that it rests on it.
                    game.boxSpawner.launch(game.stones[i].x + 0.2f,
                            game.stones[i].y - (float) game.boxImages[game.boxSpawner.type][0].getHeight() / game.screenHeight / 2,
                            0, -0.1f, 0, 0);
                    break;

                }

            }
        }
        // The box scrolls with the stones, and its own tick counts updates.
        game.boxSpawner.x -= game.scrollSpeed;
        game.boxSpawner.tick++;
        //check if player collects gift
        if (collides(game.boxSpawner.x,
                game.boxSpawner.y,
                (float) game.boxImages[0][0].getWidth() / game.screenWidth / 2,
                (float) game.boxImages[0][0].getHeight() / game.screenHeight / 2,
                game.player.posX,
                game.player.posY,
                (float) game.runnerImages[0].getHeight() / game.screenHeight / 2)) {
            // Only a box in state 1 counts. Type 3 starts the blast once: scrolling
            // stops and paint plays the blast, which ends in die(). Any other type kills unless
            // already exploding.
            if (game.boxSpawner.imageIndex == 1) {
                // Setting exploding first keeps both this branch and the die() branch below from
                // firing again while the blast plays, because both require that exploding is
                // false.
                if (game.boxSpawner.type == 3 && !game.exploding) {

                    game.exploding = true;
                    // Zeroing the speed freezes the world for this update. On the next update the
                    // ramp resumes from 0.0001 if there is no speedBoost, while a speedBoost
                    // restores its value at once.
                    game.scrollSpeed = 0;
                    boosting = true;
                    game.stopSounds();

                    game.playSound(7);

                } else if(!game.exploding) {
                    die();
                }
            }
        }
        /**
         * Check if player collides with an obstacle
         */
        game.obstacleSpawner.x -= game.scrollSpeed;
        // When the ride obstacle passes x = -1.5, chooseObstacleType is called to set up the next
        // one.
        if (game.obstacleSpawner.x < -1.5f) {
            game.chooseObstacleType();
        }
        if (collides(game.obstacleSpawner.x,
                game.obstacleSpawner.y,
                (float) game.vehicleImages[game.obstacleSpawner.imageIndex].getWidth() / game.screenWidth / 2,
                (float) game.vehicleImages[game.obstacleSpawner.imageIndex].getHeight() / game.screenHeight / 2,
                game.player.posX,
                game.player.posY,
                (float) game.runnerImages[0].getHeight() / game.screenHeight / 2)) {

            //check index
            game.rideMode = game.obstacleSpawner.imageIndex;
            // Touching the obstacle adds 100 points, whatever the ride mode.
            game.currentScore += 100;
            // The obstacle's image index becomes the ride mode and sets its speed. Modes 2 and 3
            // set flying and snap the avatar to the obstacle's height, while mode 0 clears
            // the boost so speed ramps again. paint draws the avatar according to this mode.
            switch (game.rideMode) {
                case 0:
                    game.flying = false;
                    game.speedBoost = 0;
                    break;
                case 1:
                    game.flying = false;
                    game.speedBoost = 0.045f;
                    break;
                case 2:
                    game.speedBoost = 0.06f;
                    game.flying = true;
                    game.player.posY = game.obstacleSpawner.y;
                    break;
                case 3:
                    game.speedBoost = 0.055f;
                    game.flying = true;
                    game.player.posY = game.obstacleSpawner.y;
                    break;
                case 4:
                    game.speedBoost = 0.05f;
                    game.flying = false;
                    break;

            }
            // After a pickup, chooseObstacleType is called here too, the same call used when the
            // obstacle scrolls off.
            game.chooseObstacleType();
            game.playSound(2);
        }

        /**
         * Health orbs
         */
         if (collides(game.lifeOrb.x, game.lifeOrb.y,
                (float) game.lifeImage.getWidth() / game.screenWidth / 2,
                (float) game.lifeImage.getHeight() / game.screenHeight / 2,
                game.player.posX, game.player.posY, 0.05f)) {
            // The orb is parked off screen and lives are capped at 3. Clearing lifeOrbMoving stops
            // the orb from scrolling.
            game.lifeOrb.x = -2;
            game.lifeOrb.y = -2;
            if (game.lives < 3) {
                game.lives++;
            }
            game.lifeOrbMoving = false;
            game.playSound(2);
        }
         
        // distance only changes every 15th tick, so this condition stays true for many consecutive
        // updates. Each of them puts the orb back at x = 1.2, so it only starts moving after
        // distance advances. Spawns fall at 150, 200, 250 and so on, and only while lives are
        // below 3.
        if (game.distance % 50 == 0 && game.distance > 100) {
            if (game.lives < 3) {
                game.lifeOrbMoving = true;
                game.lifeOrb.x = 1.2f;
            }
        }

        // A moving orb scrolls at the stone speed. It stops once its x passes -0.1, whether or not
        // it was collected.
        if (game.lifeOrbMoving) {
            game.lifeOrb.x -= game.scrollSpeed;
            if (game.lifeOrb.x < -0.1f) {
                game.lifeOrbMoving = false;
            }
        }
    }  // end of update()

    /**
     * Only in play state does paint run update and advance distance and the snow phase. In every
     * state it redraws the whole scene, so a paused or game-over screen shows the frozen world.
     * The draw order is: sky, lights, front layer, strips, back layer, waves, stones, obstacle,
     * gifts, avatar, box or blast, orb, pause button, HUD.
     */
    protected final void paint(Graphics g) {

        // This is the only place update is called, so world movement is tied to the repaint rate.
        if (GameCanvas.state == GameCanvas.playState) {
            game.playBackgroundMusic(0);
            update();
            // Distance goes up by one when tick is 0, 15, 30, ..., 90. That is 7 steps per
            // 101-paint cycle, and both branches behave the same way.
            if (boosting) {
                if (tick % 15 == 0) {
                    game.distance++;
                }
            } else {
                if (tick % 15 == 0) {
                    game.distance++;
                }
                boosting = false;
            }

                  // A snow phase starts at every multiple of 200 distance, and snowStart records
                  // the distance it started at.
                  if (game.distance % 200 == 0 && game.distance >= 200 && !game.snowing) {
                game.snowing = true;
                game.snowStart = game.distance;
            }
        }

        /**
         * Draw distant background first
         */
        for (int i = 0; i < game.distantSprites.length; i++) {
            // Sky tiles are drawn top-left at their screen-fraction positions converted to pixels.
            g.drawImage(game.skyImage,
                    (int) (game.distantSprites[i].x * game.screenWidth),
                    (int) (game.distantSprites[i].y * game.screenHeight),
                    Graphics.TOP | Graphics.LEFT);
        }

        /**
         * If lights are on
         */
        if (game.snowing)
        {
            // The multiplier slides from 1 to -0.5 in 0.05 steps (30 frames) and holds until
            // distance is 100 past the start. It then zeroes lightFrame and slides to -2 (30 more
            // frames) before ending the phase and restoring 1.
            if (game.snowing && GameCanvas.state == GameCanvas.playState) {
                if (game.speedMultiplier > -0.5f) {
                    game.speedMultiplier -= 0.05f;
                } else {
                    if (game.distance - game.snowStart > 100) {
                        game.lightFrame = 0;
                        if (game.speedMultiplier > -2) {
                            game.speedMultiplier -= 0.05f;
                        } else {
                            //end the power up
                            game.snowing = false;
                            game.snowStart = 0;
                            game.speedMultiplier = 1;
                        }
                    }
                }

            }
            System.out.println(".............(mGR.mDistance - mGR.lightDuration) : " + (game.distance - game.snowStart));
            //display the sprite
            g.drawImage(game.lightImages[0],
                    (int) ((game.speedMultiplier) * game.screenWidth),
                    0,
                    Graphics.TOP | Graphics.HCENTER);

            // The three light images are placed one screen width apart: image 0 at the multiplier,
            // the flicker image at multiplier + 1 and image 3 at multiplier + 2, each centred on
            // that x. During the hold at -0.5, the flicker image is centred on screen at 0.5
            // screen widths.
            g.drawImage(game.lightImages[3],
                    (int) ((game.speedMultiplier + 2) * game.screenWidth),
                    0,
                    Graphics.TOP | Graphics.HCENTER);

            // lightFrame cycles 0..8 while the multiplier holds, and each value picks light image 1
            // or 2.
            switch (game.lightFrame) {
                case 0:
                    g.drawImage(game.lightImages[2],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    g.drawImage(game.lightImages[1],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawImage(game.lightImages[1],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 3:
                    g.drawImage(game.lightImages[2],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 4:
                    g.drawImage(game.lightImages[2],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    g.drawImage(game.lightImages[1],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 6:
                    g.drawImage(game.lightImages[2],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 7:
                    g.drawImage(game.lightImages[1],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
                case 8:
                    g.drawImage(game.lightImages[2],
                            (int) ((game.speedMultiplier + 1) * game.screenWidth),
                            0,
                            Graphics.TOP | Graphics.HCENTER);
                    break;
            }
            // The flicker counter and the glow only run while the multiplier sits in the narrow
            // band just below -0.5, that is, during the hold. Once it starts falling towards -2,
            // they stop.
            if (GameCanvas.state == GameCanvas.playState && game.speedMultiplier < -0.5f && game.speedMultiplier > -0.51f) {
                if (game.lightFrame < 8) {
                    game.lightFrame++;
                } else {
                    game.lightFrame = 0;
                }
                // Each time lightFrame wraps to 0, a new glow spot is chosen. Its x can be
                // anywhere across the canvas width, and it is lifted by up to a quarter of the
                // glow image height.
                if (game.lightFrame == 0) {
                    game.glowX = game.random.nextInt(getWidth());
                    game.glowLift = game.random.nextInt(game.glowImages[0].getHeight()/4);
                    
                }
                // The glow image is picked at random on every paint.
                g.drawImage(game.glowImages[game.random.nextInt(game.glowImages.length)],
                        game.glowX,
                        -game.glowLift,
                        Graphics.TOP | Graphics.HCENTER);

            }
        }
        // Front layer items are drawn top-left using the image each one was placed with.
        for (int i = 0; i < game.frontClouds.length; i++) {
            g.drawImage(
                    game.platformImages[game.frontClouds[i].imageIndex],
                    (int) (game.frontClouds[i].x * game.screenWidth),
                    (int) (game.frontClouds[i].y * game.screenHeight),
                    Graphics.TOP | Graphics.LEFT);
        }   
         
        /**
         * Draw backgound strips next
         */
        for (int i = 0; i < game.midClouds.length; i++) {
            // stripFrame is the strip animation frame. It advances every 5 ticks (21 times per
            // tick cycle) and wraps to 0.
            g.drawImage(game.backgroundStrips[game.stripFrame],
                    (int) (game.midClouds[i].x * game.screenWidth),
                    (int) (game.midClouds[i].y * game.screenHeight),
                    Graphics.TOP | Graphics.LEFT);
        }

        /* Advance the background strip animation */
        if (GameCanvas.state == GameCanvas.playState && tick % 5 == 0) {
            if (game.stripFrame < game.backgroundStrips.length - 1) {
                game.stripFrame++;
            } else {
                game.stripFrame = 0;
            }
        }
        // The count comes from frontClouds.length, as in update, but backClouds is drawn, so
        // backClouds needs at least that many entries.
        for (int i = 0; i < game.frontClouds.length; i++) {
            g.drawImage(
                    game.questionImages[game.backClouds[i].imageIndex],
                    (int) (game.backClouds[i].x * game.screenWidth),
                    (int) (game.backClouds[i].y * game.screenHeight),
                    Graphics.TOP | Graphics.LEFT);

        }
        // Only the top 40 px of waveSprite is drawn, 5 px above each mid layer item.
        for (int i = 0; i < game.midClouds.length; i++) {
        //render waveSprite

            g.drawRegion(game.waveSprite,
                    0, 0, game.waveSprite.getWidth(),
                    40,
                    Sprite.TRANS_NONE,
                    (int) (game.midClouds[i].x * game.screenWidth),
                    (int) (game.midClouds[i].y * game.screenHeight) - 5,
                    Graphics.TOP | Graphics.LEFT);
        }
        // Stones are drawn with x as the centre and y as the top edge, which matches the hit bands
        // in update.
        for (int i = 0; i < game.stones.length; i++) {
           
            g.drawImage(game.stoneImages[game.stones[i].imageIndex],
                    (int) (game.stones[i].x * game.screenWidth),
                    (int) (game.stones[i].y * game.screenHeight),
                    Graphics.TOP | Graphics.HCENTER);

        }
        //render waveSprite
         for (int i = 0; i < game.midClouds.length; i++) {
                // This loop indexes stones with the midClouds count, so stones needs at least
                // midClouds.length entries. It draws the full wave image near each stone's top.
                g.drawImage(game.waveSprite,
                (int) (game.midClouds[i].x * game.screenWidth),
                (int) (game.stones[i].y * game.screenHeight)+game.waveSprite.getHeight()/2-10,
                //wave sprite on stone level
                Graphics.TOP | Graphics.LEFT);
        }

        // The obstacle is drawn with x as its centre and y as its top edge, using the image picked
        // by its imageIndex.
        g.drawImage(game.vehicleImages[game.obstacleSpawner.imageIndex],
                (int) (game.obstacleSpawner.x * game.screenWidth),
                (int) (game.obstacleSpawner.y * game.screenHeight),
                Graphics.TOP | Graphics.HCENTER);

        if (game.obstacleSpawner.imageIndex == 2) {
            // planeImages[0] is the body, and frames 1..length-1 animate via propellerFrame, which
            // cycles 0..length-2 every paint; e.g. length 4 shows 1, 2, 3.
            g.drawImage(game.planeImages[game.propellerFrame + 1],
                    (int) (game.obstacleSpawner.x * game.screenWidth)+game.planeImages[0].getWidth()/2 - 4,
                    (int) (game.obstacleSpawner.y * game.screenHeight)+game.planeImages[0].getHeight() / 2 + 8,
                    Graphics.VCENTER | Graphics.HCENTER);
        }

        // The propeller frame advances on every paint, including paint in pause and game over.
        if (game.propellerFrame < game.planeImages.length - 2) {
            game.propellerFrame++;
        } else {
            game.propellerFrame = 0;
        }

        // Each gift's tick resets every second paint while its frame count goes up by one.
        for (int i = 0; i < game.powerUps.length; i++) {
            Hazard s = game.powerUps[i];
            s.tick++;
            if (s.tick % 2 == 0) {
                s.tick = 0;
                s.frame++;
            }
   // Gifts are drawn with giftImages[i], so giftImages needs at least as many entries as the
   // largest pattern createHazards can build, which is 10.
   g.drawImage(game.giftImages[i],
                    (int) (game.powerUps[i].x * game.screenWidth),
                    (int) (game.powerUps[i].y * game.screenHeight),
                    Graphics.VCENTER | Graphics.HCENTER);

            // Gifts scroll here in paint, not in update, and only in play state.
            if (GameCanvas.state == GameCanvas.playState) {
                game.powerUps[i].x -= game.scrollSpeed;

            }

        }

        // The avatar is hidden while the box blast plays. Otherwise its look follows rideMode.
        if (!game.exploding) {
            switch (game.rideMode) {
                case 0:
                    if (!game.player.airborne) {
                        // The running frame advances on even ticks. Once it reaches the last
                        // frame, the next paint resets it to 0 whatever the tick is.
                        if (frame < game.runnerImages.length - 1) {
                            if (tick % 2 == 0) {
                                frame++;
                            }
                        } else {
                            frame = 0;
                        }

                        g.drawImage(game.runnerImages[frame],
                                (int) (game.player.posX * game.screenWidth),
                                (int) (game.player.posY * game.screenHeight) + 7,
                                Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        // In the air the jump image is drawn. It is rotated by flipAngle only when
                        // that angle is not 0.
                        if (game.flipAngle == 0) {
                            g.drawImage(game.jumpButtonImage,
                                    (int) (game.player.posX * game.screenWidth),
                                    (int) (game.player.posY * game.screenHeight),
                                    Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            g.drawImage(GameCanvas.rotateImage(game.jumpButtonImage,
                                    game.flipAngle),
                                    (int) (game.player.posX * game.screenWidth),
                                    (int) (game.player.posY * game.screenHeight),
                                    Graphics.VCENTER | Graphics.HCENTER);
                        }
                        // A flip turns the image 20 degrees per paint until it reaches -360, which
                        // takes 18 paints. It then stays there until landing clears flipping, and
                        // the angle returns to 0.
                        if (game.player.flipping) {
                            if (game.flipAngle > -360) {
                                game.flipAngle -= 20;
                            }

                        } else {
                            game.flipAngle = 0;
                        }
                    }
                    break;
                case 1:
                    // skateFrame also indexes skateImages, which needs at least as many entries as
                    // snowPowerImages.
                    if (game.skateFrame < game.snowPowerImages.length - 1) {
                        game.skateFrame++;
                    } else {
                        game.skateFrame = 0;
                    }

                    // The board image is drawn only while the avatar is grounded. It is offset by
                    // half the matching skate image size.
                    if (!game.player.airborne) {
                        g.drawImage(game.snowPowerImages[game.skateFrame],
                                (int) (game.player.posX * game.screenWidth) - game.skateImages[game.skateFrame].getWidth() / 2,
                                (int) (game.player.posY * game.screenHeight) + game.skateImages[game.skateFrame].getHeight() / 2 - 5,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                    g.drawImage(game.skateImages[game.skateFrame],
                            (int) (game.player.posX * game.screenWidth),
                            (int) (game.player.posY * game.screenHeight) + 7,
                            Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 2:
                    //avatar is on plane
                    g.drawImage(game.planeImages[0],
                            (int) (game.player.posX * game.screenWidth),
                            (int) (game.player.posY * game.screenHeight) + 7,
                            Graphics.VCENTER | Graphics.HCENTER);
                    //propeller
                
 g.drawImage(game.planeImages[game.propellerFrame + 1],
                            (int) (game.player.posX * game.screenWidth)+game.planeImages[0].getWidth()/2 - 5,
                            (int) (game.player.posY * game.screenHeight)+game.planeImages[0].getHeight() / 2 - 20,
                            Graphics.VCENTER | Graphics.HCENTER);
             
                                 
                    break;
                case 3:
                    //animate  parachute
                    if (System.currentTimeMillis() % 7 == 0) {
                        if (game.parachuteFrame < game.parachuteImages.length - 1) {
                            game.parachuteFrame++;
                        } else {
                            game.parachuteFrame = 0;
                        }
                    }
                    g.drawImage(game.parachuteImages[game.parachuteFrame],
                            (int) (game.player.posX * game.screenWidth),
                            (int) (game.player.posY * game.screenHeight) + 7,
                            Graphics.VCENTER | Graphics.HCENTER);
                    break;
                case 4:
                    // wheelAngle runs 40, 80, ..., 360, then back to 40. These nine values serve as
                    // the rotation angle and, via modulo, as the frame index.
                    if (game.wheelAngle < 360) {
                        game.wheelAngle += 40;
                    } else {
                        game.wheelAngle = 40;
                    }
                    // For example, with 3 scooter images the angles 40, 80 and 120 select frames
                    // 1, 2 and 0.
                    g.drawImage(game.scooterImages[game.wheelAngle % game.scooterImages.length],
                            (int) (game.player.posX * game.screenWidth) - 7,
                            (int) (game.player.posY * game.screenHeight),
                            Graphics.VCENTER | Graphics.HCENTER);
                    // Both wheels turn by the same angle, one a third of the body width to the
                    // left and one a third plus 5 px to the right. The body is drawn last, 8 px
                    // up, so it covers the wheels.
                    g.drawImage(GameCanvas.rotateImage(game.scaleImages[1], game.wheelAngle),
                            (int) (game.player.posX * game.screenWidth) - game.scaleImages[0].getWidth() / 3,
                            (int) (game.player.posY * game.screenHeight) +

                            (game.scaleImages[0].getHeight() - game.scaleImages[1].getHeight() / 2 * 3 - 10),
                            Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(GameCanvas.rotateImage(game.scaleImages[1], game.wheelAngle),
                            (int) (game.player.posX * game.screenWidth) + game.scaleImages[0].getWidth() / 3 + 5,
                            (int) (game.player.posY * game.screenHeight) +
                            (game.scaleImages[0].getHeight() - game.scaleImages[1].getHeight() / 2 * 3 - 10),
                            Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(game.scaleImages[0],
                            (int) (game.player.posX * game.screenWidth),
                            (int) (game.player.posY * game.screenHeight) - 8,
                            Graphics.VCENTER | Graphics.HCENTER);
                    break;

            }

        }
        // The box alternates between its type's two images each paint via tick % 2, so every
        // boxImages row needs at least two entries.
        if (!game.exploding) {
            g.drawImage(game.boxImages[game.boxSpawner.type][tick%2],
                    (int) (game.boxSpawner.x * game.screenWidth),
                    (int) (game.boxSpawner.y * game.screenHeight),
                    Graphics.VCENTER | Graphics.HCENTER);
        } else {
            // The blast frame advances every 3 paints. Counting from 0, blastFrame reaches 6 after
            // 18 paints and die() follows.
            game.blastTicks++;
            if(game.blastTicks%3 == 0){
                game.blastFrame++;    
                game.blastTicks = 0;
            }
            // The modulo keeps the index in range even if blastImages has fewer than seven frames.
            g.drawImage(game.blastImages[game.blastFrame%game.blastImages.length],
                    (int) (game.boxSpawner.x * game.screenWidth),
                    (int) (game.boxSpawner.y * game.screenHeight),
                    Graphics.VCENTER | Graphics.HCENTER);
            if(game.blastFrame>=6){
                die();
            }
        }
        g.drawImage(game.lifeImage,
                (int) (game.lifeOrb.x * game.screenWidth),
                (int) (game.lifeOrb.y * game.screenHeight),
                Graphics.VCENTER | Graphics.HCENTER);


        // The first frame in gameViewState is drawn without update and then switches to play, so
        // movement starts on the next paint.
        if (GameCanvas.state == GameCanvas.gameViewState) {
            GameCanvas.state = GameCanvas.playState;
        }

        // selectedIndex 1 means the current touch is on the pause button, and the highlighted
        // image is shown. The button is centred one image size in from the bottom-right corner.
        if (game.selectedIndex == 1) {
            g.drawImage(game.pauseImages[1],
                    (int) (game.screenWidth - game.pauseImages[1].getWidth()),
                    (int) (game.screenHeight - game.pauseImages[1].getHeight()),
                    Graphics.VCENTER | Graphics.HCENTER);
        } else {
            g.drawImage(game.pauseImages[0],
                    (int) (game.screenWidth - game.pauseImages[0].getWidth()),
                    (int) (game.screenHeight - game.pauseImages[0].getHeight()),
                    Graphics.VCENTER | Graphics.HCENTER);
        }

        /**
         * Render UI
         */
        g.drawImage(game.kmImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Distance is drawn directly below the km label.
        game.drawScore(g, game.distance, 0, game.kmImage.getHeight());

        // Life icons are drawn for i = lives down to 1, at x = W/2 - w*lives/2 + w*i. For example,
        // W = 240, w = 20 and 3 lives give centres at 110, 130 and 150.
        for (int i = game.lives; i > 0; i--) {
            g.drawImage(game.lifeImage,
                    getWidth() / 2 - game.lifeImage.getWidth() * game.lives / 2 + game.lifeImage.getWidth() * i, 0,
                    Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(game.scoreImage,
                getWidth(), 0,
                Graphics.TOP | Graphics.RIGHT);
        scoreText = "" + game.currentScore;
        // The score is right-aligned. Each digit is taken to be fontStrip width / 11, multiplied
        // by the digit count. For example, a 220 px strip and a score of 1250 give 80 px, so
        // drawing starts at W - 80.
        game.drawScore(g, game.currentScore, getWidth() - game.fontStrip.getWidth() / 11 * scoreText.length(), game.scoreImage.getHeight());

    }
    /**
     * Ends the run in state 13. gameOver makes the life loss happen once, and this class never
     * clears it. giftCount is zeroed.
     */
    private void die() {
        // die can run more than once in a single update, for example after a fall and a side hit.
        // Each call saves scores again and replays the sound, while the lives decrement is guarded
        // by gameOver.
        game.saveScores();
        game.stopSounds();
        game.playSound(3);
        game.selectedIndex = 0;
        GameCanvas.state = GameCanvas.gameOverState;
        if (!gameOver) {
            game.lives--;
            gameOver = true;
        }
        game.giftCount = 0;

    }

    /**
     * Arrangement of hazards
     */
    final void createHazards() {
        // spawned is set first, so stones recycled later in this update do not build a second
        // pattern.
        spawned = true;
        int length = 1;
        game.powerUps = null;
        // The gift count depends on distance: 2 between 10 and 100, 4 between 100 and 300, and 6
        // to 10 above 300. At exactly 100 or 300, or at 10 and below, the count is 1. Count 1
        // matches no case below, so its gift stays wherever new Hazard() puts it.
        if (game.distance > 10 && game.distance < 100) {
            length = 2;
        } else if (game.distance > 100 && game.distance < 300) {
            length = 4;
        } else if (game.distance > 300) {
            length = game.random.nextInt(5) + 6;
        }
        game.powerUps = new Hazard[length];
        for (int i = 0; i < game.powerUps.length; i++) {
            game.powerUps[i] = new Hazard();
        }

        // Every pattern starts at x = 2.1 or more, beyond the right edge, with columns usually
        // 0.15 apart and heights between 0.3 and 0.55.
        switch (length) {
            case 2:
                game.powerUps[0].setPosition(2.1f, 0.4f);
                game.powerUps[1].setPosition(2.25f, 0.4f);
                break;
            case 4:
                game.powerUps[0].setPosition(2.1f, 0.4f);
                game.powerUps[1].setPosition(2.25f, 0.35f);
                game.powerUps[2].setPosition(2.4f, 0.35f);
                game.powerUps[3].setPosition(2.55f, 0.4f);
                break;
            case 6:
                game.powerUps[0].setPosition(2.1f, 0.45000002f);
                game.powerUps[1].setPosition(2.25f, 0.45000002f);
                game.powerUps[2].setPosition(2.4f, 0.4f);
                game.powerUps[3].setPosition(2.55f, 0.4f);
                game.powerUps[4].setPosition(2.7f, 0.45000002f);
                game.powerUps[5].setPosition(2.85f, 0.45000002f);
                break;
            // This pattern is a row of three at 0.45 spaced 0.3 apart, with pairs between them
            // above at 0.35 and below at 0.55.
            case 7:
                game.powerUps[0].setPosition(2.3f, 0.45000002f);
                game.powerUps[1].setPosition(2.6f, 0.45000002f);
                game.powerUps[2].setPosition(2.9f, 0.45000002f);
                game.powerUps[3].setPosition(2.45f, 0.35f);
                game.powerUps[4].setPosition(2.75f, 0.35f);
                game.powerUps[5].setPosition(2.45f, 0.55f);
                game.powerUps[6].setPosition(2.75f, 0.55f);
                break;
            case 8:
                game.powerUps[0].setPosition(2.1f, 0.45000002f);
                game.powerUps[1].setPosition(2.25f, 0.4f);
                game.powerUps[2].setPosition(2.4f, 0.45000002f);
                game.powerUps[3].setPosition(2.55f, 0.4f);
                game.powerUps[4].setPosition(2.7f, 0.45000002f);
                game.powerUps[5].setPosition(2.85f, 0.4f);
                game.powerUps[6].setPosition(3.0f, 0.45000002f);
                game.powerUps[7].setPosition(3.15f, 0.4f);
                break;
            // The nine gifts form an X: pairs at 0.3 and 0.5 at both ends narrow to 0.35 and 0.45,
            // and meet at (2.4, 0.4).
            case 9:
                game.powerUps[0].setPosition(2.1f, 0.3f);
                game.powerUps[1].setPosition(2.1f, 0.5f);
                game.powerUps[2].setPosition(2.25f, 0.35f);
                game.powerUps[3].setPosition(2.25f, 0.45000002f);
                game.powerUps[4].setPosition(2.4f, 0.4f);
                game.powerUps[5].setPosition(2.55f, 0.35f);
                game.powerUps[6].setPosition(2.55f, 0.45000002f);
                game.powerUps[7].setPosition(2.7f, 0.3f);
                game.powerUps[8].setPosition(2.7f, 0.5f);
                break;
            case 10:
                game.powerUps[0].setPosition(2.1f, 0.5f);
                game.powerUps[1].setPosition(2.1f, 0.4f);
                game.powerUps[2].setPosition(2.3f, 0.45000002f);
                game.powerUps[3].setPosition(2.5f, 0.4f);
                game.powerUps[4].setPosition(2.5f, 0.4f);
                game.powerUps[5].setPosition(2.7f, 0.5f);
                game.powerUps[6].setPosition(2.7f, 0.4f);
                game.powerUps[7].setPosition(2.9f, 0.45000002f);
                game.powerUps[8].setPosition(3.1f, 0.5f);
                game.powerUps[9].setPosition(3.1f, 0.4f);
                break;
        }


    }

    /**
     * This is a box overlap test on centres: the two distances must be within the first object's
     * half sizes plus the margin, with the boundary included. The second object adds only the
     * margin, so for a point the test is a rectangle widened on all sides. For example, x1 = 0.5,
     * half width 0.1, margin 0.05 and x2 = 0.64 gives 0.14 ≤ 0.15, which is a hit. Any consistent
     * unit works: callers pass screen fractions or pixels.
     */
    static boolean collides(float x1, float y1, float
            hitWidth1, float hitHeight1, float x2, float y2, float hitOffset) {
        //compare distances between the origins
        if (Math.abs(x2 - x1) <= hitWidth1 + hitOffset &&
                Math.abs(y2 - y1) <= hitHeight1 + hitOffset) {
            return true;
        }

        return false;
    }
    /**
     * Handle touch events
     */


    final boolean onTouch(int eventType, int x, int y) {

        // The selection is cleared on every event, so the highlight only lasts while the touch
        // stays on a target.
        game.selectedIndex = 0;
      
        switch (GameCanvas.state) {
        case GameCanvas.playState:
            // The pause hit test works in pixels around the button centre (W - w, H - h): half
            // sizes by integer division plus 5 px. For example, a 40 px button accepts x within 25
            // px of W - 40.
            if (collides((float) (game.screenWidth - game.pauseImages[0].getWidth()),
                    (float) (game.screenHeight - game.pauseImages[0].getHeight()),
                    game.pauseImages[0].getWidth() / 2,
                    game.pauseImages[0].getHeight() / 2,
                    (float) x,
                    (float) y,
                    5)) {
                game.selectedIndex = 1;
            }
            // On eventType 2 over the pause button, sounds stop and the game pauses. The selection
            // is then cleared in either case.
            if (eventType == 2) {
                if (game.selectedIndex == 1) {
                    game.stopSounds();
                    GameCanvas.state = GameCanvas.pauseState;
                    game.selectedIndex = 0;

                }
                game.selectedIndex = 0;
            }
            // On eventType 0 away from the pause button, there are two cases. With airborne false
            // over a stone, stones drop to baseline, move one extra scroll step this frame, and
            // the avatar rises 0.08 with sliding set. With airborne true and not yet flipping, a
            // flip starts and moves the avatar down 0.08.
            if (eventType == 0 && game.selectedIndex != 1) {

                    if (!game.player.airborne && game.player.stoneIndex >= 0) {
                        for (int i = 0; i < game.stones.length; i++) {
                            game.stones[i].y =
                                    1 - ((float) (game.stoneImages[game.stones[i].imageIndex].getHeight()) / game.screenHeight) / 2;
                        }
                        // Each stone moves one extra scroll step this frame. Any stone that
                        // touches the avatar freezes it in place, but the jump values set after
                        // the loop are applied last in every case.
                        for (int i = 0; i < game.stones.length; i++) {
                            game.stones[i].x -= game.scrollSpeed;

                            if (collides(game.stones[i].x, game.stones[i].y,
                                    (float) game.stoneImages[game.stones[i].imageIndex].getWidth() / game.screenWidth / 2,
                                    (float) game.stoneImages[game.stones[i].imageIndex].getHeight() / game.screenHeight / 2, //adjust for y
                                    game.player.posX,
                                    game.player.posY,
                                    (float) game.runnerImages[0].getHeight() / game.screenHeight / 2)) {

                                game.player.moveTo(game.player.posX,
                                        game.player.posY, 0);
                                game.player.vy = 0;
                                game.player.airborne = false;
                            }
                        }
                        game.player.airborne = true;
                        game.player.vy = game.jumpSpeed;
                        game.player.posY -= 0.08f;
                        sliding = true;
                       
                    } else if (game.player.airborne && !game.player.flipping && game.player.stoneIndex > -1) {
                        game.player.flipping = true;
                        game.player.vy = game.jumpSpeed;
                        game.player.posY += 0.08f;
                    }

             
            }

            break;
        // The game-over menu uses touch coordinates divided by the canvas size. Each target is a
        // square extending 0.05 from its point, and the two squares overlap.
        case GameCanvas.gameOverState:
            if (collides(0.8f, 0.83f,
                    0,
                    0,
                    (float) x / getWidth(),
                    (float)y / getHeight(),
                    0.05f)) {
                game.selectedIndex = 1;
            }
            // This test runs second, so in the overlap area option 2 wins. For example, a touch at
            // (0.77, 0.835) matches both and ends as 2.
            if (collides(0.74f, 0.84f,
                    0,
                    0,
                    (float) x / getWidth(),
                    (float)y / getHeight(),
                    0.05f)) {
                game.selectedIndex = 2;
            }

            if (eventType == 2) {
                 switch (game.selectedIndex) {

                    // 1 returns to the main menu. 2 sets play state first and then resets the run.
                    case 1:
                        GameCanvas.state = GameCanvas.mainMenu;
                        break;

                    case 2:
                        GameCanvas.state = GameCanvas.playState;
                        reset();
                        break;

                }
                game.selectedIndex = 0;
            }
            break;

        } //END OF SWITCH STATE

        // The event is reported as handled in every state, including states this switch ignores.
        return true;
    }

    /**
     * Sets this screen's own scroll offsets, then delegates the rest to game.resetGame().
     */
    final void reset() {
        scrollY = -100;
        scrollX = -100;
        game.resetGame();

    }
}
