package com.library.exif;

/** One EXIF tag: its name and its value as EXIF text. */
public class ExifTag {

    final String name;
    final String value;

    ExifTag(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
