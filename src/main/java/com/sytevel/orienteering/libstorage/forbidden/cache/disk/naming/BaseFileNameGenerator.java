/*
 * Uses the given url unchanged as the file name, with no hashing.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming;

public class BaseFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        return url;
    }
}
