package com.dalsatra.animeaichat;

public final class R {
    private R() {}

    public static final class anim {
        public static final int bottom_sheet_enter = 2130771980;
        public static final int bottom_sheet_exit = 2130771981;

        private anim() {}
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int chat_color_assistant = 2131034162;
        public static final int chat_color_user = 2131034163;
        public static final int chat_text_color_assistant = 2131034164;
        public static final int chat_text_color_user = 2131034165;
        public static final int dark_purple = 2131034177;
        public static final int purple = 2131034756;
        public static final int splash_screen_background = 2131034763;
        public static final int text_hint = 2131034770;
        public static final int transparent = 2131034773;
        public static final int white = 2131034774;

        private color() {}
    }

    public static final class dimen {
        public static final int chat_message_radius = 2131099735;
        public static final int dialog_background_dim_amount = 2131099793;
        public static final int dialog_default_background_radius = 2131099794;

        private dimen() {}
    }

    public static final class drawable {
        public static final int avatar_large_1 = 2131165309;
        public static final int avatar_large_2 = 2131165310;
        public static final int avatar_large_4 = 2131165311;
        public static final int avatar_small_1 = 2131165312;
        public static final int avatar_small_2 = 2131165313;
        public static final int avatar_small_4 = 2131165314;
        public static final int bg_1 = 2131165317;
        public static final int bg_2 = 2131165318;
        public static final int bg_3 = 2131165319;
        public static final int bg_4 = 2131165320;
        public static final int blue_gradient = 2131165321;
        public static final int button_background = 2131165330;
        public static final int button_background_enabled = 2131165331;
        public static final int chat_assistant_background = 2131165332;
        public static final int chat_background = 2131165333;
        public static final int chat_input_background = 2131165334;
        public static final int chat_user_background = 2131165335;
        public static final int choose_person_background = 2131165336;
        public static final int coins_background = 2131165337;
        public static final int full_1 = 2131165364;
        public static final int full_2 = 2131165365;
        public static final int full_3 = 2131165366;
        public static final int full_4 = 2131165367;
        public static final int ic_arrow_right = 2131165371;
        public static final int ic_back = 2131165372;
        public static final int ic_btn_chat = 2131165373;
        public static final int ic_chat_background = 2131165374;
        public static final int ic_coin = 2131165377;
        public static final int ic_launcher_background = 2131165379;
        public static final int ic_launcher_svg = 2131165380;
        public static final int person_description_background = 2131165461;
        public static final int rounded_background = 2131165462;
        public static final int rounded_button_background = 2131165463;

        private drawable() {}
    }

    public static final class font {
        public static final int buttons_titles = 2131230720;
        public static final int roboto_bold = 2131230721;
        public static final int roboto_regular = 2131230722;

        private font() {}
    }

    public static final class id {
        public static final int adLoadingView = 2131296326;
        public static final int arrowLeft = 2131296340;
        public static final int arrowRight = 2131296341;
        public static final int background_image = 2131296348;
        public static final int btnChat = 2131296365;
        public static final int btnGP = 2131296366;
        public static final int btnInfo = 2131296367;
        public static final int btnPrivacy = 2131296368;
        public static final int btnRate = 2131296369;
        public static final int btnTerms = 2131296370;
        public static final int chatRecyclerView = 2131296384;
        public static final int coinsContainer = 2131296394;
        public static final int coinsCount = 2131296395;
        public static final int containerBtnChat = 2131296401;
        public static final int containerCharDescription = 2131296402;
        public static final int containerInfo = 2131296403;
        public static final int image = 2131296497;
        public static final int ivAva = 2131296507;
        public static final int ivBack = 2131296508;
        public static final int ivBtnChat = 2131296509;
        public static final int ivCharacterAvatar = 2131296510;
        public static final int later_button = 2131296514;
        public static final int messageTextView = 2131296552;
        public static final int rootLayout = 2131296636;
        public static final int sendButton = 2131296676;
        public static final int subtitle = 2131296715;
        public static final int title = 2131296748;
        public static final int tvCharacterName = 2131296763;
        public static final int tvDescription = 2131296764;
        public static final int tvName = 2131296765;
        public static final int tvVersion = 2131296766;
        public static final int update_message = 2131296771;
        public static final int userInputLayout = 2131296773;
        public static final int userMessageEditText = 2131296774;
        public static final int viewPager = 2131296776;
        public static final int watchAddButton = 2131296785;

