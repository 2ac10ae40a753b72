package com.dalrevia.radio;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f050001;
        public static final int red=0x7f050000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bot_bar=0x7f020001;
        public static final int facebook_icon=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int info=0x7f020004;
        public static final int info_button_selector=0x7f020005;
        public static final int info_f=0x7f020006;
        public static final int info_p=0x7f020007;
        public static final int play_button=0x7f020008;
        public static final int play_button_f=0x7f020009;
        public static final int play_button_p=0x7f02000a;
        public static final int play_button_selector=0x7f02000b;
        public static final int share=0x7f02000c;
        public static final int share_button_selector=0x7f02000d;
        public static final int share_f=0x7f02000e;
        public static final int share_p=0x7f02000f;
        public static final int stop_button=0x7f020010;
        public static final int stop_button_f=0x7f020011;
        public static final int stop_button_p=0x7f020012;
        public static final int stop_button_selector=0x7f020013;
        public static final int top_bar=0x7f020014;
        public static final int volume_icon=0x7f020015;
    }
    public static final class id {
        public static final int aboutBtn=0x7f080001;
        public static final int now_on_air_title=0x7f080003;
        public static final int now_on_air_value=0x7f080004;
        public static final int playBtn=0x7f080005;
        public static final int seekBar1=0x7f080006;
        public static final int shareBtn=0x7f080002;
        public static final int share_btn_email=0x7f080008;
        public static final int share_btn_fb=0x7f080009;
        public static final int share_btn_fb_likes_app=0x7f08000c;
        public static final int share_btn_fb_likes_song=0x7f08000b;
        public static final int share_btn_fb_likes_station=0x7f08000a;
        public static final int share_btn_sms=0x7f080007;
        public static final int share_btn_vk=0x7f08000d;
        public static final int share_btn_vk_likes_app=0x7f080010;
        public static final int share_btn_vk_likes_song=0x7f08000f;
        public static final int share_btn_vk_likes_station=0x7f08000e;
        public static final int web_view=0x7f080000;
    }
    public static final class layout {
        public static final int layout_info_screen=0x7f030000;
        public static final int main=0x7f030001;
        public static final int main_bottom=0x7f030002;
        public static final int main_tool_bar=0x7f030003;
    }
    public static final class menu {
        public static final int context_menu=0x7f070000;
    }
    public static final class raw {
        public static final int vk_captcha=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060026;
        public static final int app_title=0x7f060027;
        public static final int fb_app_id=0x7f060029;
        public static final int inf_loading=0x7f060000;
        public static final int inf_sharing=0x7f060001;
        public static final int initialization_error=0x7f06001d;
        public static final int market_download_url=0x7f06002b;
        public static final int mp_create_failed=0x7f06001e;
        public static final int network_unavailable=0x7f06001b;
        public static final int notification_bar_content_text=0x7f060005;
        public static final int notification_bar_content_title=0x7f060004;
        public static final int notification_bar_ticker_text=0x7f060003;
        public static final int now_on_air_title=0x7f060002;
        public static final int server_address=0x7f060020;
        public static final int server_died=0x7f06001c;
        public static final int share_app_chooser_text=0x7f060010;
        public static final int share_btn_email=0x7f060009;
        public static final int share_btn_facebook=0x7f060008;
        public static final int share_btn_likes_app=0x7f06000a;
        public static final int share_btn_likes_song=0x7f06000c;
        public static final int share_btn_likes_station=0x7f06000b;
        public static final int share_btn_sms=0x7f060006;
        public static final int share_btn_vk=0x7f060007;
        public static final int share_email_body_text=0x7f060012;
        public static final int share_email_subject_text=0x7f060013;
        public static final int share_likes_app_text=0x7f06000d;
        public static final int share_likes_song_text=0x7f06000f;
        public static final int share_likes_station_text=0x7f06000e;
        public static final int share_sms_body_text=0x7f060011;
        public static final int share_sn_dlg_btn=0x7f060016;
        public static final int share_sn_dlg_error_text=0x7f06001a;
        public static final int share_sn_dlg_error_title=0x7f060019;
        public static final int share_sn_dlg_success_text=0x7f060018;
        public static final int share_sn_dlg_success_title=0x7f060017;
        public static final int share_sn_facebook_name=0x7f060014;
        public static final int share_sn_vk_name=0x7f060015;
        public static final int station_config_service_address=0x7f060023;
        public static final int station_config_update_interval=0x7f060024;
        public static final int station_name=0x7f060028;
        public static final int station_service_address=0x7f060021;
        public static final int station_service_station_id=0x7f060022;
        public static final int track_info_update_interval=0x7f060025;
        public static final int unknown_error=0x7f06001f;
        public static final int vk_app_id=0x7f06002a;
    }
}
