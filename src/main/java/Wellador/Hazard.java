package Wellador;

/**
 * A gift to collect.
 */
final class Hazard {

    float x, y;
    int tick, frame;

    final void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
