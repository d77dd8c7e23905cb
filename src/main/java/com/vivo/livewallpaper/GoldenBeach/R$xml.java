package com.vivo.livewallpaper.GoldenBeach;

public final class R$xml {
    public static final int livewallpaper = 2131034112;
}
