package com.example.play;

public final class R {

    public static final class attr {
        public static final int backgroundColor = 2130772169;
        public static final int backgroundRadius = 2130772170;
        public static final int backgroundRoundAsCircle = 2130772168;
        public static final int character = 2130772166;
        public static final int characterPadding = 2130772171;
        public static final int characterTextColor = 2130772167;
    }

    public static final class array {
        public static final int mp_main_titles = 2131427367;
    }

    public static final class color {
        public static final int black = 2131755034;
        public static final int gray_text = 2131755103;
        public static final int mp_characterView_background = 2131755141;
        public static final int mp_characterView_textColor = 2131755142;
        public static final int mp_line = 2131755143;
        public static final int mp_list_background = 2131755144;
        public static final int mp_list_background_selected = 2131755145;
        public static final int mp_list_scrollThumb = 2131755146;
        public static final int mp_list_text_hint = 2131755147;
        public static final int mp_list_text_hint_selected = 2131755148;
        public static final int mp_list_text_title = 2131755149;
        public static final int mp_list_text_title_selected = 2131755150;
        public static final int mp_popupMenu_background = 2131755151;
        public static final int mp_text_hint = 2131755152;
        public static final int mp_theme_dark_blue_actionMode_background = 2131755153;
        public static final int mp_theme_dark_blue_actionMode_statusBarColor = 2131755154;
        public static final int mp_theme_dark_blue_background = 2131755155;
        public static final int mp_theme_dark_blue_colorAccent = 2131755156;
        public static final int mp_theme_dark_blue_colorControlActivated = 2131755157;
        public static final int mp_theme_dark_blue_colorControlHighlight = 2131755158;
        public static final int mp_theme_dark_blue_colorPrimary = 2131755159;
        public static final int mp_theme_dark_blue_colorPrimaryDark = 2131755160;
        public static final int mp_theme_dark_blue_gradientColor = 2131755161;
        public static final int mp_theme_dark_blue_textColorPrimary = 2131755162;
        public static final int mp_theme_dark_blue_textColorSecondary = 2131755163;
        public static final int mp_widget_segmented_checked = 2131755164;
        public static final int mp_widget_segmented_default = 2131755165;
        public static final int selector_list_hint_text = 2131755270;
        public static final int selector_list_title_text = 2131755271;
        public static final int selector_segmented_control_item_text = 2131755272;
        public static final int theme = 2131755213;
        public static final int transparent = 2131755223;
        public static final int white = 2131755228;
    }

    public static final class dimen {
        public static final int mp_characterView_padding = 2131493102;
        public static final int mp_divider_large = 2131493103;
        public static final int mp_divider_line = 2131493104;
        public static final int mp_divider_normal = 2131493105;
        public static final int mp_divider_small = 2131493106;
        public static final int mp_divider_xlarge = 2131493107;
        public static final int mp_list_itemHeight = 2131493108;
        public static final int mp_list_scrollbarSize = 2131493109;
        public static final int mp_margin_large = 2131493110;
        public static final int mp_margin_normal = 2131493111;
        public static final int mp_margin_small = 2131493112;
        public static final int mp_margin_xlarge = 2131493113;
        public static final int mp_material_marginLeft = 2131493114;
        public static final int mp_music_album_size = 2131492895;
        public static final int mp_music_playControls_marginBottom = 2131492878;
        public static final int mp_music_playControls_marginTop = 2131492879;
        public static final int mp_music_seekBar_marginTop = 2131492880;
        public static final int mp_padding_large = 2131493115;
        public static final int mp_padding_normal = 2131493116;
        public static final int mp_padding_small = 2131493117;
        public static final int mp_padding_xlarge = 2131493118;
        public static final int mp_text_hint = 2131493119;
        public static final int mp_text_list_hint = 2131493120;
        public static final int mp_text_list_title = 2131493121;
        public static final int mp_toolbar_paddingTop = 2131492910;
    }

    public static final class drawable {
        public static final int bg_segmented_left_checked = 2130837661;
        public static final int bg_segmented_left_default = 2130837662;
        public static final int bg_segmented_right_checked = 2130837663;
        public static final int bg_segmented_right_default = 2130837664;
        public static final int default_record_album = 2130837878;
        public static final int fast_scroller_bubble = 2130837892;
        public static final int ic_cms_music_info = 2130837960;
        public static final int ic_cms_music_next = 2130837961;
        public static final int ic_cms_music_pause = 2130837962;
        public static final int ic_cms_music_play = 2130837963;
        public static final int ic_cms_music_playlist = 2130837964;
        public static final int ic_cms_music_previous = 2130837965;
        public static final int ic_cms_music_repeat = 2130837966;
        public static final int ic_cms_music_repeatagain = 2130837967;
        public static final int ic_cms_music_repeatlist = 2130837968;
        public static final int ic_cms_music_repeatplaylist = 2130837969;
        public static final int ic_cms_music_replay = 2130837970;
        public static final int ic_cms_music_shuffle = 2130837971;
        public static final int ic_cms_music_stop = 2130837972;
        public static final int ic_notification = 2130838081;
        public static final int ic_remote_view_close = 2130838131;
        public static final int ic_remote_view_pause = 2130838132;
        public static final int ic_remote_view_play = 2130838133;
        public static final int ic_remote_view_play_last = 2130838134;
        public static final int ic_remote_view_play_next = 2130838135;
        public static final int selector_remote_views_action_background = 2130838366;
        public static final int selector_segmented_left = 2130838367;
        public static final int selector_segmented_right = 2130838368;
    }

