/*
 * Round-trip tests for the image I/O layer: a file is decoded, turned into the IMAGE type, written
 * out again, and two IMAGE values are checked with TImageUtils.compare. Three package-private
 * helpers each take one path and return that boolean, and test() drives one of them over a path
 * list, failing on any false. testFile0 goes entirely through TImageIO, reading the written file
 * back before comparing. testFile2 and testFile decode with javax.imageio and convert IMAGE to
 * BufferedImage and back in memory, writing a file only as a side effect. The only shared state is
 * the constant path arrays, which hold absolute drive-letter paths, so the inputs and the output
 * directory must exist on the machine running the test.
 */
package de.pellerio.acop.video.timageio.test;

import de.pellerio.acop.video.displayer.timage.TImageUtils;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.acop.video.timageio.TImageIO;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so only public no-argument methods whose names start with "test" are run by
 * the framework; that is just test(), because the helpers take a path argument and are not public.
 * Switching test() to another helper or another path array is the way to exercise the other cases.
 */
public class TestTImageIO extends TestCase {

	/**
	 * The one input test() actually reads. It sits in the same directory that testFile0 writes to,
	 * which is why testFile0 gives its output a "new_" prefix.
	 */
	private static final String[] IMAGE_TEST = { "C:/test/png/background.png" };

	/**
	 * A single JPEG input. With testFile, the last three characters "jpg" become the ImageIO
	 * format name.
	 */
	private static final String[] IMAGE_JPEG = { "H:/public/PngSuite/jpeg/background.jpg" };

