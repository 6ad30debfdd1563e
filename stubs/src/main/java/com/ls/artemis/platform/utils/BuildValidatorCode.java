/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;

/** Image validation codes: a random code, and a JPEG picture of it. */
public class BuildValidatorCode {

	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

	private static final Random RANDOM = new SecureRandom();

	public static String generateValidatorCode(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static void buildAndOutputValidatorImg(int width, int height, OutputStream out, String code)
			throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(RANDOM.nextInt(200), RANDOM.nextInt(200), RANDOM.nextInt(200)));
			g.drawLine(RANDOM.nextInt(width), RANDOM.nextInt(height), RANDOM.nextInt(width), RANDOM.nextInt(height));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
		int step = width / (code.length() + 1);
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), RANDOM.nextInt(120)));
			g.drawString(String.valueOf(code.charAt(i)), step / 2 + i * step, height * 3 / 4);
		}
		g.dispose();
		ImageIO.write(image, "jpeg", out);
		out.flush();
	}
}
