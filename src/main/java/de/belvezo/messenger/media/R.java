package de.belvezo.messenger.media;

public final class R {
    private R() {}

    public static final class color {
        public static int alertButtonColor = 2131099675;
        public static int colorAccent = 2131099712;
        public static int colorPrimary = 2131099713;
        public static int colorPrimaryDark = 2131099714;
        public static int emoji_primary_color = 2131099775;
        public static int emoji_secondary_color = 2131099776;
        public static int gray = 2131099798;
        public static int gray_light = 2131099800;
        public static int iconTint = 2131099809;
        public static int transparentBlackColor = 2131100691;
        public static int turquoise = 2131100692;
        public static int turquoiseChange = 2131100693;
        public static int turquoise_light = 2131100695;
        public static int white = 2131100722;
        private color() {}
    }

    public static final class drawable {
        public static int arrow_right = 2131230855;
        public static int camera_front = 2131230877;
        public static int close = 2131230890;
        public static int comment_bar_background = 2131230895;
        public static int document = 2131230929;
        public static int emoticon_happy_outline = 2131231005;
        public static int excel = 2131231007;
        public static int file_document = 2131231093;
        public static int file_image = 2131231094;
        public static int flash = 2131231096;
        public static int flash_auto = 2131231097;
        public static int flash_off = 2131231098;
        public static int html = 2131231159;
        public static int ic_arrow_right_white_24dp = 2131231175;
        public static int ic_camera_front_white_18dp = 2131231184;
        public static int ic_camera_front_white_24dp = 2131231185;
        public static int ic_camera_front_white_36dp = 2131231186;
        public static int ic_camera_front_white_48dp = 2131231187;
        public static int ic_close_white_18dp = 2131231213;
        public static int ic_close_white_24dp = 2131231214;
        public static int ic_close_white_36dp = 2131231215;
        public static int ic_close_white_48dp = 2131231216;
        public static int ic_emoticon_happy_outline_white_18dp = 2131231229;
        public static int ic_emoticon_happy_outline_white_24dp = 2131231230;
        public static int ic_emoticon_happy_outline_white_36dp = 2131231231;
        public static int ic_emoticon_happy_outline_white_48dp = 2131231232;
        public static int ic_file_document_grey600_18dp = 2131231238;
        public static int ic_file_gif_box = 2131231239;
        public static int ic_file_image_grey600_18dp = 2131231240;
        public static int ic_flash_auto_white_18dp = 2131231243;
        public static int ic_flash_auto_white_24dp = 2131231244;
        public static int ic_flash_auto_white_36dp = 2131231245;
        public static int ic_flash_auto_white_48dp = 2131231246;
        public static int ic_flash_off_white_18dp = 2131231247;
        public static int ic_flash_off_white_24dp = 2131231248;
        public static int ic_flash_off_white_36dp = 2131231249;
        public static int ic_flash_off_white_48dp = 2131231250;
        public static int ic_flash_white_18dp = 2131231251;
        public static int ic_flash_white_24dp = 2131231252;
        public static int ic_flash_white_36dp = 2131231253;
        public static int ic_flash_white_48dp = 2131231254;
        public static int ic_microphone_grey600_18dp = 2131231269;
        public static int ic_microphone_grey600_24dp = 2131231270;
        public static int ic_microphone_grey600_36dp = 2131231271;
        public static int ic_microphone_grey600_48dp = 2131231272;
        public static int ic_music_circle_grey600_18dp = 2131231283;
        public static int ic_radiobox_marked_white_18dp = 2131231293;
        public static int ic_radiobox_marked_white_24dp = 2131231294;
        public static int ic_radiobox_marked_white_36dp = 2131231295;
        public static int ic_radiobox_marked_white_48dp = 2131231296;
        public static int ic_send_white_18dp = 2131231300;
        public static int ic_send_white_24dp = 2131231301;
        public static int ic_send_white_36dp = 2131231302;
        public static int ic_send_white_48dp = 2131231303;
        public static int ic_video_grey600_18dp = 2131231326;
        public static int keyboard = 2131231337;
        public static int microphone = 2131231362;
        public static int music_circle = 2131231405;
        public static int pdf = 2131231425;
        public static int power_point = 2131231436;
        public static int radiobox_marked = 2131231439;
        public static int send = 2131231446;
        public static int share_variant = 2131231447;
        public static int switch_camera_mode_selector = 2131231459;
        public static int take_photo_button = 2131231460;
        public static int video = 2131231488;
        public static int word = 2131231495;
        public static int xml = 2131231496;
        public static int zip = 2131231497;
        private drawable() {}
    }

    public static final class id {
        public static int camera_front_button = 2131361962;
        public static int camera_preview = 2131361963;
        public static int card_view = 2131361969;
        public static int close_button = 2131362011;
        public static int comment_bar = 2131362018;
        public static int comment_constraint = 2131362019;
        public static int comment_text_field = 2131362020;
        public static int emoji_button = 2131362143;
        public static int emoji_keyboard_fragment_container = 2131362144;
        public static int emoji_layout = 2131362145;
        public static int emoji_view = 2131362146;
        public static int flash_button = 2131362236;
        public static int image_view = 2131362337;
        public static int input_layout_container = 2131362354;
        public static int photo_view = 2131362581;
        public static int player_view = 2131362588;
        public static int record_button = 2131362629;
        public static int root_preview = 2131362661;
        public static int send_button = 2131362706;
        public static int share = 2131362711;
        public static int toolbar = 2131362873;
        public static int video_view = 2131362925;
        private id() {}
    }

    public static final class layout {
        public static int activity_camera = 2131558431;
        public static int activity_photo_view = 2131558439;
        public static int activity_preview = 2131558440;
        public static int activity_video_player = 2131558449;
        public static int comment_bar = 2131558465;
        public static int fragment_emoji_keyboard = 2131558517;
        private layout() {}
    }

    public static final class menu {
        public static int menu_photo_view = 2131689484;
        public static int menu_video_player = 2131689487;
        private menu() {}
    }

    public static final class string {
        public static int app_name = 2131951665;
        public static int audio = 2131951668;
        public static int comment_hint = 2131951739;
        public static int confirm_forward = 2131951771;
        public static int confirm_send = 2131951774;
        public static int document = 2131951841;
        public static int error_opening_image = 2131951870;
        public static int error_opening_video = 2131951871;
        public static int gif = 2131951960;
        public static int image = 2131952027;
        public static int no_image = 2131952227;
        public static int share = 2131952389;
        public static int share_picture = 2131952392;
        public static int share_video = 2131952394;
        public static int video = 2131952510;
        public static int voice_record = 2131952516;
        private string() {}
    }

    public static final class style {
        public static int AlertDialog = 2132017155;
        public static int AppTheme = 2132017167;
        public static int NegativeButtonStyle = 2132017530;
        public static int PositiveButtonStyle = 2132017546;
        public static int StatusNavigationTheme = 2132017692;
        public static int Toolbar = 2132018083;
        private style() {}
    }
}
