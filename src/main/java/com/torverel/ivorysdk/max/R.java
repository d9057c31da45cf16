package com.torverel.ivorysdk.max;

import androidx.annotation.Keep;

@Keep
public final class R {
    private R() {
    }

    @Keep
    public static final class string {
        public static final int app_name = 2131886168;

        private string() {
        }
    }

    @Keep
    public static final class xml {

        public static final int network_security_config = 2132082690;

        private xml() {
        }
    }
}
