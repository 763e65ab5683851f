/*
 * Robolectric tests that take each filter from FilterLoaderFactory, run it on tiny hand-built
 * bitmaps or pixel arrays, and compare exact pixels, sizes or colour-matrix entries. The helpers
 * build bitmaps from row-major pixel lists and read them back, so expected results can be written
 * as pixel lists. The last test covers ImageLoader.loadFromUri: how it scales a real PNG file to
 * fit requested bounds, and how it fails on unreadable input.
 */
package com.aviary.android.feather.library.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.net.Uri;

import com.aviary.android.feather.library.filters.FilterLoaderFactory.FilterType;
import com.aviary.android.feather.library.filters.FilterLoaderFactory.SimpleEffectType;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** Each filter as FilterLoaderFactory hands it out; ImageLoader as the photo upload uses it. */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	/**
	 * Six opaque colours that differ only in the red byte, so a pixel found at a new position
	 * shows exactly which source position it came from.
	 */
	static final int A = 0xFF100000, B = 0xFF200000, C = 0xFF300000, D = 0xFF400000,
			E = 0xFF500000, F = 0xFF600000;

	/**
	 * Pixels are laid out row-major with stride w, so px must hold exactly w*h values.
	 */
	static Bitmap bitmap(int w, int h, int... px) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, w, 0, 0, w, h);
		return b;
	}

	/**
	 * Reads the whole bitmap back in the same row-major order that bitmap() takes, so the result
	 * compares directly with a literal list.
	 */
	static int[] px(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	static void assertBitmap(Bitmap b, int w, int h, int... px) {
		// Width and height are compared as one "wxh" string, so a failure reports both dimensions
		// together.
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
		assertArrayEquals(px, px(b));
	}

	/**
	 * The 4x5 colour matrix as 20 floats, row by row, so the red, green and blue offsets sit at
	 * indices 4, 9 and 14.
	 */
	static float[] matrix(ColorMatrixColorFilter filter) {
		ColorMatrix m = new ColorMatrix();
		filter.getColorMatrix(m);
		return m.getArray();
	}

	/** [A B C / D E F] as 3x2, and the same blown up 2x to 6x4 for thumbnails. */
	static Bitmap small() {
		return bitmap(3, 2, A, B, C, D, E, F);
	}

	static Bitmap large() {
		int[] blocks = { A, B, C, D, E, F }, px = new int[24];
		// Each of the 24 pixels takes the block at half its row and half its column: for i=14, the
		// row is 14/6=2 and the column is 14%6=2, so the block is 1*3+1, which is E.
		for (int i = 0; i < 24; i++)
			px[i] = blocks[(i / 6 / 2) * 3 + (i % 6) / 2];
		return bitmap(6, 4, px);
	}

	@Test
	public void colourMapsEachAxisOntoAnOffset() {
		IColorFilter color = (IColorFilter) FilterLoaderFactory.get(FilterType.Color);
		// At the default range, the offset appears to map each input from 0..1 linearly onto
		// -128..128: inputs 0, 0.5 and 1 give offsets -128, 0 and 128.
		assertArrayEquals(new float[] { 1, 0, 0, 0, -128, 0, 1, 0, 0, 0, 0, 0, 1, 0, 128, 0, 0, 0, 1, 0 },
				matrix(color.apply(0, 0.5f, 1)), 1e-4f);
		// After setMaxValue(100), the same mapping spans -100..100: 0.75 gives 50, 0.25 gives -50
		// and 0 gives -100.
		color.setMaxValue(100);
		float[] m = matrix(color.apply(0.75f, 0.25f, 0));
		assertArrayEquals(new float[] { 50, -50, -100 }, new float[] { m[4], m[9], m[14] }, 1e-4f);
	}

	@Test
	public void contrastPresetsRaiseTheSlopeAndKeepMidGray() {
		AbstractColorMatrixFilter contrast = (AbstractColorMatrixFilter) FilterLoaderFactory.get(FilterType.Contrast);
		// Preset i of 4 expects slope 0.66+0.22*i. The offset 128*(1-c) pins 128 in place: for
		// c=1.32, 128*1.32-40.96 is 128 again.
		float[] slopes = { 0.66f, 0.88f, 1.10f, 1.32f };
		for (int i = 0; i < 4; i++) {
			float[] m = matrix(contrast.apply(i, 4));
			float c = slopes[i];
			assertArrayEquals("preset " + i, new float[] { c, 0, 0, 0, 128 * (1 - c), 0, c, 0, 0, 128 * (1 - c),
					0, 0, c, 0, 128 * (1 - c), 0, 0, 0, 1, 0 }, m, 1e-3f);
			assertEquals(128, 128 * m[0] + m[4], 1e-3f);
		}
	}

	@Test
	public void flipPresetsAndTheirThumbnails() {
		Object flip = FilterLoaderFactory.get(FilterType.Flip);
		// Preset 0 leaves the pixels as they are, 1 mirrors each row, 2 swaps the two rows, and 3
		// does both, which is a half turn.
		int[][] expected = { { A, B, C, D, E, F }, { C, B, A, F, E, D }, { D, E, F, A, B, C }, { F, E, D, C, B, A } };
		for (int i = 0; i < 4; i++) {
			assertBitmap(((ISimpleFilter) flip).execute(small(), i), 3, 2, expected[i]);
			// A thumbnail is the 6x4 source shrunk to fit 3x3, which gives 3x2, and then flipped
			// the same way as execute.
			assertBitmap(((IThumbnailIndexFilter) flip).getThumbnail(i, large(), 3, 3, 100), 3, 2, expected[i]);
		}
		// The same 3x2 result is expected when the 3 is passed as the last argument instead of the
		// two sizes.
		assertBitmap(((IThumbnailIndexFilter) flip).getThumbnail(1, large(), 100, 100, 3), 3, 2, expected[1]);
		Bitmap source = small();
		((ISimpleFilter) flip).execute(source, 3);
		assertBitmap(source, 3, 2, expected[0]);
	}

	@Test
	public void rotateByDegreesAndThumbnailsByQuarterTurns() {
		Object rotate = FilterLoaderFactory.get(FilterType.Rotate);
		// execute takes degrees (i*90) while getThumbnail takes the quarter-turn index i. The
		// 90-degree case [D A / E B / F C] is a clockwise turn.
		int[][] expected = { { A, B, C, D, E, F }, { D, A, E, B, F, C }, { F, E, D, C, B, A }, { C, F, B, E, A, D } };
		for (int i = 0; i < 4; i++) {
			// Odd quarter turns swap the sides: 3x2 for 0 and 180 degrees, 2x3 for 90 and 270.
			int w = i % 2 == 0 ? 3 : 2, h = 5 - w;
			assertBitmap(((ISimpleFilter) rotate).execute(small(), i * 90), w, h, expected[i]);
			assertBitmap(((IThumbnailIndexFilter) rotate).getThumbnail(i, large(), 3, 3, 100), w, h, expected[i]);
		}
	}

	/** A 10x10 brush, its selection centred on 0 as the filters read it; index of (x, y). */
	static int at(int x, int y) {
		// x and y run from -5 to 4, so at(0,0)=55, at(1,0)=56, at(-5,0)=50 and at(-5,-5)=0.
		return (y + 5) * 10 + x + 5;
	}

	/**
	 * drawPixels edits px in place, with the selection rect centred on 0 and the pixel rect
	 * covering the whole 10x10 array.
	 */
	static int[] brush(IPixelsBrushFilter filter, int fill, int centre, int right) {
		int[] px = new int[100];
		java.util.Arrays.fill(px, fill);
		px[at(0, 0)] = centre;
		px[at(1, 0)] = right;
		filter.drawPixels(new Rect(-5, -5, 5, 5), new Rect(0, 0, 10, 10), px);
		return px;
	}

	static void assertColor(int expected, int actual) {
		// Each of the four bytes (blue, green, red, alpha for shifts 0, 8, 16, 24) may be off by 1
		// to allow rounding, and the failure message shows the actual colour in hex.
		for (int s = 0; s < 32; s += 8)
			assertEquals(Integer.toHexString(actual), (expected >>> s) & 0xff, (actual >>> s) & 0xff, 1);
	}

	@Test
	public void redeyeTakesTheRedOutInsideTheBrushOnly() {
		int red = Color.rgb(200, 40, 20), skin = Color.rgb(100, 90, 80);
		int[] px = brush((IPixelsBrushFilter) FilterLoaderFactory.get(FilterType.Redeye), red, red, skin);
		// Red 200 drops to 30, matching the mean of green 40 and blue 20, while green and blue
		// stay as they were.
		assertColor(Color.rgb(30, 40, 20), px[at(0, 0)]);
		assertColor(skin, px[at(1, 0)]);
		// The edge pixel at (-5,0) keeps its colour but is expected with alpha 0, while the corner
		// at (-5,-5) must come back exactly unchanged.
		assertColor(Color.argb(0, 200, 40, 20), px[at(-5, 0)]);
		assertEquals(red, px[at(-5, -5)]);
	}

	@Test
	public void whitenDesaturatesBrightSkinInsideTheBrushOnly() {
		int skin = Color.rgb(240, 200, 160), blue = Color.rgb(60, 60, 240);
		int[] px = brush((IPixelsBrushFilter) FilterLoaderFactory.get(FilterType.Whiten), skin, skin, blue);
		// Green and blue move 40% of the way towards red: 200 becomes 200+0.4*40=216, and 160
		// becomes 160+0.4*80=192.
		assertColor(Color.rgb(240, 216, 192), px[at(0, 0)]);
		assertColor(blue, px[at(1, 0)]);
		assertEquals(skin, px[at(-5, -5)]);
		int dark = Color.rgb(120, 100, 80);
		// A darker skin tone run through the same brush must come out unchanged.
		assertColor(dark, brush((IPixelsBrushFilter) FilterLoaderFactory.get(FilterType.Whiten), dark, dark, dark)[at(0, 0)]);
	}

	@Test
	public void blurSpreadsAPointByTheSetAmount() {
		int[] dot = new int[25];
		java.util.Arrays.fill(dot, Color.BLACK);
		dot[12] = Color.WHITE;
		NativeSingleRangeFilter blur = (NativeSingleRangeFilter) FilterLoaderFactory.get(FilterType.Blur);
		Bitmap b = bitmap(5, 5, dot);
		// At the default amount the blur leaves the dot exactly as it was.
		blur.execute(b);
		assertArrayEquals(dot, px(b));
		blur.setValue(1.9f);
		blur.execute(b);
		int[] out = px(b);
		for (int i = 0; i < 25; i++) {
			boolean near = Math.abs(i % 5 - 2) <= 1 && Math.abs(i / 5 - 2) <= 1;
			// At 1.9 the white point spreads evenly over its 3x3 neighbourhood as 0x1C (28),
			// matching 255 shared over nine pixels, and every pixel outside that neighbourhood
			// stays black.
			assertEquals("pixel " + i, near ? 0xFF1C1C1C : Color.BLACK, out[i]);
		}
		blur.setValue(2f);
		blur.execute(b = bitmap(5, 5, dot));
		// At 2 even corner pixel 0, two steps from the centre, is no longer black.
		assertNotEquals(Color.BLACK, px(b)[0]);
	}

	@Test
	public void sharpenUsesTheSetAmountAsItsSideTaps() {
		int g = 0xFF646464;
		Bitmap b = bitmap(3, 3, g, g, g, g, 0xFF969696, g, g, g, g);
		NativeSingleRangeFilter sharpen = (NativeSingleRangeFilter) FilterLoaderFactory.get(FilterType.Sharpen);
		sharpen.setValue(0.5f);
		sharpen.execute(b);
		// taps -0.5 around 5, divided by their sum 3
		assertArrayEquals(new int[] { g, 0xFF5C5C5C, g, 0xFF5C5C5C, 0xFFB7B7B7, 0xFF5C5C5C, g, 0xFF5C5C5C, g }, px(b));
	}

	@Test
	public void eachSimpleEffectRunsItsOwnOperation() {
		String[] names = { "Invert", "Edge", "Emboss" };
		// On a flat image, Invert turns each byte into 255 minus itself (0x10 becomes 0xEF), Edge
		// finds nothing and gives black, and Emboss gives mid grey.
		int[] expected = { 0xFFEFDFCF, Color.BLACK, 0xFF808080 };
		for (int i = 0; i < 3; i++) {
			int p = 0xFF102030;
			Bitmap b = bitmap(3, 3, p, p, p, p, p, p, p, p, p);
			// valueOf on the effect names means a renamed enum constant fails this test with
			// IllegalArgumentException.
			FilterLoaderFactory.get(SimpleEffectType.valueOf(names[i])).execute(b);
			assertEquals(names[i], expected[i], px(b)[4]);
		}
	}

	@Test
	public void imageLoaderSubsamplesToFitAndFailsOnUnreadable() throws Exception {
		File file = File.createTempFile("photo", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", file);
		Uri uri = Uri.fromFile(file);
		// Each case is {max width, max height, expected width, expected height} for the 400x200
		// file. 100x100 keeps the 2:1 ratio as 100x50, 250 wide gives 200x100 (a halving, not
		// 250), and 0x0 or the exact size keep 400x200.
		int[][] cases = { { 100, 100, 100, 50 }, { 250, 0, 200, 100 }, { 0, 0, 400, 200 }, { 400, 200, 400, 200 } };
		for (int[] c : cases) {
			Bitmap b = ImageLoader.loadFromUri(RuntimeEnvironment.getApplication(), uri, c[0], c[1], null);
			assertEquals(c[2] + "x" + c[3], b.getWidth() + "x" + b.getHeight());
		}
		// Without this line Robolectric decodes any bytes. With it, decoding non-image data
		// returns null, and ImageLoader must then throw IOException, as it must for a missing
		// file.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: null for non-images
		File text = File.createTempFile("photo", ".jpg");
		text.deleteOnExit();
		java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
		for (File bad : new File[] { text, new File(file.getParent(), "missing.png") }) {
			try {
				ImageLoader.loadFromUri(RuntimeEnvironment.getApplication(), Uri.fromFile(bad), 10, 10, null);
				fail(bad.getName());
			} catch (IOException expectedFailure) {
			}
		}
	}
}
