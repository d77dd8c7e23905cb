package com.vivo.livewallpaper.GoldenBeach;

public final class R$color {
    public static final int colorAccent = 2130771968;
    public static final int colorPrimary = 2130771969;
    public static final int colorPrimaryDark = 2130771970;
}
