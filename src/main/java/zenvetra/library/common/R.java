package zenvetra.library.common;

public final class R {
    public static final class color {
        public static final int black=2131165198;
        public static final int blue=2131165202;
        public static final int custom_background_color=2131165213;
        public static final int custom_text_color=2131165214;
        public static final int custom_text_color2=2131165215;
        public static final int gold_red=2131165207;
        public static final int gray=2131165206;
        public static final int green=2131165210;
        public static final int light_black=2131165199;
        public static final int light_blue=2131165203;
        public static final int light_gray=2131165205;
        public static final int light_green=2131165216;
        public static final int orange=2131165201;
        public static final int popup_bg=2131165209;
        public static final int red=2131165200;
        public static final int sys_button_pressed_color=2131165212;
        public static final int textcolor_black=2131165211;
        public static final int transparent=2131165208;
        public static final int white=2131165197;
        public static final int yellow=2131165204;
    }

    public static final class dimen {
        public static final int font_content1=2131296262;
        public static final int font_content2=2131296263;
        public static final int font_content3=2131296264;
        public static final int font_small1=2131296265;
        public static final int font_small2=2131296266;
        public static final int font_small3=2131296267;
        public static final int font_title1=2131296259;
        public static final int font_title2=2131296260;
        public static final int font_title3=2131296261;
        public static final int line_height=2131296268;
    }

    public static final class drawable {
        public static final int ic_launcher=2130837544;
        public static final int icon_download_small=2130837546;
        public static final int icon_error1=2130837551;
        public static final int selector_gray_c8s1=2130837614;
        public static final int selector_white=2130837623;
        public static final int selector_white_c4s1=2130837624;
        public static final int selector_white_c8=2130837625;
        public static final int selector_white_s1gray=2130837628;
        public static final int shape_circle_red=2130837643;
        public static final int shape_gray_c8_dis=2130837648;
        public static final int shape_gray_s1gray_c8=2130837653;
        public static final int shape_gray_s1gray_c8_dis=2130837654;
        public static final int shape_gray_s1gray_c8_press=2130837655;
        public static final int shape_white_c8=2130837660;
        public static final int shape_white_c8_press=2130837661;
        public static final int shape_white_s1gray=2130837669;
        public static final int shape_white_s1gray_c4=2130837670;
        public static final int shape_white_s1gray_c4_press=2130837671;
        public static final int shape_white_s1gray_c8=2130837672;
        public static final int shape_white_s1gray_c8_press=2130837673;
        public static final int shape_white_s1gray_press=2130837674;
        public static final int shape_white_s2red=2130837677;
    }

    public static final class id {
        public static final int btnguide_image_left=2131427376;
        public static final int btnguide_image_right=2131427379;
        public static final int btnguide_layout_item=2131427375;
        public static final int btnguide_text_middle=2131427377;
        public static final int btnguide_text_other=2131427378;
        public static final int btnnumber_btn_add=2131427380;
        public static final int btnnumber_btn_sub=2131427383;
        public static final int btnnumber_edit_content=2131427381;
        public static final int btnnumber_text_subcontent=2131427382;
        public static final int dlgdatetime_btn_cancel=2131427402;
        public static final int dlgdatetime_btn_day=2131427398;
        public static final int dlgdatetime_btn_hour=2131427399;
        public static final int dlgdatetime_btn_minute=2131427400;
        public static final int dlgdatetime_btn_month=2131427397;
        public static final int dlgdatetime_btn_ok=2131427401;
        public static final int dlgdatetime_lv_year=2131427396;
        public static final int dlgdatetime_text_title=2131427395;
        public static final int dlgmessage_btn_cancel=2131427406;
        public static final int dlgmessage_btn_ok=2131427410;
        public static final int dlgmessage_btn_set=2131427408;
        public static final int dlgmessage_layout_cancel=2131427405;
        public static final int dlgmessage_layout_ok=2131427409;
        public static final int dlgmessage_layout_set=2131427407;
        public static final int dlgmessage_text_content=2131427404;
        public static final int dlgmessage_text_title=2131427403;
        public static final int dlgprogress_progressbar=2131427411;
        public static final int dlgprogress_text_content=2131427412;
        public static final int exlistviewfoot_image_loading=2131427419;
        public static final int exlistviewfoot_layout_main=2131427418;
        public static final int exlistviewfoot_text_time=2131427420;
        public static final int exlistviewhead_image_loading=2131427422;
        public static final int exlistviewhead_layout_main=2131427421;
        public static final int exlistviewhead_text_time=2131427423;
        public static final int itemappupdate_progressbar=2131427644;
        public static final int itemappupdate_text_content=2131427642;
        public static final int itemappupdate_text_progress=2131427643;
        public static final int lv_text_text=2131427712;
        public static final int title_layout_item=2131427713;
        public static final int title_layout_nonetwork=2131427716;
        public static final int title_text_left=2131427714;
        public static final int title_text_networkdesc=2131427717;
        public static final int title_text_right=2131427715;
        public static final int title_text_title=2131427393;
    }

    public static final class layout {
        public static final int btn_guide=2130903055;
        public static final int btn_number=2130903056;
        public static final int custom_title=2130903058;
        public static final int dlg_datetime=2130903059;
        public static final int dlg_message=2130903060;
        public static final int dlg_progress=2130903061;
        public static final int exlistview_foot=2130903063;
        public static final int exlistview_head=2130903064;
        public static final int item_appupdate_notify=2130903105;
        public static final int text_adapter=2130903122;
    }

    public static final class string {
        public static final int app_name=2131230837;
        public static final int image_des=2131230841;
        public static final int item_cancel=2131230838;
        public static final int item_ok=2131230839;
        public static final int item_set=2131230840;
    }

    public static final class style {
        public static final int AppBaseTheme=2131099667;
        public static final int AppTheme=2131099668;
    }
}
