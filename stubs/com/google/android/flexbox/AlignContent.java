// Stand-in for flexbox's AlignContent (com.google.android.flexbox): the served flexbox is built on AndroidX,
// which this app's support library can't run beside.
package com.google.android.flexbox;

public interface AlignContent {
    int FLEX_START = 0;
}
