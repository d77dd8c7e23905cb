package com.vivo.livewallpaper.GoldenBeach;

public final class R$style {
    public static final int AppTheme = 2130968576;
}
