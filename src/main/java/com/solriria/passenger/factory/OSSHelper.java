/*
 * Static helpers that test a path for an image extension and build short random strings.
 */
package com.solriria.passenger.factory;

import java.util.Random;

public class OSSHelper {

    private static final String ALPHA_NUMERIC_STRING="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    //判断是否图片文件
    public static boolean isImageFile(String filePath) {
        String end="";
        int index=filePath.lastIndexOf(".");
        // With no dot, the extension stays empty and the result is false; otherwise only the text
        // after the last dot counts, so "a.tar.PNG" matches.
        if(index!=-1) {
            end=filePath.substring(index+1);
        }
        return end.equalsIgnoreCase("jpg")||end.equalsIgnoreCase("jpeg")||end.equalsIgnoreCase("png")||end.equalsIgnoreCase("webp")||end.equalsIgnoreCase("gif");
    }

    public static String generateRandomAlphaNumeric() {
        StringBuilder builder=new StringBuilder();
        Random random=new Random();
        // Six picks from 62 characters give 62^6, about 56.8 billion, possible strings.
        for(int i=0;i<6;i++) {
            int c=random.nextInt(ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(c));
        }
        return builder.toString();
    }
}
