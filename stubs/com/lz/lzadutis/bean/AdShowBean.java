// Stand-in for the maker's ad library (com.lz.lzadutis), which can't be had from a registry here: the notice
// that an ad is on screen. The app reads nothing from it.
package com.lz.lzadutis.bean;

public class AdShowBean {
}
