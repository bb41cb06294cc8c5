package com.module.face.controller;

import unnamed.Analytics;

/** Stand-in: reports the face studio's result page to the analytics stand-in. */
class StatisticsHelper {

    private static String title;

    static void setTitle(String pageTitle) {
        title = pageTitle;
    }

    static void report() {
        Analytics.page(title);
    }
}
