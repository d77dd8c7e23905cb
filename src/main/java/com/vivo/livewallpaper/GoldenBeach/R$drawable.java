package com.vivo.livewallpaper.GoldenBeach;

public final class R$drawable {
    public static final int three = 2130837504;
}
