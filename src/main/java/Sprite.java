/*
 * Draws one cell of a character's sprite sheet, chosen by action row and frame column, through a
 * clip the size of one cell. The frame counter wraps by modulo, so callers may let it grow past
 * the action's length. An action with zero frames draws nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One fighter's animation. The sheet holds one row of frame cells per action code, starting at
 * TOP for the character; cell f of row a is frame f of action a. The caller advances frame.
 */
public class Sprite {

    // Frames per action code 0..26, one row per character
    public static final int[][] FRAMES = {
            {4, 2, 6, 4, 3, 3, 6, 4, 4, 0, 6, 2, 2, 4, 6, 12, 8, 10, 4, 4, 6, 6, 4, 4, 4, 24, 8},
            {4, 2, 6, 4, 3, 3, 6, 4, 4, 0, 6, 2, 2, 4, 6, 6, 8, 9, 4, 4, 6, 6, 4, 4, 4, 16, 8},
            {4, 2, 6, 4, 3, 3, 6, 4, 4, 0, 6, 2, 2, 4, 6, 6, 7, 6, 4, 4, 6, 6, 4, 4, 4, 16, 8},
            {4, 2, 6, 4, 3, 3, 6, 4, 4, 0, 6, 2, 2, 4, 6, 6, 4, 4, 4, 4, 6, 6, 4, 4, 4, 16, 8}};
    // Cell size per character, and the first row's y below the extras the canvas draws itself
    public static final int[] WIDTH = {36, 55, 50, 37};
    public static final int[] HEIGHT = {48, 74, 60, 54};
    public static final int[] TOP = {0, 258, 0, 180};

    public int frame;
    public int frameCount;
    public Image image;
    private final int character;

    public Sprite(int character, Image image) {
        this.character = character;
        this.image = image;
    }

    // Draws frame `frame` of the action bottom-centred at (x, y), mirrored unless facing right
    public void draw(int layer, int action, int x, int y, Graphics g, boolean facing) {
        // frameCount is refreshed on every draw, so a caller learns the current action's length by
        // reading it after drawing.
        frameCount = FRAMES[character][action];
        if (frameCount == 0) {
            return;
        }
        int w = WIDTH[character];
        int h = HEIGHT[character];
        // The clip stays set on g after this call, and it keeps drawRegion inside the cell's box.
        g.setClip(x - w / 2, y - h, w, h);
        // Example: for character 1, action 2 and frame 7, 7 % 6 = 1 gives source x 55, and 258 + 2
        // * 74 gives source y 406.
        g.drawRegion(image, frame % frameCount * w, TOP[character] + action * h, w, h,
                facing ? javax.microedition.lcdui.game.Sprite.TRANS_NONE : javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                x - w / 2, y - h, 0);
    }
}