	/**
	 * GIF inputs, one per entry. With testFile the derived format name is "gif", so the file is
	 * written back as GIF.
	 */
	private static final String[] IMAGE_GIF = { "H:/public/PngSuite/gif/basi0g01.gif", "H:/public/PngSuite/gif/basi0g02.gif",
			"H:/public/PngSuite/gif/basi0g04.gif", "H:/public/PngSuite/gif/basi0g08.gif", "H:/public/PngSuite/gif/basi0g16.gif",
			"H:/public/PngSuite/gif/basi2c08.gif", "H:/public/PngSuite/gif/basi2c16.gif", "H:/public/PngSuite/gif/basi3p01.gif",
			"H:/public/PngSuite/gif/basi3p02.gif", "H:/public/PngSuite/gif/basi3p04.gif", "H:/public/PngSuite/gif/basi3p08.gif",
			"H:/public/PngSuite/gif/basi4a08.gif", "H:/public/PngSuite/gif/basi4a16.gif", "H:/public/PngSuite/gif/basi6a08.gif",
			"H:/public/PngSuite/gif/basi6a16.gif", "H:/public/PngSuite/gif/basn0g01.gif", "H:/public/PngSuite/gif/basn0g02.gif",
			"H:/public/PngSuite/gif/basn0g04.gif", "H:/public/PngSuite/gif/basn0g08.gif", "H:/public/PngSuite/gif/basn0g16.gif",
			"H:/public/PngSuite/gif/basn2c08.gif", "H:/public/PngSuite/gif/basn2c16.gif", "H:/public/PngSuite/gif/basn3p01.gif",
			"H:/public/PngSuite/gif/basn3p02.gif", "H:/public/PngSuite/gif/basn3p04.gif", "H:/public/PngSuite/gif/basn3p08.gif",
			"H:/public/PngSuite/gif/basn4a08.gif", "H:/public/PngSuite/gif/basn4a16.gif", "H:/public/PngSuite/gif/basn6a08.gif",
			"H:/public/PngSuite/gif/basn6a16.gif", "H:/public/PngSuite/gif/bgai4a08.gif", "H:/public/PngSuite/gif/bgai4a16.gif",
			"H:/public/PngSuite/gif/bgan6a08.gif", "H:/public/PngSuite/gif/bgan6a16.gif", "H:/public/PngSuite/gif/bgbn4a08.gif",
			"H:/public/PngSuite/gif/bggn4a16.gif", "H:/public/PngSuite/gif/bgwn6a08.gif", "H:/public/PngSuite/gif/bgyn6a16.gif",
			"H:/public/PngSuite/gif/ccwn2c08.gif", "H:/public/PngSuite/gif/ccwn3p08.gif", "H:/public/PngSuite/gif/cdfn2c08.gif",
			"H:/public/PngSuite/gif/cdhn2c08.gif", "H:/public/PngSuite/gif/cdsn2c08.gif", "H:/public/PngSuite/gif/cdun2c08.gif",
			"H:/public/PngSuite/gif/ch1n3p04.gif", "H:/public/PngSuite/gif/ch2n3p08.gif", "H:/public/PngSuite/gif/cm0n0g04.gif",
			"H:/public/PngSuite/gif/cm7n0g04.gif", "H:/public/PngSuite/gif/cm9n0g04.gif", "H:/public/PngSuite/gif/cs3n2c16.gif",
			"H:/public/PngSuite/gif/cs3n3p08.gif", "H:/public/PngSuite/gif/cs5n2c08.gif", "H:/public/PngSuite/gif/cs5n3p08.gif",
			"H:/public/PngSuite/gif/cs8n2c08.gif", "H:/public/PngSuite/gif/cs8n3p08.gif", "H:/public/PngSuite/gif/ct0n0g04.gif",
			"H:/public/PngSuite/gif/ct1n0g04.gif", "H:/public/PngSuite/gif/ctzn0g04.gif", "H:/public/PngSuite/gif/f00n0g08.gif",
			"H:/public/PngSuite/gif/f00n2c08.gif", "H:/public/PngSuite/gif/f01n0g08.gif", "H:/public/PngSuite/gif/f01n2c08.gif",
			"H:/public/PngSuite/gif/f02n0g08.gif", "H:/public/PngSuite/gif/f02n2c08.gif", "H:/public/PngSuite/gif/f03n0g08.gif",
			"H:/public/PngSuite/gif/f03n2c08.gif", "H:/public/PngSuite/gif/f04n0g08.gif", "H:/public/PngSuite/gif/f04n2c08.gif",
			"H:/public/PngSuite/gif/g03n0g16.gif", "H:/public/PngSuite/gif/g03n0g16_mac.gif", "H:/public/PngSuite/gif/g03n0g16_next.gif",
			"H:/public/PngSuite/gif/g03n2c08.gif", "H:/public/PngSuite/gif/g03n2c08_mac.gif", "H:/public/PngSuite/gif/g03n2c08_next.gif",
			"H:/public/PngSuite/gif/g03n3p04.gif", "H:/public/PngSuite/gif/g03n3p04_mac.gif", "H:/public/PngSuite/gif/g03n3p04_next.gif",
			"H:/public/PngSuite/gif/g04n0g16.gif", "H:/public/PngSuite/gif/g04n0g16_mac.gif", "H:/public/PngSuite/gif/g04n0g16_next.gif",
			"H:/public/PngSuite/gif/g04n2c08.gif", "H:/public/PngSuite/gif/g04n2c08_mac.gif", "H:/public/PngSuite/gif/g04n2c08_next.gif",
			"H:/public/PngSuite/gif/g04n3p04.gif", "H:/public/PngSuite/gif/g04n3p04_mac.gif", "H:/public/PngSuite/gif/g04n3p04_next.gif",
			"H:/public/PngSuite/gif/g05n0g16.gif", "H:/public/PngSuite/gif/g05n0g16_mac.gif", "H:/public/PngSuite/gif/g05n0g16_next.gif",
			"H:/public/PngSuite/gif/g05n2c08.gif", "H:/public/PngSuite/gif/g05n2c08_mac.gif", "H:/public/PngSuite/gif/g05n2c08_next.gif",
			"H:/public/PngSuite/gif/g05n3p04.gif", "H:/public/PngSuite/gif/g05n3p04_mac.gif", "H:/public/PngSuite/gif/g05n3p04_next.gif",
			"H:/public/PngSuite/gif/g07n0g16.gif", "H:/public/PngSuite/gif/g07n0g16_mac.gif", "H:/public/PngSuite/gif/g07n0g16_next.gif",
			"H:/public/PngSuite/gif/g07n2c08.gif", "H:/public/PngSuite/gif/g07n2c08_mac.gif", "H:/public/PngSuite/gif/g07n2c08_next.gif",
			"H:/public/PngSuite/gif/g07n3p04.gif", "H:/public/PngSuite/gif/g07n3p04_mac.gif", "H:/public/PngSuite/gif/g07n3p04_next.gif",
			"H:/public/PngSuite/gif/g10n0g16.gif", "H:/public/PngSuite/gif/g10n0g16_mac.gif", "H:/public/PngSuite/gif/g10n0g16_next.gif",
			"H:/public/PngSuite/gif/g10n2c08.gif", "H:/public/PngSuite/gif/g10n2c08_mac.gif", "H:/public/PngSuite/gif/g10n2c08_next.gif",
			"H:/public/PngSuite/gif/g10n3p04.gif", "H:/public/PngSuite/gif/g10n3p04_mac.gif", "H:/public/PngSuite/gif/g10n3p04_next.gif",
			"H:/public/PngSuite/gif/g25n0g16.gif", "H:/public/PngSuite/gif/g25n0g16_mac.gif", "H:/public/PngSuite/gif/g25n0g16_next.gif",
			"H:/public/PngSuite/gif/g25n2c08.gif", "H:/public/PngSuite/gif/g25n2c08_mac.gif", "H:/public/PngSuite/gif/g25n2c08_next.gif",
			"H:/public/PngSuite/gif/g25n3p04.gif", "H:/public/PngSuite/gif/g25n3p04_mac.gif", "H:/public/PngSuite/gif/g25n3p04_next.gif",
			"H:/public/PngSuite/gif/oi1n0g16.gif", "H:/public/PngSuite/gif/oi1n2c16.gif", "H:/public/PngSuite/gif/oi2n0g16.gif",
			"H:/public/PngSuite/gif/oi2n2c16.gif", "H:/public/PngSuite/gif/oi4n0g16.gif", "H:/public/PngSuite/gif/oi4n2c16.gif",
			"H:/public/PngSuite/gif/oi9n0g16.gif", "H:/public/PngSuite/gif/oi9n2c16.gif", "H:/public/PngSuite/gif/pngsuite_icon.gif",
			"H:/public/PngSuite/gif/pngsuite_logo.gif", "H:/public/PngSuite/gif/pp0n2c16.gif", "H:/public/PngSuite/gif/pp0n6a08.gif",
			"H:/public/PngSuite/gif/ps1n0g08.gif", "H:/public/PngSuite/gif/ps1n2c16.gif", "H:/public/PngSuite/gif/ps2n0g08.gif",
			"H:/public/PngSuite/gif/ps2n2c16.gif", "H:/public/PngSuite/gif/s01i3p01.gif", "H:/public/PngSuite/gif/s01n3p01.gif",
			"H:/public/PngSuite/gif/s02i3p01.gif", "H:/public/PngSuite/gif/s02n3p01.gif", "H:/public/PngSuite/gif/s03i3p01.gif",
			"H:/public/PngSuite/gif/s03n3p01.gif", "H:/public/PngSuite/gif/s04i3p01.gif", "H:/public/PngSuite/gif/s04n3p01.gif",
			"H:/public/PngSuite/gif/s05i3p02.gif", "H:/public/PngSuite/gif/s05n3p02.gif", "H:/public/PngSuite/gif/s06i3p02.gif",
			"H:/public/PngSuite/gif/s06n3p02.gif", "H:/public/PngSuite/gif/s07i3p02.gif", "H:/public/PngSuite/gif/s07n3p02.gif",
			"H:/public/PngSuite/gif/s08i3p02.gif", "H:/public/PngSuite/gif/s08n3p02.gif", "H:/public/PngSuite/gif/s09i3p02.gif",
			"H:/public/PngSuite/gif/s09n3p02.gif", "H:/public/PngSuite/gif/s32i3p04.gif", "H:/public/PngSuite/gif/s32n3p04.gif",
			"H:/public/PngSuite/gif/s33i3p04.gif", "H:/public/PngSuite/gif/s33n3p04.gif", "H:/public/PngSuite/gif/s34i3p04.gif",
			"H:/public/PngSuite/gif/s34n3p04.gif", "H:/public/PngSuite/gif/s35i3p04.gif", "H:/public/PngSuite/gif/s35n3p04.gif",
			"H:/public/PngSuite/gif/s36i3p04.gif", "H:/public/PngSuite/gif/s36n3p04.gif", "H:/public/PngSuite/gif/s37i3p04.gif",
			"H:/public/PngSuite/gif/s37n3p04.gif", "H:/public/PngSuite/gif/s38i3p04.gif", "H:/public/PngSuite/gif/s38n3p04.gif",
			"H:/public/PngSuite/gif/s39i3p04.gif", "H:/public/PngSuite/gif/s39n3p04.gif", "H:/public/PngSuite/gif/s40i3p04.gif",
			"H:/public/PngSuite/gif/s40n3p04.gif", "H:/public/PngSuite/gif/tbbn1g04.gif", "H:/public/PngSuite/gif/tbbn2c16.gif",
			"H:/public/PngSuite/gif/tbbn3p08.gif", "H:/public/PngSuite/gif/tbgn2c16.gif", "H:/public/PngSuite/gif/tbgn3p08.gif",
			"H:/public/PngSuite/gif/tbrn2c08.gif", "H:/public/PngSuite/gif/tbwn1g16.gif", "H:/public/PngSuite/gif/tbwn3p08.gif",
			"H:/public/PngSuite/gif/tbyn3p08.gif", "H:/public/PngSuite/gif/tp0n1g08.gif", "H:/public/PngSuite/gif/tp0n2c08.gif",
			"H:/public/PngSuite/gif/tp0n3p08.gif", "H:/public/PngSuite/gif/tp1n3p08.gif", "H:/public/PngSuite/gif/x00n0g01.gif",
			"H:/public/PngSuite/gif/xcrn0g04.gif", "H:/public/PngSuite/gif/xlfn0g04.gif", "H:/public/PngSuite/gif/z00n2c08.gif",
			"H:/public/PngSuite/gif/z03n2c08.gif", "H:/public/PngSuite/gif/z06n2c08.gif", "H:/public/PngSuite/gif/z09n2c08.gif",

	};

