/*
 * Stand-in for the game's native library libgame.so (the Cocos2d-x engine and the game's code).
 * InterfaceAndroid.loadLibs() loads "game"; the engine is not rebuilt here. No job calls one of
 * its JNI functions (handleCrash and btAudioSetAndroidObjects are reached only from native code
 * or with btaudio=true), so it defines none.
 */
