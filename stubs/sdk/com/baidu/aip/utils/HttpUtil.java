/*
 * Stand-in for the Baidu face demo's HttpUtil.post, as used for the face match: there is no
 * cloud service here, the match is computed on the device. The body is the match request (a JSON
 * array of two faces, each "image" with "image_type" URL or BASE64); a URL picture is read from
 * its address (the app's own file server). The score (0..100) is 100 minus twice the mean
 * difference of the colour channels (0..255) of the two pictures sampled on a 16 x 16 grid, so
 * the same picture scores 100 and different pictures score low. The answer has the service's form:
 * {"error_code":0,"result":{"score":..}}, or an error_code/error_msg (a token other than
 * APIService's, or a picture that can't be read). Not the vendor's code.
 */
package com.baidu.aip.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.baidu.aip.fl.APIService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HttpUtil {
    private static final int GRID = 16;

    public static String post(String url, String token, String contentType, String body) throws Exception {
        ObjectMapper m = new ObjectMapper();
        ObjectNode res = m.createObjectNode();
        if (token == null || !token.equals(APIService.getInstance().getAccessToken())) {
            return res.put("error_code", 110).put("error_msg", "Access token invalid or no longer valid").toString();
        }
        JsonNode faces = m.readTree(body);
        Bitmap a = picture(faces.path(0)), b = picture(faces.path(1));
        if (a == null || b == null) {
            return res.put("error_code", 222203).put("error_msg", "image check fail").toString();
        }
        res.put("error_code", 0).put("error_msg", "SUCCESS").putObject("result").put("score", score(a, b));
        return res.toString();
    }

    private static Bitmap picture(JsonNode face) {
        try {
            String image = face.path("image").asText("");
            byte[] bytes;
            if ("BASE64".equals(face.path("image_type").asText())) {
                bytes = Base64.decode(image, Base64.NO_WRAP);
            } else {
                try (InputStream in = new URL(image).openStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    bytes = out.toByteArray();
                }
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    private static double score(Bitmap a, Bitmap b) {
        double diff = 0;
        for (int y = 0; y < GRID; y++) {
            for (int x = 0; x < GRID; x++) {
                int p = sample(a, x, y), q = sample(b, x, y);
                diff += (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q))) / 3.0;
            }
        }
        return Math.max(0, 100 - 2 * diff / (GRID * GRID));
    }

    private static int sample(Bitmap bmp, int gx, int gy) {
        return bmp.getPixel((2 * gx + 1) * bmp.getWidth() / (2 * GRID), (2 * gy + 1) * bmp.getHeight() / (2 * GRID));
    }
}
