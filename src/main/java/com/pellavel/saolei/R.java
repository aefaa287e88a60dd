package com.pellavel.saolei;

/**
 * 저장소 자산의 색인이다. 변경하지 마십시오.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher = 0x7f040006;
        public static int icon_512x512 = 0x7f040007;
        public static int ic_action_back = 0x7f040008;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f080001;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Saolei = 0x7f09000a;
    }
}
