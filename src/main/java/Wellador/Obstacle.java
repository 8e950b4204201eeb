package Wellador;

/**
 * A scrolling piece of scenery: a stone, a cloud or a distant sprite.
 */
final class Obstacle {

    float x, y;
    int imageIndex;

    final void place(float x, float y, int imageIndex) {
        this.x = x;
        this.y = y;
        this.imageIndex = imageIndex;
    }
}
