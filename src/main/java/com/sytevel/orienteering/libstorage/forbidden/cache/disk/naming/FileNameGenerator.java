/*
 * Contract that turns an image uri into a file name string.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming;

public interface FileNameGenerator {

    String generate(String imageUri);
}
