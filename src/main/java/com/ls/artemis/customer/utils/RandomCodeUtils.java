/*
 * Produces and checks image captchas, and also returns plain random codes. createRandomCode draws
 * four characters from a 36-symbol alphabet of uppercase letters and digits onto an 80×25 JPEG
 * crossed by random lines. It stores the same text in the HTTP session under "random" and streams
 * the image. checkRandomCode later compares user input with that session value, and
 * removeRandomCode clears it. The other generators never touch the session. A shared SecureRandom
 * feeds the characters and lines, while colours come from a new java.util.Random on each call.
 */
package com.ls.artemis.customer.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.util.StringUtils;

/**
 * 随机验证码操作类
 *
 */
public class RandomCodeUtils {
    /**
	 * 生成随机数的键值
	 */
    private final static String RANDOM_CODE_KEY = "random";
    /**
	 * 验证码的大小
	 */
    private final static int CODE_NUM = 4;
    private static Font myFont = new Font("Arial", Font.BOLD, 16);

    public static void createRandomCode(HttpServletRequest request, HttpServletResponse response) {
        // Headers must be set before the output stream is written; the no-cache headers stop
        // browsers and proxies from showing an old image whose text no longer matches the session.
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");

        // set picture resolution
        int width = 80;
        int height = 25;
        BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Create the graphics environment
        Graphics g = buffImg.getGraphics();
        // Set the color
        g.setColor(getRandomColor(200, 250));
        // The fill starts at (1,1) so the 1-pixel gray border drawn next covers the outer edge;
        // background channels fall in 200–249, lighter than the 160–199 lines and the 20–129 text.
        g.fillRect(1, 1, width - 1, height - 1);
        g.setColor(new Color(0X66, 0X66, 0X66));
        g.drawRect(0, 0, width - 1, height - 1);

        g.setFont(myFont);
        // set line color
        g.setColor(getRandomColor(160, 200));
        // Draw short interference lines
        for (int i = 0; i < 155; i++) {
            // The begin of randomly adopting line
            int x = random.nextInt(width - 1);
            // Start points lie in x 0–78, y 0–23; with xl 1–6 and yl 1–12 each stroke runs
            // down-right, steeper than wide.
            int y = random.nextInt(height - 1);
            // The ending of randomly adopting line
            int xl = random.nextInt(6) + 1;
            int yl = random.nextInt(12) + 1;
            g.drawLine(x, y, x + xl, y + yl);
        }
        // Add the unordered line to interference identification code
        for (int i = 0; i < 70; i++) {
            // The begin of randomly adopting line
            int x = random.nextInt(width - 1);
            int y = random.nextInt(height - 1);
            // The ending of randomly adopting line
            int xl = random.nextInt(12) + 1;
            int yl = random.nextInt(6) + 1;
            // Offsets are subtracted here and are wider than tall (xl 1–12, yl 1–6), so these
            // strokes run up-left at a shallow angle across the first set.
            g.drawLine(x, y, x - xl, y - yl);
        }
        // Generate the random identification code from the charSequence table
        String strRand = "";
        // Take four random characters from an array of characters
        for (int i = 0; i < CODE_NUM; i++) {
            String rand = getRandomChar();
            strRand += rand;
            g.setColor(new Color(20 + random.nextInt(110), 20 + random.nextInt(110),
                    20 + random.nextInt(110)));
            // Each glyph starts 15 pixels after the previous one on baseline 20: x = 10, 25, 40,
            // 55 for i = 0..3.
            g.drawString(rand, 15 * i + 10, 20);
        }
        // Put the identification code in the session.
        HttpSession session = request.getSession(true);
        // The text is stored before the image is written, so the session holds the code even if
        // writing the JPEG fails; getSession(true) creates a session when none exists.
        session.setAttribute(RANDOM_CODE_KEY, strRand);
        g.dispose();
        try {
            ImageIO.write(buffImg, "JPEG", response.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
	 * 检查验证码是否正确
	 * 
	 * @param code
	 * @return
	 */
    public static boolean checkRandomCode(HttpServletRequest request, String code) {
        boolean result = false;
        HttpSession ss = request.getSession(false);
        // No session (getSession(false) never creates one) or null/empty input gives false; a
        // missing attribute leaves rc null, and equalsIgnoreCase(null) is false. Input is trimmed
        // and compared ignoring case, so " ab1c" matches "AB1C". The code stays in the session
        // after a check.
        if (ss != null && StringUtils.hasLength(code)) {
            String rc = (String) ss.getAttribute(RANDOM_CODE_KEY);
            result = code.trim().equalsIgnoreCase(rc);
        }
        return result;
    }

    /**
	 * 移出验证码
	 * 
	 * @param request
	 */
    public static void removeRandomCode(HttpServletRequest request) {
        HttpSession ss = request.getSession(false);
        if (ss != null) {
            ss.removeAttribute(RANDOM_CODE_KEY);
        }
    }

    /**
	 * 
	 * 随机生成4位的验证码
	 *
	 * @title getRandom4Char
	 * @return
	 */
    public static String getRandom4Char() {
        StringBuilder sb = new StringBuilder(CODE_NUM);
        for (int i = 0; i < CODE_NUM; i++) {
            String rand = getRandomChar();
            sb.append(rand);
        }
        return sb.toString();
    }

    /**
	 * 随机6数字
	 * 
	 * @return
	 */
    public static String getRandom6Num() {
        Random random = new SecureRandom();
        String six_r = "";
        do {
            // The absolute value of a random int modulo 10, plus 48 (the char code of '0'), adds
            // one digit per pass until six are collected.
            six_r += Character.toString((char) (Math.abs(random.nextInt()) % 10 + 48));
        } while (six_r.length() < 6);
        return six_r;
    }

    /**
     *  随机6字母
     * @return
     */
    public static String getRandom6Abc() {
        Random random = new SecureRandom();
        String six_r = "";
        do {
            six_r += Character.toString((char) (Math.abs(random.nextInt()) % 26 + 97));
        } while (six_r.length() < 6);

        return six_r;
    }

    /**
	 *  随机颜色
	 * @param fc
	 * @param bc
	 * @return
	 */
    private static Color getRandomColor(int fc, int bc) {
        Random random = new Random();
        if (fc > 255)
            fc = 255;
        if (bc > 255)
            bc = 255;
        // After clamping, nextInt needs bc > fc; (200, 250) gives each channel 200–249, while
        // equal bounds throw IllegalArgumentException.
        int r = fc + random.nextInt(bc - fc);
        int g = fc + random.nextInt(bc - fc);
        int b = fc + random.nextInt(bc - fc);
        return new Color(r, g, b);
    }

    /**
	 * The random characters or number
	 */
    private static char charSequence[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();

    private static Random random = new SecureRandom();

    private static String getRandomChar() {
        int rand = random.nextInt(charSequence.length);
        return String.valueOf(charSequence[rand]);
    }

    public static void main(String[] args) {
        System.out.println(getRandom6Abc());
    }

}
