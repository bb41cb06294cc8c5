package com.snail.utilsdk;

/** The network checks of NetworkUtils under a second name. */
public class NetworkUtil extends NetworkUtils {
}
