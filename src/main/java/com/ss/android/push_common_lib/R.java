package com.ss.android.push_common_lib;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int mohist_utility_large_pad_min_height = 0x7f070134;
        public static final int mohist_utility_large_pad_min_width = 0x7f070135;

        private dimen() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f12003f;
        public static final int hours_ago = 0x7f12022e;
        public static final int just_now = 0x7f12023a;
        public static final int minutes_ago = 0x7f120250;

        private string() {
        }
    }
}
