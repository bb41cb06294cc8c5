package com.module.gallery.controller;

import unnamed.Analytics;

/** Stand-in: reports the gallery's pages to the analytics stand-in. */
class PageTracker {

    static void track(String page) {
        Analytics.page(page);
    }
}
