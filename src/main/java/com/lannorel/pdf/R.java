package com.lannorel.pdf;

public final class R {
  private R() {}

  public static final class anim {
    public static final int update_app_window_in=0x7f010023;
    public static final int update_app_window_out=0x7f010024;
    private anim() {}

  }

  public static final class attr {
    public static final int textCursorDrawable=0x7f03022c;
    private attr() {}

  }

  public static final class color {
    public static final int almond_yellow=0x7f05001a;
    public static final int black=0x7f050026;
    public static final int blackAlpha10=0x7f050033;
    public static final int black_3c=0x7f050035;
    public static final int colorAccent=0x7f050045;
    public static final int colorPrimary=0x7f050046;
    public static final int colorPrimaryDark=0x7f050047;
    public static final int colorPure=0x7f050048;
    public static final int colorText=0x7f050049;
    public static final int dottedline_bg=0x7f05006f;
    public static final int draw_view_bg=0x7f050070;
    public static final int gray=0x7f05007a;
    public static final int greyTransparent=0x7f050083;
    public static final int light_yellow=0x7f050087;
    public static final int main_color=0x7f050089;
    public static final int purple_200=0x7f0500ac;
    public static final int purple_500=0x7f0500ad;
    public static final int purple_700=0x7f0500ae;
    public static final int teal_200=0x7f0500be;
    public static final int teal_700=0x7f0500bf;
    public static final int text_color_333=0x7f0500c0;
    public static final int text_color_666=0x7f0500c1;
    public static final int text_color_999=0x7f0500c2;
    public static final int text_dark=0x7f0500c3;
    public static final int transparent=0x7f0500cc;
    public static final int white=0x7f0500cf;
    private color() {}

  }

  public static final class dimen {
    public static final int dottedline_dashGap_width=0x7f060080;
    public static final int dottedline_dashWidth=0x7f060081;
    public static final int dottedline_stroke_height=0x7f060082;
    public static final int dottedline_stroke_width=0x7f060083;
    public static final int framew=0x7f06008b;
    public static final int pdf_seek_bar_outline=0x7f0600a5;
    private dimen() {}

  }

  public static final class drawable {
    public static final int bg_button_white=0x7f070075;
    public static final int bg_dottedline=0x7f070078;
    public static final int bg_edit=0x7f070079;
    public static final int bg_operate_window=0x7f07007a;
    public static final int bg_search=0x7f07007b;
    public static final int bg_view_select=0x7f07007d;
    public static final int bga_adapter_divider_bitmap=0x7f07007f;
    public static final int bga_adapter_divider_shape=0x7f070080;
    public static final int color_cursor=0x7f0700d5;
    public static final int cursor_purl=0x7f0700d8;
    public static final int editsharp=0x7f0700f0;
    public static final int frame=0x7f070104;
    public static final int ic_clean=0x7f070110;
    public static final int ic_launcher_background=0x7f070111;
    public static final int ic_launcher_foreground=0x7f070112;
    public static final int ic_pdf_font_courier=0x7f070113;
    public static final int ic_pdf_font_courier_bold=0x7f070114;
    public static final int ic_pdf_font_courier_bold_italic=0x7f070115;
    public static final int ic_pdf_font_courier_italic=0x7f070116;
    public static final int ic_pdf_font_helvetica=0x7f070117;
    public static final int ic_pdf_font_helvetica_bold=0x7f070118;
    public static final int ic_pdf_font_helvetica_bold_italic=0x7f070119;
    public static final int ic_pdf_font_helvetica_italic=0x7f07011a;
    public static final int ic_pdf_font_symbol=0x7f07011b;
    public static final int ic_pdf_font_times_roman=0x7f07011c;
    public static final int ic_pdf_font_times_roman_bold=0x7f07011d;
    public static final int ic_pdf_font_times_roman_bold_italic=0x7f07011e;
    public static final int ic_pdf_font_times_roman_italic=0x7f07011f;
    public static final int ic_pdf_font_zapf_dingbats=0x7f070120;
    public static final int ic_pdf_seek_bar=0x7f070121;
    public static final int ic_pdf_seek_bar_bottom=0x7f070122;
    public static final int ic_pdf_seek_bar_bottom_pressed=0x7f070123;
    public static final int ic_pdf_seek_bar_pressed=0x7f070124;
    public static final int ic_search=0x7f070127;
    public static final int iconfont_downgrey=0x7f070128;
    public static final int operat_left=0x7f070163;
    public static final int operat_right=0x7f070164;
    public static final int pop=0x7f07017c;
    public static final int rect_bottom_dialog=0x7f070182;
    public static final int rect_share_material_tab=0x7f0701ad;
    public static final int scroll_handle_bottom=0x7f0701b3;
    public static final int scroll_handle_right=0x7f0701b4;
    public static final int search=0x7f0701b7;
    private drawable() {}

  }

