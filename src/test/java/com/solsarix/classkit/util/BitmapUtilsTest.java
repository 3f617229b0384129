/*
 * Checks BitmapUtils.loadBitmapFromUrl with both a URL string and a URL object. A real PNG written
 * to a temporary folder decodes to its size, while a string that is no URL, or a file that does
 * not exist, gives null.
 */
package com.solsarix.classkit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesImageReadFromUrl() throws Exception {
        File file = folder.newFile("image.png");
        // The image is 3 by 2, so the asserts also show that width and height were not swapped.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", file);

        // Both overloads point to the same file, so each must decode the same 3 by 2 bitmap.
        for (Bitmap bitmap : new Bitmap[] {BitmapUtils.loadBitmapFromUrl(file.toURI().toString()),
                BitmapUtils.loadBitmapFromUrl(file.toURI().toURL())}) {
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
        }
    }

    @Test
    public void malformedOrUnreadableUrlGivesNull() throws Exception {
        assertNull(BitmapUtils.loadBitmapFromUrl("no url"));
        assertNull(BitmapUtils.loadBitmapFromUrl(new File(folder.getRoot(), "missing.png").toURI().toURL()));
    }
}
