package com.vallaria.support.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * The app's string resource of that name.
     */
    public static String findStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }
}
