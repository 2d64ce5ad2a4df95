package com.obdalin.mall.utils;

/**
 * Runs shell commands; here only chmod to make a folder readable and writable by all.
 */
public class ShellUtils {

    public static void ChangeReadWritePermission(String path) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"chmod", "777", path});
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
