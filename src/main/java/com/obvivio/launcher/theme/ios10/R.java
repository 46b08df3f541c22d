package com.obvivio.launcher.theme.ios10;

public final class R {

    public static final class attr {
        public static final int backgroundColor = 2130771981;
        public static final int barColor = 2130771971;
        public static final int barLength = 2130771979;
        public static final int barWidth = 2130771978;
        public static final int circleColor = 2130771976;
        public static final int delayMillis = 2130771975;
        public static final int foregroundColor = 2130771980;
        public static final int radius = 2130771977;
        public static final int rimColor = 2130771972;
        public static final int rimWidth = 2130771973;
        public static final int spinSpeed = 2130771974;
        public static final int text = 2130771968;
        public static final int textColor = 2130771969;
        public static final int textSize = 2130771970;
    }

    public static final class color {
        public static final int bg_bottom_menu = 2130968581;
        public static final int bg_launcher_menu = 2130968580;
        public static final int color_dialog_message = 2130968591;
        public static final int color_text_menu = 2130968583;
        public static final int dialog_cancel_txt = 2130968593;
        public static final int dialog_ok_txt = 2130968594;
        public static final int search_cancel_color = 2130968588;
        public static final int search_center_color = 2130968589;
        public static final int search_edit_bg_color = 2130968590;
        public static final int search_edit_hint_color = 2130968586;
        public static final int search_edit_txt_color = 2130968587;
        public static final int text_editmode_bottom = 2130968585;
        public static final int text_folder = 2130968576;
        public static final int text_folder_title = 2130968595;
        public static final int text_folder_title_focused = 2130968596;
        public static final int text_folder_title_hint = 2130968597;
        public static final int text_menu_bottom = 2130968584;
        public static final int text_menu_pressed = 2130968582;
        public static final int widget_fast_clean_progress = 2130968592;
        public static final int widget_search_title = 2130968577;
        public static final int widget_video_item_content = 2130968579;
        public static final int widget_video_item_title = 2130968578;
    }

    public static final class dimen {
        public static final int app_icon_padding = 2131099656;
        public static final int app_icon_size = 2131099657;
        public static final int clean_widget_progress_size = 2131099655;
        public static final int dialog_btn_margin = 2131099653;
        public static final int dialog_btn_padding = 2131099654;
        public static final int line = 2131099651;
        public static final int text_size_16px = 2131099649;
        public static final int view_default_margin = 2131099650;
        public static final int view_default_margin_large = 2131099648;
        public static final int widget_fast_clean_progress_size = 2131099652;
    }

