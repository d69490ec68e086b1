package de.belvezo.messenger.qrvcard;

public final class R {
    public static final class color {
        private color() {
        }

        public static int gray_light = 2131099800;
        public static int scanBackground = 2131100663;
        public static int titleSelectedTabColor = 2131100685;
        public static int titleTabColor = 2131100686;
        public static int toolbarBackColor = 2131100688;
        public static int turquoise = 2131100692;
        public static int turquoise_dark = 2131100694;
        public static int turquoise_light = 2131100695;
        public static int white = 2131100722;
        public static int yellow_dark = 2131100725;
    }

    public static final class drawable {
        public static int ic_image_multiple_white_18dp = 2131231258;
        public static int ic_image_multiple_white_24dp = 2131231259;
        public static int ic_image_multiple_white_36dp = 2131231260;
        public static int ic_image_multiple_white_48dp = 2131231261;
        public static int ic_share_variant_white_18dp = 2131231305;
        public static int ic_share_variant_white_24dp = 2131231306;
        public static int ic_share_variant_white_36dp = 2131231307;
        public static int ic_share_variant_white_48dp = 2131231308;
        public static int image_multiple = 2131231333;
        public static int share_variant = 2131231447;
        public static int user = 2131231487;

        private drawable() {
        }
    }

    public static final class id {
        public static int cameraPreview = 2131361961;
        public static int card_view = 2131361969;
        public static int container = 2131362036;
        public static int descriptionView = 2131362083;
        public static int nameTextView = 2131362489;
        public static int phoneNumberTextView = 2131362580;
        public static int profileImageView = 2131362601;
        public static int qrImageView = 2131362621;
        public static int qrImport = 2131362622;
        public static int screenshotLayout = 2131362674;
        public static int share = 2131362711;
        public static int tab_layout = 2131362820;
        public static int toolbar = 2131362873;
        public static int view_pager = 2131362928;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_qrcode_swipe = 2131558442;
        public static int fragment_qrcode_image = 2131558524;
        public static int fragment_qrcode_scan = 2131558525;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_qrcode = 2131689486;

        private menu() {
        }
    }

    public static final class string {
        public static int app_name = 2131951665;
        public static int invalid_qr_code = 2131952035;
        public static int own_phone_number = 2131952258;
        public static int qrCode = 2131952308;
        public static int qr_code_description = 2131952309;
        public static int qr_import = 2131952310;
        public static int scan = 2131952365;
        public static int scan_error = 2131952366;
        public static int share = 2131952389;
        public static int share_qr_code = 2131952393;
        public static int wrong_qr_code = 2131952536;

        private string() {
        }
    }

    public static final class style {
        public static int TabLayout = 2132017693;
        public static int TabTextLayout = 2132017695;
        public static int Toolbar = 2132018083;
        public static int ToolbarSubtitleAppearance = 2132018084;
        public static int ToolbarTitleAppearance = 2132018085;

        private style() {
        }
    }

    private R() {
    }
}
