package com.lidroid.xutils.cache;

/** Part of the working replacement for xUtils 2: names an image's file in the disk cache. */
public interface FileNameGenerator {
    String generate(String key);
}
