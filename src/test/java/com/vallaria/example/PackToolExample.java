package com.vallaria.example;

import com.vallaria.channel.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the APK packing tool: hands a decompiled APK's folder and the rPath to Plugin.
 * Arguments: the folder, then the rPath. README.md gives the command that runs it.
 */
public class PackToolExample {

    public static void main(String[] args) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("rPath", args[1]);
        new Plugin().handlerPlugin(args[0], paramsMap);
    }
}
