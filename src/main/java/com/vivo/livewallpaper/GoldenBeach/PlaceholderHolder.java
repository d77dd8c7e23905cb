/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.vivo.livewallpaper.GoldenBeach;

class PlaceholderHolder {

}
