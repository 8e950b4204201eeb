package Wellador;

/**
 * A falling flake in the -1 to 1 space of GameCanvas.toScreenX and toScreenY, y positive upward.
 */
final class Snowflake {

    float x, y, drift;
    int imageIndex;

    /**
     * Starts as GameCanvas.paint recycles a flake, but at a random height, so the first flakes
     * spread over the screen instead of falling in one row.
     */
    Snowflake() {
        x = movesLeft() ? 2.0f * GameCanvas.sharedRandom.nextFloat()
                : -2.0f * GameCanvas.sharedRandom.nextFloat();
        y = 1.1f - 2.2f * GameCanvas.sharedRandom.nextFloat();
        drift = -(GameCanvas.sharedRandom.nextFloat() * 0.001f + 0.01f);
        imageIndex = GameCanvas.sharedRandom.nextInt(3);
    }

    /**
     * Flakes drift left, so one that enters from the right side stays in view the longest. Half
     * the flakes, at random, start there.
     */
    final boolean movesLeft() {
        return GameCanvas.sharedRandom.nextInt(2) == 0;
    }
}
