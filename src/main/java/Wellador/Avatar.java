package Wellador;

/**
 * The runner. Positions are screen fractions with y growing downward; vy is the vertical speed
 * added to posY each frame.
 */
final class Avatar {

    float posX, posY, vy;
    // The stone under the runner, or -1 for none.
    int stoneIndex = -1;
    // airborne is set by the first jump and flipping by the double jump; landing clears both.
    boolean airborne, flipping;

    final void moveTo(float x, float y, float v) {
        posX = x;
        posY = y;
        vy = v;
    }
}
