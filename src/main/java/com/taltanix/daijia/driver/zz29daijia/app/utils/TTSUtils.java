package com.taltanix.daijia.driver.zz29daijia.app.utils;

import com.taltanix.daijia.driver.zz29daijia.DriverApp;

public class TTSUtils {

    /** Speaks the text with the app's voice. */
    public static void play(String text) {
        DriverApp.getInstance().syntheticVoice(text);
    }
}