  public static final class id {
    public static final int line_translate=0x7f080244;
    public static final int ll=0x7f080248;
    public static final int ll_edit_common=0x7f080249;
    public static final int ll_edit_no_select=0x7f08024a;
    public static final int ll_edit_select_multi=0x7f08024b;
    public static final int operate_1=0x7f080272;
    public static final int operate_2=0x7f080273;
    public static final int select=0x7f0802a7;
    public static final int tv=0x7f0802e7;
    public static final int tv_clean=0x7f0802e8;
    public static final int tv_clip=0x7f0802e9;
    public static final int tv_color=0x7f0802ea;
    public static final int tv_copy=0x7f0802eb;
    public static final int tv_copy_all=0x7f0802ec;
    public static final int tv_copy_info=0x7f0802ed;
    public static final int tv_delete=0x7f0802ee;
    public static final int tv_down_bottom=0x7f0802ef;
    public static final int tv_edit=0x7f0802f0;
    public static final int tv_highLight=0x7f0802f1;
    public static final int tv_left=0x7f0802f3;
    public static final int tv_no_select_paste=0x7f0802f6;
    public static final int tv_no_select_select_all=0x7f0802f7;
    public static final int tv_note=0x7f0802f8;
    public static final int tv_prop=0x7f0802fb;
    public static final int tv_right=0x7f0802fd;
    public static final int tv_rotate=0x7f0802fe;
    public static final int tv_select_all=0x7f0802ff;
    public static final int tv_select_multi_copy=0x7f080300;
    public static final int tv_select_multi_cut=0x7f080301;
    public static final int tv_select_multi_paste=0x7f080302;
    public static final int tv_strikethrough=0x7f080303;
    public static final int tv_translate=0x7f080304;
    public static final int tv_underline=0x7f080305;
    public static final int tv_up_top=0x7f080307;
    private id() {}

  }

  public static final class layout {
    public static final int item_group=0x7f0a0080;
    public static final int layout_edite_image=0x7f0a0090;
    public static final int layout_edite_text=0x7f0a0091;
    public static final int layout_markup_note=0x7f0a0094;
    public static final int layout_markup_pencil=0x7f0a0095;
    public static final int layout_markup_select_window=0x7f0a0096;
    public static final int layout_markup_text=0x7f0a0097;
    public static final int layout_markup_windows=0x7f0a0098;
    public static final int layout_operate_windows=0x7f0a0099;
    private layout() {}

  }

  public static final class string {
    public static final int cancel=0x7f0c002c;
    public static final int color=0x7f0c002e;
    public static final int copy_all_select=0x7f0c0030;
    public static final int copy_select=0x7f0c0031;
    public static final int copy_success=0x7f0c0032;
    public static final int delete=0x7f0c0035;
    public static final int edit_image_clip=0x7f0c0038;
    public static final int edit_image_copy=0x7f0c0039;
    public static final int edit_image_delete=0x7f0c003a;
    public static final int edit_image_rotate=0x7f0c003b;
    public static final int edit_image_send_to_bottom=0x7f0c003c;
    public static final int edit_image_send_to_top=0x7f0c003d;
    public static final int edit_text_attributes=0x7f0c003e;
    public static final int edit_text_copy_all=0x7f0c003f;
    public static final int edit_text_cut_text=0x7f0c0040;
    public static final int edit_text_edit=0x7f0c0041;
    public static final int edit_text_paste=0x7f0c0042;
    public static final int edit_text_select_all=0x7f0c0043;
    public static final int font_color=0x7f0c0046;
    public static final int highlight=0x7f0c0047;
    public static final int input_key_words=0x7f0c004a;
    public static final int longclick_to_paste=0x7f0c0050;
    public static final int no_data=0x7f0c0051;
    public static final int note=0x7f0c0052;
    public static final int page=0x7f0c0053;
    public static final int prop=0x7f0c005b;
    public static final int searching=0x7f0c005d;
    public static final int share=0x7f0c005e;
    public static final int strikethrough=0x7f0c0072;
    public static final int trailmark=0x7f0c0074;
    public static final int translate=0x7f0c0075;
    public static final int underline=0x7f0c0076;
    private string() {}

  }

  public static final class style {
    public static final int EditTextView=0x7f0d00b1;
    public static final int OperateTextView=0x7f0d00b4;
    public static final int PopupAnimation=0x7f0d00bf;
    private style() {}

  }

  public static final class styleable {
    public static final int[] CursorView={
      0x7f03022c
    };
    public static final int CursorView_textCursorDrawable=0;
    private styleable() {}

  }
}