	/**
	 * Grayscale PNG inputs, kept apart from the other colour types so that each type can be run as
	 * its own list.
	 */
	private static final String[] IMAGE_GRAY = { "N:/testuser/public/PngSuite/png/grayscale/basi0g01.png",
			"N:/testuser/public/PngSuite/png/grayscale/basi0g02.png", "N:/testuser/public/PngSuite/png/grayscale/basi0g04.png",
			"N:/testuser/public/PngSuite/png/grayscale/basi0g08.png", "N:/testuser/public/PngSuite/png/grayscale/basi0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/basn0g01.png", "N:/testuser/public/PngSuite/png/grayscale/basn0g02.png",
			"N:/testuser/public/PngSuite/png/grayscale/basn0g04.png", "N:/testuser/public/PngSuite/png/grayscale/basn0g08.png",
			"N:/testuser/public/PngSuite/png/grayscale/basn0g16.png", "N:/testuser/public/PngSuite/png/grayscale/cm0n0g04.png",
			"N:/testuser/public/PngSuite/png/grayscale/cm7n0g04.png", "N:/testuser/public/PngSuite/png/grayscale/cm9n0g04.png",
			"N:/testuser/public/PngSuite/png/grayscale/ct0n0g04.png", "N:/testuser/public/PngSuite/png/grayscale/ct1n0g04.png",
			"N:/testuser/public/PngSuite/png/grayscale/ctzn0g04.png", "N:/testuser/public/PngSuite/png/grayscale/f00n0g08.png",
			"N:/testuser/public/PngSuite/png/grayscale/f01n0g08.png", "N:/testuser/public/PngSuite/png/grayscale/f02n0g08.png",
			"N:/testuser/public/PngSuite/png/grayscale/f03n0g08.png", "N:/testuser/public/PngSuite/png/grayscale/f04n0g08.png",
			"N:/testuser/public/PngSuite/png/grayscale/g03n0g16.png", "N:/testuser/public/PngSuite/png/grayscale/g04n0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/g05n0g16.png", "N:/testuser/public/PngSuite/png/grayscale/g07n0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/g10n0g16.png", "N:/testuser/public/PngSuite/png/grayscale/g25n0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/oi1n0g16.png", "N:/testuser/public/PngSuite/png/grayscale/oi2n0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/oi4n0g16.png", "N:/testuser/public/PngSuite/png/grayscale/oi9n0g16.png",
			"N:/testuser/public/PngSuite/png/grayscale/ps1n0g08.png", "N:/testuser/public/PngSuite/png/grayscale/ps2n0g08.png", };

