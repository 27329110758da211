package com.alvilin.common.image.impl;

/**
 * The name rule of the app's image folders (the same one the splash screen uses for the metro
 * folder): the last 1024 characters of the url with every non-word character turned into '_',
 * then the url's extension. Example: "http://h/a/b.png?x=1" gives "http___h_a_b_png_x_1.png".
 */
public class FileNameRuleImageUrl implements FileNameRule {

    private static final int MAX_NAME_LENGTH = 1024;

    @Override
    public String getFileName(String imageUrl) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return imageUrl;
        }
        String name = imageUrl;
        if (name.length() >= MAX_NAME_LENGTH) {
            name = name.substring(name.length() - MAX_NAME_LENGTH);
        }
        name = name.replaceAll("[\\W]", "_");
        String ext = getExtension(imageUrl);
        return ext.length() == 0 ? name : name + "." + ext;
    }

    /**
     * The part after the last '.' of the path (query and fragment left off), if it is a plain
     * word; "" otherwise.
     */
    static String getExtension(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        String ext = path.substring(dot + 1);
        return ext.matches("\\w+") ? ext : "";
    }
}
