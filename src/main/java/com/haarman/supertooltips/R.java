package com.haarman.supertooltips;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427352;
        public static final int bg_tooltip_padding_bottom = 2131427350;
        public static final int bg_tooltip_padding_left = 2131427348;
        public static final int bg_tooltip_padding_right = 2131427349;
        public static final int bg_tooltip_padding_top = 2131427347;
        public static final int bg_tooltip_pointer_padding_bottom = 2131427351;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837726;
        public static final int quickcontact_drop_shadow = 2130837781;
        public static final int tooltip_arrow_down = 2130837885;
        public static final int tooltip_arrow_up = 2130837886;
        public static final int tooltip_bottom_frame = 2130837887;
        public static final int tooltip_top_frame = 2130837888;
    }

    public static final class id {
        public static final int action_settings = 2131296592;
        public static final int tooltip_bottomframe = 2131296588;
        public static final int tooltip_contentholder = 2131296585;
        public static final int tooltip_contenttv = 2131296586;
        public static final int tooltip_pointer_down = 2131296589;
        public static final int tooltip_pointer_up = 2131296584;
        public static final int tooltip_shadow = 2131296587;
        public static final int tooltip_topframe = 2131296583;
    }

    public static final class layout {
        public static final int tooltip = 2130903112;
    }

    public static final class menu {
        public static final int main = 2131558400;
    }

    public static final class string {
        public static final int action_settings = 2131165247;
        public static final int app_name = 2131165246;
        public static final int hello_world = 2131165248;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
    }

}
