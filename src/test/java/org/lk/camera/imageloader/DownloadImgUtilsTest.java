/*
 * Serves a random-pixel 400x200 PNG from a local JDK HTTP server on a free port. One path sends it
 * whole, one stalls after the first 64 bytes, and any other path gets 404. The tests check that
 * the file download writes the exact bytes and returns false on a missing path. The bitmap
 * download comes back at the view's layout size even over the slow path and returns null when
 * missing. The last test checks how ImageSizeUtil picks the sample size.
 */
package org.lk.camera.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alberen.fishing.AppTest;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class DownloadImgUtilsTest extends AppTest {
	private HttpServer server;
	private byte[] png;
	private String url;

	@Before
	public void serveA400x200Png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		// Random pixels from a fixed seed keep the PNG from compressing small, yet the image is
		// identical on every run.
		Random random = new Random(1);
		for (int x = 0; x < 400; x++)
			for (int y = 0; y < 200; y++)
				image.setRGB(x, y, random.nextInt());
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img.png", exchange -> {
			// The declared length is the full body, so the response ends only after every byte is
			// sent.
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		// A slow network: the header comes first, the rest of the body a moment later.
		server.createContext("/slow.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png, 0, 64);
			exchange.getResponseBody().flush();
			try {
				// The pause splits the body, so a reader must keep reading past the first 64
				// bytes.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(png, 64, png.length - 64);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";
	}

	@After
	public void stopServer() {
		// Stops at once so each test's server releases its port.
		server.stop(0);
	}

	@Test
	public void theBodyIsWrittenToTheFile() throws Exception {
		File file = new File(app.getCacheDir(), "img.png");
		assertTrue(DownloadImgUtils.downloadImgByUrl(url, file));
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		// /none.png has no handler, so the server answers 404 and the download returns false.
		assertFalse(DownloadImgUtils.downloadImgByUrl(url.replace("img", "none"), file));
	}

	@Test
	public void theBitmapIsSampledDownToTheViewsSize() {
		ImageView view = new ImageView(app);
		view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
		Bitmap bitmap = DownloadImgUtils.downloadImgByUrl(url, view);
		assertEquals(100, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		// Over the slow path the width is still 100, so the partial first chunk does not cut the
		// image short.
		assertEquals(100, DownloadImgUtils.downloadImgByUrl(url.replace("img", "slow"), view).getWidth());
		assertNull(DownloadImgUtils.downloadImgByUrl(url.replace("img", "none"), view));
	}

	@Test
	public void theSampleSizeKeepsTheImageAtLeastTheRequiredSize() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 800;
		options.outHeight = 600;
		// The sample is the smaller of the two side ratios: 800/100 and 600/100 give 6, 800/300
		// and 600/300 give 2, and a required width of 1000 above 800 gives 1 whatever the height.
		assertEquals(6, ImageSizeUtil.caculateInSampleSize(options, 100, 100));
		assertEquals(2, ImageSizeUtil.caculateInSampleSize(options, 300, 300));
		assertEquals(1, ImageSizeUtil.caculateInSampleSize(options, 1000, 100));
		assertEquals(1, ImageSizeUtil.caculateInSampleSize(options, 800, 600));
	}
}