    public static final class id {
        public static final int background = 2131820814;
        public static final int buttonPlayList = 2131821134;
        public static final int buttonPlayModeToggle = 2131821130;
        public static final int buttonPlayNext = 2131821133;
        public static final int buttonPlayPrevious = 2131821131;
        public static final int buttonPlayToggle = 2131821132;
        public static final int button_close = 2131821688;
        public static final int button_play_last = 2131821694;
        public static final int button_play_next = 2131821696;
        public static final int button_play_toggle = 2131821692;
        public static final int imageViewAlbum = 2131821122;
        public static final int image_view_album = 2131821687;
        public static final int image_view_close = 2131821689;
        public static final int image_view_play_last = 2131821695;
        public static final int image_view_play_next = 2131821697;
        public static final int image_view_play_toggle = 2131821693;
        public static final int layout_play_controls = 2131821129;
        public static final int layout_progress = 2131821125;
        public static final int layout_root = 2131821686;
        public static final int progress_bar = 2131820572;
        public static final int recycler_view = 2131820575;
        public static final int seekBarProgress = 2131821127;
        public static final int text_view_artist = 2131821691;
        public static final int text_view_empty = 2131820582;
        public static final int text_view_name = 2131821690;
        public static final int text_view_summary = 2131820583;
        public static final int textViewArtist = 2131821124;
        public static final int textViewDuration = 2131821128;
        public static final int textViewName = 2131821123;
        public static final int textViewProgress = 2131821126;
        public static final int toolbar = 2131820587;
    }

    public static final class integer {
        public static final int mp_limits_play_list_name = 2131558414;
    }

    public static final class layout {
        public static final int fragment_music = 2130968734;
        public static final int remote_view_music_player = 2130969005;
        public static final int remote_view_music_player_small = 2130969006;
    }

    public static final class plurals {
        public static final int mp_directory_items_formatter = 2131886080;
        public static final int mp_folders_created_formatter = 2131886081;
        public static final int mp_play_list_items_formatter = 2131886082;
        public static final int mp_selected_folders_formatter = 2131886083;
    }

    public static final class string {
        public static final int mp_Confirm = 2131362513;
        public static final int mp_activity_title_file_system = 2131362514;
        public static final int mp_app_name = 2131362515;
        public static final int mp_cancel = 2131362516;
        public static final int mp_font_roboto_medium = 2131362517;
        public static final int mp_font_roboto_monospace_regular = 2131362518;
        public static final int mp_font_roboto_regular = 2131362519;
        public static final int mp_font_roboto_thin = 2131362520;
        public static final int mp_fragment_title_local_files = 2131362521;
        public static final int mp_fragment_title_music = 2131362522;
        public static final int mp_fragment_title_play_list = 2131362523;
        public static final int mp_fragment_title_settings = 2131362524;
        public static final int mp_list_layoutManager_linear = 2131362525;
        public static final int mp_local_files_file_system_empty = 2131362526;
        public static final int mp_local_files_file_system_menu_done = 2131362527;
        public static final int mp_local_files_folder_list_add_folder = 2131362528;
        public static final int mp_local_files_folder_list_end_summary_formatter = 2131362529;
        public static final int mp_local_files_folder_list_item_info_formatter = 2131362530;
        public static final int mp_local_files_music_list_empty = 2131362531;
        public static final int mp_local_files_music_list_end_summary_formatter = 2131362532;
        public static final int mp_local_files_segmented_all = 2131362533;
        public static final int mp_local_files_segmented_folder = 2131362534;
        public static final int mp_menu_add_to_play_list = 2131362535;
        public static final int mp_menu_create_play_list = 2131362536;
        public static final int mp_menu_delete = 2131362537;
        public static final int mp_menu_goTop = 2131362538;
        public static final int mp_menu_play_now = 2131362539;
        public static final int mp_menu_rename = 2131362540;
        public static final int mp_music_default_duration = 2131362541;
        public static final int mp_play_list_create = 2131362542;
        public static final int mp_play_list_created = 2131362543;
        public static final int mp_play_list_details_empty = 2131362544;
        public static final int mp_play_list_details_footer_end_summary_formatter = 2131362545;
        public static final int mp_play_list_dialog_add_to = 2131362546;
        public static final int mp_play_list_dialog_hint = 2131362547;
        public static final int mp_play_list_edit = 2131362548;
        public static final int mp_play_list_favorite = 2131362549;
        public static final int mp_play_list_footer_add = 2131362550;
        public static final int mp_play_list_footer_end_summary_formatter = 2131362551;
    }

    public static final class style {
        public static final int Music = 2131624314;
        public static final int Music_Icon = 2131624315;
    }

    public static final class styleable {
        public static final int CharacterView_backgroundColor = 3;
        public static final int CharacterView_backgroundRadius = 4;
        public static final int CharacterView_backgroundRoundAsCircle = 2;
        public static final int CharacterView_character = 0;
        public static final int CharacterView_characterPadding = 5;
        public static final int CharacterView_characterTextColor = 1;
        public static final int[] CharacterView = {R.attr.character, R.attr.characterTextColor, R.attr.backgroundRoundAsCircle, R.attr.backgroundColor, R.attr.backgroundRadius, R.attr.characterPadding};
    }
}
