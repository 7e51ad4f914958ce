/*
 * Builds real map archives on disk for tests. write assembles the map.json text by string
 * concatenation, adds floor and trigger images made by png, and zips them under dir(). dir() finds
 * the app's map folder by reflection, and clear empties that folder between tests.
 */
package com.philips.indoorpositioning;

import com.philips.indoorpositioning.ipcommonui.IndoorMap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes small .ipm map archives into the map folder: one floor (level 0, 256x256 px image) with
 * anchors at pixel 0,0 (52.0, 5.0) and 100,100 (51.999, 5.001), a POP_UP trigger over pixels
 * 10..40 and a SLIDE_IN trigger over pixels 60..90, each with its own image.
 */
public final class TestMaps {
    private TestMaps() {
    }

    /**
     * The folder the app reads: IndoorMap fixes it once per sandbox, from the external storage of
     * the first test that loads it, while Environment gives each test a new one.
     */
    public static File dir() {
        // Reads the private static field by reflection, hence get(null). A renamed or removed
        // field surfaces as an AssertionError that fails the calling test.
        try {
            Field field = IndoorMap.class.getDeclaredField("mapDirectory");
            field.setAccessible(true);
            File dir = new File((String) field.get(null));
            // Creates the folder so a fresh sandbox's first write can open its file. An existing
            // folder makes mkdirs return false, so the result is ignored.
            dir.mkdirs();
            return dir;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Removes the maps earlier tests of the same sandbox left behind. */
    public static void clear() {
        for (File file : dir().listFiles()) {
            file.delete();
        }
    }

    public static File write(String name, int version) throws IOException {
        return write(name, version, false, false);
    }

    public static File write(String name, int version, boolean venue, boolean preproduction) throws IOException {
        // name goes into the JSON unescaped, so it must hold no quote or backslash. preproduction
        // is written as the literal true or false.
        String json = "{\"map\":{\"version\":" + version + ",\"guid\":\"" + name + "\",\"preproduction\":" + preproduction
                + ",\"floors\":[{\"level\":0,\"image\":\"floor.png\","
                + "\"first_anchor\":{\"pixel\":{\"x\":0,\"y\":0},\"position\":{\"lat\":52.0,\"lon\":5.0}},"
                + "\"second_anchor\":{\"pixel\":{\"x\":100,\"y\":100},\"position\":{\"lat\":51.999,\"lon\":5.001}}}]},"
                + "\"triggers\":[" + trigger("pop.png", 0, 10, 40) + "," + trigger("slide.png", 1, 60, 90) + "]}";
        File file = new File(dir(), name + ".ipm");
        // The zip is complete only once the try block closes it and its directory is written. A
        // file of the same name is overwritten.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "map.json", json.getBytes("UTF-8"));
            put(zip, "floor.png", png(256, 256, 0xFFDDDDDD));
            put(zip, "pop.png", png(20, 10, 0xFFFF0000));
            put(zip, "slide.png", png(20, 10, 0xFF0000FF));
            if (venue) {
                put(zip, "venue", new byte[] {1, 2, 3});
            }
        }
        return file;
    }

    /**
     * Builds a square region clockwise from (from, from) through (to, from) and (to, to) to (from,
     * to). For example, trigger("pop.png", 0, 10, 40) covers pixels 10 through 40 on both axes.
     */
    private static String trigger(String image, int style, int from, int to) {
        return "{\"content_url\":\"" + image + "\",\"animation_style\":" + style + ",\"region\":[{\"x\":" + from + ",\"y\":" + from
                + "},{\"x\":" + to + ",\"y\":" + from + "},{\"x\":" + to + ",\"y\":" + to + "},{\"x\":" + from + ",\"y\":" + to + "}]}";
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /**
     * Sets each pixel to one ARGB value, with alpha kept by the image type, and encodes the image
     * as PNG in memory.
     */
    public static byte[] png(int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
