package com.bytedance.sdk.account.extra;

/**
 * Auto-generated file. Such as R.java, Manifest.java
 */
public final class R {
    private R() {
    }

    /**
     * Resource type: "drawable"
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int close_popup_textpage = 2131230858;
    }

    /**
     * Resource type: "dimen"
     */
    public static final class dimen {
        private dimen() {
        }

        public static final int mohist_utility_large_pad_min_height = 2131165492;

        public static final int mohist_utility_large_pad_min_width = 2131165493;
    }

    /**
     * Resource type: "string"
     */
    public static final class string {
        private string() {
        }

        public static final int app_name = 2131886143;

        public static final int config_api_error = 2131886244;

        public static final int hours_ago = 2131886638;

        public static final int invoke_api_error = 2131886648;

        public static final int just_now = 2131886650;

        public static final int minutes_ago = 2131886672;

        public static final int sdk_version_params_error = 2131886814;

        public static final int token_host_list_is_not_added = 2131886873;
    }

    /**
     * Resource type: "layout"
     */
    public static final class layout {
        private layout() {
        }

        public static final int activity_show_dialog = 2131492897;
    }
}
