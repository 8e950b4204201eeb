package Wellador;

/**
 * A spawned object that scrolls toward the runner: the box, the life orb or the vehicle. kind is
 * the next vehicle chosen and type the box type; imageIndex is the vehicle index or the box state.
 */
final class Runner {

    float x, y;
    int imageIndex, kind, type, tick;

    /**
     * The speeds and the start tick are not kept: GameScreen moves the runners itself.
     */
    final void launch(float x, float y, float speedX, float speedY, int imageIndex, int tick) {
        this.x = x;
        this.y = y;
        this.imageIndex = imageIndex;
    }
}