	/**
	 * RGB PNG inputs without alpha.
	 */
	private static final String[] IMAGE_RGB = { "N:/testuser/public/PngSuite/png/rgb/basi2c08.png", "N:/testuser/public/PngSuite/png/rgb/basi2c16.png",
			"N:/testuser/public/PngSuite/png/rgb/basn2c08.png", "N:/testuser/public/PngSuite/png/rgb/basn2c16.png", "N:/testuser/public/PngSuite/png/rgb/ccwn2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/cdfn2c08.png", "N:/testuser/public/PngSuite/png/rgb/cdhn2c08.png", "N:/testuser/public/PngSuite/png/rgb/cdsn2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/cdun2c08.png", "N:/testuser/public/PngSuite/png/rgb/cs3n2c16.png", "N:/testuser/public/PngSuite/png/rgb/cs5n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/cs8n2c08.png", "N:/testuser/public/PngSuite/png/rgb/f00n2c08.png", "N:/testuser/public/PngSuite/png/rgb/f01n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/f02n2c08.png", "N:/testuser/public/PngSuite/png/rgb/f03n2c08.png", "N:/testuser/public/PngSuite/png/rgb/f04n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/g03n2c08.png", "N:/testuser/public/PngSuite/png/rgb/g04n2c08.png", "N:/testuser/public/PngSuite/png/rgb/g05n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/g07n2c08.png", "N:/testuser/public/PngSuite/png/rgb/g10n2c08.png", "N:/testuser/public/PngSuite/png/rgb/g25n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/oi1n2c16.png", "N:/testuser/public/PngSuite/png/rgb/oi2n2c16.png", "N:/testuser/public/PngSuite/png/rgb/oi4n2c16.png",
			"N:/testuser/public/PngSuite/png/rgb/oi9n2c16.png", "N:/testuser/public/PngSuite/png/rgb/pp0n2c16.png", "N:/testuser/public/PngSuite/png/rgb/ps1n2c16.png",
			"N:/testuser/public/PngSuite/png/rgb/ps2n2c16.png", "N:/testuser/public/PngSuite/png/rgb/tbbn2c16.png", "N:/testuser/public/PngSuite/png/rgb/tbgn2c16.png",
			"N:/testuser/public/PngSuite/png/rgb/tbrn2c08.png", "N:/testuser/public/PngSuite/png/rgb/tp0n2c08.png", "N:/testuser/public/PngSuite/png/rgb/z00n2c08.png",
			"N:/testuser/public/PngSuite/png/rgb/z03n2c08.png", "N:/testuser/public/PngSuite/png/rgb/z06n2c08.png", "N:/testuser/public/PngSuite/png/rgb/z09n2c08.png", };

