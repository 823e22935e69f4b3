/*
 * Stand-in for libjatolinker and libbytehook. The Java code declares no natives in them; it only
 * loads them (JatoLinkerLoader, ByteHook.init), so each is an empty library of that name.
 */
