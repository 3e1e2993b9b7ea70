/*
 * Names each file by the MD5 hex digest of its url, so equal urls always share one name.
 */
package com.sytevel.orienteering.libstorage.forbidden.cache.disk.naming;

import com.sytevel.orienteering.commlib.utils.MD5;

public class Md5FileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        return MD5.hexDigest(url);
    }
}
