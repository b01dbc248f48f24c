package androidx.cardview;

public final class R {

  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 2130903112;
    public static final int cardCornerRadius = 2130903113;
    public static final int cardElevation = 2130903114;
    public static final int cardMaxElevation = 2130903115;
    public static final int cardPreventCornerOverlap = 2130903116;
    public static final int cardUseCompatPadding = 2130903117;
    public static final int cardViewStyle = 2130903118;
    public static final int contentPadding = 2130903149;
    public static final int contentPaddingBottom = 2130903150;
    public static final int contentPaddingLeft = 2130903151;
    public static final int contentPaddingRight = 2130903152;
    public static final int contentPaddingTop = 2130903153;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131034157;
    public static final int cardview_light_background = 2131034158;
    public static final int cardview_shadow_end_color = 2131034159;
    public static final int cardview_shadow_start_color = 2131034160;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131099731;
    public static final int cardview_default_elevation = 2131099732;
    public static final int cardview_default_radius = 2131099733;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131755020;
    public static final int CardView = 2131755172;
    public static final int CardView_Dark = 2131755173;
    public static final int CardView_Light = 2131755174;

    private style() {}
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f030048,
      0x7f030049, 0x7f03004a, 0x7f03004b,
      0x7f03004c, 0x7f03004d, 0x7f03006d,
      0x7f03006e, 0x7f03006f, 0x7f030070,
      0x7f030071
    };
    private styleable() {}
  }
}
