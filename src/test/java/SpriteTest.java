/*
 * Draws every action of every character's sheet in both facings for frames 0 to 28, past the
 * longest count of 24. Any region outside the sheet would make drawRegion throw. frameCount is
 * checked against FRAMES, and a fresh sprite reports 24 for character 0's action 25.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void everyFrameOfEveryActionIsDrawnFromInsideTheSheetEvenPastTheEnd() throws Exception {
        Graphics g = Harness.screen.getGraphics();
        for (int character = 0; character < 4; character++) {
            Sprite sprite = new Sprite(character, Image.createImage("/fighter" + character + ".png"));
            for (int action = 0; action < 27; action++) {
                for (sprite.frame = 0; sprite.frame <= 28; sprite.frame++) {
                    sprite.draw(0, action, 120, 310, g, false);
                    sprite.draw(0, action, 120, 310, g, true);
                }
                assertEquals(Sprite.FRAMES[character][action], sprite.frameCount);
            }
        }
        Sprite sprite = new Sprite(0, Image.createImage("/fighter0.png"));
        sprite.draw(0, 25, 120, 310, g, true);
        assertEquals(24, sprite.frameCount);
    }
}