	/**
	 * RGB PNG inputs with an alpha channel, which exercises whether the conversions keep
	 * transparency.
	 */
	private static final String[] IMAGE_RGB_ALPHA = { "N:/testuser/public/PngSuite/png/rgbAlpha/basi6a08.png", "N:/testuser/public/PngSuite/png/rgbAlpha/basi6a16.png",
			"N:/testuser/public/PngSuite/png/rgbAlpha/basn6a08.png", "N:/testuser/public/PngSuite/png/rgbAlpha/basn6a16.png", "N:/testuser/public/PngSuite/png/rgbAlpha/bgan6a08.png",
			"N:/testuser/public/PngSuite/png/rgbAlpha/bgan6a16.png", "N:/testuser/public/PngSuite/png/rgbAlpha/bgwn6a08.png", "N:/testuser/public/PngSuite/png/rgbAlpha/bgyn6a16.png",
			"N:/testuser/public/PngSuite/png/rgbAlpha/pp0n6a08.png", };

	/**
	 * Palette-based PNG inputs. They cover the widest range of image sizes and both interlaced and
	 * non-interlaced files.
	 */
	private static final String[] IMAGE_PALLETED = { "N:/testuser/public/PngSuite/png/paletted/basi3p01.png", "N:/testuser/public/PngSuite/png/paletted/basi3p02.png",
			"N:/testuser/public/PngSuite/png/paletted/basi3p04.png", "N:/testuser/public/PngSuite/png/paletted/basi3p08.png", "N:/testuser/public/PngSuite/png/paletted/basn3p01.png",
			"N:/testuser/public/PngSuite/png/paletted/basn3p02.png", "N:/testuser/public/PngSuite/png/paletted/basn3p04.png", "N:/testuser/public/PngSuite/png/paletted/basn3p08.png",
			"N:/testuser/public/PngSuite/png/paletted/ccwn3p08.png", "N:/testuser/public/PngSuite/png/paletted/ch2n3p08.png", "N:/testuser/public/PngSuite/png/paletted/cs3n3p08.png",
			"N:/testuser/public/PngSuite/png/paletted/cs5n3p08.png", "N:/testuser/public/PngSuite/png/paletted/cs8n3p08.png", "N:/testuser/public/PngSuite/png/paletted/g03n3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/g04n3p04.png", "N:/testuser/public/PngSuite/png/paletted/g05n3p04.png", "N:/testuser/public/PngSuite/png/paletted/g07n3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/g10n3p04.png", "N:/testuser/public/PngSuite/png/paletted/g25n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s01i3p01.png",
			"N:/testuser/public/PngSuite/png/paletted/s01n3p01.png", "N:/testuser/public/PngSuite/png/paletted/s02i3p01.png", "N:/testuser/public/PngSuite/png/paletted/s02n3p01.png",
			"N:/testuser/public/PngSuite/png/paletted/s03i3p01.png", "N:/testuser/public/PngSuite/png/paletted/s03n3p01.png", "N:/testuser/public/PngSuite/png/paletted/s04i3p01.png",
			"N:/testuser/public/PngSuite/png/paletted/s04n3p01.png", "N:/testuser/public/PngSuite/png/paletted/s05i3p02.png", "N:/testuser/public/PngSuite/png/paletted/s05n3p02.png",
			"N:/testuser/public/PngSuite/png/paletted/s06i3p02.png", "N:/testuser/public/PngSuite/png/paletted/s06n3p02.png", "N:/testuser/public/PngSuite/png/paletted/s07i3p02.png",
			"N:/testuser/public/PngSuite/png/paletted/s07n3p02.png", "N:/testuser/public/PngSuite/png/paletted/s08i3p02.png", "N:/testuser/public/PngSuite/png/paletted/s08n3p02.png",
			"N:/testuser/public/PngSuite/png/paletted/s09i3p02.png", "N:/testuser/public/PngSuite/png/paletted/s09n3p02.png", "N:/testuser/public/PngSuite/png/paletted/s32i3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s32n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s33i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s33n3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s34i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s34n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s35i3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s35n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s36i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s36n3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s37i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s37n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s38i3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s38n3p04.png", "N:/testuser/public/PngSuite/png/paletted/s39i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s39n3p04.png",
			"N:/testuser/public/PngSuite/png/paletted/s40i3p04.png", "N:/testuser/public/PngSuite/png/paletted/s40n3p04.png", "N:/testuser/public/PngSuite/png/paletted/tbbn3p08.png",
			"N:/testuser/public/PngSuite/png/paletted/tbgn3p08.png", "N:/testuser/public/PngSuite/png/paletted/tbwn3p08.png", "N:/testuser/public/PngSuite/png/paletted/tbyn3p08.png",
			"N:/testuser/public/PngSuite/png/paletted/tp0n3p08.png", "N:/testuser/public/PngSuite/png/paletted/tp1n3p08.png", };

