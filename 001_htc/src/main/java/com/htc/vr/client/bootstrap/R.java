package com.htc.vr.client.bootstrap;

// Auto-generated R.java file to reference project resources.
public final class R {

    private R() {}

    public static final class anim {
        private anim() {}

        public static final int fade_in = 2130771968;
        public static final int fade_out = 2130771969;
    }

    public static final class string {
        private string() {}

        public static final int wvr_vr_mode_component = 2131558464;
    }

    public static final class style {
        private style() {}

        public static final int Animation_Activity_fade_in_out = 2131623936;
        public static final int Theme_WaveVR_Black = 2131623951;
    }
}
