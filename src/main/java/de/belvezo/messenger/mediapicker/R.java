package de.belvezo.messenger.mediapicker;

public final class R {

    public static final class color {
        public static int alertButtonColor = 2131099675;
        public static int colorAccent = 2131099712;
        public static int colorPrimary = 2131099713;
        public static int colorPrimaryDark = 2131099714;
        public static int gray = 2131099798;
        public static int gray_light = 2131099800;
        public static int titleSelectedTabColor = 2131100685;
        public static int titleTabColor = 2131100686;
        public static int titleTextColor = 2131100687;
        public static int toolbarBackColor = 2131100688;
        public static int turquoise = 2131100692;
        public static int turquoise_light = 2131100695;
        public static int underlayColor = 2131100720;
        public static int white = 2131100722;
        public static int windowBackground = 2131100723;
        public static int yellow_dark = 2131100725;

        private color() {
        }
    }

    public static final class dimen {
        public static int grid_spacing = 2131165387;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int audio_album = 2131230857;
        public static int check = 2131230880;
        public static int folder_lock_open = 2131231099;
        public static int ic_check_grey600_48dp = 2131231199;
        public static int ic_check_white_48dp = 2131231202;
        public static int if_music_1055020 = 2131231331;
        public static int image_album = 2131231332;
        public static int send = 2131231446;
        public static int video_album = 2131231489;

        private drawable() {
        }
    }

    public static final class id {
        public static int appBarLayout = 2131361889;
        public static int checkImage = 2131361993;
        public static int fab = 2131362215;
        public static int folder_lock_open_fab = 2131362242;
        public static int image = 2131362332;
        public static int include = 2131362344;
        public static int mediaLayout = 2131362429;
        public static int metadata_footer = 2131362446;
        public static int metadata_text_view = 2131362447;
        public static int numberOfSelectedItems = 2131362525;
        public static int recycler_view = 2131362632;
        public static int tab_layout = 2131362820;
        public static int title = 2131362862;
        public static int toolbar = 2131362873;
        public static int uncrompressed = 2131362900;
        public static int viewpager = 2131362935;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_media = 2131558437;
        public static int activity_media_picker = 2131558438;
        public static int category_item = 2131558462;
        public static int fragment_grid = 2131558518;
        public static int fragment_list = 2131558521;
        public static int media_grid_item = 2131558578;
        public static int media_list_item = 2131558579;

        private layout() {
        }
    }

    public static final class menu {
        public static int media_picker_menu = 2131689473;

        private menu() {
        }
    }

    public static final class string {
        public static int album = 2131951658;
        public static int albums = 2131951659;
        public static int allow_access = 2131951661;
        public static int audio = 2131951668;
        public static int audio_file = 2131951670;
        public static int audio_files = 2131951671;
        public static int camera = 2131951714;
        public static int cancel = 2131951716;
        public static int document = 2131951841;
        public static int documents = 2131951844;
        public static int image = 2131952027;
        public static int images = 2131952030;
        public static int max_selection_reached = 2131952117;
        public static int request_directory_access_message = 2131952336;
        public static int request_directory_access_title = 2131952337;
        public static int select_media_file = 2131952378;
        public static int selection_count = 2131952381;
        public static int selection_count_with_max = 2131952382;
        public static int send_button_description = 2131952384;
        public static int uncompressed = 2131952483;
        public static int video = 2131952510;
        public static int videos = 2131952514;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2132017167;
        public static int AppTheme_NoActionBar = 2132017168;
        public static int TabLayout = 2132017693;
        public static int TabTextLayout = 2132017695;
        public static int Toolbar = 2132018083;
        public static int ToolbarSubtitleAppearance = 2132018084;

        private style() {
        }
    }

    private R() {
    }
}