    public static final class drawable {
        public static final int bg_bottom_menu = 2130837504;
        public static final int bg_btn_dialog_cancel = 2130837505;
        public static final int bg_btn_dialog_ok = 2130837506;
        public static final int bg_dialog_panel = 2130837507;
        public static final int bg_dialog_title = 2130837508;
        public static final int bg_folder_icon = 2130837509;
        public static final int bg_launcher_menu_main = 2130837510;
        public static final int bg_menu_light_bar = 2130837511;
        public static final int bg_search_view_edit = 2130837512;
        public static final int bg_user_folder_default = 2130837513;
        public static final int bg_widget_fast_clean = 2130837514;
        public static final int bg_widget_search_x1 = 2130837515;
        public static final int bg_zoom_default_normal = 2130837516;
        public static final int bg_zoom_default_selected = 2130837517;
        public static final int btn_checkbox_pref_off = 2130837518;
        public static final int btn_checkbox_pref_on = 2130837519;
        public static final int btn_dialog_cancel_normal = 2130837520;
        public static final int btn_dialog_cancel_pressed = 2130837521;
        public static final int btn_dialog_ok_normal = 2130837522;
        public static final int btn_dialog_ok_pressed = 2130837523;
        public static final int btn_search_down = 2130837524;
        public static final int current_screen_preview = 2130837525;
        public static final int ic_alarmclock = 2130837526;
        public static final int ic_appstore = 2130837527;
        public static final int ic_authority_manager = 2130837528;
        public static final int ic_autoclassify = 2130837529;
        public static final int ic_browser = 2130837530;
        public static final int ic_calculator = 2130837531;
        public static final int ic_calendar = 2130837532;
        public static final int ic_camera = 2130837533;
        public static final int ic_contacts = 2130837534;
        public static final int ic_desktop_setting = 2130837535;
        public static final int ic_download = 2130837536;
        public static final int ic_email = 2130837537;
        public static final int ic_fast_search = 2130837538;
        public static final int ic_fastclean = 2130837539;
        public static final int ic_fastclean_center = 2130837540;
        public static final int ic_feedback = 2130837541;
        public static final int ic_filemanager = 2130837542;
        public static final int ic_flashlight = 2130837543;
        public static final int ic_gallery = 2130837544;
        public static final int ic_game = 2130837545;
        public static final int ic_launcher = 2130837546;
        public static final int ic_launcher_home = 2130837547;
        public static final int ic_launcher_small = 2130837548;
        public static final int ic_menu_bell = 2130837549;
        public static final int ic_menu_bell_off = 2130837550;
        public static final int ic_menu_bell_on = 2130837551;
        public static final int ic_menu_bluetooth = 2130837552;
        public static final int ic_menu_bluetooth_off = 2130837553;
        public static final int ic_menu_bluetooth_on = 2130837554;
        public static final int ic_menu_camera = 2130837555;
        public static final int ic_menu_camera_normal = 2130837556;
        public static final int ic_menu_edit = 2130837557;
        public static final int ic_menu_edit_normal = 2130837558;
        public static final int ic_menu_editmode_arrange = 2130837559;
        public static final int ic_menu_editmode_transition = 2130837560;
        public static final int ic_menu_editmode_wallpaper = 2130837561;
        public static final int ic_menu_editmode_widget = 2130837562;
        public static final int ic_menu_flashlight = 2130837563;
        public static final int ic_menu_flashlight_off = 2130837564;
        public static final int ic_menu_flashlight_on = 2130837565;
        public static final int ic_menu_launcher_settings = 2130837566;
        public static final int ic_menu_launcher_settings_normal = 2130837567;
        public static final int ic_menu_light = 2130837568;
        public static final int ic_menu_mobiledata = 2130837569;
        public static final int ic_menu_mobiledata_off = 2130837570;
        public static final int ic_menu_mobiledata_on = 2130837571;
        public static final int ic_menu_seekbar_thumb = 2130837572;
        public static final int ic_menu_system_settings = 2130837573;
        public static final int ic_menu_system_settings_normal = 2130837574;
        public static final int ic_menu_theme = 2130837575;
        public static final int ic_menu_theme_normal = 2130837576;
        public static final int ic_menu_wallpaper = 2130837577;
        public static final int ic_menu_wifi = 2130837578;
        public static final int ic_menu_wifi_off = 2130837579;
        public static final int ic_menu_wifi_on = 2130837580;
        public static final int ic_music = 2130837581;
        public static final int ic_notepad = 2130837582;
        public static final int ic_phone = 2130837583;
        public static final int ic_pref_about = 2130837584;
        public static final int ic_pref_autoclassify = 2130837585;
        public static final int ic_pref_backup = 2130837586;
        public static final int ic_pref_check_update = 2130837587;
        public static final int ic_pref_default_launcher = 2130837588;
        public static final int ic_pref_feedback = 2130837589;
        public static final int ic_pref_infoflow = 2130837590;
        public static final int ic_pref_manualmode = 2130837591;
        public static final int ic_pref_miaozhuang = 2130837592;
        public static final int ic_pref_screen_round = 2130837593;
        public static final int ic_pref_transition = 2130837594;
        public static final int ic_radio = 2130837595;
        public static final int ic_recorder = 2130837596;
        public static final int ic_search = 2130837597;
        public static final int ic_search_app = 2130837598;
        public static final int ic_search_clear = 2130837599;
        public static final int ic_search_contact = 2130837600;
        public static final int ic_search_edit = 2130837601;
        public static final int ic_search_game = 2130837602;
        public static final int ic_search_open = 2130837603;
        public static final int ic_search_video = 2130837604;
        public static final int ic_search_webpage = 2130837605;
        public static final int ic_settings = 2130837606;
        public static final int ic_sim_tools = 2130837607;
        public static final int ic_sms = 2130837608;
        public static final int ic_theme = 2130837609;
        public static final int ic_theme_style = 2130837610;
        public static final int ic_thumbview = 2130837611;
        public static final int ic_update = 2130837612;
        public static final int ic_video = 2130837613;
        public static final int ic_wallpaper = 2130837614;
        public static final int ic_weather = 2130837615;
        public static final int icon_arrow_select = 2130837616;
        public static final int icon_search_contact = 2130837617;
        public static final int indicator_point_selected = 2130837618;
        public static final int indicator_point_unselect = 2130837619;
        public static final int mx_letter_circle = 2130837620;
        public static final int mx_letter_circle_red = 2130837621;
        public static final int notification_down = 2130837622;
        public static final int notification_icon = 2130837623;
        public static final int notification_pause = 2130837624;
        public static final int progress_download = 2130837625;
        public static final int screen_preview = 2130837626;
        public static final int search_edit_bg = 2130837627;
        public static final int search_icon_clear = 2130837628;
        public static final int search_icon_message = 2130837629;
        public static final int search_icon_phone = 2130837630;
        public static final int search_line = 2130837631;
        public static final int seekbar_progress_launchermenu = 2130837632;
        public static final int seekbar_thumb_launchermenu = 2130837633;
        public static final int singleclock_time_0 = 2130837634;
        public static final int singleclock_time_1 = 2130837635;
        public static final int singleclock_time_2 = 2130837636;
        public static final int singleclock_time_3 = 2130837637;
        public static final int singleclock_time_4 = 2130837638;
        public static final int singleclock_time_5 = 2130837639;
        public static final int singleclock_time_6 = 2130837640;
        public static final int singleclock_time_7 = 2130837641;
        public static final int singleclock_time_8 = 2130837642;
        public static final int singleclock_time_9 = 2130837643;
        public static final int singleclock_time_dot = 2130837644;
        public static final int theme_img_cover = 2130837645;
        public static final int theme_img_des_1 = 2130837646;
        public static final int theme_img_des_2 = 2130837647;
        public static final int theme_img_des_3 = 2130837648;
        public static final int thumb_btn_add = 2130837649;
        public static final int vertical_circel_progress = 2130837650;
        public static final int vertical_circel_progress_red = 2130837651;
        public static final int video_widget_title_bg = 2130837652;
        public static final int wallpaper_default = 2130837653;
        public static final int widget_preview_clean = 2130837654;
        public static final int widget_preview_search_4_1 = 2130837655;
        public static final int widget_preview_weather = 2130837656;
        public static final int widget_search_x1_ic_search = 2130837657;
        public static final int widget_weather_bg = 2130837658;
        public static final int widget_weather_bottom_icon = 2130837659;
        public static final int widget_weather_bottom_line = 2130837660;
        public static final int widget_weather_bottom_ying = 2130837661;
    }

