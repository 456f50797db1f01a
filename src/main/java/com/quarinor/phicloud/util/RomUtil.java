package com.quarinor.phicloud.util;

import android.os.Build;

import java.io.IOException;

/**
 * 判断手机的系统（MIUI、EMUI、Flyme 或其他）
 */
public class RomUtil {

    public enum RomType {
        OTHER, MIUI, EMUI, FLYME
    }

    /**
     * MIUI and EMUI are told by their properties in build.prop, Flyme by the build's display id.
     * An unreadable build.prop counts as neither MIUI nor EMUI.
     */
    public static RomType getRomType() {
        try {
            BuildProp prop = BuildProp.load();
            if (prop.hasProperty("ro.miui.ui.version.code") || prop.hasProperty("ro.miui.ui.version.name")) {
                return RomType.MIUI;
            }
            if (prop.hasProperty("ro.build.version.emui") || prop.hasProperty("ro.build.hw_emui_api_level")) {
                return RomType.EMUI;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme")) {
            return RomType.FLYME;
        }
        return RomType.OTHER;
    }
}