	/**
	 * Only the IMAGE_TEST list is run, and only through testFile0. For each file, the path and the
	 * comparison result are printed, and a mismatch fails the test.
	 */
	public void test() {
		// One try around the whole loop, so the catch below handles an IOException from any file.
		try {
			for (String pathname : IMAGE_TEST) {
				// print and println together put the path and its result on one console line, for
				// example "C:/test/png/background.png : true".
				System.out.print(pathname);
				boolean same = testFile0(pathname);
				System.out.println(" : " + same);
				// The path is the assertion message, so a failure report names the file that did
				// not match.
				assertTrue(pathname, same);
			}
		} catch (IOException e) {
			// The first IOException stops the loop, so later files are skipped, and fails the test.
			e.printStackTrace();
			// fail turns the IOException into a test failure that carries the exception text,
			// instead of letting it escape the test.
			fail(e.toString());
		}
	}

	/**
	 * Full file round trip through TImageIO: read, keep the decoded IMAGE, write, read the new
	 * file, decode it, and compare the two IMAGE values. The result reflects both the writer and
	 * the reader, since the second IMAGE comes only from the written bytes. An IOException from
	 * either read or the write goes to the caller.
	 */
	boolean testFile0(String pathname) throws IOException {
		File fileOrg = new File(pathname);

		TBufferedImage tbiOrg = TImageIO.read(fileOrg);
		// Taking the IMAGE from the first read, before any write, gives the reference that the
		// reread file is judged against.
		IMAGE tiOrg = tbiOrg.toIMAGE();

		// Output goes under C:/test/png with "new_" in front of the source name, for example
		// "background.png" becomes "new_background.png". Without the prefix, the IMAGE_TEST input,
		// which lives in that directory, would be overwritten before being compared.
		File fileNew = new File("C://test//png", "new_" + fileOrg.getName());
		// The write must finish before the read on the next line, because that read opens the same
		// file.
		TImageIO.write(tbiOrg, fileNew);

		TBufferedImage tbiNew = TImageIO.read(fileNew);
		IMAGE tiNew = tbiNew.toIMAGE();

		// Compares the IMAGE decoded from the source with the IMAGE decoded from the rewritten
		// file, and returns its verdict unchanged.
		return TImageUtils.compare(tiOrg, tiNew);
	}