        private id() {}
    }

    public static final class layout {
        public static final int activity_chat = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int bottom_sheet_more_coins = 2131492895;
        public static final int character_image = 2131492898;
        public static final int chat_character_item = 2131492899;
        public static final int chat_message_item = 2131492900;
        public static final int force_update_activity = 2131492917;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {}
    }

    public static final class string {
        public static final int ads_id = 2131820571;
        public static final int app_name = 2131820573;
        public static final int btn_chat = 2131820581;
        public static final int btn_info = 2131820582;
        public static final int btn_privacy = 2131820583;
        public static final int btn_rate = 2131820584;
        public static final int btn_terms = 2131820585;
        public static final int chat_error = 2131820589;
        public static final int chat_error_violation = 2131820590;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820592;
        public static final int coming_soon = 2131820593;
        public static final int default_web_client_id = 2131820613;
        public static final int gcm_defaultSenderId = 2131820622;
        public static final int google_api_key = 2131820623;
        public static final int google_app_id = 2131820624;
        public static final int google_crash_reporting_api_key = 2131820625;
        public static final int google_storage_bucket = 2131820626;
        public static final int have_no_browser_text = 2131820627;
        public static final int later = 2131820631;
        public static final int pixie_message_1_assistant = 2131820742;
        public static final int pixie_message_1_user = 2131820743;
        public static final int pixie_message_2_assistant = 2131820744;
        public static final int pixie_message_2_user = 2131820745;
        public static final int pixie_name = 2131820746;
        public static final int pixie_system_description = 2131820747;
        public static final int pixie_ui_description = 2131820748;
        public static final int project_id = 2131820749;
        public static final int rewarded_ad_id = 2131820750;
        public static final int rewarded_interstitial_ad_id = 2131820751;
        public static final int send = 2131820763;
        public static final int startapp_ad_id = 2131820766;
        public static final int subtitle_add_coins = 2131820768;
        public static final int subtitle_not_enough_coins = 2131820769;
        public static final int tadao_message_1_assistant = 2131820770;
        public static final int tadao_message_1_user = 2131820771;
        public static final int tadao_message_2_assistant = 2131820772;
        public static final int tadao_message_2_user = 2131820773;
        public static final int tadao_name = 2131820774;
        public static final int tadao_system_description = 2131820775;
        public static final int tadao_ui_description = 2131820776;
        public static final int text_here = 2131820777;
        public static final int title_add_coins = 2131820778;
        public static final int title_not_enough_coins = 2131820779;
        public static final int typing = 2131820780;
        public static final int version_display_name = 2131820781;
        public static final int watch_ad = 2131820782;
        public static final int yumi_message_1_assistant = 2131820784;
        public static final int yumi_message_1_user = 2131820785;
        public static final int yumi_message_2_assistant = 2131820786;
        public static final int yumi_message_2_user = 2131820787;
        public static final int yumi_name = 2131820788;
        public static final int yumi_system_description = 2131820789;
        public static final int yumi_ui_description = 2131820790;

        private string() {}
    }

    public static final class style {
        public static final int AnimeButton = 2131886089;
        public static final int BaseBottomSheetDialog = 2131886369;
        public static final int StartingTheme = 2131886477;
        public static final int Theme_AnimeAICHat = 2131886598;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2132017152;
        public static final int data_extraction_rules = 2132017153;
        public static final int network_security_config = 2132017155;

        private xml() {}
    }
}
