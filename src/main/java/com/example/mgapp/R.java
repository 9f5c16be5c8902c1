package com.example.mgapp;

public final class R {

    private R() {}

    public static final class color {
        private color() {}
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034177;
        public static int primary = 2131034192;
        public static int purple_200 = 2131034201;
        public static int purple_500 = 2131034202;
        public static int purple_700 = 2131034203;
        public static int teal_200 = 2131034216;
        public static int teal_700 = 2131034217;
        public static int white = 2131034222;
    }

    public static final class drawable {
        private drawable() {}
        public static int app_logo = 2131165264;
        public static int app_logo_image = 2131165265;
        public static int app_logo_vector = 2131165266;
        public static int ic_launcher_background = 2131165302;
        public static int ic_launcher_foreground = 2131165303;
        public static int ic_launcher_foreground_logo = 2131165304;
        public static int ic_launcher_simple = 2131165305;
        public static int logo_mg_multiservicios = 2131165306;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131558428;
        public static int sync_channel_name = 2131558530;
        public static int sync_notification_title = 2131558531;
    }

    public static final class style {
        private style() {}
        public static int Theme_MGAPP = 2131624204;
    }

    public static final class xml {
        private xml() {}
        public static int backup_rules = 2131755008;
        public static int data_extraction_rules = 2131755009;
        public static int file_paths = 2131755010;
    }
}