	/**
	 * Decodes with javax.imageio, converts to IMAGE and then back to BufferedImage, and also
	 * writes the IMAGE through TImageIO. The boolean covers only the in-memory IMAGE to
	 * BufferedImage to IMAGE conversion, not the file that was written.
	 */
	boolean testFile2(String pathname) throws IOException {
		File fileOrg = new File(pathname);

		BufferedImage biOrg = ImageIO.read(fileOrg);
		// The IMAGE built from the javax.imageio decode is the reference for the comparison at the
		// end.
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg);

		// Converting IMAGE back to BufferedImage is the step whose accuracy the comparison
		// measures.
		BufferedImage biNew = TBufferedImage.toBufferedImage(tiOrg);

		// Here the output keeps the source name with no prefix, so any source already in
		// C:/test/png gets the same path as this output.
		File fileNew = new File("C:/test/png", fileOrg.getName());
		// The TBufferedImage is built from the IMAGE, so the file holds TImageIO's encoding of the
		// converted data rather than of biOrg.
		TImageIO.write(new TBufferedImage(tiOrg), fileNew);

		// biNew is the conversion made in memory above, not the file written.
		return TImageUtils.compare(tiOrg, TBufferedImage.toIMAGE(biNew));
	}

	/**
	 * The same conversion chain as testFile2, except that the output file is written by
	 * javax.imageio from the rebuilt BufferedImage. This checks that the BufferedImage from
	 * toBufferedImage is accepted by the standard writers. The return value again covers only the
	 * in-memory round trip.
	 */
	boolean testFile(String pathname) throws IOException {
		File fileOrg = new File(pathname);

		BufferedImage biOrg = ImageIO.read(fileOrg);
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg);

		BufferedImage biNew = TBufferedImage.toBufferedImage(tiOrg);

		// The output keeps the source file name, so the extension used for the format name matches
		// the input, for example "basn0g01.png" gives "png".
		File fileNew = new File("C:/test/png", fileOrg.getName());
		// the last three characters of the file name give the format name
		ImageIO.write(biNew, fileNew.getName().substring(fileNew.getName().length() - 3), fileNew);

		// ImageIO.write signals a missing writer for the format by returning false. That value
		// plays no part here, so the result depends only on the conversion.
		return TImageUtils.compare(tiOrg, TBufferedImage.toIMAGE(biNew));
	}

}
