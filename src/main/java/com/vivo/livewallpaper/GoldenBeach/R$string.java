package com.vivo.livewallpaper.GoldenBeach;

public final class R$string {
    public static final int servicename = 2130903040;
}
