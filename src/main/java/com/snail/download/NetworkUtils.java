package com.snail.download;

/** The network checks of the util SDK under the download SDK's name. */
public class NetworkUtils extends com.snail.utilsdk.NetworkUtils {
}
