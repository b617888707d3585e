package com.easemob.chatuidemomag;

public final class R {
  public static final class anim {
    public static final int fade_in=0x7f040003;
    public static final int fade_out=0x7f040004;
    public static final int head_in=0x7f040005;
    public static final int head_out=0x7f040006;
    public static final int hold=0x7f040007;
    public static final int push_bottom_in=0x7f04000c;
    public static final int push_bottom_out=0x7f04000d;
    public static final int push_top_in=0x7f04000e;
    public static final int push_top_in2=0x7f04000f;
    public static final int push_top_out=0x7f040010;
    public static final int push_top_out2=0x7f040011;
    public static final int slide_in_from_left=0x7f040013;
    public static final int slide_in_from_right=0x7f040014;
    public static final int slide_out_to_left=0x7f040017;
    public static final int slide_out_to_right=0x7f040018;
    public static final int voice_from_icon=0x7f04001d;
    public static final int voice_to_icon=0x7f04001e;
  }
  public static final class attr {
    public static final int contactItemImage=0x7f01000e;
    public static final int contactItemName=0x7f01000f;
    public static final int ctsListInitialLetterBg=0x7f01001b;
    public static final int ctsListInitialLetterColor=0x7f01001c;
    public static final int ctsListPrimaryTextColor=0x7f010018;
    public static final int ctsListPrimaryTextSize=0x7f010019;
    public static final int ctsListShowSiderBar=0x7f01001a;
    public static final int cvsListPrimaryTextColor=0x7f01001d;
    public static final int cvsListPrimaryTextSize=0x7f010020;
    public static final int cvsListSecondaryTextColor=0x7f01001e;
    public static final int cvsListSecondaryTextSize=0x7f010021;
    public static final int cvsListTimeTextColor=0x7f01001f;
    public static final int cvsListTimeTextSize=0x7f010022;
    public static final int emojiconColumns=0x7f010024;
    public static final int emojiconRows=0x7f010023;
    public static final int msgListMyBubbleBackground=0x7f010014;
    public static final int msgListOtherBubbleBackground=0x7f010015;
    public static final int msgListShowUserAvatar=0x7f010016;
    public static final int msgListShowUserNick=0x7f010017;
    public static final int numColumns=0x7f010013;
    public static final int switchCloseImage=0x7f010026;
    public static final int switchOpenImage=0x7f010025;
    public static final int switchStatus=0x7f010027;
    public static final int titleBarBackground=0x7f01002b;
    public static final int titleBarLeftImage=0x7f010029;
    public static final int titleBarRightImage=0x7f01002a;
    public static final int titleBarTitle=0x7f010028;
  }
  public static final class color {
    public static final int black_deep=0x7f0b000b;
    public static final int bottom_bar_normal_bg=0x7f0b000f;
    public static final int bottom_text_color_normal=0x7f0b0010;
    public static final int btn_answer_normal=0x7f0b0011;
    public static final int btn_answer_pressed=0x7f0b0012;
    public static final int btn_blue_normal=0x7f0b0013;
    public static final int btn_blue_pressed=0x7f0b0014;
    public static final int btn_gray_normal=0x7f0b0015;
    public static final int btn_gray_pressed=0x7f0b0016;
    public static final int btn_gray_pressed_status=0x7f0b0017;
    public static final int btn_green_noraml=0x7f0b0018;
    public static final int btn_green_pressed=0x7f0b0019;
    public static final int btn_login_normal=0x7f0b001a;
    public static final int btn_login_pressed=0x7f0b001b;
    public static final int btn_logout_normal=0x7f0b001c;
    public static final int btn_logout_pressed=0x7f0b001d;
    public static final int btn_pressed_green_solid=0x7f0b001e;
    public static final int btn_register_normal=0x7f0b001f;
    public static final int btn_register_pressed=0x7f0b0020;
    public static final int btn_white_normal=0x7f0b0021;
    public static final int btn_white_pressed=0x7f0b0022;
    public static final int common_bg=0x7f0b0040;
    public static final int common_bottom_bar_normal_bg=0x7f0b0041;
    public static final int common_bottom_bar_selected_bg=0x7f0b0042;
    public static final int common_botton_bar_blue=0x7f0b0043;
    public static final int common_top_bar_blue=0x7f0b0044;
    public static final int divider_list=0x7f0b0054;
    public static final int em_main_botton_text_color=0x7f0b00e5;
    public static final int error_item_color=0x7f0b0057;
    public static final int gray_normal=0x7f0b005a;
    public static final int gray_pressed=0x7f0b005b;
    public static final int grid_state_focused=0x7f0b005e;
    public static final int grid_state_pressed=0x7f0b005f;
    public static final int holo_blue_bright=0x7f0b0062;
    public static final int holo_green_light=0x7f0b0063;
    public static final int holo_orange_light=0x7f0b0064;
    public static final int holo_red_light=0x7f0b0065;
    public static final int list_itease_primary_color=0x7f0b0075;
    public static final int list_itease_secondary_color=0x7f0b0076;
    public static final int list_item_primary_color=0x7f0b0077;
    public static final int list_item_secondary_color=0x7f0b0078;
    public static final int orange=0x7f0b0083;
    public static final int top_bar_normal_bg=0x7f0b00cc;
    public static final int voip_interface_text_color=0x7f0b00d4;
  }
  public static final class dimen {
    public static final int activity_horizontal_margin=0x7f060002;
    public static final int activity_vertical_margin=0x7f060006;
    public static final int call_button_padding_left=0x7f06000d;
    public static final int call_button_padding_right=0x7f06000e;
    public static final int call_button_padding_vertical=0x7f06000f;
    public static final int chat_nick_margin_left=0x7f060010;
    public static final int chat_nick_text_size=0x7f060011;
    public static final int field_margin_right=0x7f06001f;
    public static final int field_textsize=0x7f060020;
    public static final int height_row_weixin=0x7f060021;
    public static final int height_top_bar=0x7f060022;
    public static final int image_thumbnail_size=0x7f060000;
    public static final int image_thumbnail_spacing=0x7f060001;
    public static final int margin_chat_activity=0x7f060023;
    public static final int padding_search_bar=0x7f060024;
    public static final int sidebar_text_size=0x7f06037d;
    public static final int size_avatar=0x7f06037e;
  }
  public static final class drawable {
    public static final int delete_expression=0x7f02009a;
    public static final int ease_app_panel_video_icon=0x7f02009f;
    public static final int ease_appitem_del_btn_normal=0x7f0200a0;
    public static final int ease_appitem_del_btn_pressed=0x7f0200a1;
    public static final int ease_back=0x7f0200a2;
    public static final int ease_blue_add=0x7f0200a3;
    public static final int ease_btn_blue_normal_shape=0x7f0200a4;
    public static final int ease_btn_blue_pressed_shape=0x7f0200a5;
    public static final int ease_btn_blue_selector=0x7f0200a6;
    public static final int ease_btn_cancel_bj=0x7f0200a7;
    public static final int ease_btn_cancel_normal_shape=0x7f0200a8;
    public static final int ease_btn_cancel_pressed_shape=0x7f0200a9;
    public static final int ease_chat_edit_normal=0x7f0200aa;
    public static final int ease_chat_face_normal=0x7f0200ab;
    public static final int ease_chat_face_pressed=0x7f0200ac;
    public static final int ease_chat_image_normal=0x7f0200ad;
    public static final int ease_chat_image_pressed=0x7f0200ae;
    public static final int ease_chat_image_selector=0x7f0200af;
    public static final int ease_chat_item_file=0x7f0200b0;
    public static final int ease_chat_location_normal=0x7f0200b1;
    public static final int ease_chat_location_pressed=0x7f0200b2;
    public static final int ease_chat_location_selector=0x7f0200b3;
    public static final int ease_chat_press_speak_btn=0x7f0200b4;
    public static final int ease_chat_press_speak_btn_normal=0x7f0200b5;
    public static final int ease_chat_press_speak_btn_pressed=0x7f0200b6;
    public static final int ease_chat_send_btn_normal=0x7f0200b7;
    public static final int ease_chat_send_btn_pressed=0x7f0200b8;
    public static final int ease_chat_send_btn_selector=0x7f0200b9;
    public static final int ease_chat_takepic_normal=0x7f0200ba;
    public static final int ease_chat_takepic_pressed=0x7f0200bb;
    public static final int ease_chat_takepic_selector=0x7f0200bc;
    public static final int ease_chat_video_call_receive=0x7f0200bd;
    public static final int ease_chat_video_call_self=0x7f0200be;
    public static final int ease_chat_video_mask_to=0x7f0200bf;
    public static final int ease_chat_voice_call_receive=0x7f0200c0;
    public static final int ease_chat_voice_call_self=0x7f0200c1;
    public static final int ease_chatfrom_bg=0x7f0200c2;
    public static final int ease_chatfrom_bg_focused=0x7f0200c3;
    public static final int ease_chatfrom_bg_normal=0x7f0200c4;
    public static final int ease_chatfrom_voice_playing=0x7f0200c5;
    public static final int ease_chatfrom_voice_playing_f1=0x7f0200c6;
    public static final int ease_chatfrom_voice_playing_f2=0x7f0200c7;
    public static final int ease_chatfrom_voice_playing_f3=0x7f0200c8;
    public static final int ease_chatting_biaoqing_btn_enable=0x7f0200c9;
    public static final int ease_chatting_biaoqing_btn_normal=0x7f0200ca;
    public static final int ease_chatting_setmode_keyboard_btn=0x7f0200cb;
    public static final int ease_chatting_setmode_keyboard_btn_normal=0x7f0200cc;
    public static final int ease_chatting_setmode_keyboard_btn_pressed=0x7f0200cd;
    public static final int ease_chatting_setmode_voice_btn=0x7f0200ce;
    public static final int ease_chatting_setmode_voice_btn_normal=0x7f0200cf;
    public static final int ease_chatting_setmode_voice_btn_pressed=0x7f0200d0;
    public static final int ease_chatto_bg=0x7f0200d1;
    public static final int ease_chatto_bg_focused=0x7f0200d2;
    public static final int ease_chatto_bg_normal=0x7f0200d3;
    public static final int ease_chatto_voice_playing=0x7f0200d4;
    public static final int ease_chatto_voice_playing_f1=0x7f0200d5;
    public static final int ease_chatto_voice_playing_f2=0x7f0200d6;
    public static final int ease_chatto_voice_playing_f3=0x7f0200d7;
    public static final int ease_close_icon=0x7f0200d8;
    public static final int ease_common_tab_bg=0x7f0200d9;
    public static final int ease_contact_list_normal=0x7f0200da;
    public static final int ease_contact_list_selected=0x7f0200db;
    public static final int ease_conversation_normal=0x7f0200dc;
    public static final int ease_conversation_selected=0x7f0200dd;
    public static final int ease_default_avatar=0x7f0200de;
    public static final int ease_default_image=0x7f0200df;
    public static final int ease_delete_expression=0x7f0200e0;
    public static final int ease_dx_checkbox_gray_on=0x7f0200e1;
    public static final int ease_dx_checkbox_off=0x7f0200e2;
    public static final int ease_dx_checkbox_on=0x7f0200e3;
    public static final int ease_edit_text_bg=0x7f0200e4;
    public static final int ease_group_icon=0x7f0200e5;
    public static final int ease_groups_icon=0x7f0200e6;
    public static final int ease_ic_launcher=0x7f0200e7;
    public static final int ease_icon_marka=0x7f0200e8;
    public static final int ease_input_bar_bg_active=0x7f0200e9;
    public static final int ease_input_bar_bg_normal=0x7f0200ea;
    public static final int ease_location_msg=0x7f0200eb;
    public static final int ease_login_error_icon=0x7f0200ec;
    public static final int ease_mm_listitem=0x7f0200ed;
    public static final int ease_mm_listitem_disable=0x7f0200ee;
    public static final int ease_mm_listitem_grey=0x7f0200ef;
    public static final int ease_mm_listitem_grey_normal=0x7f0200f0;
    public static final int ease_mm_listitem_pressed=0x7f0200f1;
    public static final int ease_mm_listitem_simple=0x7f0200f2;
    public static final int ease_mm_title_back=0x7f0200f3;
    public static final int ease_mm_title_remove=0x7f0200f4;
    public static final int ease_msg_state_fail_resend=0x7f0200f5;
    public static final int ease_msg_state_fail_resend_pressed=0x7f0200f6;
    public static final int ease_msg_state_failed_resend=0x7f0200f7;
    public static final int ease_new_friends_icon=0x7f0200f8;
    public static final int ease_open_icon=0x7f0200f9;
    public static final int ease_record_animate_01=0x7f0200fa;
    public static final int ease_record_animate_02=0x7f0200fb;
    public static final int ease_record_animate_03=0x7f0200fc;
    public static final int ease_record_animate_04=0x7f0200fd;
    public static final int ease_record_animate_05=0x7f0200fe;
    public static final int ease_record_animate_06=0x7f0200ff;
    public static final int ease_record_animate_07=0x7f020100;
    public static final int ease_record_animate_08=0x7f020101;
    public static final int ease_record_animate_09=0x7f020102;
    public static final int ease_record_animate_10=0x7f020103;
    public static final int ease_record_animate_11=0x7f020104;
    public static final int ease_record_animate_12=0x7f020105;
    public static final int ease_record_animate_13=0x7f020106;
    public static final int ease_record_animate_14=0x7f020107;
    public static final int ease_recording_hint_bg=0x7f020108;
    public static final int ease_recording_text_hint_bg=0x7f020109;
    public static final int ease_seabar_input=0x7f02010a;
    public static final int ease_search_bar_icon_normal=0x7f02010b;
    public static final int ease_search_clear=0x7f02010c;
    public static final int ease_search_clear_normal=0x7f02010d;
    public static final int ease_search_clear_pressed=0x7f02010e;
    public static final int ease_settings_normal=0x7f02010f;
    public static final int ease_settings_selected=0x7f020110;
    public static final int ease_show_head_toast_bg=0x7f020111;
    public static final int ease_sidebar_background_pressed=0x7f020112;
    public static final int ease_slidetab_bg_press=0x7f020113;
    public static final int ease_timestampe_bg=0x7f020114;
    public static final int ease_to_group_details_normal=0x7f020115;
    public static final int ease_type_select_btn=0x7f020116;
    public static final int ease_type_select_btn_nor=0x7f020117;
    public static final int ease_type_select_btn_pressed=0x7f020118;
    public static final int ease_unread_count_bg=0x7f020119;
    public static final int ease_unread_dot=0x7f02011a;
    public static final int ease_video_download_btn_nor=0x7f02011b;
    public static final int ease_video_play_btn_small_nor=0x7f02011c;
    public static final int ease_video_recorder_start_btn=0x7f02011d;
    public static final int ease_video_recorder_stop_btn=0x7f02011e;
    public static final int ease_voice_unread=0x7f02011f;
    public static final int ee_1=0x7f020123;
    public static final int ee_10=0x7f020124;
    public static final int ee_11=0x7f020125;
    public static final int ee_12=0x7f020126;
    public static final int ee_13=0x7f020127;
    public static final int ee_14=0x7f020128;
    public static final int ee_15=0x7f020129;
    public static final int ee_16=0x7f02012a;
    public static final int ee_17=0x7f02012b;
    public static final int ee_18=0x7f02012c;
    public static final int ee_19=0x7f02012d;
    public static final int ee_2=0x7f02012e;
    public static final int ee_20=0x7f02012f;
    public static final int ee_21=0x7f020130;
    public static final int ee_22=0x7f020131;
    public static final int ee_23=0x7f020132;
    public static final int ee_24=0x7f020133;
    public static final int ee_25=0x7f020134;
    public static final int ee_26=0x7f020135;
    public static final int ee_27=0x7f020136;
    public static final int ee_28=0x7f020137;
    public static final int ee_29=0x7f020138;
    public static final int ee_3=0x7f020139;
    public static final int ee_30=0x7f02013a;
    public static final int ee_31=0x7f02013b;
    public static final int ee_32=0x7f02013c;
    public static final int ee_33=0x7f02013d;
    public static final int ee_34=0x7f02013e;
    public static final int ee_35=0x7f02013f;
    public static final int ee_4=0x7f020140;
    public static final int ee_5=0x7f020141;
    public static final int ee_6=0x7f020142;
    public static final int ee_7=0x7f020143;
    public static final int ee_8=0x7f020144;
    public static final int ee_9=0x7f020145;
    public static final int em_actionbar_camera_icon=0x7f020146;
    public static final int em_add=0x7f020147;
    public static final int em_add_public_group=0x7f020148;
    public static final int em_app_panel_video_icon=0x7f020149;
    public static final int em_app_pref_bg=0x7f02014a;
    public static final int em_appitem_del_btn=0x7f02014b;
    public static final int em_appitem_del_btn_normal=0x7f02014c;
    public static final int em_appitem_del_btn_pressed=0x7f02014d;
    public static final int em_back=0x7f02014e;
    public static final int em_blue_add=0x7f02014f;
    public static final int em_btn_bottom_selector=0x7f020150;
    public static final int em_btn_gray_normal_shape=0x7f020151;
    public static final int em_btn_gray_pressed_shape=0x7f020152;
    public static final int em_btn_gray_selector=0x7f020153;
    public static final int em_btn_green_normal_shape=0x7f020154;
    public static final int em_btn_green_pressed_shape=0x7f020155;
    public static final int em_btn_green_selector=0x7f020156;
    public static final int em_btn_logout_normal_shape=0x7f020157;
    public static final int em_btn_logout_pressed_shape=0x7f020158;
    public static final int em_btn_style_alert_dialog_background=0x7f020159;
    public static final int em_btn_style_alert_dialog_special=0x7f02015a;
    public static final int em_btn_white_normal_shape=0x7f02015b;
    public static final int em_btn_white_pressed_shape=0x7f02015c;
    public static final int em_btn_white_selector=0x7f02015d;
    public static final int em_button_bg=0x7f02015e;
    public static final int em_button_login_bg=0x7f02015f;
    public static final int em_button_myprofile_selector=0x7f020160;
    public static final int em_button_normal_shape=0x7f020161;
    public static final int em_button_register_bg=0x7f020162;
    public static final int em_button_selector_shape=0x7f020163;
    public static final int em_call_answer_bg=0x7f020164;
    public static final int em_call_hangup_bg=0x7f020165;
    public static final int em_camera_switch_normal=0x7f020166;
    public static final int em_camera_switch_pressed=0x7f020167;
    public static final int em_camera_switch_selector=0x7f020168;
    public static final int em_chat_error_item_bg=0x7f020169;
    public static final int em_chat_file_normal=0x7f02016a;
    public static final int em_chat_file_pressed=0x7f02016b;
    public static final int em_chat_file_selector=0x7f02016c;
    public static final int em_chat_video_call_normal=0x7f02016d;
    public static final int em_chat_video_call_pressed=0x7f02016e;
    public static final int em_chat_video_call_selector=0x7f02016f;
    public static final int em_chat_video_normal=0x7f020170;
    public static final int em_chat_video_pressed=0x7f020171;
    public static final int em_chat_video_selector=0x7f020172;
    public static final int em_chat_voice_call_normal=0x7f020173;
    public static final int em_chat_voice_call_pressed=0x7f020174;
    public static final int em_chat_voice_call_selector=0x7f020175;
    public static final int em_checkbox_bg_gray_selector=0x7f020176;
    public static final int em_checkbox_bg_selector=0x7f020177;
    public static final int em_confirm_dialog_bg2=0x7f020178;
    public static final int em_confirm_dialog_bottom_bg=0x7f020179;
    public static final int em_confirm_dialog_top_bg=0x7f02017a;
    public static final int em_contact_list_normal=0x7f02017b;
    public static final int em_contact_list_selected=0x7f02017c;
    public static final int em_contact_list_togroup=0x7f02017d;
    public static final int em_context_menu_item_bg=0x7f02017e;
    public static final int em_conversation_normal=0x7f02017f;
    public static final int em_conversation_selected=0x7f020180;
    public static final int em_create_group=0x7f020181;
    public static final int em_default_avatar=0x7f020182;
    public static final int em_default_face=0x7f020183;
    public static final int em_default_image=0x7f020184;
    public static final int em_delete_expression=0x7f020185;
    public static final int em_dx_checkbox_gray_on=0x7f020186;
    public static final int em_dx_checkbox_off=0x7f020187;
    public static final int em_dx_checkbox_on=0x7f020188;
    public static final int em_empty_photo=0x7f020189;
    public static final int em_group_icon=0x7f02018a;
    public static final int em_groups_icon=0x7f02018b;
    public static final int em_ic_launcher=0x7f02018c;
    public static final int em_ic_right_arrow=0x7f02018d;
    public static final int em_icon_account=0x7f02018e;
    public static final int em_icon_marka=0x7f02018f;
    public static final int em_icon_mute_normal=0x7f020190;
    public static final int em_icon_mute_on=0x7f020191;
    public static final int em_icon_pwd=0x7f020192;
    public static final int em_icon_speaker_normal=0x7f020193;
    public static final int em_icon_speaker_on=0x7f020194;
    public static final int em_input_bar_bg_active=0x7f020195;
    public static final int em_input_bar_bg_normal=0x7f020196;
    public static final int em_location_msg=0x7f020197;
    public static final int em_login_error_icon=0x7f020198;
    public static final int em_logo_uidemo=0x7f020199;
    public static final int em_main_bottom_item_bg=0x7f02019a;
    public static final int em_mm_listitem_disable=0x7f02019b;
    public static final int em_mm_listitem_grey_normal=0x7f02019c;
    public static final int em_mm_listitem_pressed=0x7f02019d;
    public static final int em_mm_listitem_simple=0x7f02019e;
    public static final int em_mm_title_act_btn=0x7f02019f;
    public static final int em_mm_title_act_btn_normal=0x7f0201a0;
    public static final int em_mm_title_act_btn_pressed=0x7f0201a1;
    public static final int em_mm_title_back=0x7f0201a2;
    public static final int em_mm_title_remove=0x7f0201a3;
    public static final int em_msg_state_fail_resend=0x7f0201a4;
    public static final int em_msg_state_fail_resend_pressed=0x7f0201a5;
    public static final int em_new_friends_icon=0x7f0201a6;
    public static final int em_nickename_input_bg=0x7f0201a7;
    public static final int em_photogrid_list_selector=0x7f0201a8;
    public static final int em_profile_headphoto_update_icon=0x7f0201a9;
    public static final int em_red_circle=0x7f0201aa;
    public static final int em_right_arrow_icon=0x7f0201ab;
    public static final int em_roominfo_add_btn=0x7f0201ac;
    public static final int em_roominfo_add_btn_normal=0x7f0201ad;
    public static final int em_roominfo_add_btn_pressed=0x7f0201ae;
    public static final int em_seabar_input=0x7f0201af;
    public static final int em_search_bar_icon_normal=0x7f0201b0;
    public static final int em_search_clear_normal=0x7f0201b1;
    public static final int em_search_clear_pressed=0x7f0201b2;
    public static final int em_settings_normal=0x7f0201b3;
    public static final int em_settings_selected=0x7f0201b4;
    public static final int em_show_head_toast_bg=0x7f0201b5;
    public static final int em_slidetab_bg_press=0x7f0201b6;
    public static final int em_smiley_add_btn=0x7f0201b7;
    public static final int em_smiley_add_btn_nor=0x7f0201b8;
    public static final int em_smiley_add_btn_pressed=0x7f0201b9;
    public static final int em_smiley_minus_btn=0x7f0201ba;
    public static final int em_smiley_minus_btn_nor=0x7f0201bb;
    public static final int em_smiley_minus_btn_pressed=0x7f0201bc;
    public static final int em_splash=0x7f0201bd;
    public static final int em_splash_gradient=0x7f0201be;
    public static final int em_splash_logo=0x7f0201bf;
    public static final int em_tab_chat_bg=0x7f0201c0;
    public static final int em_tab_contact_list_bg=0x7f0201c1;
    public static final int em_tab_setting_bg=0x7f0201c2;
    public static final int em_tab_unread_bg=0x7f0201c3;
    public static final int em_to_group_details_normal=0x7f0201c4;
    public static final int em_type_select_btn_nor=0x7f0201c5;
    public static final int em_type_select_btn_pressed=0x7f0201c6;
    public static final int em_unread_count_bg=0x7f0201c7;
    public static final int em_unread_dot=0x7f0201c8;
    public static final int em_video_download_btn_nor=0x7f0201c9;
    public static final int em_video_play_btn_small_nor=0x7f0201ca;
    public static final int em_video_recorder_start_btn=0x7f0201cb;
    public static final int em_video_recorder_stop_btn=0x7f0201cc;
    public static final int em_voice_call_hangup_bg=0x7f0201cd;
    public static final int em_voice_unread=0x7f0201ce;
    public static final int em_welcom_logo=0x7f0201cf;
    public static final int ic_launcher=0x7f0201eb;
    public static final int yun=0x7f020430;
  }
  public static final class id {
    public static final int add_list_friends=0x7f0c02b8;
    public static final int add_to_blacklist=0x7f0c042a;
    public static final int alert_message=0x7f0c0268;
    public static final int application_item=0x7f0c0317;
    public static final int avatar=0x7f0c027d;
    public static final int avatar_container=0x7f0c027c;
    public static final int badge_delete=0x7f0c0334;
    public static final int bmapView=0x7f0c0262;
    public static final int btn_add_to_group=0x7f0c02d4;
    public static final int btn_address_list=0x7f0c02e0;
    public static final int btn_answer_call=0x7f0c030e;
    public static final int btn_cancel=0x7f0c0269;
    public static final int btn_container_address_list=0x7f0c02df;
    public static final int btn_container_conversation=0x7f0c02dd;
    public static final int btn_container_setting=0x7f0c02e2;
    public static final int btn_conversation=0x7f0c02de;
    public static final int btn_exit=0x7f0c0338;
    public static final int btn_exit_grp=0x7f0c02ce;
    public static final int btn_exitdel_grp=0x7f0c02cf;
    public static final int btn_hangup_call=0x7f0c030b;
    public static final int btn_location_send=0x7f0c0261;
    public static final int btn_logout=0x7f0c032f;
    public static final int btn_more=0x7f0c02ab;
    public static final int btn_ok=0x7f0c026a;
    public static final int btn_press_to_speak=0x7f0c02a5;
    public static final int btn_refuse_call=0x7f0c030d;
    public static final int btn_save=0x7f0c02eb;
    public static final int btn_search=0x7f0c02ef;
    public static final int btn_send=0x7f0c02ac;
    public static final int btn_set_mode_keyboard=0x7f0c02a4;
    public static final int btn_set_mode_voice=0x7f0c02a3;
    public static final int btn_setting=0x7f0c02e3;
    public static final int bubble=0x7f0c0286;
    public static final int button_avatar=0x7f0c0331;
    public static final int button_uploadlog=0x7f0c02c2;
    public static final int cb_member_inviter=0x7f0c02e9;
    public static final int cb_public=0x7f0c02e7;
    public static final int chat_menu_container=0x7f0c029d;
    public static final int chat_room_item=0x7f0c0319;
    public static final int chat_swipe_layout=0x7f0c026c;
    public static final int chatting_content_iv=0x7f0c028e;
    public static final int chatting_length_iv=0x7f0c0291;
    public static final int chatting_size_iv=0x7f0c0290;
    public static final int chatting_status_btn=0x7f0c0292;
    public static final int chatting_video_data_area=0x7f0c028f;
    public static final int checkbox=0x7f0c033f;
    public static final int chronometer=0x7f0c0301;
    public static final int clear_all_history=0x7f0c02c9;
    public static final int close=0x7f0c0020;
    public static final int confirm_password=0x7f0c02f3;
    public static final int contact_list=0x7f0c0276;
    public static final int container=0x7f0c02bf;
    public static final int container_to_group=0x7f0c02be;
    public static final int content_container=0x7f0c0275;
    public static final int delete_contact=0x7f0c0429;
    public static final int delete_conversation=0x7f0c042e;
    public static final int easeTitleBar=0x7f0c0277;
    public static final int edit_group_introduction=0x7f0c02e6;
    public static final int edit_group_name=0x7f0c02e5;
    public static final int edit_note=0x7f0c02ba;
    public static final int edittext=0x7f0c02c4;
    public static final int edittext_layout=0x7f0c02a6;
    public static final int email_contanier=0x7f0c02d1;
    public static final int emojicon=0x7f0c027a;
    public static final int emojicon_menu_container=0x7f0c02a1;
    public static final int et_input_nickname=0x7f0c02ea;
    public static final int et_search_id=0x7f0c02f0;
    public static final int et_sendmessage=0x7f0c02a7;
    public static final int extend_menu=0x7f0c02a0;
    public static final int extend_menu_container=0x7f0c029f;
    public static final int fl_error_item=0x7f0c0278;
    public static final int floating_header=0x7f0c02ae;
    public static final int fragment_container=0x7f0c02e4;
    public static final int gridView=0x7f0c02c0;
    public static final int gridview=0x7f0c026f;
    public static final int group_item=0x7f0c0318;
    public static final int group_name=0x7f0c02c5;
    public static final int header=0x7f0c0281;
    public static final int ic_right_arrow=0x7f0c02fb;
    public static final int image=0x7f0c0263;
    public static final int imageView=0x7f0c0314;
    public static final int imageview=0x7f0c0339;
    public static final int indicator=0x7f0c02bc;
    public static final int input_menu=0x7f0c0271;
    public static final int iv_avatar=0x7f0c0332;
    public static final int iv_call_icon=0x7f0c0293;
    public static final int iv_expression=0x7f0c0283;
    public static final int iv_face_checked=0x7f0c02aa;
    public static final int iv_face_normal=0x7f0c02a9;
    public static final int iv_handsfree=0x7f0c030a;
    public static final int iv_mute=0x7f0c0309;
    public static final int iv_neterror=0x7f0c0312;
    public static final int iv_password=0x7f0c02d9;
    public static final int iv_password2=0x7f0c02f2;
    public static final int iv_splash_logo=0x7f0c02f5;
    public static final int iv_switch_close=0x7f0c02b0;
    public static final int iv_switch_open=0x7f0c02af;
    public static final int iv_unread_voice=0x7f0c0296;
    public static final int iv_userhead=0x7f0c025a;
    public static final int iv_username=0x7f0c02d6;
    public static final int iv_voice=0x7f0c0294;
    public static final int left_image=0x7f0c02b3;
    public static final int left_layout=0x7f0c02b2;
    public static final int list=0x7f0c003a;
    public static final int list_itease_layout=0x7f0c027b;
    public static final int ll_black_list=0x7f0c0328;
    public static final int ll_bottom_container=0x7f0c0307;
    public static final int ll_btns=0x7f0c02fe;
    public static final int ll_coming_call=0x7f0c030c;
    public static final int ll_diagnose=0x7f0c032a;
    public static final int ll_face_container=0x7f0c026d;
    public static final int ll_group=0x7f0c0341;
    public static final int ll_loading=0x7f0c028c;
    public static final int ll_open_invite=0x7f0c02e8;
    public static final int ll_set_push_nick=0x7f0c032b;
    public static final int ll_surface_baseline=0x7f0c0306;
    public static final int ll_top_container=0x7f0c02ff;
    public static final int ll_user=0x7f0c02bb;
    public static final int ll_user_profile=0x7f0c0329;
    public static final int ll_voice_control=0x7f0c0308;
    public static final int loading=0x7f0c02d0;
    public static final int loading_bar=0x7f0c0335;
    public static final int loading_layout=0x7f0c0265;
    public static final int loading_text=0x7f0c0336;
    public static final int local_surface=0x7f0c0305;
    public static final int mVideoView=0x7f0c033b;
    public static final int mainLayout=0x7f0c02db;
    public static final int main_bottom=0x7f0c02dc;
    public static final int message=0x7f0c0280;
    public static final int message_list=0x7f0c0272;
    public static final int mic_image=0x7f0c02b6;
    public static final int msg_state=0x7f0c027f;
    public static final int msg_status=0x7f0c0297;
    public static final int name=0x7f0c0077;
    public static final int open=0x7f0c0021;
    public static final int opposite_surface=0x7f0c02fd;
    public static final int password=0x7f0c02da;
    public static final int pb_load_local=0x7f0c0264;
    public static final int percentage=0x7f0c028d;
    public static final int primary_menu=0x7f0c0279;
    public static final int primary_menu_container=0x7f0c029e;
    public static final int progressBar=0x7f0c0266;
    public static final int progress_bar=0x7f0c0287;
    public static final int query=0x7f0c029b;
    public static final int recorder_start=0x7f0c033c;
    public static final int recorder_stop=0x7f0c033d;
    public static final int recording_hint=0x7f0c02b7;
    public static final int remove=0x7f0c042f;
    public static final int right_image=0x7f0c02b5;
    public static final int right_layout=0x7f0c02b4;
    public static final int rl_blacklist=0x7f0c02cb;
    public static final int rl_bottom=0x7f0c02a2;
    public static final int rl_change_group_name=0x7f0c02ca;
    public static final int rl_error_item=0x7f0c031b;
    public static final int rl_face=0x7f0c02a8;
    public static final int rl_group=0x7f0c033e;
    public static final int rl_group_id=0x7f0c02c6;
    public static final int rl_nickname=0x7f0c02f9;
    public static final int rl_password=0x7f0c02d8;
    public static final int rl_picture=0x7f0c029a;
    public static final int rl_searched_group=0x7f0c02f1;
    public static final int rl_switch_block_groupmsg=0x7f0c02cc;
    public static final int rl_switch_chatroom_owner_leave=0x7f0c032d;
    public static final int rl_switch_notification=0x7f0c031e;
    public static final int rl_switch_sound=0x7f0c0321;
    public static final int rl_switch_speaker=0x7f0c0326;
    public static final int rl_switch_vibrate=0x7f0c0324;
    public static final int rl_test_singlechat=0x7f0c031c;
    public static final int rl_title_bar=0x7f0c02ed;
    public static final int rl_username=0x7f0c02d5;
    public static final int robot_item=0x7f0c031a;
    public static final int root=0x7f0c02b1;
    public static final int root_layout=0x7f0c02fc;
    public static final int search=0x7f0c02b9;
    public static final int search_bar_view=0x7f0c0274;
    public static final int search_clear=0x7f0c029c;
    public static final int sidebar=0x7f0c02ad;
    public static final int signature=0x7f0c0282;
    public static final int splash_root=0x7f0c02f4;
    public static final int swing_card=0x7f0c0311;
    public static final int swipe_layout=0x7f0c0330;
    public static final int switch_btn=0x7f0c02cd;
    public static final int switch_notification=0x7f0c031f;
    public static final int switch_owner_leave=0x7f0c032e;
    public static final int switch_sound=0x7f0c0322;
    public static final int switch_speaker=0x7f0c0327;
    public static final int switch_vibrate=0x7f0c0325;
    public static final int test_singlechat_username=0x7f0c031d;
    public static final int text=0x7f0c026b;
    public static final int textView=0x7f0c0267;
    public static final int textview=0x7f0c033a;
    public static final int textview1=0x7f0c0320;
    public static final int textview2=0x7f0c0323;
    public static final int textview4=0x7f0c032c;
    public static final int time=0x7f0c00ae;
    public static final int timestamp=0x7f0c0284;
    public static final int title=0x7f0c0049;
    public static final int title_bar=0x7f0c0270;
    public static final int topLayout=0x7f0c030f;
    public static final int top_bar=0x7f0c02bd;
    public static final int tv_ack=0x7f0c0298;
    public static final int tv_admin=0x7f0c02d2;
    public static final int tv_call_monitor=0x7f0c0304;
    public static final int tv_call_state=0x7f0c0300;
    public static final int tv_calling_duration=0x7f0c0310;
    public static final int tv_chatcontent=0x7f0c025b;
    public static final int tv_connect_errormsg=0x7f0c0313;
    public static final int tv_contact_details=0x7f0c02ee;
    public static final int tv_delivered=0x7f0c0299;
    public static final int tv_file_name=0x7f0c0288;
    public static final int tv_file_size=0x7f0c0289;
    public static final int tv_file_state=0x7f0c028a;
    public static final int tv_groupName=0x7f0c0342;
    public static final int tv_group_id=0x7f0c02c7;
    public static final int tv_group_id_value=0x7f0c02c8;
    public static final int tv_introduction=0x7f0c02d3;
    public static final int tv_is_p2p=0x7f0c0302;
    public static final int tv_length=0x7f0c0295;
    public static final int tv_location=0x7f0c028b;
    public static final int tv_name=0x7f0c0333;
    public static final int tv_nick=0x7f0c0303;
    public static final int tv_nickname_description=0x7f0c02ec;
    public static final int tv_text=0x7f0c0337;
    public static final int tv_title=0x7f0c02c3;
    public static final int tv_userid=0x7f0c0285;
    public static final int tv_version=0x7f0c02c1;
    public static final int unread_address_number=0x7f0c02e1;
    public static final int unread_msg_number=0x7f0c027e;
    public static final int update_blacklist=0x7f0c042c;
    public static final int update_contacts=0x7f0c042b;
    public static final int update_groups=0x7f0c042d;
    public static final int user_head_avatar=0x7f0c02f6;
    public static final int user_head_headphoto_update=0x7f0c02f7;
    public static final int user_nickname=0x7f0c02fa;
    public static final int user_state=0x7f0c0340;
    public static final int user_username=0x7f0c02f8;
    public static final int username=0x7f0c02d7;
    public static final int vPager=0x7f0c026e;
    public static final int video_data_area=0x7f0c0316;
    public static final int video_icon=0x7f0c0315;
    public static final int voice_recorder=0x7f0c0273;
  }
  public static final class layout {
    public static final int ease_activity_baidumap=0x7f030086;
    public static final int ease_activity_show_big_image=0x7f030087;
    public static final int ease_activity_show_file=0x7f030088;
    public static final int ease_alert_dialog=0x7f030089;
    public static final int ease_chat_menu_item=0x7f03008a;
    public static final int ease_chat_message_list=0x7f03008b;
    public static final int ease_commom_back_btn=0x7f03008c;
    public static final int ease_conversation_item=0x7f03008d;
    public static final int ease_emojicon=0x7f03008e;
    public static final int ease_expression_gridview=0x7f03008f;
    public static final int ease_fragment_chat=0x7f030090;
    public static final int ease_fragment_contact_list=0x7f030091;
    public static final int ease_fragment_conversation_list=0x7f030092;
    public static final int ease_layout_chat_primary_menu=0x7f030093;
    public static final int ease_layout_emojicon_menu=0x7f030094;
    public static final int ease_row_chat_history=0x7f030095;
    public static final int ease_row_contact=0x7f030096;
    public static final int ease_row_expression=0x7f030097;
    public static final int ease_row_received_file=0x7f030098;
    public static final int ease_row_received_location=0x7f030099;
    public static final int ease_row_received_message=0x7f03009a;
    public static final int ease_row_received_picture=0x7f03009b;
    public static final int ease_row_received_video=0x7f03009c;
    public static final int ease_row_received_video_call=0x7f03009d;
    public static final int ease_row_received_voice=0x7f03009e;
    public static final int ease_row_received_voice_call=0x7f03009f;
    public static final int ease_row_sent_file=0x7f0300a0;
    public static final int ease_row_sent_location=0x7f0300a1;
    public static final int ease_row_sent_message=0x7f0300a2;
    public static final int ease_row_sent_picture=0x7f0300a3;
    public static final int ease_row_sent_video=0x7f0300a4;
    public static final int ease_row_sent_video_call=0x7f0300a5;
    public static final int ease_row_sent_voice=0x7f0300a6;
    public static final int ease_row_sent_voice_call=0x7f0300a7;
    public static final int ease_search_bar=0x7f0300a8;
    public static final int ease_search_bar_with_padding=0x7f0300a9;
    public static final int ease_showvideo_activity=0x7f0300aa;
    public static final int ease_widget_chat_input_menu=0x7f0300ab;
    public static final int ease_widget_chat_primary_menu=0x7f0300ac;
    public static final int ease_widget_contact_list=0x7f0300ad;
    public static final int ease_widget_emojicon=0x7f0300ae;
    public static final int ease_widget_switch_button=0x7f0300af;
    public static final int ease_widget_title_bar=0x7f0300b0;
    public static final int ease_widget_voice_recorder=0x7f0300b1;
    public static final int em_activity_add_contact=0x7f0300b2;
    public static final int em_activity_black_list=0x7f0300b3;
    public static final int em_activity_chat=0x7f0300b4;
    public static final int em_activity_choosevideoactivity=0x7f0300b5;
    public static final int em_activity_diagnose=0x7f0300b6;
    public static final int em_activity_edit=0x7f0300b7;
    public static final int em_activity_group_blacklist=0x7f0300b8;
    public static final int em_activity_group_details=0x7f0300b9;
    public static final int em_activity_group_pick_contacts=0x7f0300ba;
    public static final int em_activity_group_simle_details=0x7f0300bb;
    public static final int em_activity_login=0x7f0300bc;
    public static final int em_activity_main=0x7f0300bd;
    public static final int em_activity_new_friends_msg=0x7f0300be;
    public static final int em_activity_new_group=0x7f0300bf;
    public static final int em_activity_offline_push=0x7f0300c0;
    public static final int em_activity_pick_contact_no_checkbox=0x7f0300c1;
    public static final int em_activity_public_groups=0x7f0300c2;
    public static final int em_activity_public_groups_search=0x7f0300c3;
    public static final int em_activity_register=0x7f0300c4;
    public static final int em_activity_show_file=0x7f0300c5;
    public static final int em_activity_splash=0x7f0300c6;
    public static final int em_activity_user_profile=0x7f0300c7;
    public static final int em_activity_video_call=0x7f0300c8;
    public static final int em_activity_voice_call=0x7f0300c9;
    public static final int em_chat_neterror_item=0x7f0300ca;
    public static final int em_choose_griditem=0x7f0300cb;
    public static final int em_contacts_header=0x7f0300cc;
    public static final int em_context_menu_for_image=0x7f0300cd;
    public static final int em_context_menu_for_location=0x7f0300ce;
    public static final int em_context_menu_for_text=0x7f0300cf;
    public static final int em_context_menu_for_video=0x7f0300d0;
    public static final int em_context_menu_for_voice=0x7f0300d1;
    public static final int em_fragment_chat=0x7f0300d2;
    public static final int em_fragment_chatroom=0x7f0300d3;
    public static final int em_fragment_contact_list=0x7f0300d4;
    public static final int em_fragment_conversation_list=0x7f0300d5;
    public static final int em_fragment_conversation_settings=0x7f0300d6;
    public static final int em_fragment_groups=0x7f0300d7;
    public static final int em_fragment_robots=0x7f0300d8;
    public static final int em_grid=0x7f0300d9;
    public static final int em_image_grid_fragment=0x7f0300da;
    public static final int em_layout_loading_data=0x7f0300db;
    public static final int em_listview_footer_view=0x7f0300dc;
    public static final int em_logout_actionsheet=0x7f0300dd;
    public static final int em_main_botton_tab=0x7f0300de;
    public static final int em_main_init_view=0x7f0300df;
    public static final int em_recorder_activity=0x7f0300e0;
    public static final int em_row_add_group=0x7f0300e1;
    public static final int em_row_contact_with_checkbox=0x7f0300e2;
    public static final int em_row_group=0x7f0300e3;
    public static final int em_row_invite_msg=0x7f0300e4;
    public static final int em_row_robots=0x7f0300e5;
    public static final int em_search_bar_with_padding=0x7f0300e6;
    public static final int em_widget_contact_item=0x7f0300e7;
  }
  public static final class menu {
    public static final int em_context_contact_list=0x7f0e0000;
    public static final int em_context_tab_contact=0x7f0e0001;
    public static final int em_delete_contact=0x7f0e0002;
    public static final int em_delete_message=0x7f0e0003;
    public static final int em_remove_from_blacklist=0x7f0e0004;
  }
  public static final class raw {
    public static final int em_outgoing=0x7f050001;
  }
  public static final class string {
    public static final int Add_a_button_was_clicked=0x7f070071;
    public static final int Add_a_friend=0x7f070072;
    public static final int Add_group_members_fail=0x7f070073;
    public static final int Agree_with_failure=0x7f070074;
    public static final int Agreed_to_your_group_chat_application=0x7f070075;
    public static final int Application_and_notify=0x7f070000;
    public static final int Apply_to_the_group_of=0x7f070076;
    public static final int Are_agree_with=0x7f070077;
    public static final int Are_connected_to_each_other=0x7f070078;
    public static final int Are_logged_out=0x7f070079;
    public static final int Are_moving_to_blacklist=0x7f07007a;
    public static final int Are_removed=0x7f07007b;
    public static final int Cant_chat_with_yourself=0x7f07007c;
    public static final int Change_the_group_name=0x7f07007d;
    public static final int Confirm_password_cannot_be_empty=0x7f07007e;
    public static final int Connection_failure=0x7f07007f;
    public static final int Current_version=0x7f070001;
    public static final int Delete_failed=0x7f070080;
    public static final int Delete_the_contact=0x7f070081;
    public static final int Did_not_download=0x7f070082;
    public static final int Dissolve_group_chat_tofail=0x7f070083;
    public static final int Download_the_pictures=0x7f070084;
    public static final int Download_the_pictures_new=0x7f070085;
    public static final int Empty_the_chat_record=0x7f070002;
    public static final int Exit_the_group_chat=0x7f070003;
    public static final int Exit_the_group_chat_failure=0x7f070086;
    public static final int Failed_to_create_groups=0x7f070087;
    public static final int Failed_to_download_file=0x7f070088;
    public static final int Failed_to_get_group_chat_information=0x7f070089;
    public static final int Failed_to_join_the_group_chat=0x7f07008a;
    public static final int File_does_not_exist=0x7f07008b;
    public static final int Group_chat=0x7f070004;
    public static final int Group_chat_information=0x7f070005;
    public static final int Group_chat_profile=0x7f070006;
    public static final int Group_name_cannot_be_empty=0x7f07008c;
    public static final int Group_of_Lord=0x7f070007;
    public static final int Has_agreed_to=0x7f07008d;
    public static final int Has_agreed_to_your_friend_request=0x7f07008e;
    public static final int Has_been_cancelled=0x7f07008f;
    public static final int Has_refused_to=0x7f070090;
    public static final int Have_downloaded=0x7f070091;
    public static final int Hands_free=0x7f070008;
    public static final int In_the_call=0x7f070092;
    public static final int Into_the_blacklist=0x7f070093;
    public static final int Introduction=0x7f070009;
    public static final int Invite_you_to_join_a_group_chat=0x7f070094;
    public static final int Is_download_voice_click_later=0x7f070095;
    public static final int Is_landing=0x7f070096;
    public static final int Is_moved_into_blacklist=0x7f070097;
    public static final int Is_not_yet_connected_to_the_server=0x7f070098;
    public static final int Is_sending_a_request=0x7f070099;
    public static final int Is_the_registered=0x7f07009a;
    public static final int Is_to_create_a_group_chat=0x7f07009b;
    public static final int Is_unblock=0x7f07009c;
    public static final int Join_the_group_chat=0x7f07009d;
    public static final int Log_Upload_failed=0x7f07009e;
    public static final int Log_uploaded_successfully=0x7f07009f;
    public static final int Login_failed=0x7f0700a0;
    public static final int Logoff_notification=0x7f0700a1;
    public static final int Making_sure_your_location=0x7f0700a2;
    public static final int Modify_the_group_name_successful=0x7f0700a3;
    public static final int Move_into_blacklist_failure=0x7f0700a4;
    public static final int Move_into_blacklist_success=0x7f0700a5;
    public static final int Move_into_the_blacklist_new=0x7f0700a6;
    public static final int Network_error=0x7f0700a7;
    public static final int Not_Set=0x7f07000a;
    public static final int Open_group_chat=0x7f07000b;
    public static final int Open_group_members_invited=0x7f07000c;
    public static final int Open_the_equipment_failure=0x7f0700a8;
    public static final int Password_cannot_be_empty=0x7f0700a9;
    public static final int Please_enter_a_username=0x7f07000d;
    public static final int Recording_without_permission=0x7f0700aa;
    public static final int Refused=0x7f0700ab;
    public static final int Registered_successfully=0x7f0700ac;
    public static final int Registration_failed=0x7f0700ad;
    public static final int Remove_the_notification=0x7f0700ae;
    public static final int Removed_from_the_failure=0x7f0700af;
    public static final int Request_add_buddy_failure=0x7f0700b0;
    public static final int Request_to_add_you_as_a_friend=0x7f0700b1;
    public static final int Request_to_join=0x7f0700b2;
    public static final int Select_the_contact=0x7f07000e;
    public static final int Send_the_following_pictures=0x7f0700b3;
    public static final int Send_voice_need_sdcard_support=0x7f0700b4;
    public static final int Shielding_of_the_message=0x7f07000f;
    public static final int Sync_Groups_From_Server=0x7f0700b5;
    public static final int The_delete_button_is_clicked=0x7f0700b6;
    public static final int The_file_is_not_greater_than_10_m=0x7f0700b7;
    public static final int The_new_group_chat=0x7f070010;
    public static final int The_other_is_hang_up=0x7f0700b8;
    public static final int The_other_is_not_online=0x7f0700b9;
    public static final int The_other_is_on_the_phone=0x7f0700ba;
    public static final int The_other_is_on_the_phone_please=0x7f0700bb;
    public static final int The_other_party_did_not_answer=0x7f0700bc;
    public static final int The_other_party_did_not_answer_new=0x7f0700bd;
    public static final int The_other_party_has_refused_to=0x7f0700be;
    public static final int The_other_party_is_not_online=0x7f0700bf;
    public static final int The_other_party_refused_to_accept=0x7f0700c0;
    public static final int The_recording_time_is_too_short=0x7f0700c1;
    public static final int The_video_to_start=0x7f0700c2;
    public static final int This_user_is_already_your_friend=0x7f0700c3;
    public static final int To_join_the_chat=0x7f070011;
    public static final int Two_input_password=0x7f0700c4;
    public static final int Upload_the_log=0x7f070012;
    public static final int User_already_exists=0x7f0700c5;
    public static final int User_name_cannot_be_empty=0x7f0700c6;
    public static final int Version_number_is_wrong=0x7f0700c7;
    public static final int Video_footage=0x7f0700c8;
    public static final int Whether_the_public=0x7f070013;
    public static final int Whether_to_empty_all_chats=0x7f0700c9;
    public static final int Whether_to_send=0x7f0700ca;
    public static final int add_friend=0x7f070014;
    public static final int add_public_chat_room=0x7f0700cb;
    public static final int add_public_group_chat=0x7f0700cc;
    public static final int address_book=0x7f070015;
    public static final int agree=0x7f070016;
    public static final int answer=0x7f070017;
    public static final int app_name=0x7f070133;
    public static final int are_empty_group_of_news=0x7f0700cd;
    public static final int attach_file=0x7f070018;
    public static final int attach_location=0x7f070019;
    public static final int attach_picture=0x7f07001a;
    public static final int attach_smile=0x7f07001b;
    public static final int attach_take_pic=0x7f07001c;
    public static final int attach_video=0x7f0700ce;
    public static final int attach_video_call=0x7f0700cf;
    public static final int attach_voice_call=0x7f07001d;
    public static final int back=0x7f07001e;
    public static final int be_removing=0x7f0700d0;
    public static final int being_added=0x7f0700d1;
    public static final int black_item=0x7f07001f;
    public static final int blacklist=0x7f070020;
    public static final int book_black=0x7f070021;
    public static final int button_add=0x7f070022;
    public static final int button_cancel=0x7f070023;
    public static final int button_logout=0x7f070024;
    public static final int button_pushtotalk=0x7f070025;
    public static final int button_save=0x7f070026;
    public static final int button_search=0x7f070027;
    public static final int button_send=0x7f070028;
    public static final int button_uploadlog=0x7f070029;
    public static final int call_duration=0x7f0700d2;
    public static final int can_not_connect_chat_server_connection=0x7f0700d3;
    public static final int cancel=0x7f07002a;
    public static final int cant_find_pictures=0x7f0700d4;
    public static final int change_the_group_name_failed_please=0x7f0700d5;
    public static final int chat_room=0x7f0700d6;
    public static final int chatroom_allow_owner_leave=0x7f0700d7;
    public static final int chatset=0x7f07002b;
    public static final int chatting_is_dissolution=0x7f0700d8;
    public static final int clear_all_records=0x7f07002c;
    public static final int clear_records=0x7f07002d;
    public static final int confirm_forward_to=0x7f07002e;
    public static final int confirm_resend=0x7f07002f;
    public static final int confirm_the_members=0x7f0700d9;
    public static final int confirmpassword=0x7f070030;
    public static final int connect_conflict=0x7f070031;
    public static final int connect_failuer_toast=0x7f070032;
    public static final int copy_message=0x7f070034;
    public static final int copy=0x7f070033;
    public static final int delete=0x7f070035;
    public static final int delete_conversation=0x7f0700da;
    public static final int delete_conversation_messages=0x7f0700db;
    public static final int delete_message=0x7f070036;
    public static final int delete_video=0x7f070037;
    public static final int delete_voice=0x7f070038;
    public static final int deleting=0x7f0700dc;
    public static final int diagnose=0x7f070039;
    public static final int did_not_answer=0x7f0700dd;
    public static final int direct_call=0x7f0700de;
    public static final int dismiss_group=0x7f07003a;
    public static final int dissolution_group_hint=0x7f07003b;
    public static final int dl_cancel=0x7f0700df;
    public static final int dl_msg_local_upload=0x7f0700e0;
    public static final int dl_msg_take_photo=0x7f0700e1;
    public static final int dl_ok=0x7f0700e2;
    public static final int dl_title_upload_photo=0x7f0700e3;
    public static final int dl_update_nick=0x7f0700e4;
    public static final int dl_update_photo=0x7f0700e5;
    public static final int dl_waiting=0x7f0700e6;
    public static final int downwaiting=0x7f07003c;
    public static final int ease_user_remove=0x7f07003d;
    public static final int em_user_remove=0x7f07003e;
    public static final int error_send_invalid_content=0x7f0700e7;
    public static final int error_send_not_in_the_group=0x7f0700e8;
    public static final int exit_group=0x7f07003f;
    public static final int exit_group_hint=0x7f070040;
    public static final int expression=0x7f0700e9;
    public static final int failed_to_load_data=0x7f0700ea;
    public static final int failed_to_move_into=0x7f0700eb;
    public static final int file=0x7f070041;
    public static final int forward=0x7f070042;
    public static final int get_failed_please_check=0x7f0700ec;
    public static final int gorup_not_found=0x7f0700ed;
    public static final int group_chat=0x7f070043;
    public static final int group_id=0x7f0700ee;
    public static final int group_is_blocked=0x7f0700ef;
    public static final int group_name=0x7f070044;
    public static final int group_not_existed=0x7f0700f0;
    public static final int group_of_shielding=0x7f0700f1;
    public static final int group_search_failed=0x7f0700f2;
    public static final int hang_up=0x7f070045;
    public static final int hanging_up=0x7f0700f3;
    public static final int have_connected_with=0x7f0700f4;
    public static final int have_you_removed=0x7f0700f5;
    public static final int illegal_user_name=0x7f0700f6;
    public static final int input_new_nick_hint=0x7f0700f7;
    public static final int is_down_please_wait=0x7f070046;
    public static final int is_modify_the_group_name=0x7f0700f8;
    public static final int is_quit_the_group_chat=0x7f0700f9;
    public static final int join_public_group=0x7f07019e;
    public static final int list_is_for=0x7f0700fa;
    public static final int location_message=0x7f070047;
    public static final int location_prefix=0x7f070048;
    public static final int location_recv=0x7f070049;
    public static final int login=0x7f07004a;
    public static final int login_failure_failed=0x7f0700fb;
    public static final int logout=0x7f07004b;
    public static final int logout_hint=0x7f07004c;
    public static final int messages_are_empty=0x7f0700fc;
    public static final int move_out_backlist=0x7f0700fd;
    public static final int move_up_to_cancel=0x7f07004d;
    public static final int mute=0x7f07004e;
    public static final int network_anomalies=0x7f0700fe;
    public static final int network_isnot_available=0x7f07004f;
    public static final int network_unavailable=0x7f070050;
    public static final int newchat=0x7f070051;
    public static final int newnotify=0x7f070052;
    public static final int nickname=0x7f0700ff;
    public static final int nickname_description=0x7f070100;
    public static final int no_more_messages=0x7f070101;
    public static final int not_add_myself=0x7f070102;
    public static final int not_connect_to_server=0x7f070103;
    public static final int not_delete_myself=0x7f070104;
    public static final int not_download=0x7f070053;
    public static final int notify=0x7f070054;
    public static final int now_refresh_list=0x7f070055;
    public static final int ok=0x7f070105;
    public static final int password=0x7f070056;
    public static final int people=0x7f070106;
    public static final int picture=0x7f070057;
    public static final int please_check=0x7f070107;
    public static final int please_set_the_current=0x7f070108;
    public static final int prompt=0x7f070058;
    public static final int push_nick=0x7f070109;
    public static final int receive_the_passthrough=0x7f07010a;
    public static final int recoding_fail=0x7f070059;
    public static final int recording_video=0x7f07005a;
    public static final int refreshing_group_list=0x7f07010b;
    public static final int register=0x7f07005b;
    public static final int registration_failed_without_permission=0x7f07010c;
    public static final int relay_call=0x7f07010d;
    public static final int release_to_cancel=0x7f07005c;
    public static final int remove_group_of=0x7f07010e;
    public static final int resend=0x7f07005d;
    public static final int robot_chat=0x7f07010f;
    public static final int save=0x7f07005e;
    public static final int save_new_nickname=0x7f070110;
    public static final int sd_card_does_not_exist=0x7f070111;
    public static final int search=0x7f07005f;
    public static final int search_header=0x7f070060;
    public static final int search_new=0x7f070112;
    public static final int search_pubic_group=0x7f070113;
    public static final int searching=0x7f070114;
    public static final int select_contacts=0x7f070061;
    public static final int send_fail=0x7f070062;
    public static final int send_failure_please=0x7f070115;
    public static final int send_successful=0x7f070116;
    public static final int send_the_request_is=0x7f070117;
    public static final int session=0x7f070063;
    public static final int set=0x7f070064;
    public static final int setting_nickname=0x7f070118;
    public static final int setting=0x7f070065;
    public static final int shake=0x7f070066;
    public static final int sure_to_empty_this=0x7f070119;
    public static final int temporary_does_not=0x7f07011a;
    public static final int text_ack_msg=0x7f070067;
    public static final int text_delivered_msg=0x7f070068;
    public static final int the_current_group=0x7f07011b;
    public static final int the_current_network=0x7f07011c;
    public static final int title_user_profile=0x7f07011d;
    public static final int toast_nick_not_isnull=0x7f07011e;
    public static final int toast_no_support=0x7f07011f;
    public static final int toast_updatenick_fail=0x7f070120;
    public static final int toast_updatenick_success=0x7f070121;
    public static final int toast_updatephoto_fail=0x7f070122;
    public static final int toast_updatephoto_success=0x7f070123;
    public static final int unable_to_connect=0x7f070069;
    public static final int unable_to_get_loaction=0x7f070124;
    public static final int update_black_list=0x7f070125;
    public static final int update_black_list_failed=0x7f070126;
    public static final int update_contact_list=0x7f070127;
    public static final int update_contact_list_failed=0x7f070128;
    public static final int update_groups=0x7f070129;
    public static final int update_groups_failed=0x7f07012a;
    public static final int user_already_in_contactlist=0x7f07012b;
    public static final int user_card=0x7f07006a;
    public static final int user_name=0x7f07006b;
    public static final int video=0x7f07006c;
    public static final int voice=0x7f07006d;
    public static final int voice_call=0x7f07006e;
    public static final int voice_prefix=0x7f07012c;
    public static final int yangshengqi=0x7f07006f;
    public static final int you_are_group=0x7f07012d;
  }
  public static final class style {
    public static final int Anim_style=0x7f08000a;
    public static final int Anim_style2=0x7f080000;
    public static final int AnimBottom=0x7f080004;
    public static final int AnimFade=0x7f080005;
    public static final int AnimFade2=0x7f080006;
    public static final int AnimHead=0x7f080007;
    public static final int AnimTop=0x7f080008;
    public static final int AnimTop2=0x7f080009;
    public static final int AppTheme=0x7f08000b;
    public static final int HeadScale=0x7f080010;
    public static final int MyAlertDialog=0x7f080011;
    public static final int MyDialogStyle=0x7f080012;
    public static final int MyDialogStyleBottom=0x7f080013;
    public static final int MyDialogStyleTop=0x7f080014;
    public static final int bottom_line_edit_text_style=0x7f080019;
    public static final int chat_content_date_style=0x7f08001b;
    public static final int chat_text_date_style=0x7f08001c;
    public static final int chat_text_name_style=0x7f08001d;
    public static final int devide_line_eee=0x7f08001e;
    public static final int horizontal_slide=0x7f080002;
    public static final int nornal_style=0x7f080003;
  }
  public static final class styleable {
    /** Attributes that can be used with a ContactItemView.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #ContactItemView_contactItemImage com.easemob.chatuidemomag:contactItemImage}</code></td><td></td></tr>
       <tr><td><code>{@link #ContactItemView_contactItemName com.easemob.chatuidemomag:contactItemName}</code></td><td></td></tr>
       </table>
       @see #ContactItemView_contactItemImage
       @see #ContactItemView_contactItemName
     */
    public static final int[] ContactItemView={
      0x7f01000e, 0x7f01000f
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#contactItemImage}
      attribute's value can be found in the {@link #ContactItemView} array.
      @attr name com.easemob.chatuidemomag:contactItemImage
    */
    public static final int ContactItemView_contactItemImage=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#contactItemName}
      attribute's value can be found in the {@link #ContactItemView} array.
      @attr name com.easemob.chatuidemomag:contactItemName
    */
    public static final int ContactItemView_contactItemName=1;
    /** Attributes that can be used with a EaseChatExtendMenu.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseChatExtendMenu_numColumns com.easemob.chatuidemomag:numColumns}</code></td><td></td></tr>
       </table>
       @see #EaseChatExtendMenu_numColumns
     */
    public static final int[] EaseChatExtendMenu={
      0x7f010013
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#numColumns}
      attribute's value can be found in the {@link #EaseChatExtendMenu} array.
      @attr name com.easemob.chatuidemomag:numColumns
    */
    public static final int EaseChatExtendMenu_numColumns=0;
    /** Attributes that can be used with a EaseChatMessageList.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseChatMessageList_msgListMyBubbleBackground com.easemob.chatuidemomag:msgListMyBubbleBackground}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseChatMessageList_msgListOtherBubbleBackground com.easemob.chatuidemomag:msgListOtherBubbleBackground}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseChatMessageList_msgListShowUserAvatar com.easemob.chatuidemomag:msgListShowUserAvatar}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseChatMessageList_msgListShowUserNick com.easemob.chatuidemomag:msgListShowUserNick}</code></td><td></td></tr>
       </table>
       @see #EaseChatMessageList_msgListMyBubbleBackground
       @see #EaseChatMessageList_msgListOtherBubbleBackground
       @see #EaseChatMessageList_msgListShowUserAvatar
       @see #EaseChatMessageList_msgListShowUserNick
     */
    public static final int[] EaseChatMessageList={
      0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#msgListMyBubbleBackground}
      attribute's value can be found in the {@link #EaseChatMessageList} array.
      @attr name com.easemob.chatuidemomag:msgListMyBubbleBackground
    */
    public static final int EaseChatMessageList_msgListMyBubbleBackground=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#msgListOtherBubbleBackground}
      attribute's value can be found in the {@link #EaseChatMessageList} array.
      @attr name com.easemob.chatuidemomag:msgListOtherBubbleBackground
    */
    public static final int EaseChatMessageList_msgListOtherBubbleBackground=1;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#msgListShowUserAvatar}
      attribute's value can be found in the {@link #EaseChatMessageList} array.
      @attr name com.easemob.chatuidemomag:msgListShowUserAvatar
    */
    public static final int EaseChatMessageList_msgListShowUserAvatar=2;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#msgListShowUserNick}
      attribute's value can be found in the {@link #EaseChatMessageList} array.
      @attr name com.easemob.chatuidemomag:msgListShowUserNick
    */
    public static final int EaseChatMessageList_msgListShowUserNick=3;
    /** Attributes that can be used with a EaseContactList.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseContactList_ctsListPrimaryTextColor com.easemob.chatuidemomag:ctsListPrimaryTextColor}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseContactList_ctsListPrimaryTextSize com.easemob.chatuidemomag:ctsListPrimaryTextSize}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseContactList_ctsListShowSiderBar com.easemob.chatuidemomag:ctsListShowSiderBar}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseContactList_ctsListInitialLetterBg com.easemob.chatuidemomag:ctsListInitialLetterBg}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseContactList_ctsListInitialLetterColor com.easemob.chatuidemomag:ctsListInitialLetterColor}</code></td><td></td></tr>
       </table>
       @see #EaseContactList_ctsListPrimaryTextColor
       @see #EaseContactList_ctsListPrimaryTextSize
       @see #EaseContactList_ctsListShowSiderBar
       @see #EaseContactList_ctsListInitialLetterBg
       @see #EaseContactList_ctsListInitialLetterColor
     */
    public static final int[] EaseContactList={
      0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#ctsListPrimaryTextColor}
      attribute's value can be found in the {@link #EaseContactList} array.
      @attr name com.easemob.chatuidemomag:ctsListPrimaryTextColor
    */
    public static final int EaseContactList_ctsListPrimaryTextColor=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#ctsListPrimaryTextSize}
      attribute's value can be found in the {@link #EaseContactList} array.
      @attr name com.easemob.chatuidemomag:ctsListPrimaryTextSize
    */
    public static final int EaseContactList_ctsListPrimaryTextSize=1;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#ctsListShowSiderBar}
      attribute's value can be found in the {@link #EaseContactList} array.
      @attr name com.easemob.chatuidemomag:ctsListShowSiderBar
    */
    public static final int EaseContactList_ctsListShowSiderBar=2;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#ctsListInitialLetterBg}
      attribute's value can be found in the {@link #EaseContactList} array.
      @attr name com.easemob.chatuidemomag:ctsListInitialLetterBg
    */
    public static final int EaseContactList_ctsListInitialLetterBg=3;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#ctsListInitialLetterColor}
      attribute's value can be found in the {@link #EaseContactList} array.
      @attr name com.easemob.chatuidemomag:ctsListInitialLetterColor
    */
    public static final int EaseContactList_ctsListInitialLetterColor=4;
    /** Attributes that can be used with a EaseConversationList.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListPrimaryTextColor com.easemob.chatuidemomag:cvsListPrimaryTextColor}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListSecondaryTextColor com.easemob.chatuidemomag:cvsListSecondaryTextColor}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListTimeTextColor com.easemob.chatuidemomag:cvsListTimeTextColor}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListPrimaryTextSize com.easemob.chatuidemomag:cvsListPrimaryTextSize}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListSecondaryTextSize com.easemob.chatuidemomag:cvsListSecondaryTextSize}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseConversationList_cvsListTimeTextSize com.easemob.chatuidemomag:cvsListTimeTextSize}</code></td><td></td></tr>
       </table>
       @see #EaseConversationList_cvsListPrimaryTextColor
       @see #EaseConversationList_cvsListSecondaryTextColor
       @see #EaseConversationList_cvsListTimeTextColor
       @see #EaseConversationList_cvsListPrimaryTextSize
       @see #EaseConversationList_cvsListSecondaryTextSize
       @see #EaseConversationList_cvsListTimeTextSize
     */
    public static final int[] EaseConversationList={
      0x7f01001d, 0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListPrimaryTextColor}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListPrimaryTextColor
    */
    public static final int EaseConversationList_cvsListPrimaryTextColor=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListSecondaryTextColor}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListSecondaryTextColor
    */
    public static final int EaseConversationList_cvsListSecondaryTextColor=1;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListTimeTextColor}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListTimeTextColor
    */
    public static final int EaseConversationList_cvsListTimeTextColor=2;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListPrimaryTextSize}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListPrimaryTextSize
    */
    public static final int EaseConversationList_cvsListPrimaryTextSize=3;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListSecondaryTextSize}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListSecondaryTextSize
    */
    public static final int EaseConversationList_cvsListSecondaryTextSize=4;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#cvsListTimeTextSize}
      attribute's value can be found in the {@link #EaseConversationList} array.
      @attr name com.easemob.chatuidemomag:cvsListTimeTextSize
    */
    public static final int EaseConversationList_cvsListTimeTextSize=5;
    /** Attributes that can be used with a EaseEmojiconMenu.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseEmojiconMenu_emojiconRows com.easemob.chatuidemomag:emojiconRows}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseEmojiconMenu_emojiconColumns com.easemob.chatuidemomag:emojiconColumns}</code></td><td></td></tr>
       </table>
       @see #EaseEmojiconMenu_emojiconRows
       @see #EaseEmojiconMenu_emojiconColumns
     */
    public static final int[] EaseEmojiconMenu={
      0x7f010023, 0x7f010024
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#emojiconRows}
      attribute's value can be found in the {@link #EaseEmojiconMenu} array.
      @attr name com.easemob.chatuidemomag:emojiconRows
    */
    public static final int EaseEmojiconMenu_emojiconRows=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#emojiconColumns}
      attribute's value can be found in the {@link #EaseEmojiconMenu} array.
      @attr name com.easemob.chatuidemomag:emojiconColumns
    */
    public static final int EaseEmojiconMenu_emojiconColumns=1;
    /** Attributes that can be used with a EaseSwitchButton.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseSwitchButton_switchOpenImage com.easemob.chatuidemomag:switchOpenImage}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseSwitchButton_switchCloseImage com.easemob.chatuidemomag:switchCloseImage}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseSwitchButton_switchStatus com.easemob.chatuidemomag:switchStatus}</code></td><td></td></tr>
       </table>
       @see #EaseSwitchButton_switchOpenImage
       @see #EaseSwitchButton_switchCloseImage
       @see #EaseSwitchButton_switchStatus
     */
    public static final int[] EaseSwitchButton={
      0x7f010025, 0x7f010026, 0x7f010027
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#switchOpenImage}
      attribute's value can be found in the {@link #EaseSwitchButton} array.
      @attr name com.easemob.chatuidemomag:switchOpenImage
    */
    public static final int EaseSwitchButton_switchOpenImage=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#switchCloseImage}
      attribute's value can be found in the {@link #EaseSwitchButton} array.
      @attr name com.easemob.chatuidemomag:switchCloseImage
    */
    public static final int EaseSwitchButton_switchCloseImage=1;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#switchStatus}
      attribute's value can be found in the {@link #EaseSwitchButton} array.
      @attr name com.easemob.chatuidemomag:switchStatus
    */
    public static final int EaseSwitchButton_switchStatus=2;
    /** Attributes that can be used with a EaseTitleBar.
       <p>Includes the following attributes:</p>
       <table>
       <colgroup align="left" />
       <colgroup align="left" />
       <tr><th>Attribute</th><th>Description</th></tr>
       <tr><td><code>{@link #EaseTitleBar_titleBarTitle com.easemob.chatuidemomag:titleBarTitle}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseTitleBar_titleBarLeftImage com.easemob.chatuidemomag:titleBarLeftImage}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseTitleBar_titleBarRightImage com.easemob.chatuidemomag:titleBarRightImage}</code></td><td></td></tr>
       <tr><td><code>{@link #EaseTitleBar_titleBarBackground com.easemob.chatuidemomag:titleBarBackground}</code></td><td></td></tr>
       </table>
       @see #EaseTitleBar_titleBarTitle
       @see #EaseTitleBar_titleBarLeftImage
       @see #EaseTitleBar_titleBarRightImage
       @see #EaseTitleBar_titleBarBackground
     */
    public static final int[] EaseTitleBar={
      0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b
    };
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#titleBarTitle}
      attribute's value can be found in the {@link #EaseTitleBar} array.
      @attr name com.easemob.chatuidemomag:titleBarTitle
    */
    public static final int EaseTitleBar_titleBarTitle=0;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#titleBarLeftImage}
      attribute's value can be found in the {@link #EaseTitleBar} array.
      @attr name com.easemob.chatuidemomag:titleBarLeftImage
    */
    public static final int EaseTitleBar_titleBarLeftImage=1;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#titleBarRightImage}
      attribute's value can be found in the {@link #EaseTitleBar} array.
      @attr name com.easemob.chatuidemomag:titleBarRightImage
    */
    public static final int EaseTitleBar_titleBarRightImage=2;
    /**
      <p>This symbol is the offset where the {@link com.easemob.chatuidemomag.R.attr#titleBarBackground}
      attribute's value can be found in the {@link #EaseTitleBar} array.
      @attr name com.easemob.chatuidemomag:titleBarBackground
    */
    public static final int EaseTitleBar_titleBarBackground=3;
  }
}
