package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * The image hosts (images.example, mp4.shop.example): an uploaded file is served back under its md5;
 * any other image path gets a plain picture of the size the path names, coloured by its name.
 */
final class Images {
	private static final Pattern SIZE = Pattern.compile("/(\\d+)(?:x(\\d+))?/");
	private static final Pattern MD5 = Pattern.compile("([0-9a-f]{32})\\.\\w+$");

	static void install(Server s) {
		s.route("img", "/", r -> {
			Matcher m = MD5.matcher(r.path);
			if (m.find()) {
				byte[] up = s.store().uploads.get(m.group(1));
				if (up != null) {
					return new Server.Reply("image/jpeg", up);
				}
			}
			int w = 200, h = 200;
			m = SIZE.matcher(r.path);
			if (m.find()) {
				w = Math.min(640, Integer.parseInt(m.group(1)));
				h = m.group(2) == null ? w : Math.min(860, Integer.parseInt(m.group(2)));
			}
			return new Server.Reply("image/png", picture(w, h, r.path));
		});
	}

	static byte[] picture(int w, int h, String name) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}
}
