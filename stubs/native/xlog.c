/*
 * Stand-in for the native libraries of Tencent Mars xlog (libstlport_shared and libmarsxlog), which
 * commlib/log/Lg loads before it opens the log. The xlog stand-in in stubs/java does all the work in
 * plain Java, so these libraries hold nothing; they only let System.loadLibrary find them.
 */
