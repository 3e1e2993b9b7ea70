package com.stx.xhb.commontitlebar;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int left_button_image = 2130968860;
        public static final int left_button_text = 2130968861;
        public static final int left_button_textColor = 2130968862;
        public static final int left_button_textSize = 2130968863;
        public static final int right_button_image = 2130968947;
        public static final int right_button_text = 2130968948;
        public static final int right_button_textColor = 2130968949;
        public static final int right_button_textSize = 2130968950;
        public static final int show_line = 2130968979;
        public static final int title_background = 2130969063;
        public static final int title_text = 2130969064;
        public static final int title_textColor = 2130969065;
        public static final int title_textSize = 2130969066;
    }

    public static final class color {
        private color() {
        }

        public static final int divider = 2131099770;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int icon_back_black = 2131230863;
        public static final int selector_trans_divider = 2131230939;
    }

    public static final class id {
        private id() {
        }

        public static final int iv_left = 2131296428;
        public static final int iv_right = 2131296438;
        public static final int line = 2131296453;
        public static final int ll_left = 2131296475;
        public static final int ll_right_container = 2131296481;
        public static final int relay_background = 2131296536;
        public static final int tv_left = 2131296760;
        public static final int tv_right = 2131296810;
        public static final int tv_title = 2131296839;
    }

    public static final class layout {
        private layout() {
        }

        public static final int actionbar = 2131427355;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131558432;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int CustomTitlebar_left_button_image = 0;
        public static final int CustomTitlebar_left_button_text = 1;
        public static final int CustomTitlebar_left_button_textColor = 2;
        public static final int CustomTitlebar_left_button_textSize = 3;
        public static final int CustomTitlebar_right_button_image = 4;
        public static final int CustomTitlebar_right_button_text = 5;
        public static final int CustomTitlebar_right_button_textColor = 6;
        public static final int CustomTitlebar_right_button_textSize = 7;
        public static final int CustomTitlebar_show_line = 8;
        public static final int CustomTitlebar_title_background = 9;
        public static final int CustomTitlebar_title_text = 10;
        public static final int CustomTitlebar_title_textColor = 11;
        public static final int CustomTitlebar_title_textSize = 12;
        public static final int[] CustomTitlebar = {2130968860, 2130968861, 2130968862, 2130968863, 2130968947, 2130968948, 2130968949, 2130968950, 2130968979, 2130969063, 2130969064, 2130969065, 2130969066};
    }
}
