package com.htc.vr.client.apk;

public final class R {
   private R() {
   }

   public static final class anim {
      public static final int fade_in = 2130771968;
      public static final int fade_out = 2130771969;

      private anim() {
      }
   }

   public static final class drawable {
      public static final int circle_shape = 2130837504;
      public static final int circular_progress_bar = 2130837505;
      public static final int font = 2130837506;
      public static final int link_lock_screen_bg = 2130837507;
      public static final int loading_logo_litte_rocket = 2130837508;
      public static final int loading_logo_pure_blue = 2130837509;
      public static final int toast_frame = 2130837510;

      private drawable() {
      }
   }

   public static final class id {
      public static final int error = 2130903040;
      public static final int left = 2130903041;
      public static final int loading_textview = 2130903042;
      public static final int message = 2130903043;
      public static final int presentation_main = 2130903044;
      public static final int progressBar1 = 2130903045;
      public static final int right = 2130903046;

      private id() {
      }
   }

   public static final class layout {
      public static final int error_layout = 2130968576;
      public static final int gaze_layout = 2130968577;
      public static final int presentation_main_layout = 2130968578;
      public static final int toast_layout = 2130968579;

      private layout() {
      }
   }

   public static final class string {
      public static final int lock_screen_text = 2131034112;
      public static final int wvr_vr_mode_component = 2131034113;

      private string() {
      }
   }

   public static final class style {
      public static final int Animation_Activity_fade_in_out = 2131099648;
      public static final int Theme_WaveVR_Base = 2131099649;
      public static final int Theme_WaveVR_Black = 2131099650;
      public static final int WaveVRTextAppearance = 2131099651;

      private style() {
      }
   }
}