    public static final class id {
        public static final int bottom_icon = 2131361804;
        public static final int bottom_line = 2131361806;
        public static final int bottom_ying = 2131361805;
        public static final int date_txt = 2131361799;
        public static final int dialog = 2131361816;
        public static final int dialog_content = 2131361818;
        public static final int dialog_down = 2131361819;
        public static final int dialog_title = 2131361817;
        public static final int guidePages = 2131361808;
        public static final int iv_weather = 2131361801;
        public static final int lay_notification_download = 2131361824;
        public static final int lay_notification_downstate = 2131361823;
        public static final int lay_notification_icon = 2131361821;
        public static final int lay_notification_img = 2131361822;
        public static final int lay_notification_progress = 2131361828;
        public static final int lay_notification_progress_text = 2131361826;
        public static final int lay_notification_tv_content = 2131361827;
        public static final int lay_notification_tv_state = 2131361825;
        public static final int lay_use_theme = 2131361814;
        public static final int linearLayout01 = 2131361807;
        public static final int linearLayout02 = 2131361809;
        public static final int main = 2131361820;
        public static final int menu_settings = 2131361829;
        public static final int temperature_content_txt = 2131361803;
        public static final int temperature_txt = 2131361802;
        public static final int theme_author = 2131361812;
        public static final int theme_name = 2131361811;
        public static final int theme_size = 2131361813;
        public static final int time_dot = 2131361795;
        public static final int time_hour1 = 2131361793;
        public static final int time_hour2 = 2131361794;
        public static final int time_minute1 = 2131361796;
        public static final int time_minute2 = 2131361797;
        public static final int tv_city = 2131361800;
        public static final int use_theme = 2131361815;
        public static final int viewGroup = 2131361810;
        public static final int weatherLayout = 2131361792;
        public static final int weather_ll = 2131361798;
    }

    public static final class integer {
        public static final int user_folder_type = 2131034112;
    }

    public static final class layout {
        public static final int widget_weather_view = 2130903040;
        public static final int x_activity_main = 2130903041;
        public static final int x_lay_dialog = 2130903042;
        public static final int x_lay_notification = 2130903043;
    }

    public static final class menu {
        public static final int activity_main = 2131296256;
    }

    public static final class string {
        public static final int activity_not_found = 2131165200;
        public static final int app_name = 2131165184;
        public static final int dialog_content = 2131165192;
        public static final int dialog_down = 2131165193;
        public static final int dialog_title = 2131165191;
        public static final int download_finish = 2131165198;
        public static final int download_new = 2131165197;
        public static final int downloadfile_sdcard_no_more_space = 2131165205;
        public static final int hello_world = 2131165185;
        public static final int install_finish = 2131165199;
        public static final int installing = 2131165206;
        public static final int menu_is_use_alpha_bg = 2131165207;
        public static final int menu_settings = 2131165186;
        public static final int net_unconnect = 2131165201;
        public static final int notification_pause = 2131165195;
        public static final int notification_start = 2131165196;
        public static final int notification_title = 2131165194;
        public static final int prompt_add_down = 2131165203;
        public static final int prompt_download = 2131165202;
        public static final int sdcard_unavailable = 2131165204;
        public static final int theme_author = 2131165187;
        public static final int theme_name = 2131165189;
        public static final int theme_size = 2131165188;
        public static final int use_theme = 2131165190;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230720;
        public static final int AppTheme = 2131230721;
        public static final int EditModeMenu = 2131230725;
        public static final int EditModeMenu_Text = 2131230726;
        public static final int MCustomDialog = 2131230729;
        public static final int MCustomDialogButton = 2131230727;
        public static final int NotificationTitle = 2131230728;
        public static final int SearchView = 2131230722;
        public static final int SearchView_TextView = 2131230723;
        public static final int SearchView_TextView_NoContent = 2131230724;
    }

    public static final class styleable {
        public static final int PieProgress_backgroundColor = 1;
        public static final int PieProgress_foregroundColor = 0;
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_radius = 9;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;
        public static final int[] PieProgress = {2130771980, 2130771981};
        public static final int[] ProgressWheel = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979};
    }
}
